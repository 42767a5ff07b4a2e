/*
 * Two-way result of a permission request: granted or denied, with no further details.
 */
package com.lorvetor.sdk.permission;

/**
 * PermissionActivity的权限申请结果。
 */
public interface OnPermissionListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
