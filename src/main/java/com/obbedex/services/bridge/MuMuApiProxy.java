/*
 * Implements MuMuApiInterface by passing every call, with the same arguments, to the MuMuApiImpl
 * given at construction. The one exception is clientFeature, which returns MuMuSharedClient's map
 * while its enable flag is set and the impl's map otherwise. The flag is read on each call, so a
 * later change takes effect at once.
 */
package com.obbedex.services.bridge;

import android.app.Activity;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * MuMuApi 的每个调用原样交给 MuMuApiImpl；功能配置在共享库开启时取共享库客户端的。
 */
public class MuMuApiProxy implements MuMuApiInterface {
    /**
     * Set once in the constructor and never replaced.
     */
    private final MuMuApiImpl mImpl;

    public MuMuApiProxy(MuMuApiImpl impl) {
        mImpl = impl;
    }

    /**
     * Reads MuMuSharedClient's volatile flag on every call.
     */
    public boolean enableSharedLibrary() {
        return MuMuSharedClient.isEnableSharedLibrary();
    }

    @Override
    public Map<String, String> clientFeature() {
        // Returns the live map of whichever side is chosen, not a copy. MuMuSharedClient's map
        // starts empty.
        return enableSharedLibrary() ? MuMuSharedClient.clientFeature() : mImpl.clientFeature();
    }

    @Override
    public void exit() {
        // The impl closes its open container page, if there is one.
        mImpl.exit();
    }

    @Override
    public void init(Activity activity, MuMuInitCallback callback) {
        mImpl.init(activity, callback);
    }

    @Override
    public void init(Activity ctx, String mainActivityClassName, String appId, boolean isSideDisplay, MuMuInitCallback initCallback) {
        // MuMuApiImpl ignores mainActivityClassName, appId and isSideDisplay and runs its
        // two-argument init.
        mImpl.init(ctx, mainActivityClassName, appId, isSideDisplay, initCallback);
    }

    @Override
    public void kill() {
        // The impl ends the current process.
        mImpl.kill();
    }

    @Override
    public void login(Activity ctx, MuMuLoginCallback callback) {
        // With a null callback, the impl falls back to the callback saved by
        // registerLoginCallback.
        mImpl.login(ctx, callback);
    }

    @Override
    public void logout(Activity activity) {
        mImpl.logout(activity);
    }

    @Override
    public void pay(Activity activity, String productName, String productPrice, String productDesc, String productUrl, String productId, String roleName, String cpOrder, String roleId, MuMuPayCallback callback) {
        mImpl.pay(activity, productName, productPrice, productDesc, productUrl, productId, roleName, cpOrder, roleId, callback);
    }

    @Override
    public void quit(Activity ctx, MuMuQuitCallback callback) {
        mImpl.quit(ctx, callback);
    }

    @Override
    public void registerLoginCallback() {
        // The impl copies its pending login callback as the fallback, so this is only useful while
        // a login is pending.
        mImpl.registerLoginCallback();
    }

    @Override
    public void setAllowWebViewPreload(boolean isAllow) {
        mImpl.setAllowWebViewPreload(isAllow);
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        mImpl.setDebugMode(isDebugMode);
    }

    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        mImpl.setMuMuGlobalEventCallback(callback);
    }

    @Override
    public void splash(Activity ctx) {
        mImpl.splash(ctx);
    }

    @Override
    public void uploadGameEvent(Activity ctx, MuMuGameEventType eventType, String roleName, String roleId, long zoneId, String zoneName,
                                String extInfo, String userId, String timestamp, long curExp, long curLevel, long vipLevel) {
        // The impl puts these fields into a map and sends it through the map overload.
        mImpl.uploadGameEvent(ctx, eventType, roleName, roleId, zoneId, zoneName, extInfo, userId, timestamp, curExp, curLevel, vipLevel);
    }

    @Override
    public void uploadGameEvent(Activity ctx, MuMuGameEventType eventType, String roleName, String userId, String timestamp,
                                String userType, String extInfo) {
        mImpl.uploadGameEvent(ctx, eventType, roleName, userId, timestamp, userType, extInfo);
    }

    @Override
    public void uploadGameEvent(Activity ctx, HashMap<String, Object> values) {
        // The impl drops the event when no user is logged in.
        mImpl.uploadGameEvent(ctx, values);
    }
}
