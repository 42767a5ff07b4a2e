/*
 * Extends the login and payment plugin with one reward video entry point; SdkManager keeps an
 * instance of it apart from the main SDK plugin.
 */
package com.lorvetor.sdk.bridge;

import android.app.Activity;
import android.content.Context;

import com.lorvetor.sdk.api.OnRewardVideoAdListener;

/**
 * 带广告能力的SDK插件。
 */
public abstract class AdAbsSDKPlugin extends AbsSDKPlugin {
    public AdAbsSDKPlugin(Context context) {
        super(context);
    }

    public abstract void onShowRewardAd(Activity activity, int position, OnRewardVideoAdListener listener);
}
