/*
 * Static entry points the game calls, all relaying into shared state held by SdkManager and its
 * delegate. Most action methods (login, pay, logout, role reports, account switching and deletion,
 * exit) check the process, initialization and often login first, then post a task to the main
 * thread. That task stores the current activity or listener in SdkManager and then calls the
 * delegate, or PayManager for payment. Activity lifecycle and permission callbacks instead run at
 * once on the calling thread, which must be the main thread, and they skip the event when no
 * delegate is set. Privacy consent is read from and written to PrivacyConfig, and agreeing to it
 * also starts the SDK environment and notifies the delegate.
 */
package com.lorvetor.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lorvetor.sdk.bridge.SDKConfig;
import com.lorvetor.sdk.config.PrivacyConfig;
import com.lorvetor.sdk.core.FunctionRouter;
import com.lorvetor.sdk.core.MainThreadRunner;
import com.lorvetor.sdk.core.PayManager;
import com.lorvetor.sdk.core.PrivacyHelper;
import com.lorvetor.sdk.core.SdkManager;
import com.lorvetor.sdk.dialog.PrivacyDialog;
import com.lorvetor.sdk.env.SdkEnvironmentInitializer;
import com.lorvetor.sdk.util.AppUtils;
import com.lorvetor.sdk.util.ComponentInitializer;
import com.lorvetor.sdk.util.ErrorHandler;
import com.lorvetor.sdk.util.Messages;
import com.lorvetor.sdk.util.SdkLog;

import java.util.Hashtable;

/**
 * SDK提供给游戏使用的接口类。
 */
public class XwSDK {
    /**
     * 获取SDK配置信息。
     * @return SDK配置信息。
     */
    public static SDKConfig getSDKConfig() {
        // Reads the configuration held by SdkManager; getSdkConfig below returns the same thing.
        return SdkManager.getSDKConfig();
    }

    /**
     * 获取SDK的版本号。
     *
     * @return SDK的版本号。
     */
    public static int getSDKVersionCode() {
        return SdkManager.getVersionCode();
    }

    /**
     * 获取SDK的版本名称。
     *
     * @return SDK的版本名称。
     */
    public static String getSDKVersionName() {
        return SdkManager.getVersionName();
    }

    /**
     * 获取SDK配置信息。
     * @return SDK配置信息。
     */
    public static SDKConfig getSdkConfig() {
        // Same result as getSDKConfig; both names call the same SdkManager getter.
        return SdkManager.getSDKConfig();
    }

    /**
     * 设置游戏主Activity。
     * @param activity 游戏主Activity。
     */
    public static void setGameMainActivity(Activity activity) {
        SdkLog.logStackTrace();
        // Stored without a null, process or initialization check, unlike the login and pay entry
        // points.
        SdkManager.setMainActivity(activity);
    }

    /**
     * 判断是否已经登录。
     *
     * @return true，已经登录；false，没有登录。
     */
    public static boolean isLogin() {
        SdkLog.logStackTrace();
        // The role reports, pay, switchAccount and deleteAccount also use this as their login
        // gate, each with its own error tip.
        return SdkManager.isLoggedIn();
    }

    /**
     *  SDK登录。<br/>
     *  该函数执行完毕后，不能认为已经处于登录状态，而要通过OnLoginListener去获取登录结果。
     * @param activity 上下文对象。
     * @param onLoginListener 查询登录结果的回调对象。
     */
    public synchronized static void login(Activity activity, OnLoginListener onLoginListener) {
        SdkLog.logStackTrace();
        // The method is static synchronized, so it shares the XwSDK class lock with loginSingle
        // and pay, but the lock only covers the checks and the posting, not the delegate's login
        // on the main thread.
        loginNow(activity, onLoginListener);
    }

    /**
     * 单一登录。
     * @param activity 上下文对象。
     * @param uniqueId 唯一标识。
     * @param onLoginListener 查询登录结果的回调对象。
     */
    public synchronized static void loginSingle(Activity activity, String uniqueId, OnLoginListener onLoginListener){
        SdkLog.logStackTrace();
        // Holds the same class lock as login and pay; only the delegate call differs.
        loginSingleNow(activity,uniqueId,onLoginListener);
    }

