/*
 * Static helpers for the privacy flow: init loads the stored flag, prepareForPrivacy closes any
 * open dialog, and setPrivacyAgreed forwards a result to the listener held by SdkManager.
 */
package com.lorvetor.sdk.core;

import android.content.Context;

import com.lorvetor.sdk.api.OnPrivacyListener;
import com.lorvetor.sdk.config.PrivacyConfig;
import com.lorvetor.sdk.dialog.PrivacyDialog;

/**
 * 隐私同意的流程：读取保存的同意状态，关闭未完成的隐私框，把结果交给游戏。
 */
public class PrivacyHelper {
    public static void init(Context context) {
        PrivacyConfig.getInstance().load(context);
    }

    /** 游戏直接同意时，关掉还开着的隐私框。 */
    public static void prepareForPrivacy() {
        PrivacyDialog.dismissShowing();
    }

    /** 把同意的结果交给showPrivacyDialog设置的监听。 */
    public static void setPrivacyAgreed(boolean agreed) {
        OnPrivacyListener l = SdkManager.getPrivacyListener();
        if (l != null) {
            // Only notifies the listener; it does not write the flag in PrivacyConfig.
            l.onResult(agreed);
        }
    }
}
