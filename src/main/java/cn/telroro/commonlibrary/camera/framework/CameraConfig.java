/*
 * Holds immutable capture settings created through the nested Build builder. Each builder setter
 * returns the builder so that calls chain, and build() copies every field into a new CameraConfig.
 * Fields the caller never sets keep the builder defaults: result type 0, maximum video height 240,
 * picture size 1080 by 1920, rotation Surface.ROTATION_90, and the external storage root as the
 * video directory.
 */
package cn.telroro.commonlibrary.camera.framework;

import android.os.Environment;
import android.view.Surface;

public class CameraConfig {

    //录制视频尺寸的最大高度
    private final int smallVideoHeight;
    // 拍照尺寸
    private final int pictureWidth;
    private final int pictureHeight;
    /**
     * CameraHelper passes this, with the camera id, to ImageUtil.getCameraDisplayOrientation when
     * preview starts.
     */
    private final int rotation;
    // 视频存放路径
    private final String outVideoDir;
    // 控制拍照拍视频方式
    private final int resultType;

    /**
     * Private, so a CameraConfig only comes from Build.build().
     */
    private CameraConfig(Build build) {
        this.pictureHeight = build.pictureHeight;
        this.pictureWidth = build.pictureWidth;
        this.rotation = build.rotation;
        this.outVideoDir = build.outVideoDir;
        this.smallVideoHeight = build.smallVideoHeight;
        this.resultType = build.resultType;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public int getRotation() {
        return rotation;
    }

    public String getOutVideoDir() {
        return outVideoDir;
    }

    /**
     * CameraHelper treats this as the upper bound on height when it chooses a recording size.
     */
    public int getSmallVideoHeight() {
        return smallVideoHeight;
    }

    /**
     * CameraHelper copies video size and frame rate into the capture only when this is 1.
     */
    public int getResultType() {
        return resultType;
    }

    public static class Build {
        private int resultType = 0;
        private int smallVideoHeight = 240;
        private int pictureWidth = 1080;
        private int pictureHeight = 1920;
        private int rotation = Surface.ROTATION_90;
        /**
         * Read once, when a Build is constructed, not when build() is called.
         */
        private String outVideoDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        public Build() {
        }

        public Build setSmallVideoHeight(int smallVideoHeight) {
            this.smallVideoHeight = smallVideoHeight;
            return this;
        }

        public Build setPictureHeight(int pictureHeight) {
            this.pictureHeight = pictureHeight;
            return this;
        }

        public Build setPictureWidth(int pictureWidth) {
            this.pictureWidth = pictureWidth;
            return this;
        }

        public Build setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * Each call yields a separate config; later builder changes don't affect configs already
         * built.
         */
        public CameraConfig build() {
            return new CameraConfig(this);
        }

        public Build setOutVideoDir(String outVideoDir) {
            this.outVideoDir = outVideoDir;
            return this;
        }

        public Build setResultType(int resultType) {
            this.resultType = resultType;
            return this;
        }
    }


}
