// Stand-in for the hub SDK's Api (outside code that cannot be had): hands each call on to the account SDK's
// MuMuApi and turns each MuMuApi answer into the callback of the one registered HubAction.
package com.netease.yofun.external;

import android.app.Activity;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;

public class Api {
    private static final Api INSTANCE = new Api();

    /**
     * The one registered action; answers arriving while none is registered go nowhere.
     */
    private HubAction mAction;

    public static Api getInstance() {
        return INSTANCE;
    }

    public void register(HubAction action) {
        mAction = action;
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onSdkUiShowing(boolean isShowing) {
                if (mAction != null) {
                    mAction.onIsShowingSdkUi(isShowing);
                }
            }
        });
    }

    public void unregister(HubAction action) {
        if (mAction == action) {
            mAction = null;
        }
    }

    public void setDebugMode(boolean debug) {
        MuMuApi.getInstance().setDebugMode(debug);
    }

    public void init(Activity activity) {
        MuMuApi.getInstance().init(activity, new MuMuInitCallback() {
            @Override
            public void onInit(int code, String msg) {
                if (mAction != null) {
                    mAction.onInit(code, msg);
                }
            }
        });
    }

    /**
     * Shows the account SDK's logo, then tells the action and runs {@code onFinish}.
     */
    public void displayChannelLogo(Activity activity, int orientation, Runnable onFinish) {
        MuMuApi.getInstance().splash(activity);
        if (mAction != null) {
            mAction.onSplash();
        }
        onFinish.run();
    }

    public void login(Activity activity) {
        MuMuApi.getInstance().login(activity, new MuMuLoginCallback() {
            @Override
            public void onLogin(int code, String msg, String uid, String token) {
                if (mAction != null) {
                    mAction.onLogin(code, msg, new UserInfo(uid, token));
                }
            }
        });
    }

    public void logout(Activity activity) {
        MuMuApi.getInstance().logout(activity);
        if (mAction != null) {
            mAction.onLogout(0);
        }
    }

    public void pay(Activity activity, final PayInfo payInfo) {
        MuMuApi.getInstance().pay(activity, payInfo.getGoodsName(), String.valueOf(payInfo.getActualPrice()),
                payInfo.getGoodsName(), payInfo.getNotifyUrl(), payInfo.getGoodsId(), "", payInfo.getGameOrderId(), "",
                new MuMuPayCallback() {
                    @Override
                    public void onPay(int code, String msg) {
                        if (mAction != null) {
                            mAction.onPay(code, msg, payInfo);
                        }
                    }
                });
    }

    public void quit(Activity activity) {
        MuMuApi.getInstance().quit(activity, new MuMuQuitCallback() {
            @Override
            public void onQuit(boolean confirmed) {
                if (mAction != null) {
                    mAction.onQuit(confirmed);
                }
            }
        });
    }

    public void uploadGameEventInfo(Activity activity, GameEventInfo info) {
        MuMuApi.getInstance().uploadGameEvent(activity, info.toMap());
    }
}
