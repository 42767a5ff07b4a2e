/*
 * Agree/decline dialog that keeps a static pointer to the instance on screen, so other code can
 * check or close it. show sets the flag and the pointer, and the dismiss listener clears both.
 * Agree calls XwSDK.agreePrivacy, and decline reports false through PrivacyHelper.
 */
package com.lorvetor.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lorvetor.sdk.api.XwSDK;
import com.lorvetor.sdk.core.PrivacyHelper;

/**
 * SDK的隐私政策弹框：同意走XwSDK.agreePrivacy，不同意把false交给游戏的监听。
 */
public class PrivacyDialog extends AlertDialog {
    /** 隐私框正在显示时为true，避免重复弹出。 */
    public static boolean sPrivacyShowing;
    private static PrivacyDialog sShowing;

    public PrivacyDialog(Activity activity) {
        super(activity);
        setTitle("隐私政策");
        setMessage("请您阅读并同意隐私政策后再使用游戏服务。");
        // Not cancelable, so the back key or a tap outside cannot close it without a button
        // choice.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "同意", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                XwSDK.agreePrivacy();
            }
        });
        setButton(BUTTON_NEGATIVE, "不同意", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PrivacyHelper.setPrivacyAgreed(false);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, so the flag is reset whether a button or dismissShowing
                // closed the dialog.
                sPrivacyShowing = false;
                sShowing = null;
            }
        });
    }

    @Override
    public void show() {
        sPrivacyShowing = true;
        sShowing = this;
        super.show();
    }

    /** 关掉正在显示的隐私框。 */
    public static void dismissShowing() {
        if (sShowing != null) {
            sShowing.dismiss();
        }
    }
}
