package com.obbedex.services.external;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obbedex.services.bridge.MuMuApiProxy;
import com.obbedex.services.bridge.MuMuSharedClient;
import com.obbedex.services.core.MuMuApiImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供给游戏的所有接口
 * <p>
 * 请不要在游戏测混淆接口名字
 * <p>
 * 接口定义为单例模式
 */
public class MuMuApi implements MuMuApiInterface {
    private static final String TAG = "MuMuApi";

    /**
     * SDK版本
     */
    public static final String SETTING_VERSION = "3.2.49.2026082707(393) #a747d955";

    /**
     * Holder idiom. The JVM creates the instance lazily and thread-safely on the first
     * getInstance() call, and that first call also runs MuMuApiImpl.getInstance().
     */
    private static class MuMuApiInstance {
        private static final MuMuApi instance = new MuMuApi();
    }

    /**
     * Every interface call is forwarded unchanged to this proxy, which wraps MuMuApiImpl.
     */
    private final MuMuApiProxy mMuMuApi;

    private MuMuApi() {
        Log.w(TAG, "MuMuApi: init");
        MuMuApiImpl impl = MuMuApiImpl.getInstance();

        mMuMuApi = new MuMuApiProxy(impl);
    }

    /**
     * 获取 MuMuApi 实例
     * @return MuMuApi 实例
     */
    public static MuMuApi getInstance() {
        return MuMuApiInstance.instance;
    }

    /**
     * 设置渠道号
     * @param context Context
     * @param channel 渠道号
     */
    public static void setYofunChannel(Context context, String channel) {
        // This uses its own preferences file, separate from the SDK setting file. apply() writes
        // asynchronously, and context must be non-null.
        SharedPreferences sharedPreferences = context.getSharedPreferences("yofun_sp", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("yofun_mumu_channel", channel).apply();
    }

    /**
     * SDK内部功能配置项
     * @return 配置项
     */
    @Override
    public Map<String, String> clientFeature() {
        return mMuMuApi.clientFeature();
    }

    /**
     * 调用SDK exit 方法
     */
    @Override
    public void exit() {
        mMuMuApi.exit();
    }

    /**
     * 调用SDK init 方法
     * @param activity Activity
     * @param callback MuMuInitCallback
     */
    @Override
    public void init(Activity activity, MuMuInitCallback callback) {
        mMuMuApi.init(activity, callback);
    }

    /**
     * 调用SDK init 方法
     * @param ctx Activity
     * @param initCallback MuMuInitCallback
     */
    @Override
    public void init(Activity ctx, String mainActivityClassName, String appId, boolean isSideDisplay, MuMuInitCallback initCallback) {
        mMuMuApi.init(ctx, mainActivityClassName, appId, isSideDisplay, initCallback);
    }

    /**
     * 调用SDK kill 方法
     */
    @Override
    public void kill() {
        mMuMuApi.kill();
    }

    /**
     * 调用SDK 登录接口
     * @param ctx Activity
     * @param callback MuMuLoginCallback
     */
    @Override
    public void login(Activity ctx, MuMuLoginCallback callback) {
        mMuMuApi.login(ctx, callback);
    }

    /**
     * 调用SDK logout 方法
     * @param activity Activity
     */
    @Override
    public void logout(Activity activity) {
        mMuMuApi.logout(activity);
    }

    /**
     * 调用SDK pay 方法
     * @param activity Activity
     * @param productName 商品名
     * @param productPrice 单价
     * @param productDesc 商品描述
     * @param productUrl 商品链接
     * @param productId 商品Id
     * @param roleName 角色名
     * @param cpOrder CP 订单号
     * @param roleId 角色ID
     * @param callback MuMuPayCallback
     */
    @Override
    public void pay(Activity activity, String productName, String productPrice, String productDesc, String productUrl, String productId, String roleName, String cpOrder, String roleId, MuMuPayCallback callback) {
        mMuMuApi.pay(activity, productName, productPrice, productDesc, productUrl, productId, roleName, cpOrder, roleId, callback);
    }

    /**
     * 调用SDK quit 方法
     * @param ctx Activity
     * @param callback MuMuQuitCallback
     */
    @Override
    public void quit(Activity ctx, MuMuQuitCallback callback) {
        mMuMuApi.quit(ctx, callback);
    }

    /**
     * 调用SDK registerLoginCallback 方法
     */
    @Override
    public void registerLoginCallback() {
        mMuMuApi.registerLoginCallback();
    }

    /**
     * 调用SDK setAllowWebViewPreload 方法
     *
     * @param isAllow 是否允许预加载
     */
    @Override
    public void setAllowWebViewPreload(boolean isAllow) {
        mMuMuApi.setAllowWebViewPreload(isAllow);
    }

    /**
     * SDK 内部功能配置接口
     * @param key 功能点
     * @param value 功能开关
     */
    public void setClientFeature(String key, String value) {
        // A null key is ignored. A null value is stored as it is.
        if (key == null) {
            return;
        }

        try {
            // Only the exact value "1" enables the shared library; null or any other value
            // disables it. This switch is set before either feature map is written.
            if (key.equals("enable_shared_library")) {
                MuMuSharedClient.setEnableSharedLibraryOuter(value != null && value.equals("1"));
            }

            // The key is always written to the local MuMuApiImpl map. It is copied into the
            // proxy's map only when the proxy reports the shared library enabled.
            MuMuApiImpl muMuApi = MuMuApiImpl.getInstance();
            muMuApi.clientFeature().put(key, value);

            if (mMuMuApi.enableSharedLibrary()) {
                mMuMuApi.clientFeature().put(key, value);
            }
        } catch (Throwable tb) {
            tb.printStackTrace();
        }
    }

    /**
     * 设置是否开启 日志打印
     * @param isDebugMode boolean
     */
    @Override
    public void setDebugMode(boolean isDebugMode) {
        mMuMuApi.setDebugMode(isDebugMode);
    }

    /**
     * 调用SDK setMuMuGlobalEventCallback 方法
     * 全局事件监听
     * @param callback MuMuGlobalEventCallback callback
     */
    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        mMuMuApi.setMuMuGlobalEventCallback(callback);
    }

    /**
     * 调用SDK splash 方法
     * @param ctx Activity
     */
    @Override
    public void splash(Activity ctx) {
        mMuMuApi.splash(ctx);
    }

    /**
     * Three overloads report the same kind of event: one with role, zone and level details, a
     * shorter one with user type, and a free-form map. Each forwards its arguments unchanged to
     * the proxy.
     */
    @Override
    public void uploadGameEvent(Activity ctx,
            MuMuGameEventType eventType,
            String roleName,
            String roleId,
            long zoneId,
            String zoneName,
            String extInfo,
            String userId,
            String timestamp,
            long curExp,
            long curLevel,
            long vipLevel) {
        mMuMuApi.uploadGameEvent(ctx, eventType, roleName, roleId, zoneId, zoneName,
                extInfo, userId, timestamp, curExp, curLevel, vipLevel);
    }

    @Override
    public void uploadGameEvent(Activity ctx,
            MuMuGameEventType eventType,
            String roleName,
            String userId,
            String timestamp,
            String userType,
            String extInfo) {
        mMuMuApi.uploadGameEvent(ctx, eventType, roleName, userId, timestamp, userType, extInfo);
    }

    @Override
    public void uploadGameEvent(Activity ctx, HashMap<String, Object> values){
        mMuMuApi.uploadGameEvent(ctx, values);
    }
}
