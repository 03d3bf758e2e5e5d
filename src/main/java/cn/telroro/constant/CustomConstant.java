/*
 * Shared string keys and fixed values for the plugins: Intent extra names for crop type, hint text
 * and returned image paths, error strings sent back through Cordova callbacks, JSON keys for
 * results, payment argument names, colours and the app's storage folder.
 */
package cn.telroro.constant;

import android.os.Environment;

import java.io.File;

public interface CustomConstant {
    String CAMERA_ID = "cameraID";
    //管理人像或证件照
    String CROP_TYPE = "cropType";
    String CROP_PEOPLE = "people";
    String CROP_ID_FRONT = "idFront";
    String CROP_ID_BACK = "idBack";
    String CROP_DEFAULT = "default";
    String HINT_TEXT = "hintText";
    String DEFAULT_HINT_TEXT = "请将方框对准证件照";

    String IMG_PATH = "imgPath";
    String IMG_THUMBNAIL = "imgThumbnail";
    String IMG_THUMBNAIL_PATH = "imgThumbnailPath";
    String VIDEO_PATH = "videoPath";
    String VIDEO_THUMBNAIL = "videoThumbnail";
    String ERROR_REFUSE = "refuse";
    String ERROR = "error";
    float DEFAULT_WIDTH_PERCENT = 1.0f;
    int MASK_COLOR = 0x3F000000;
    int RECT_CORNER_COLOR = 0xFFFFFFFF;
    /**
     * Built once, when the interface is first loaded, from the external storage root;
     * CropImageTask writes cropped images into its img subfolder.
     */
    String APP_FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "education";
    String NET_IMG = "img";
    String NET_VIDEO = "video";

    //云支付
    String CLOUD_PAY = "cloudPay";

    String PAY_METHOD = "method";
    String PAY_ARGS = "args";
    String ALI_PAY = "aliPay";
    String WX_PAY = "wxPay";

    String WX_PAY_APP_ID_TEST = "YOUR_WX_APP_ID";
}
