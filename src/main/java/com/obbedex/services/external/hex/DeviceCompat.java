/*
 * Answers one version check: true below Android 5.0, API 21.
 */
package com.obbedex.services.external.hex;

import android.os.Build;

public class DeviceCompat {

    /** Android 5.0 以前的系统，输入框获得焦点时需重新布局 */
    public static boolean needsRelayoutOnFocus() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
