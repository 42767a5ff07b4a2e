/*
 * Account SDK behind MuMuApiProxy, as one shared instance. init keeps the Application and reports
 * whether the server URL string resource exists. login posts quick_signup through SdkApiClient and
 * opens MuMuContainerActivity with BindMobileFragment. It holds the game's callback until
 * answerLogin delivers a result, which the container also triggers when it finishes. pay and the
 * event uploads need UserManager's login info. The container field and the pending login callback
 * are state shared with MuMuContainerActivity.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.ImageView;

import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.hex.AccountResponse;
import com.obbedex.services.external.hex.BindMobileFragment;
import com.obbedex.services.external.hex.DebugLog;
import com.obbedex.services.external.hex.DialogUtil;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.SdkApiClient;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.util.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号 SDK 的实现，MuMuApiProxy 把每个接口调用交到这里。给游戏的回调都在主线程。
 */
public class MuMuApiImpl implements MuMuApiInterface {
    /**
     * Created when the class loads; proxies and the container reach the same state through
     * getInstance.
     */
    private static final MuMuApiImpl INSTANCE = new MuMuApiImpl();
    /**
     * Null until the first init.
     */
    private static Application sApplication;

    /**
     * Filled only by setAllowWebViewPreload; clientFeature returns it live.
     */
    private final Map<String, String> mClientFeature = new HashMap<>();
    /** 未结束的登录的回调，answerLogin 后清空 */
    private MuMuLoginCallback mLoginCallback;
    /**
     * Fallback used when login gets no callback; set by registerLoginCallback.
     */
    private MuMuLoginCallback mRegisteredLoginCallback;
    /**
     * Told each time the container page resumes or pauses.
     */
    private MuMuGlobalEventCallback mGlobalEventCallback;
    /**
     * volatile; true from sending a pay request until its result arrives.
     */
    private volatile boolean mPaying;
    /** 当前打开的容器页 */
    Activity container;

    public static MuMuApiImpl getInstance() {
        return INSTANCE;
    }

    public static Application getApplication() {
        return sApplication;
    }

    @Override
    public Map<String, String> clientFeature() {
        // The live map, not a copy.
        return mClientFeature;
    }

    /** 关闭打开着的 SDK 界面 */
    @Override
    public void exit() {
        if (container != null) {
            // The container's finish also reports any pending login as cancelled.
            container.finish();
        }
    }

    /** 保存 Application；账号服务地址配置缺失时初始化失败 */
    @Override
    public void init(Activity activity, final MuMuInitCallback callback) {
        // Each init overwrites the saved Application.
        sApplication = activity.getApplication();
        // An id of 0 is taken to mean the string is missing. The result code is 0 for success and
        // -1 for failure.
        final boolean ok = ResourceUtil.getId("string", "mumu_sdk_api_url") != 0;
        // Delivered through runOnMainThread; callback must not be null.
        SdkApiClient.runOnMainThread(() -> callback.onInit(ok ? 0 : -1, ok ? "ok" : "mumu_sdk_api_url missing"));
    }

    @Override
    public void init(Activity ctx, String mainActivityClassName, String appId, boolean isSideDisplay, MuMuInitCallback initCallback) {
        // mainActivityClassName, appId and isSideDisplay are not used.
        init(ctx, initCallback);
    }

    @Override
    public void kill() {
        // Kills the current process at once, so no callbacks run afterwards.
        Process.killProcess(Process.myPid());
    }

    /** 快速注册一个账号，再打开绑定手机页（bind_type 1） */
    @Override
    public void login(final Activity ctx, MuMuLoginCallback callback) {
        // Replaces any earlier pending callback without answering it. If callback is null and none
        // is registered, the result is delivered to no one.
        mLoginCallback = callback != null ? callback : mRegisteredLoginCallback;
        SdkApiClient.getInstance().post("quick_signup", SdkApiClient.form(), new AccountResponse(),
                new ResultCallback<AccountResponse>(ctx) {
                    public void onSuccess(AccountResponse response) {
                        // Success does not answer the login here; the result comes later through
                        // answerLogin, at the latest as a cancel from the container's finish. The
                        // reply's ticket and user_id travel as extras, which the container passes
                        // to the fragment as its arguments; missing keys give "" and 0.
                        ctx.startActivity(new Intent(ctx, MuMuContainerActivity.class)
                                .putExtra(MuMuContainerActivity.EXTRA_FRAGMENT, BindMobileFragment.class.getName())
                                .putExtra("bind_type", 1)
                                .putExtra("ticket", response.data.optString("ticket"))
                                .putExtra("user_id", response.data.optInt("user_id")));
                    }

                    public void onError(int code, String msg) {
                        // A failed signup answers the pending login with the server's code and
                        // message.
                        answerLogin(code, msg, null, null);
                    }
                });
    }

    /** 把登录结果交给未结束的登录的回调；没有未结束的登录时不做事 */
    public void answerLogin(final int code, final String msg, final String uid, final String token) {
        // Taking and clearing the callback before posting means each login is answered at most
        // once. For example, a finish after a success call finds null and does nothing.
        final MuMuLoginCallback callback = mLoginCallback;
        mLoginCallback = null;
        if (callback != null) {
            SdkApiClient.runOnMainThread(() -> callback.onLogin(code, msg, uid, token));
        }
    }

    @Override
    public void logout(Activity activity) {
        UserManager.getInstance().logout();
    }

