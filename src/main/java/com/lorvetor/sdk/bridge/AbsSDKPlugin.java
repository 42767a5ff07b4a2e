/*
 * Base class for a channel login and payment plugin. Subclasses implement login, logout, account
 * deletion, payment, exit and role reporting, and report back through the protected notify
 * methods. Those methods post to the main thread and look up the game's listeners in SdkManager
 * only when the posted task runs. Shared state such as the config, the current user, the tracked
 * activities and the listeners lives in SdkManager; each instance holds only its context and the
 * switching flag. A typical login verifies the channel token with tokenVerify on a worker thread,
 * then calls createUsdkUserInfo, setCurrentUser and notifyLoginSuccess.
 */
package com.lorvetor.sdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.widget.Toast;

import com.lorvetor.sdk.api.OnAccountDeleteListener;
import com.lorvetor.sdk.api.OnAccountSwitchListener;
import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.OnLoginListener;
import com.lorvetor.sdk.api.OnLogoutListener;
import com.lorvetor.sdk.api.OnPayListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.core.MainThreadRunner;
import com.lorvetor.sdk.core.SdkManager;
import com.lorvetor.sdk.plugin.TokenVerifyResponse;
import com.lorvetor.sdk.util.HttpHelper;
import com.lorvetor.sdk.util.SdkLog;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 渠道SDK插件的基类，XwSDK通过SdkManager.getSdkDelegate()调用它。
 * 生命周期钩子默认什么都不做；notify*在主线程中回调游戏。
 */
public abstract class AbsSDKPlugin {
    /**
     * Context given at construction; showMsg uses it for toasts.
     */
    protected final Context mContext;
    /** switchAccount发起的登录，其结果交给账号切换监听。 */
    private boolean mSwitching;

    public AbsSDKPlugin(Context context) {
        mContext = context;
    }

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void deleteAccount(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener onExitListener);

    public abstract void onEnterGame(RoleInfo roleInfo);

    public abstract void onRoleCreate(RoleInfo roleInfo);

    public abstract void onRoleInfoChange(RoleInfo roleInfo);

    public abstract void onGameEvent(int eventType, Bundle bundle);

    /**
     * The default ignores uniqueId and runs the normal login, so a subclass with no separate
     * single-login flow still reports through notifyLogin.
     */
    public void loginSingle(Activity activity, String uniqueId) {
        login(activity);
    }

    /**
     * Forwards unchanged to exit; overriding it changes what runs around every exit.
     */
    public void exitInternal(Activity activity, RoleInfo roleInfo, OnExitListener onExitListener) {
        exit(activity, roleInfo, onExitListener);
    }

    /** 先登出再登录，新登录的结果交给账号切换监听。 */
    public void switchAccount(Activity activity) {
        // The flag is set before logout, so the first notifyLogin result dispatched after this
        // point goes to the switch listener. login is called straight after logout without
        // waiting, so a plugin whose logout is asynchronous sees login start before logout
        // finishes.
        mSwitching = true;
        logout(activity);
        login(activity);
    }

    /**
     * Defaults to true; a plugin that cannot switch accounts overrides this.
     */
    public boolean isSwitchAccountSupport(Activity activity) {
        return true;
    }

    /**
     * Defaults to false, so each plugin must opt in to deleteAccount support.
     */
    public boolean isDeleteAccountSupport(Activity activity) {
        return false;
    }

    //region : 生命周期钩子
    public void onApplicationCreate(Application application) {
    }

