/*
 * Given to AdAbsSDKPlugin.onShowRewardAd, and only the load-failure callback is declared.
 */
package com.lorvetor.sdk.api;

import android.os.Bundle;

/**
 * 激励视频广告的回调。
 */
public interface OnRewardVideoAdListener {
    void onAdLoadFailed(int code, String msg, Bundle extra);
}
