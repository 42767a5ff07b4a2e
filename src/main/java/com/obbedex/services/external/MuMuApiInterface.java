/*
 * Declares the calls a game makes into the SDK: initialisation, login and logout, payment, quit
 * confirmation, event uploads and a few switches. Results come back through the callback
 * interfaces passed in.
 */
package com.obbedex.services.external;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供给游戏的接口定义，由 MuMuApi 和 MuMuApiProxy 实现。
 */
public interface MuMuApiInterface {
    Map<String, String> clientFeature();

    void exit();

    /**
     * The short init takes only the activity and callback; the long one also passes the main
     * activity class name, app id and side-display flag.
     */
    void init(Activity activity, MuMuInitCallback callback);

    void init(Activity ctx, String mainActivityClassName, String appId, boolean isSideDisplay, MuMuInitCallback initCallback);

    void kill();

    void login(Activity ctx, MuMuLoginCallback callback);

    void logout(Activity activity);

    void pay(Activity activity, String productName, String productPrice, String productDesc, String productUrl, String productId, String roleName, String cpOrder, String roleId, MuMuPayCallback callback);

    void quit(Activity ctx, MuMuQuitCallback callback);

    void registerLoginCallback();

    void setAllowWebViewPreload(boolean isAllow);

    void setDebugMode(boolean isDebugMode);

    void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback);

    void splash(Activity ctx);

    /**
     * Three overloads report events: one with role, zone, experience and level fields, one with a
     * user type instead, and one with a free-form map of values.
     */
    void uploadGameEvent(Activity ctx, MuMuGameEventType eventType, String roleName, String roleId, long zoneId, String zoneName,
                         String extInfo, String userId, String timestamp, long curExp, long curLevel, long vipLevel);

    void uploadGameEvent(Activity ctx, MuMuGameEventType eventType, String roleName, String userId, String timestamp,
                         String userType, String extInfo);

    void uploadGameEvent(Activity ctx, HashMap<String, Object> values);
}
