/*
 * Describes one thumbnail job: source path and kind, output directory and form, size hints, camera
 * id, listener, and which task to use. Values are gathered in the nested Builder and copied into
 * final fields by build, so a built config does not change when the builder is edited later.
 */
package cn.telroro.commonlibrary.image.thumbnail;

import android.os.Environment;

import java.io.File;

/**
 * 缩略图的配置类
 */
public class ThumbnailConfig {
    private final String srcPath;
    private final String destDir;
    private final OnThumbnailListener listener;
    /**
     * Only ThumbnailTask reads scaleSize, and only for images. A value above 0 is used instead of
     * width and height.
     */
    private final int scaleSize;
    private final ResultType resultType;
    /**
     * For images only ThumbnailTask uses width and height, but both tasks pass them on for video
     * thumbnails.
     */
    private final int width;
    private final int height;
    /**
     * Left null unless set. The tasks treat any value other than VIDEO, null included, as an
     * image.
     */
    private final SrcType srcType;
    /**
     * The tasks compare this with CAMERA_FACING_FRONT. The default 0 is the back-camera value.
     */
    private final int cameraId;
    /**
     * Read by Thumbnail.begin: true picks ThumbnailTask and false picks NewThumbnailTask.
     */
    private final boolean useScale;

    // 输出信息的类型
    public enum ResultType{
        FILE,  // 文件类型
        BASE64  // Base64类型
    }

    // 输入文件的类型
    public enum SrcType{
        IMG,  // 普通图片
        VIDEO  // 视频文件
    }

    private ThumbnailConfig(Builder builder) {
        srcPath = builder.srcPath;
        destDir = builder.destDir;
        listener = builder.listener;
        scaleSize = builder.scaleSize;
        resultType = builder.resultType;
        width = builder.width;
        height = builder.height;
        srcType = builder.srcType;
        cameraId = builder.cameraId;
        useScale = builder.useScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public SrcType getSrcType() {
        return srcType;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getDestDir() {
        return destDir;
    }

    public OnThumbnailListener getListener() {
        return listener;
    }

    public int getScaleSize() {
        return scaleSize;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean useScale(){
        return this.useScale;
    }

    public static class Builder{
        /**
         * Public, so it can also be set directly without calling useScale(). It defaults to true,
         * which chooses ThumbnailTask.
         */
        public boolean useScale = true;
        private String srcPath;
        private SrcType srcType;
        private String destDir;
        private OnThumbnailListener listener;
        private int scaleSize;
        private ResultType resultType;
        private int width;
        private int height;
        private int cameraId = 0;  // 默认是后置摄像头

        public Builder(){
            init();
        }

        /**
         * Defaults are FILE output, zero sizes, and a thumbnail folder under the external storage
         * root, read when the Builder is created. srcPath, srcType and listener stay null.
         */
        private void init(){
            this.resultType = ResultType.FILE;
            this.scaleSize = 0;
            this.width = 0;
            this.height = 0;
            this.destDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "thumbnail";
        }

        public Builder srcType(SrcType srcType){
            this.srcType = srcType;

            return this;
        }

        public Builder srcPath(String srcPath){
            this.srcPath = srcPath;

            return this;
        }

        public Builder destDir(String destDir){
            this.destDir = destDir;

            return this;
        }

        public Builder listener(OnThumbnailListener listener){
            this.listener = listener;

            return this;
        }

        public Builder scaleSize(int scaleSize){
            this.scaleSize = scaleSize;

            return this;
        }

        public Builder resultType(ResultType resultType){
            this.resultType = resultType;

            return this;
        }

        /**
         * build does no checks. A missing srcPath makes the task return null, which reaches the
         * listener as onError.
         */
        public ThumbnailConfig build(){
            return new ThumbnailConfig(this);
        }

        public Builder height(int height){
            this.height = height;

            return this;
        }

        public Builder width(int width){
            this.width = width;

            return this;
        }

        public Builder cameraId(int id){
            this.cameraId = id;

            return this;
        }

        public Builder useScale(boolean value){
            this.useScale = value;

            return this;
        }
    }
}
