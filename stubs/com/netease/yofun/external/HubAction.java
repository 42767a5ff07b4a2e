// Stand-in for the hub SDK's HubAction (outside code that cannot be had): the callbacks Api delivers.
package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public interface HubAction {
    void onInit(int code, String msg);

    void onSplash();

    void onLogin(int code, String msg, UserInfo userInfo);

    void onPay(int code, String msg, PayInfo payInfo);

    void onLogout(int code);

    void onQuit(boolean confirmed);

    void onIsShowingSdkUi(boolean isShowing);
}
