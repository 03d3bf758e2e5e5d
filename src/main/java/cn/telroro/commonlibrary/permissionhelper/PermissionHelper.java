/*
 * Process-wide singleton that checks requested permissions against the manifest and the current
 * grants. It answers at once when all are already granted and otherwise launches
 * PermissionActivity to ask the user. The listener is kept in one field that PermissionActivity
 * reads back, so a newer request replaces the listener of one still pending.
 */
package cn.telroro.commonlibrary.permissionhelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {
    private final static PermissionHelper ourInstance = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return ourInstance;
    }

    private PermissionHelper() {
    }

    /**
     * Last listener passed to requestPermissions; PermissionActivity reads it through getListener.
     */
    private PermissionListener mListener;

    public void requestPermissions(Context context, String[] perms, PermissionListener listener) {
        try {
            // A name missing from the manifest throws; if the package info cannot be read, onError
            // is called and the request still carries on below.
            if (!isDeclaredInManifest(context, perms)) {
                throw new IllegalStateException("没有在清单文件中声明权限");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (listener!=null){
                listener.onError("NameNotFoundException");
            }
        }
        mListener = listener;
        if (!hasGranted(context, perms)) {
            Intent intent = new Intent();
            intent.setClass(context, PermissionActivity.class);
            // NEW_TASK lets the activity start from a context that is not an Activity, such as an
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("permissions", perms);
            context.startActivity(intent);
        } else {
            if (listener != null) {
                listener.onGranted();
            }
        }
    }

    /**
     * 是否在清单文件中声明
     */
    private boolean isDeclaredInManifest(Context context, String[] requestPerms) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        String[] perms = packageInfo.requestedPermissions;
        // With no declared permissions, any non-empty request fails and an empty or null request
        // passes.
        if (perms == null || perms.length == 0) {
            if (requestPerms != null && requestPerms.length > 0) {
                return false;
            }
            return true;
        }
        // Only key presence is used below; the count stored per name does not affect the result.
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < perms.length; i++) {
            int count = 1;
            if (map.containsKey(perms[i])) {
                count = map.get(perms[i]) + 1;
            }
            map.put(perms[i], count);
        }
        for (int i = 0; i < requestPerms.length; i++) {
            if (!map.containsKey(requestPerms[i])) {
                return false;
            }
        }
        return true;
    }

    private boolean hasGranted(Context context, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (!hasGranted(context, permissions[i]))
                return false;
        }
        return true;
    }

    private boolean hasGranted(Context context, String permission) {
        // Below API 23 (M) permissions are granted at install time, so each one counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    PermissionListener getListener(){
        return mListener;
    }
}
