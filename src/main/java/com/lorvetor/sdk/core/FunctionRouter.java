/*
 * Dispatches numeric function codes from the game. A code given as text is parsed first, and any
 * code other than the init-config one is reported as unsupported. That one code is forwarded as an
 * async POST, and its outcome goes to the listener.
 */
package com.lorvetor.sdk.core;

import com.lorvetor.sdk.api.OnFunctionListener;
import com.lorvetor.sdk.util.HttpHelper;

import java.util.Hashtable;

/**
 * XwSDK.function的功能码分发。
 */
public class FunctionRouter {
    /** 从SDK服务器获取初始化配置，监听得到整个回复。 */
    private static final int FUNCTION_INIT_CONFIG = 802;
    private static final FunctionRouter sInstance = new FunctionRouter();

    public static FunctionRouter getInstance() {
        return sInstance;
    }

    public void route(String functionCode, Hashtable<String, Object> data, OnFunctionListener listener) {
        int code;
        try {
            // Text that is not a decimal int, including null, is reported as unsupported using the
            // original text; for example "abc" gives a message ending in abc.
            code = Integer.parseInt(functionCode);
        } catch (NumberFormatException e) {
            unknown(functionCode, listener);
            return;
        }
        route(code, data, listener);
    }

    public void route(int functionCode, Hashtable<String, Object> data, final OnFunctionListener listener) {
        if (functionCode != FUNCTION_INIT_CONFIG) {
            unknown(String.valueOf(functionCode), listener);
            return;
        }
        HttpHelper.postAsync("init/config", data, new HttpHelper.Callback() {
            public void onResult(boolean ok, String msg, String body) {
                if (listener != null) {
                    // Success gives an empty message and the whole body; failure gives the HTTP
                    // helper's message and null data.
                    listener.onResult(ok, ok ? "" : msg, ok ? body : null);
                }
            }
        });
    }

    private void unknown(String functionCode, OnFunctionListener listener) {
        if (listener != null) {
            // With a null listener, an unsupported code does nothing.
            listener.onResult(false, "不支持的功能码:" + functionCode, null);
        }
    }
}