    public void onUSDKInit() {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSetSdkLogoutListener(OnLogoutListener listener) {
    }

    public void onSetAccountSwitchListener(OnAccountSwitchListener listener) {
    }

    public void onSetAccountDeleteListener(OnAccountDeleteListener listener) {
    }

    public void onAgreePrivacy() {
    }

    /** @param firstAgree 只有首次同意时为true。 */
    public void onAgreePrivacy(boolean firstAgree) {
    }
    //endregion

    protected void debug(String msg) {
        // Tags each line with the concrete subclass name; for example a subclass named FooPlugin
        // logs under the tag FooPlugin.
        SdkLog.logWithTag(getClass().getSimpleName(), msg);
    }

    /** 配置中的渠道参数（JSON串）。 */
    protected String getSDKParams() {
        // Null when no config is loaded; when the key is missing, SDKConfig returns an empty
        // string instead.
        return SdkManager.getSDKConfig() != null ? SdkManager.getSDKConfig().getSdkParams() : null;
    }

    protected boolean isLogin() {
        // Logged in means SdkManager holds a non-null user, so setCurrentUser(null) counts as
        // logged out everywhere in the SDK.
        return SdkManager.isLoggedIn();
    }

    protected void setCurrentUser(UserInfo userInfo) {
        SdkManager.setUserInfo(userInfo);
    }

    protected OnLogoutListener getOnSdkLogoutListener() {
        return SdkManager.getLogoutListener();
    }

    protected Activity getCurrentActivity() {
        // Falls back to the main Activity when no current one is set, and can still be null.
        return SdkManager.getCurrentActivity();
    }

    protected void notifyLoginSuccess(UserInfo userInfo) {
        notifyLogin(userInfo, null);
    }

    protected void notifyLoginFailed(String msg) {
        notifyLogin(null, msg);
    }

    /**
     * The switching flag is read on the main thread when the task runs, not when notify was
     * called. It is cleared before dispatch, so exactly one result goes to the switch listener. A
     * non-null user means success; otherwise msg goes to the failure callback. With no listener
     * registered, the result is dropped.
     */
    private void notifyLogin(final UserInfo userInfo, final String msg) {
        MainThreadRunner.post(new Runnable() {
            public void run() {
                boolean switching = mSwitching;
                mSwitching = false;
                if (switching) {
                    OnAccountSwitchListener l = SdkManager.getAccountSwitchListener();
                    if (l != null && userInfo != null) {
                        l.onSwitchSuccess(userInfo);
                    } else if (l != null) {
                        l.onSwitchFailed(msg);
                    }
                } else {
                    OnLoginListener l = SdkManager.getLoginListener();
                    if (l != null && userInfo != null) {
                        l.onLoginSuccess(userInfo);
                    } else if (l != null) {
                        l.onLoginFailed(msg);
                    }
                }
            }
        });
    }

    protected void notifyPaySuccess() {
        notifyPay(true, null);
    }

    protected void notifyPayFailed(String msg) {
        notifyPay(false, msg);
    }

    /**
     * The listener is looked up when the task runs, so one registered after this call but before
     * dispatch still gets the result. With none registered, the result is dropped.
     */
    private void notifyPay(final boolean ok, final String msg) {
        MainThreadRunner.post(new Runnable() {
            public void run() {
                OnPayListener l = SdkManager.getPayListener();
                if (l != null && ok) {
                    l.onPaySuccess();
                } else if (l != null) {
                    l.onPayFailed(msg);
                }
            }
        });
    }

    /** 结束SDK记录的所有未结束的Activity。 */
    protected void finishAllActivitys() {
        // Iterates over a copy so the live set can change while activities finish, when
        // SdkManager's lifecycle callback removes destroyed ones.
        for (Activity activity : new ArrayList<>(SdkManager.getActivities())) {
            // Skips activities that are already finishing, so finish is not called twice on them.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    protected void killProcess() {
        // Kills this process at once, so activities should be finished and callbacks delivered
        // before calling it.
        Process.killProcess(Process.myPid());
    }

    protected void showMsg(final String msg) {
        MainThreadRunner.post(new Runnable() {
            public void run() {
                // Posted to the main thread because a Toast must be shown from a looper thread; it
                // uses the construction context.
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        // The delay is counted from now on the main thread's queue; the task never runs inline.
        MainThreadRunner.postDelayed(runnable, delayMillis);
    }

    /**
     * 在SDK服务器校验渠道token（同步请求，须在工作线程中调用）。
     */
    protected TokenVerifyResponse tokenVerify(Activity activity, String uid, Hashtable<String, Object> params)
            throws IOException, JSONException {
        // Exceptions from the request or from building the response propagate to the caller, which
        // decides between notifyLoginSuccess and notifyLoginFailed.
        debug("tokenVerify->uid=" + uid);
        return new TokenVerifyResponse(HttpHelper.post("user/verify", params));
    }

    protected UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        // Maps the verified response to a UserInfo; the caller still has to pass it to
        // setCurrentUser and notifyLoginSuccess.
        return new UserInfo(response.getUserId(), response.getToken(), response.getUserName());
    }
}
