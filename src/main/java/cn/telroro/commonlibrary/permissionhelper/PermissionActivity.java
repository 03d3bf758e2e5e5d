/*
 * Runs the system permission request for the names in its "permissions" extra, reports the outcome
 * to the listener held by the PermissionHelper singleton, and then closes itself. PermissionHelper
 * stores that listener before starting this activity, so the callbacks go to whoever made the
 * latest request.
 */
package cn.telroro.commonlibrary.permissionhelper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

public class PermissionActivity extends Activity {
    /**
     * Request code passed to requestPermissions; the result callback never compares against it.
     */
    private static final int REQ_PERMISSION = 69;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().hasExtra("permissions")){
            String[] permissions=getIntent().getStringArrayExtra("permissions");
            requestPermissions(permissions, REQ_PERMISSION);
        }else{
            finish();
            // Started without the extra, the activity closes and then throws to flag the wrong
            // use.
            throw new IllegalStateException("错误的使用方式");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionListener listener = PermissionHelper.getInstance().getListener();
        // 请求被中断时结果为空，按拒绝处理
        if (grantResults.length == 0) {
            if (listener!=null){
                listener.onDenied(getIntent().getStringArrayExtra("permissions")[0]);
            }
            finish();
            return;
        }
        // Only the first refused permission is reported; e.g. results [granted, denied] report
        // permissions[1] and skip onGranted.
        for (int i = 0; i < grantResults.length; i++) {
            if(grantResults[i] ==PackageManager.PERMISSION_GRANTED)
                continue;
            if (listener!=null){
                listener.onDenied(permissions[i]);
            }
            finish();
            return;
        }
        if (listener!=null){
            listener.onGranted();
        }
        finish();
    }
}
