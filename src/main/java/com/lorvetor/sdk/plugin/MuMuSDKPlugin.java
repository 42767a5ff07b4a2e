/*
 * Adapts a channel SDK, reached through Api.getInstance(), to the AbsSDKPlugin lifecycle and to
 * its account, payment, role and exit calls. In the main process, onApplicationCreate reads
 * channelSDKDebug from the SDK params and registers mAction, the HubAction whose callbacks carry
 * the asynchronous results back: init outcome, login, pay, logout and quit. login goes through
 * initChannelSDK, which tracks mSDKInitState and stores a chain listener that onInit later calls.
 * On success the channel login runs, and its uid and token are checked by tokenCheck on a worker
 * thread before the user is set and login success is notified. Role events map to channel game
 * event types in reportRoleInfo, and game event type 1 shows an age tip dialog, fetching the text
 * through XwSDK.function(802) when it is not cached.
 */
package com.lorvetor.sdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.lorvetor.sdk.api.OnEventChainListener;
import com.lorvetor.sdk.api.OnExitListener;
import com.lorvetor.sdk.api.OnFunctionListener;
import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.api.XwSDK;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [网易] yofun sdk接入
 */
public class MuMuSDKPlugin extends AbsSDKPlugin {

    /**
     * Cached after the first successful fetch in onGameEvent; while it is null or empty, the tip
     * is fetched again.
     */
    private String mAgeTip;//适龄说明

    public MuMuSDKPlugin(Context context) {
        super(context);
    }

    /**
     * Only initChannelSDK and onInit change this state, and both UN_INIT and INIT_FAIL lead to a
     * fresh init attempt on the next login.
     */
    public enum SDKInitState {
        UN_INIT,//未初始化
        INIT_ING,//正在初始化
        INIT_SUCCESS,//初始化成功
        INIT_FAIL//初始化失败

    }

    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;

    /**
     * Replaced on every login through initChannelSDK, so onInit reports only to the listener of
     * the most recent login.
     */
    private OnEventChainListener mOnLoginEventChainListener;

    /**
     * Set by exit and used only when the player confirms quitting in onQuit.
     */
    private OnExitListener mCpExitListener;

    /**
     * Stays 0 unless the SDK params set channelSDKDebug to 1, including when the params fail to
     * parse as JSON.
     */
    private int mChannelSDKDebug;//0:正式环境，1:测试环境

