/*
 * Singleton that persists one privacy-agreement flag in a private SharedPreferences file. Until
 * load is called, reads return false and writes are dropped.
 */
package com.lorvetor.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存的隐私同意状态。
 */
public class PrivacyConfig {
    private static final String KEY_AGREED = "privacy_agreed";
    private static final PrivacyConfig sInstance = new PrivacyConfig();
    private SharedPreferences mPrefs;

    public static PrivacyConfig getInstance() {
        return sInstance;
    }

    public void load(Context context) {
        mPrefs = context.getSharedPreferences("xw_sdk_privacy", Context.MODE_PRIVATE);
    }

    public boolean isAgreed() {
        return mPrefs != null && mPrefs.getBoolean(KEY_AGREED, false);
    }

    public void setAgreed(boolean agreed) {
        if (mPrefs != null) {
            // apply writes to disk in the background, while isAgreed sees the new value at once.
            mPrefs.edit().putBoolean(KEY_AGREED, agreed).apply();
        }
    }
}