    /**
     * The checks run in a fixed order. Outside the app process it logs and returns. If the SDK is
     * not initialized it reports through ErrorHandler and returns without throwing. Only after
     * both pass do a null activity or listener throw IllegalArgumentException.
     */
    private static void loginNow(final Activity activity,
                                 final OnLoginListener onLoginListener) {
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.login->notAppProcess.");
            return;
        }
        // Only the two login paths run this environment check.
        AppUtils.checkAppEnv();
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return;
        }
        if (activity == null) {
            throw new IllegalArgumentException("activity不能为null.");
        }
        if (onLoginListener == null) {
            throw new IllegalArgumentException("onLoginListener不能为null.");
        }
        SdkLog.log("XwSDK.login. activity=" + activity);
        // The activity and listener are stored in SdkManager in the same main-thread task that
        // starts the delegate login, so both are in place before the delegate begins; the login
        // result is not known when this method returns.
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.setCurrentActivity(activity);
                SdkManager.setLoginListener(onLoginListener);
                SdkManager.getSdkDelegate().login(activity);
            }
        });
    }

    /**
     * Mirrors loginNow except that uniqueId is handed to the delegate's loginSingle; uniqueId
     * itself is never checked for null.
     */
    private static void loginSingleNow(final Activity activity,
                                       final  String uniqueId,
                                       final OnLoginListener onLoginListener) {
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.loginSingle->notAppProcess.");
            return;
        }
        AppUtils.checkAppEnv();
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return;
        }
        if (activity == null) {
            throw new IllegalArgumentException("activity不能为null.");
        }
        if (onLoginListener == null) {
            throw new IllegalArgumentException("onLoginListener不能为null.");
        }
        SdkLog.log("XwSDK.loginSingle. activity=" + activity);
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.setCurrentActivity(activity);
                SdkManager.setLoginListener(onLoginListener);
                SdkManager.getSdkDelegate().loginSingle(activity,uniqueId);
            }
        });
    }

    /**
     * SDK注销(退出)。登录对象需要销毁，并返回一个未登录的状态。
     *
     * @param activity 上下文对象。
     * @param onSdkLogoutListener SDK注销的监听器。
     */
    @Deprecated
    public static void logout(final Activity activity,
                              final OnLogoutListener onSdkLogoutListener) {
        SdkLog.logStackTrace();
        // Deprecated overload, with checks in the order process, initialization, then null
        // activity; the listener may be null.
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.logout->notAppProcess.");
            return;
        }
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return;
        }
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        SdkLog.log("XwSDK.logout. activity=" + activity);
        MainThreadRunner.post(new Runnable() {
            public void run() {
                // Inside the posted task the stored user info is cleared before the delegate
                // logout, and the listener, if any, is called with null right after delegate
                // logout returns.
                SdkManager.setUserInfo(null);
                SdkManager.setCurrentActivity(activity);
                SdkManager.getSdkDelegate().logout(activity);
                if (onSdkLogoutListener != null) {
                    onSdkLogoutListener.onLogout(null);
                }
            }
        });
    }

    /**
     * SDK注销(退出)。登录对象需要销毁，并返回一个未登录的状态。
     *
     * @param activity 上下文对象。
     */
    public static void logout(final Activity activity) {
        // Same sequence as the deprecated overload, but with no callback; the listener registered
        // through setOnSdkLogoutListener is not invoked here.
        SdkLog.logStackTrace();
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.logout->notAppProcess.");
            return;
        }
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return;
        }
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        SdkLog.log("XwSDK.logout. activity=" + activity);
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.setUserInfo(null);
                SdkManager.setCurrentActivity(activity);
                SdkManager.getSdkDelegate().logout(activity);
            }
        });
    }

    /**
     * 当游戏进入游戏场景时调用，提交角色信息到SDK。
     *
     * @param roleInfo 角色信息。
     * @see #onRoleCreate(RoleInfo)
     * @see #onRoleInfoChange(RoleInfo)
     */
    public static void onEnterGame(final RoleInfo roleInfo) {
        SdkLog.logStackTrace();
        // Role reports check initialization before the process, and with no activity available
        // they test the process through the application context.
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return;
        }
        if (!AppUtils.isAppProcess(SdkManager.getApplicationContext())) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onEnterGame->notAppProcess.");
            return;
        }
        // When not logged in it reports ROLE_NOT_LOGIN and returns, so a null roleInfo only throws
        // once the user is logged in.
        if (!isLogin()) {
            ErrorHandler.handle(Messages.Tips.ROLE_NOT_LOGIN);
            return;
        }
        if (roleInfo == null) {
            throw new IllegalArgumentException("roleInfo参数不能为null.");
        }
        // The type is written into the caller's own RoleInfo, so an instance reused across the
        // three role reports carries whichever type was set last.
        roleInfo.setType(RoleInfo.TYPE_ENTER_GAME);
        SdkLog.log("XwSDK.onEnterGame->roleInfo=" + roleInfo.toString());
        // The role is saved synchronously, before the delegate sees it in the posted task; any
        // change the caller makes to the object before that task runs is visible to the delegate.
        AppUtils.saveRoleInfo(roleInfo);
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.getSdkDelegate().onEnterGame(roleInfo);
            }
        });
    }

    /**
     * 当游戏创建角色时调用，提交角色信息到SDK。
     *
     * @param roleInfo 角色信息。
     * @see #onEnterGame(RoleInfo)
     * @see #onRoleInfoChange(RoleInfo)
     */
    public static void onRoleCreate(final RoleInfo roleInfo) {
        SdkLog.logStackTrace();
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return;
        }
        if (!AppUtils.isAppProcess(SdkManager.getApplicationContext())) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onRoleCreate->notAppProcess.");
            return;
        }
        if (!isLogin()) {
            ErrorHandler.handle(Messages.Tips.ROLE_NOT_LOGIN);
            return;
        }
        if (roleInfo == null) {
            throw new IllegalArgumentException("roleInfo参数不能为null.");
        }
        // Same flow as onEnterGame, with the type marked as role creation.
        roleInfo.setType(RoleInfo.TYPE_ROLE_CREATE);
        SdkLog.log("XwSDK.onRoleCreate->roleInfo=" + roleInfo.toString());
        AppUtils.saveRoleInfo(roleInfo);
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.getSdkDelegate().onRoleCreate(roleInfo);
            }
        });
    }

    /**
     * 当游戏角色信息发生变化时调用，提交角色信息到SDK。
     *
     * @param roleInfo 角色信息。
     * @see #onEnterGame(RoleInfo)
     * @see #onRoleCreate(RoleInfo)
     */
    public static void onRoleInfoChange(final RoleInfo roleInfo) {
        SdkLog.logStackTrace();
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return;
        }
        if (!AppUtils.isAppProcess(SdkManager.getApplicationContext())) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onRoleInfoChange->notAppProcess.");
            return;
        }
        if (!isLogin()) {
            ErrorHandler.handle(Messages.Tips.ROLE_NOT_LOGIN);
            return;
        }
        if (roleInfo == null) {
            throw new IllegalArgumentException("roleInfo参数不能为null.");
        }
        // Same flow as onEnterGame, with the type marked as a role update.
        roleInfo.setType(RoleInfo.TYPE_ROLE_UPDATE);
        SdkLog.log("XwSDK.onRoleInfoChange->roleInfo=" + roleInfo.toString());
        AppUtils.saveRoleInfo(roleInfo);
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.getSdkDelegate().onRoleInfoChange(roleInfo);
            }
        });
    }

    /**
     * Unlike the role reports, there is no login check, and extra is not null-checked; gameEvent
     * and extra reach the delegate unchanged.
     */
    public static void onGameEvent(final int gameEvent, final Bundle extra) {
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return;
        }
        if (!AppUtils.isAppProcess(SdkManager.getApplicationContext())) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onGameEvent->notAppProcess.");
            return;
        }
        SdkLog.log("XwSDK.onGameEvent->gameEvent=" + gameEvent + ", extra="+AppUtils.bundleToString(extra));
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.getSdkDelegate().onGameEvent(gameEvent, extra);
            }
        });
    }

    /**
     * Static synchronized, sharing the class lock with the two login entry points.
     */
    public static synchronized void pay(Activity activity, PayInfo payParams, OnPayListener onPayListener) {
        SdkLog.logStackTrace();
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.pay->notAppProcess.");
            return;
        }
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return;
        }
        // Requires a logged-in user; otherwise it reports PAY_NOT_LOGIN before any argument is
        // checked.
        if (!isLogin()) {
            ErrorHandler.handle(Messages.Tips.PAY_NOT_LOGIN);
            return;
        }
        if (activity == null) {
            throw new IllegalArgumentException("activity不能为null.");
        }
        if (payParams == null) {
            throw new IllegalArgumentException("payInfo不能为null.");
        }
        if (onPayListener == null) {
            throw new IllegalArgumentException("onPayListener不能为null.");
        }
        SdkLog.log("XwSDK.pay. activity=" + activity);
        // Any server pay data the caller set on payParams is replaced with an empty string before
        // the order leaves this method.
        payParams.setServerPayData("");
        // Payment goes to PayManager rather than the delegate, after the activity and pay listener
        // are stored in SdkManager on the main thread.
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.setCurrentActivity(activity);
                SdkManager.setPayListener(onPayListener);
                PayManager.getInstance().pay(activity, payParams);
            }
        });
    }

    /**
     * 调用XwSDK的onActivityResult函数。<br/>
     *
     * @param activity 上下文对象。
     * @param requestCode 请求码。
     * @param resultCode 结果码。
     * @param data 回传数据。
     */
    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        SdkLog.logStackTrace();
        // Lifecycle forwarders use a different order from the action methods: a null activity
        // throws first, then the process check, then the main-thread requirement. There is no
        // initialization check, and the call runs synchronously rather than being posted.
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onActivityResult->notAppProcess.");
            return;
        }
        AppUtils.checkMainThread("onActivityResult函数需要在主线程中执行.");
        SdkLog.log("XwSDK.onActivityResult->activity=" + activity);
        // With no delegate yet, the event is dropped and the current activity is left unchanged.
        if (SdkManager.getSdkDelegate() != null) {
            SdkManager.setCurrentActivity(activity);
            SdkManager.getSdkDelegate().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 调用XwSDK的onBackPressed函数。<br/>
     *
     * @param activity 上下文对象。
     */
    public static void onBackPressed(final Activity activity) {
        SdkLog.logStackTrace();
        if (activity == null) {
            // Same forwarding pattern as onActivityResult, with no extra arguments.
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onBackPressed->notAppProcess.");
            return;
        }
        AppUtils.checkMainThread("onBackPressed函数需要在主线程中执行.");
        SdkLog.log("XwSDK.onBackPressed->activity=" + activity);
        if (SdkManager.getSdkDelegate() != null) {
            SdkManager.setCurrentActivity(activity);
            SdkManager.getSdkDelegate().onBackPressed(activity);
        }
    }

    /**
     * 调用XwSDK的onCreate函数。<br/>
     *
     * @param activity 上下文对象。
     */
    public static void onCreate(final Activity activity) {
        SdkLog.logStackTrace();
        if (activity == null) {
            // Same forwarding pattern; the delegate sees onCreate only if it already exists when
            // the activity is created.
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onCreate->notAppProcess.");
            return;
        }
        AppUtils.checkMainThread("onCreate函数需要在主线程中执行.");
        SdkLog.log("XwSDK.onCreate->activity=" + activity);
        if (SdkManager.getSdkDelegate() != null) {
            SdkManager.setCurrentActivity(activity);
            SdkManager.getSdkDelegate().onCreate(activity);
        }
    }

    /**
     * 调用XwSDK的onDestroy函数。<br/>
     *
     * @param activity 上下文对象。
     */
    public static void onDestroy(final Activity activity) {
        SdkLog.logStackTrace();
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onDestroy->notAppProcess.");
            return;
        }
        AppUtils.checkMainThread("onDestroy函数需要在主线程中执行.");
        SdkLog.log("XwSDK.onDestroy->activity=" + activity);
        if (SdkManager.getSdkDelegate() != null) {
            // The destroyed activity is still stored as the current activity before being
            // forwarded, so SdkManager refers to it after this call.
            SdkManager.setCurrentActivity(activity);
            SdkManager.getSdkDelegate().onDestroy(activity);
        }
    }

    /**
     * 调用XwSDK的onNewIntent函数。<br/>
     *
     * @param activity 上下文对象。
     * @param intent 传递对象。
     */
    public static void onNewIntent(final Activity activity, final Intent intent) {
        SdkLog.logStackTrace();
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onNewIntent->notAppProcess.");
            return;
        }
        AppUtils.checkMainThread("onNewIntent函数需要在主线程中执行.");
        SdkLog.log("XwSDK.onNewIntent->activity=" + activity);
        if (SdkManager.getSdkDelegate() != null) {
            SdkManager.setCurrentActivity(activity);
            // intent is not null-checked and is passed to the delegate as is.
            SdkManager.getSdkDelegate().onNewIntent(activity, intent);
        }
    }

    /**
     * 调用XwSDK的onPause函数。<br/>
     *
     * @param activity 上下文对象。
     */
    public static void onPause(final Activity activity) {
        SdkLog.logStackTrace();
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onPause->notAppProcess.");
            return;
        }
        AppUtils.checkMainThread("onPause函数需要在主线程中执行.");
        SdkLog.log("XwSDK.onPause->activity=" + activity);
        if (SdkManager.getSdkDelegate() != null) {
            SdkManager.setCurrentActivity(activity);
            // Same forwarding pattern; the paused activity becomes the current activity.
            SdkManager.getSdkDelegate().onPause(activity);
        }
    }

    /**
     * 调用XwSDK的onRestart函数。<br/>
     *
     * @param activity 上下文对象。
     */
    public static void onRestart(final Activity activity) {
        SdkLog.logStackTrace();
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onRestart->notAppProcess.");
            return;
        }
        AppUtils.checkMainThread("onRestart函数需要在主线程中执行.");
        SdkLog.log("XwSDK.onRestart->activity=" + activity);
        if (SdkManager.getSdkDelegate() != null) {
            SdkManager.setCurrentActivity(activity);
            // Same forwarding pattern as the other lifecycle methods.
            SdkManager.getSdkDelegate().onRestart(activity);
        }
    }

    /**
     * 调用XwSDK的onResume函数。<br/>
     *
     * @param activity 上下文对象。
     */
    public static void onResume(final Activity activity) {
        SdkLog.logStackTrace();
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onResume->notAppProcess.");
            return;
        }
        AppUtils.checkMainThread("onResume函数需要在主线程中执行.");
        SdkLog.log("XwSDK.onResume->activity=" + activity);
        if (SdkManager.getSdkDelegate() != null) {
            SdkManager.setCurrentActivity(activity);
            // Same forwarding pattern; the resumed activity becomes the current activity.
            SdkManager.getSdkDelegate().onResume(activity);
        }
    }

    /**
     * 调用XwSDK的onStart函数。<br/>
     *
     * @param activity 上下文对象。
     */
    public static void onStart(final Activity activity) {
        SdkLog.logStackTrace();
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onStart->notAppProcess.");
            return;
        }
        AppUtils.checkMainThread("onStart函数需要在主线程中执行.");
        SdkLog.log("XwSDK.onStart->activity=" + activity);
        if (SdkManager.getSdkDelegate() != null) {
            SdkManager.setCurrentActivity(activity);
            // Same forwarding pattern as the other lifecycle methods.
            SdkManager.getSdkDelegate().onStart(activity);
        }
    }

    /**
     * 调用XwSDK的onStop函数。<br/>
     *
     * @param activity 上下文对象。
     */
    public static void onStop(final Activity activity) {
        SdkLog.logStackTrace();
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onStop->notAppProcess.");
            return;
        }
        AppUtils.checkMainThread("onStop函数需要在主线程中执行.");
        SdkLog.log("XwSDK.onStop->activity=" + activity);
        if (SdkManager.getSdkDelegate() != null) {
            SdkManager.setCurrentActivity(activity);
            // Same forwarding pattern; the stopped activity is still recorded as the current one.
            SdkManager.getSdkDelegate().onStop(activity);
        }
    }

    /**
     * 游戏设置SDK注销回调接口。
     *
     * @param listener SDK注销的监听。
     */
    public static void setOnSdkLogoutListener(final OnLogoutListener listener) {
        SdkLog.logStackTrace();
        // The listener is stored at once, while the delegate is told in a later main-thread task.
        // There is no initialization or process check, so the delegate is read whenever that task
        // runs.
        SdkManager.setLogoutListener(listener);
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.getSdkDelegate().onSetSdkLogoutListener(listener);
            }
        });
    }

    /**
     * 切换账号。
     * @param activity 上下文对象。
     */
    public static void switchAccount(final Activity activity) {
        // Checks run in the order process, initialization, login, then null activity, so a null
        // activity only throws for a logged-in user.
        SdkLog.logStackTrace();
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.switchAccount->notAppProcess.");
            return;
        }
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return;
        }
        if (!isLogin()) {
            ErrorHandler.handle(Messages.Tips.SWITCH_ACCOUNT_NOT_LOGIN);
            return;
        }
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        SdkLog.log("XwSDK.switchAccount. activity=" + activity);
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.setCurrentActivity(activity);
                SdkManager.getSdkDelegate().switchAccount(activity);
            }
        });
    }

    /**
     * 游戏设置账号切换的监听接口。
     * @param onAccountSwitchListener 账号切换的监听对象。
     */
    public static void setOnAccountSwitchListener(final OnAccountSwitchListener onAccountSwitchListener) {
        SdkLog.logStackTrace();
        // Stored immediately and forwarded to the delegate later on the main thread, with no
        // checks, like the logout listener.
        SdkManager.setAccountSwitchListener(onAccountSwitchListener);
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.getSdkDelegate().onSetAccountSwitchListener(onAccountSwitchListener);
            }
        });
    }

    /**
     * 判断是否支持账号切换功能。
     * @param activity 上下文对象。
     * @return true，支持账号切换；false，不支持账号切换。
     */
    public static boolean isSwitchAccountSupport(final Activity activity) {
        // Answers synchronously on the calling thread with the delegate's result. It returns false
        // without asking the delegate when outside the app process or before initialization.
        SdkLog.logStackTrace();
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.isSwitchAccountSupport->notAppProcess.");
            return false;
        }
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return false;
        }
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        SdkLog.log("XwSDK.isSwitchAccountSupport. activity=" + activity);
        return SdkManager.getSdkDelegate().isSwitchAccountSupport(activity);
    }

    /**
     * 游戏设置账号注销的监听接口。
     * @param onAccountDeleteListener 账号注销的监听对象。
     */
    public static void setOnAccountDeleteListener(final OnAccountDeleteListener onAccountDeleteListener) {
        SdkLog.logStackTrace();
        // Stored immediately and forwarded to the delegate later on the main thread, with no
        // checks.
        SdkManager.setAccountDeleteListener(onAccountDeleteListener);
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.getSdkDelegate().onSetAccountDeleteListener(onAccountDeleteListener);
            }
        });
    }

    /**
     * 判断是否支持账号注销操作。
     * @param activity 上下文对象。
     * @return true，支持账号注销操作；false，不支持账号注销操作。
     */
    public static boolean isDeleteAccountSupport(final Activity activity) {
        // Like isSwitchAccountSupport, it returns false before initialization or outside the app
        // process; otherwise it asks the delegate directly.
        SdkLog.logStackTrace();
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.isDeleteAccountSupport->notAppProcess.");
            return false;
        }
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return false;
        }
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        SdkLog.log("XwSDK.isDeleteAccountSupport. activity=" + activity);
        return SdkManager.getSdkDelegate().isDeleteAccountSupport(activity);
    }

    /**
     * 注销账号。
     * @param activity 上下文对象。
     */
    public static void deleteAccount(final Activity activity) {
        // Same gate order as switchAccount, with DELETE_ACCOUNT_NOT_LOGIN as the tip when logged
        // out.
        SdkLog.logStackTrace();
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.deleteAccount->notAppProcess.");
            return;
        }
        if (!SdkManager.isInitialized()) {
            ErrorHandler.handle(Messages.Tips.NOT_INITIALIZED);
            return;
        }
        if (!isLogin()) {
            ErrorHandler.handle(Messages.Tips.DELETE_ACCOUNT_NOT_LOGIN);
            return;
        }
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        SdkLog.log("XwSDK.deleteAccount. activity=" + activity);
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.setCurrentActivity(activity);
                SdkManager.getSdkDelegate().deleteAccount(activity);
            }
        });
    }

    /**
     * 退出游戏。
     * @param activity 上下文对象。
     * @param roleInfo 角色信息。
     * @param onSdkExitListener 退出回调。
     */
    public static void exitSdk(final Activity activity, final RoleInfo roleInfo, final OnExitListener onSdkExitListener) {
        SdkLog.logStackTrace();
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.exitSdk->notAppProcess.");
            return;
        }
        // When not initialized it only logs, without ErrorHandler, and the exit listener is not
        // called.
        if (!SdkManager.isInitialized()) {
            SdkLog.log("sdk还没初始化");
            return;
        }
        SdkLog.log("XwSDK.exit->activity=" + activity);
        SdkLog.log("XwSDK.exit->roleInfo=" + roleInfo);
        // None of activity, roleInfo or the listener is null-checked; all three go to exitInternal
        // on the main thread.
        MainThreadRunner.post(new Runnable() {
            public void run() {
                SdkManager.getSdkDelegate().exitInternal(activity, roleInfo, onSdkExitListener);
            }
        });
    }

    /**
     * 调用SDK的某些功能接口。
     *
     * @param functionCode SDK功能码。
     * @param data 数据集合，用于传递一些功能参数。
     * @param onSdkFunctionListener 功能监听，用于接收一些功能执行结果。
     */
    public static void function(int functionCode, Hashtable<String, Object> data, OnFunctionListener onSdkFunctionListener) {
        SdkLog.logStackTrace();
        // Before initialization the listener, if present, gets failure synchronously with a
        // message and null data. After initialization routing happens on the calling thread, not
        // posted.
        if (!SdkManager.isInitialized()) {
            if(onSdkFunctionListener != null) {
                onSdkFunctionListener.onResult(false, "sdk还没初始化。", null);
            }
            return;
        }
        SdkLog.log("XwSDK.function->functionCode:"+functionCode);
        FunctionRouter.getInstance().route(functionCode, data, onSdkFunctionListener);
    }

    /**
     * 调用SDK的某些功能接口。
     * @param functionCode SDK功能码。
     * @param data 数据集合，用于传递一些功能参数。
     * @param onSdkFunctionListener 功能监听，用于接收一些功能执行结果。
     */
    public static void function(String functionCode, Hashtable<String, Object> data, OnFunctionListener onSdkFunctionListener) {
        SdkLog.logStackTrace();
        // String-coded twin of the int overload, with the same initialization handling and
        // synchronous routing.
        if (!SdkManager.isInitialized()) {
            if(onSdkFunctionListener != null) {
                onSdkFunctionListener.onResult(false, "sdk还没初始化。", null);
            }
            return;
        }
        SdkLog.log("XwSDK.function->functionCode:"+functionCode);
        FunctionRouter.getInstance().route(functionCode, data, onSdkFunctionListener);
    }

    /**
     * 显示SDK的隐私政策弹框。
     * @param activity 用于显示隐私框的Activity对象。
     * @param listener 用于接收隐私的回调结果。请使用{@link #isAgreePrivacy()}来判断隐私是否已经同意。
     */
    public static void showPrivacyDialog(final Activity activity, final OnPrivacyListener listener) {
        // Before initialization nothing happens and the listener is never called.
        if (SdkManager.isInitialized()) {
            SdkLog.log("XwSDK.showPrivacyDialog. activity=" + activity);
            MainThreadRunner.post(new Runnable() {
                public void run() {
                    // The newest listener replaces any earlier one before the checks, even when no
                    // new dialog ends up being shown.
                    SdkManager.setPrivacyListener(listener);
                    boolean privacyAgreed = PrivacyConfig.getInstance().isAgreed();
                    // 不需要弹出隐私窗口时，直接回调结果。
                    if (privacyAgreed || !ComponentInitializer.isReady()) {
                        // The result is true both when consent is already stored and when
                        // ComponentInitializer is not ready. For example, agreed false with
                        // not-ready still reports true, which is why the listener's result is not
                        // proof of consent.
                        if (SdkManager.getPrivacyListener() != null) {
                            SdkManager.getPrivacyListener().onResult(true);
                        }
                        return;
                    }
                    // 隐私框已经弹出，不再弹。
                    if (PrivacyDialog.sPrivacyShowing) {
                        return;
                    }
                    new PrivacyDialog(activity).show();
                }
            });
        }
    }
    /**
     * 判断隐私政策是否已经同意。
     * @return true，表示已经同意；false，表示还没有同意。
     */
    public static boolean isAgreePrivacy() {
        // Reads the stored flag directly, with no initialization or process check, so it can be
        // called before the SDK is initialized.
        SdkLog.logStackTrace();
        SdkLog.log("XwSDK.isAgreePrivacy->invoke");
        boolean agreed = PrivacyConfig.getInstance().isAgreed();
        SdkLog.log("XwSDK.isAgreePrivacy->" + agreed);
        return agreed;
    }

    /**
     * 同意隐私政策。
     */
    public static void agreePrivacy() {
        SdkLog.logStackTrace();
        AppUtils.checkMainThread("agreePrivacy函数需要在主线程中执行.");
        SdkLog.log("XwSDK.agreePrivacy->invoke");
        // When SdkManager asks for a privacy reset, preparation runs before the new consent is
        // written.
        if (SdkManager.needsPrivacyReset()) {
            PrivacyHelper.prepareForPrivacy();
        }
        // The previous state must be read before setAgreed overwrites it, because it decides the
        // flag passed to the delegate below.
        boolean agreed = PrivacyConfig.getInstance().isAgreed();
        PrivacyConfig.getInstance().setAgreed(true);
        // 设置隐私协议的同意状态。
        PrivacyHelper.setPrivacyAgreed(true);
        // The environment is initialized on every call, even when consent was already stored.
        SdkEnvironmentInitializer.initialize();
        if (SdkManager.getSdkDelegate() != null) {
            // The delegate gets both callbacks. The flag is true only on the first agreement: a
            // stored false gives onAgreePrivacy(true), and any later call gives
            // onAgreePrivacy(false).
            SdkManager.getSdkDelegate().onAgreePrivacy();
            SdkManager.getSdkDelegate().onAgreePrivacy(!agreed);
        }
    }

    /**
     * 在Application创建时调用，用于初始化SDK的Application。
     * @param application application对象。
     */
    public static void onApplicationCreate(Application application) {
        SdkLog.logStackTrace();
        if (application == null) {
            throw new IllegalArgumentException("app参数不能为null.");
        }
        if (!AppUtils.isAppProcess(application)) {
            SdkLog.logWithTag("xwsdk", "XwSDK.onApplicationCreate->notAppProcess.");
            return;
        }
        AppUtils.checkMainThread("onApplicationCreate函数需要在主线程中执行.");
        // A second call returns early once SdkManager reports the application as already created.
        if (SdkManager.isApplicationCreated()) {
            SdkLog.log("XwSDK.onApplicationCreate->XwApplication已经实例化.");
            return;
        }
        // Exceptions from initialization are printed and logged instead of thrown, so the host's
        // Application creation continues; Errors are not caught.
        try {
            new XwApplication().initXwApplication(application);
            SdkLog.log("XwSDK.onApplicationCreate->XwApplication实例化成功.");
        } catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.log("XwSDK.onApplicationCreate->XwApplication实例化失败. " + ex.getMessage());
        }
    }

    /**
     * 调用XwSDK的onRequestPermissionsResult函数。<br/>
     * 需要在Android Activity的onRequestPermissionResult方法中进行调用此方法来通知SDK权限申请的结果。
     *
     * @param activity     上下文对象。
     * @param requestCode  请求码。
     * @param permissions  申请权限的集合。
     * @param grantResults 对应申请权限申请的结果集合。
     */
    public static void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        // Same synchronous forwarding pattern as the lifecycle methods: null activity throws, then
        // process and main-thread checks, then delegate-guarded forwarding with the arrays passed
        // unchanged.
        SdkLog.logStackTrace();
        if (activity == null) {
            throw new IllegalArgumentException("activity参数不能为null.");
        }
        if (!AppUtils.isAppProcess(activity)) {
            SdkLog.log("XwSDK.onRequestPermissionsResult->not in appProcess.");
            return;
        }
        AppUtils.checkMainThread("onRequestPermissionsResult need run on main thread.");
        SdkLog.log("XwSDK.onRequestPermissionsResult->activity is " + activity);
        if (SdkManager.getSdkDelegate() != null) {
            SdkManager.setCurrentActivity(activity);
            SdkManager.getSdkDelegate().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