    /**
     * Registered in onApplicationCreate and unregistered in onDestroy; the channel outcomes arrive
     * here and are relayed through the plugin's notify methods.
     */
    private final HubAction mAction = new HubAction() {
        @Override
        public void onInit(int errcode, String errmsg) {
            debug(String.format("渠道SDK事件回调->onInit->%s|%s", errcode, errmsg));
            // errcode 0 means success; any other value marks INIT_FAIL, so the next login tries
            // init again.
            if (errcode == 0) {
                debug("渠道SDK初始化成功");
                mSDKInitState = SDKInitState.INIT_SUCCESS;
                if (mOnLoginEventChainListener != null) {
                    mOnLoginEventChainListener.onExecute(true, "渠道SDK初始化成功。");
                }
            } else {
                debug("渠道SDK初始化失败");
                mSDKInitState = SDKInitState.INIT_FAIL;
                if (mOnLoginEventChainListener != null) {
                    mOnLoginEventChainListener.onExecute(false, "渠道SDK初始化失败。");
                }
            }
        }

        @Override
        public void onSplash() {
            debug("渠道SDK事件回调->onSplash");
        }

        @Override
        public void onLogin(int errCode, String errMsg, UserInfo userInfo) {
            debug(String.format("渠道SDK事件回调->onLogin->%s|%s|%s", errCode, errMsg, userInfo.toString()));
            if (errCode == 0) {
                debug("Api.onLogin->登录成功");
                // Channel success is not yet a login: the token is verified first, and the game
                // hears the result only from tokenCheck.
                tokenCheck(userInfo.getUid(), userInfo.getToken());
            } else {
                debug("Api.onLogin->登录失败");
                // Falls back to a fixed message when the channel gives no error text.
                notifyLoginFailed(!TextUtils.isEmpty(errMsg) ? errMsg : "登录失败。");
            }
        }

        @Override
        public void onPay(int errCode, String errMsg, PayInfo payInfo) {
            debug(String.format("渠道SDK事件回调->onPay->%s|%s|%s", errCode, errMsg, payInfo.toString()));
            if (errCode == 0) {
                notifyPaySuccess();
            } else {
                notifyPayFailed(String.format("[渠道]支付失败:%s|%s", errCode, errMsg));
            }
        }

        @Override
        public void onLogout(int errCode) {
            debug(String.format("渠道SDK事件回调->onLogout->%s", errCode));
            // The local user is cleared whatever errCode is, and the game is then told through its
            // logout listener with a null argument.
            if (isLogin()) {//清除当前登录用户
                setCurrentUser(null);
            }
            if (getOnSdkLogoutListener() != null) {
                debug("Api.onLogout->通知游戏登出");
                getOnSdkLogoutListener().onLogout(null);
            } else {
                debug("Api.onLogout->getOnSdkLogoutListener() is null");
            }
        }

        @Override
        public void onQuit(boolean result) {
            debug(String.format("渠道SDK事件回调->onQuit->%s", result));
            //result:true表示确定退出游戏，false表示取消退出游戏
            if (result) {
                if (mCpExitListener != null) {
                    mCpExitListener.onSdkExit();
                }
                // The game's exit listener runs first, while the activities still exist, and only
                // then are they finished and the process killed.
                finishAllActivitys();
                killProcess();
            }
        }

        @Override
        public void onIsShowingSdkUi(boolean isShowing) {
            debug(String.format("渠道SDK事件回调->onIsShowingSdkUi->%s", isShowing));
        }
    };

