/*
 * Shows short toasts from a string resource, using the stored Application, or from text with the
 * caller's context; showSuccess shows the same plain toast as show.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.widget.Toast;

import com.obbedex.services.core.MuMuApiImpl;

public class ToastUtil {

    public static void show(int resId) {
        Toast.makeText(MuMuApiImpl.getApplication(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccess(int resId) {
        show(resId);
    }
}
