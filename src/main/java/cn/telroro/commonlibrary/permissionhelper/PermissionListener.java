/*
 * Callbacks for a permission request: all granted, the first denied name, or an error reason.
 */
package cn.telroro.commonlibrary.permissionhelper;

public interface PermissionListener {
    void onGranted();
    void onDenied(String permission);
    void onError(String reason);
}