    /*******************************************回调业务sdk的方法***********************************/
    @Override
    public void onApplicationCreate(Application application) {
        debug("onApplicationCreate");
        // Secondary processes skip both the debug flag and the registration.
        if (MainProcessUtil.isMainProcess(application)) {//渠道sdk只在主进程初始化
            String params = getSDKParams();
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jobParams = new JSONObject(params);
                    // optInt gives 0 when the key is missing, which leaves production mode.
                    mChannelSDKDebug = jobParams.optInt("channelSDKDebug");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (mChannelSDKDebug == 1) {
                debug("网易测试模式已开启，在正式发版时请关闭！");
                Api.getInstance().setDebugMode(true);//开启网易测试模式,仅限开发阶段使用,上线前务必去掉
            }
            // Registration is what connects mAction's callbacks, including the onInit that login
            // waits on.
            Api.getInstance().register(mAction);
        }
    }

    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }

    @Override
    public void onCreate(final Activity activity) {
        debug("onCreate");
        // Shows the channel logo on each activity creation; the Runnable only logs when the splash
        // ends.
        Api.getInstance().displayChannelLogo(activity, 0, new Runnable() {
            @Override
            public void run() {
                debug("渠道SDK事件回调->闪屏结束");
            }
        });
    }

    @Override
    public void onResume(Activity activity) {
        debug("onResume");
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
        // Registration happens only in onApplicationCreate, so a later onCreate does not renew it
        // after this unregister.
        Api.getInstance().unregister(mAction);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
    }

    /**
     * create a role in the game.
     *
     * @param roleInfo
     */
    @Override
    public void onRoleCreate(RoleInfo roleInfo) {
        debug("角色创建");
        // Role creation, entering the game and role info changes map to ROLE_CREATE_SUCCESS,
        // LOGIN_SUCCESS and ROLE_UPGRADE respectively.
        reportRoleInfo(GameEventType.ROLE_CREATE_SUCCESS, roleInfo);
    }

    /**
     * the player enters the game means the role is logged in.
     *
     * @param roleInfo
     */
    @Override
    public void onEnterGame(RoleInfo roleInfo) {
        debug("进入游戏");
        reportRoleInfo(GameEventType.LOGIN_SUCCESS, roleInfo);
    }

    @Override
    public void onRoleInfoChange(RoleInfo roleInfo) {
        debug("角色信息变化");
        reportRoleInfo(GameEventType.ROLE_UPGRADE, roleInfo);
    }

    @Override
    public void onGameEvent(int eventType, Bundle bundle) {
        debug(String.format("onGameEvent（%s|%s）", eventType, bundle != null ? "not null" : "null"));
        // Only event type 1 is handled, and only with a non-null bundle; the bundle's contents are
        // never read.
        switch (eventType) {
            case 1:
                if (bundle != null) {
                    // A cached tip is shown directly; otherwise it is fetched first and the dialog
                    // is shown from the result callback.
                    if (!TextUtils.isEmpty(mAgeTip)) {
                        Activity act = getCurrentActivity();
                        if (act != null && !act.isFinishing()) {
                            new MessageDialog.Builder(act)
                                    .title("适龄提示")
                                    .content(mAgeTip)
                                    .contentGravity(Gravity.LEFT)
                                    .confirmText("确认")
                                    .confirmTextSize(16)
                                    .create()
                                    .show();
                        }
                    } else {
                        // Calls function 802 with an empty parameter table, and parses the result
                        // as JSON with the tip at data.idconf.age_tip.
                        XwSDK.function(802, new Hashtable<String, Object>(), new OnFunctionListener() {
                            @Override
                            public void onResult(boolean ok, String errMsg, String data) {
                                debug(String.format("getConfig result->%s|%s|%s", ok, errMsg, data));
                                if (ok) {
                                    if (TextUtils.isEmpty(data)) {
                                        showMsg("获取初始化数据失败");
                                    } else {
                                        try {
                                            JSONObject jobInitData = new JSONObject(data);
                                            JSONObject jobData = jobInitData.optJSONObject("data");
                                            if (jobData != null) {
                                                JSONObject jobIdConf = jobData.optJSONObject("idconf");
                                                if (jobIdConf != null) {
                                                    // optString yields an empty string when age_tip is
                                                    // absent, and the check below reports that as
                                                    // missing.
                                                    mAgeTip = jobIdConf.optString("age_tip");
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // A JSON parse failure leaves mAgeTip empty, so that case
                                        // also ends with the missing-info message.
                                        if (TextUtils.isEmpty(mAgeTip)) {
                                            showMsg("未获取到适龄说明信息");
                                        } else {
                                            Activity act = getCurrentActivity();
                                            if (act != null && !act.isFinishing()) {
                                                new MessageDialog.Builder(act)
                                                        .title("适龄提示")
                                                        .content(mAgeTip)
                                                        .contentGravity(Gravity.LEFT)
                                                        .confirmText("确认")
                                                        .confirmTextSize(16)
                                                        .create()
                                                        .show();
                                            }
                                        }
                                    }
                                } else {
                                    showMsg(!TextUtils.isEmpty(errMsg) ? errMsg : "未知错误");
                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * login
     *
     * @param activity
     */
    @Override
    public void login(final Activity activity) {
        debug("login");
        initChannelSDK(activity, new OnEventChainListener() {
            @Override
            public void onExecute(boolean isSuccess, String errMsg) {
                if (isSuccess) {
                    if (isMicroTerminal()) {
                        debug("当前为聚合微端包，延时调用渠道登录");
                        runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                debug("当前为聚合微端包，开始调用渠道登录");
                                Api.getInstance().login(activity);
                            }
                        }, 500);
                    } else {
                        debug("当前为非聚合微端包，开始调用渠道登录");
                        Api.getInstance().login(activity);
                    }
                } else {
                    // An init failure is reported to the game as a login failure, with the init
                    // message appended to the prefix.
                    notifyLoginFailed("[渠道]登录失败:" + errMsg);
                }
            }
        });
    }

    /**
     * logout
     *
     * @param activity
     */
    @Override
    public void logout(final Activity activity) {
        debug("logout");
        // The result arrives later in mAction.onLogout, which clears the user and notifies the
        // game.
        Api.getInstance().logout(activity);
    }

    /**
     * delete an account.
     *
     * @param activity
     */
    @Override
    public void deleteAccount(Activity activity) {
        // Does nothing beyond logging, and no result is reported back to the caller.
        debug("deleteAccount");
    }

    @Override
    public void pay(Activity activity, com.lorvetor.sdk.api.PayInfo payInfo) {
        debug("pay");
        // serverPayData must be a JSON object holding the order id, notify URL, reserved text,
        // three prices and currency; missing keys fall back to empty strings or 0.
        String serverPayData = payInfo.getServerPayData();
        if (TextUtils.isEmpty(serverPayData)) {
            notifyPayFailed("server pay data is null");
        } else {
            debug("serverPayData=" + serverPayData);
            try {
                JSONObject jobServerPayData = new JSONObject(serverPayData);
                String gameOrderId = jobServerPayData.optString("gameOrderId");
                String notifyUrl = jobServerPayData.optString("notifyUrl");
                String reserved = jobServerPayData.optString("reserved");
                int goodsPrice = jobServerPayData.optInt("goodsPrice");
                int orderPrice = jobServerPayData.optInt("orderPrice");
                int actualPrice = jobServerPayData.optInt("actualPrice");
                String currency = jobServerPayData.optString("currency");
                // Product id and name fall back to "1" and a default recharge name when the game
                // leaves them empty.
                String productId = !TextUtils.isEmpty(payInfo.getProductId()) ? payInfo.getProductId() : "1";
                String productName = !TextUtils.isEmpty(payInfo.getProductName()) ? payInfo.getProductName() : "游戏充值";
                PayInfo info = new PayInfo();
                info.setGameOrderId(gameOrderId);
                info.setGoodsId(productId);
                info.setGoodsName(productName);
                // Each order is sent as exactly one unit of the product.
                info.setGoodsCount(1);
                info.setGoodsPrice(goodsPrice);
                info.setOrderPrice(orderPrice);
                info.setActualPrice(actualPrice);
                info.setCurrency(currency);
                info.setNotifyUrl(notifyUrl);
                info.setReserved(reserved);
                // The outcome comes back through mAction.onPay, not from this call.
                Api.getInstance().pay(activity, info);
            } catch (JSONException e) {
                e.printStackTrace();
                debug("pay catch->" + e.getMessage());
                // Parse failures are reported at once, with the exception message in the text when
                // there is one.
                notifyPayFailed(!TextUtils.isEmpty(e.getMessage()) ? ("支付失败(" + e.getMessage() + ")。") : "支付失败(pay catch)。");
            }
        }
    }

    @Override
    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener onExitListener) {
        debug("退出");
        // Kept so that onQuit can notify the game; the player's choice comes back there as true or
        // false.
        mCpExitListener = onExitListener;
        Api.getInstance().quit(activity);
    }

    /**
     * 进行token验证
     */
    private void tokenCheck(final String uid, final String token) {
        // tokenVerify returns its response directly, so it runs on a new thread, and the notify
        // calls below happen on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> params = new Hashtable<>();
                    params.put("user_id", uid);
                    params.put("channel_token", token);
                    // A null response and any thrown exception both end as a generic login
                    // failure.
                    TokenVerifyResponse tokenVerifyResp = tokenVerify(getCurrentActivity(), uid, params);
                    if (tokenVerifyResp != null) {
                        //将登录状态保存到base中，登录成功
                        if (tokenVerifyResp.isSuccess()) {
                            // The verified user is stored before login success is reported to the
                            // game.
                            com.lorvetor.sdk.bridge.UserInfo userInfo = createUsdkUserInfo(tokenVerifyResp);
                            setCurrentUser(userInfo);
                            notifyLoginSuccess(userInfo);
                        } else {
                            notifyLoginFailed(tokenVerifyResp.getRespMsg());
                        }
                    } else {
                        notifyLoginFailed("登录失败。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败。");
                }
            }
        }).start();
    }

    /**
     * 初始化渠道sdk，结果通过监听器回调
     *
     * @param activity
     * @param onEventChainListener
     */
    private void initChannelSDK(Activity activity, OnEventChainListener onEventChainListener) {
        mOnLoginEventChainListener = onEventChainListener;
        // If already initialized, the listener is called back at once; while initializing, it
        // waits for onInit; otherwise, including after a failure, init starts again.
        if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
            if (onEventChainListener != null) {
                onEventChainListener.onExecute(true, "渠道SDK已初始化成功");
            }
        } else if (mSDKInitState == SDKInitState.INIT_ING) {
            debug("渠道SDK正在初始化，请稍候");
        } else {
            initChannelSDK(activity);
        }
    }

    /**
     * 初始化渠道sdk
     *
     * @param activity
     */
    private void initChannelSDK(Activity activity) {
        // The state is set before Api.init, so a login that arrives before onInit does not start a
        // second init.
        mSDKInitState = SDKInitState.INIT_ING;
        Api.getInstance().init(activity);
    }

    /**
     * 判断是否为微端包
     *
     * @return
     */
    private boolean isMicroTerminal() {
        // Detects a micro-terminal build by whether a specific activity class can be loaded; for
        // other builds the exception is the normal path and is only logged.
        boolean isMicro = true;
        try {
            Class.forName("com.xiwanmicro.h5game.H5GameActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            isMicro = false;
        }
        return isMicro;
    }

    /**
     * 上报角色信息及事件类型
     *
     * @param roleInfo
     */
    private void reportRoleInfo(GameEventType eventType, RoleInfo roleInfo) {
        // A null role is ignored, as is any report made when there is no current activity or it is
        // finishing.
        if (roleInfo == null) {
            return;
        }
        Activity act = getCurrentActivity();
        if (act != null && !act.isFinishing()) {
            // Defaults keep every field filled: "unknown" for ids and names, and "0" for level and
            // power.
            String roleId = "unknown";
            String roleName = "unknown";
            String roleLv = "0";
            String rolePower = "0";
            String serverId = "unknown";
            String serverName = "unknown";

            if (!TextUtils.isEmpty(roleInfo.getServerId())) {
                serverId = roleInfo.getServerId();
            }

            if (!TextUtils.isEmpty(roleInfo.getServerName())) {
                serverName = roleInfo.getServerName();
            }

            if (!TextUtils.isEmpty(roleInfo.getRoleId())) {
                roleId = roleInfo.getRoleId();
            }

            if (!TextUtils.isEmpty(roleInfo.getRoleName())) {
                roleName = roleInfo.getRoleName();
            }

            if (!TextUtils.isEmpty(roleInfo.getRoleLevel())) {
                roleLv = roleInfo.getRoleLevel();
            }

            if (!TextUtils.isEmpty(roleInfo.getRolePower())) {
                rolePower = roleInfo.getRolePower();
            }

            // Level and power are sent as ints, so a non-numeric value such as "12a", or one above
            // Integer.MAX_VALUE, logs the exception and sends 0.
            int roleLvInt = 0;
            try {
                roleLvInt = Integer.parseInt(roleLv);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            int rolePowerInt = 0;
            try {
                rolePowerInt = Integer.parseInt(rolePower);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                    .roleId(roleId)
                    .roleName(roleName)
                    .serverId(serverId)
                    .serverName(serverName)
                    .eventType(eventType)
                    .roleLevel(roleLvInt)
                    .powerNum(rolePowerInt)
                    .build();
            Api.getInstance().uploadGameEventInfo(act, gameEventInfo);
        }
    }
}
