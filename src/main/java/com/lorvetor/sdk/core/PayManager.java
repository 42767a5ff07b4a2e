/*
 * Two-step payment: pay posts the game's order fields to the order/create endpoint. Its callback
 * either stores the server's data object in the PayInfo and calls the SDK plugin's pay, or reports
 * the failure to the game's pay listener.
 */
package com.lorvetor.sdk.core;

import android.app.Activity;

import com.lorvetor.sdk.api.OnPayListener;
import com.lorvetor.sdk.api.PayInfo;
import com.lorvetor.sdk.util.HttpHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 先在SDK服务器创建订单，把结果放进PayInfo的serverPayData，再交给插件的pay。
 */
public class PayManager {
    private static final PayManager sInstance = new PayManager();

    public static PayManager getInstance() {
        return sInstance;
    }

    public void pay(final Activity activity, final PayInfo payInfo) {
        Map<String, Object> params = new HashMap<>();
        // Needs a logged-in user, since the user id comes from SdkManager's current user.
        params.put("user_id", SdkManager.getUserInfo().getUid());
        params.put("order_id", payInfo.getOrderId());
        params.put("price", payInfo.getPrice());
        params.put("product_id", payInfo.getProductId());
        params.put("product_name", payInfo.getProductName());
        HttpHelper.postAsync("order/create", params, new HttpHelper.Callback() {
            public void onResult(boolean ok, String msg, String body) {
                JSONObject data = null;
                try {
                    // A success whose body has no data object leaves data null and is reported as
                    // a failure with the HTTP message. A body that is not JSON replaces msg with
                    // the parse error.
                    data = ok ? new JSONObject(body).optJSONObject("data") : null;
                } catch (Exception e) {
                    msg = e.getMessage();
                }
                if (data != null) {
                    payInfo.setServerPayData(data.toString());
                    // The plugin receives the same PayInfo instance, now carrying serverPayData.
                    SdkManager.getSdkDelegate().pay(activity, payInfo);
                    return;
                }
                OnPayListener l = SdkManager.getPayListener();
                if (l != null) {
                    l.onPayFailed("创建订单失败:" + msg);
                }
            }
        });
    }
}
