/*
 * Looks up the id of the string resource "xw_permission_required_tip" in the app package and keeps
 * it in a static field. The id is 0 before init runs or when the name is absent.
 */
package com.lorvetor.sdk.util;

import android.content.Context;

/**
 * 按名字查出SDK用到的字符串资源id。
 */
public class PreferencesInitializer {
    public static class Strings {
        /** 强制权限被拒绝时的提示。 */
        public static int permissionRequiredTip;
    }

    public static void init(Context context) {
        Strings.permissionRequiredTip = context.getResources()
                .getIdentifier("xw_permission_required_tip", "string", context.getPackageName());
    }
}
