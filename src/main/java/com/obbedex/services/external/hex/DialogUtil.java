/*
 * Shows a two-button confirm dialog and hands the choice to a ConfirmCallback.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtil {

    public interface ConfirmCallback {
        void onCancel();

        void onConfirm();
    }

    /** 确认对话框：确定 -> onConfirm，取消 -> onCancel */
    public static void showConfirmDialog(Activity activity, int msgResId, final ConfirmCallback callback) {
        // Not cancelable, so Back and outside touches cannot dismiss it; the buttons are the way
        // out, each calling its own callback method.
        new AlertDialog.Builder(activity)
                .setMessage(msgResId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancel())
                .show();
    }
}
