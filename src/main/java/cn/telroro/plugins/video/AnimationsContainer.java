/*
 * Holds one shared instance whose only job is building a FramesSequenceAnimation that shows an
 * array of drawable ids on an ImageView.
 */
package cn.telroro.plugins.video;

import android.widget.ImageView;

public class AnimationsContainer {
    private static final AnimationsContainer ourInstance = new AnimationsContainer();

    private AnimationsContainer() {
    }

    public static AnimationsContainer getInstance() {
        return ourInstance;
    }

    public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView, int[] resId) {
        return new FramesSequenceAnimation(imageView, resId);
    }
}
