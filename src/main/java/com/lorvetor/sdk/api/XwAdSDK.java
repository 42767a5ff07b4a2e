/*
 * Static entry point for rewarded video ads. It checks the thread and arguments, reports login or
 * privacy failures through the listener, and then forwards the request to the current SDK plugin
 * if that plugin supports ads.
 */
package com.lorvetor.sdk.api;

import android.app.Activity;

import com.lorvetor.sdk.agreement.PrivacyAgreementManager;
import com.lorvetor.sdk.bridge.AdAbsSDKPlugin;
import com.lorvetor.sdk.core.SdkManager;
import com.lorvetor.sdk.util.AppUtils;
import com.lorvetor.sdk.util.SdkLog;

/**
 * SDK广告API入口.
 */
public class XwAdSDK extends XwSDK {
    /**
     * 游戏调用此函数来申请显示激励视频广告.
     * 未登录或未同意隐私协议时通过listener回调加载失败.
     * @param activity  展示广告的Activity.(必传)
     * @param position  展示广告的位置.(必传)
     * @param listener  激励视频广告的回调,可为null.
     */
    public static void showRewardAd(Activity activity, int position, OnRewardVideoAdListener listener) {
        SdkLog.logStackTrace();
        AppUtils.assertMainThread("showRewardAd函数需要在主线程中执行.");
        if (null == activity){
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        // Zero is accepted as a position; only negative values are rejected.
        if (position < 0){
            throw new IllegalArgumentException("position参数错误.");
        }
        // Login is checked before privacy, so a caller that is neither logged in nor agreed gets
        // only the login message.
        if(!SdkManager.isLoggedIn()) {
            if (null != listener) {
                listener.onAdLoadFailed(-1, "当前未登录", null);
            }
            return;
        }
        if (!PrivacyAgreementManager.getInstance().isPrivacyAgreed()){
            if (null != listener){
                listener.onAdLoadFailed(-1, "当前未同意隐私协议", null);
            }
            return;
        }
        SdkLog.log("XwAdSDK.showRewardAd->activity=" + activity);
        // If the plugin is null or not an AdAbsSDKPlugin, the request is dropped without any
        // listener callback.
        if (SdkManager.getSdkPlugin() instanceof AdAbsSDKPlugin){
            ((AdAbsSDKPlugin)SdkManager.getSdkPlugin()).onShowRewardAd(activity, position, listener);
        }
    }
}