    /** 需要已登录的用户，向账号服务的计费接口下单 */
    @Override
    public void pay(Activity activity, String productName, String productPrice, String productDesc, String productUrl, String productId, String roleName, String cpOrder, String roleId, final MuMuPayCallback callback) {
        LoginInfo info = UserManager.getInstance().getLoginInfo();
        if (info == null) {
            final String msg = activity.getString(ResourceUtil.getId(activity, "string", "mumu_sdk_pay_need_login"));
            // Not logged in: the callback gets code -1 with the need-login text, and no request is
            // sent.
            SdkApiClient.runOnMainThread(() -> callback.onPay(-1, msg));
            return;
        }
        // Set before sending and cleared on both result paths.
        mPaying = true;
        // Arguments alternate key and value. productDesc, productUrl, roleName and roleId are not
        // sent.
        SdkApiClient.getInstance().post("pay", SdkApiClient.form("uid", info.uid, "token", info.token, "cp_order", cpOrder,
                "product_id", productId, "product_name", productName, "price", productPrice), new AccountResponse(),
                new ResultCallback<AccountResponse>(activity) {
                    public void onSuccess(AccountResponse response) {
                        mPaying = false;
                        // Code 0 with the server's message means success.
                        callback.onPay(0, response.msg);
                    }

                    public void onError(int code, String msg) {
                        mPaying = false;
                        callback.onPay(code, msg);
                    }
                });
    }

    public boolean isPaying() {
        return mPaying;
    }

    @Override
    public void quit(Activity ctx, final MuMuQuitCallback callback) {
        // Neither choice closes anything here; the callback only gets true on confirm and false on
        // cancel.
        DialogUtil.showConfirmDialog(ctx, ResourceUtil.getId(ctx, "string", "mumu_sdk_quit_confirm"), new DialogUtil.ConfirmCallback() {
            @Override
            public void onCancel() {
                callback.onQuit(false);
            }

            @Override
            public void onConfirm() {
                callback.onQuit(true);
            }
        });
    }

    /** 登记当前登录的回调，之后不带回调的 login 也回到它 */
    @Override
    public void registerLoginCallback() {
        // Copies the pending callback, so it must run while a login is pending; after answerLogin
        // it saves null.
        mRegisteredLoginCallback = mLoginCallback;
    }

    @Override
    public void setAllowWebViewPreload(boolean isAllow) {
        // Stored as "1" or "0".
        mClientFeature.put("allow_webview_preload", isAllow ? "1" : "0");
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        DebugLog.setDebugMode(isDebugMode);
    }

    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        mGlobalEventCallback = callback;
    }

    /**
     * Called by the container with true on resume and false on pause; ignored when no global
     * callback is set.
     */
    void onSdkUiShowing(boolean isShowing) {
        if (mGlobalEventCallback != null) {
            mGlobalEventCallback.onSdkUiShowing(isShowing);
        }
    }

    /** 短暂显示 logo */
    @Override
    public void splash(Activity ctx) {
        // Shown at once and dismissed after 1500 ms by a main-looper Handler.
        final Dialog dialog = new Dialog(ctx);
        ImageView logo = new ImageView(ctx);
        logo.setImageResource(ResourceUtil.getId(ctx, "drawable", "mumu_sdk_logo"));
        dialog.setContentView(logo);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 1500);
    }

    @Override
    public void uploadGameEvent(Activity ctx, MuMuGameEventType eventType, String roleName, String roleId, long zoneId, String zoneName,
                                String extInfo, String userId, String timestamp, long curExp, long curLevel, long vipLevel) {
        // Adds role fields to the common ones: zoneId is sent as server_id, zoneName as
        // server_name, and curLevel as role_level.
        HashMap<String, Object> values = event(eventType, roleName, userId, timestamp, extInfo);
        values.put("role_id", roleId);
        values.put("server_id", zoneId);
        values.put("server_name", zoneName);
        values.put("cur_exp", curExp);
        values.put("role_level", curLevel);
        values.put("vip_level", vipLevel);
        uploadGameEvent(ctx, values);
    }

    @Override
    public void uploadGameEvent(Activity ctx, MuMuGameEventType eventType, String roleName, String userId, String timestamp,
                                String userType, String extInfo) {
        HashMap<String, Object> values = event(eventType, roleName, userId, timestamp, extInfo);
        // Only user_type is added to the common fields.
        values.put("user_type", userType);
        uploadGameEvent(ctx, values);
    }

    private static HashMap<String, Object> event(MuMuGameEventType eventType, String roleName, String userId, String timestamp, String extInfo) {
        HashMap<String, Object> values = new HashMap<>();
        // The event type is sent as its enum constant name.
        values.put("event_type", eventType.name());
        values.put("role_name", roleName);
        values.put("user_id", userId);
        values.put("timestamp", timestamp);
        values.put("ext_info", extInfo);
        return values;
    }

    /** 带上当前用户的 uid、token 上报；未登录时不上报 */
    @Override
    public void uploadGameEvent(Activity ctx, HashMap<String, Object> values) {
        // Nothing is sent without a logged-in user.
        LoginInfo info = UserManager.getInstance().getLoginInfo();
        if (info == null) {
            DebugLog.error("uploadGameEvent: not logged in");
            return;
        }
        // Works on a copy, so the caller's map stays unchanged; uid and token overwrite any keys
        // of the same name.
        Map<String, Object> fields = new HashMap<>(values);
        fields.put("uid", info.uid);
        fields.put("token", info.token);
        SdkApiClient.getInstance().post("event/upload", fields, new AccountResponse(), new ResultCallback<AccountResponse>(ctx) {
            public void onSuccess(AccountResponse response) {
                // The result is only logged; the game gets no callback.
                DebugLog.log("uploadGameEvent ok", values.get("event_type"));
            }

            public void onError(int code, String msg) {
                DebugLog.error("uploadGameEvent", code, msg);
            }
        });
    }
}
