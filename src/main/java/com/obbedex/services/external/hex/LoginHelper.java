/*
 * Turns a LoginResult into a finished login: verifyLogin checks it and fills a missing nickname,
 * saveLoginState records it in UserManager, and completeLogin does the save, answers the game's
 * login callback and finishes the activity. All three change the result's nickName in place when
 * it is empty.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuLoginCallback;

/**
 * 登录结果的校验、保存和完成。
 */
public class LoginHelper {

    /** 没有账号或 token 时返回错误信息；昵称为空时用 nickName */
    public static String verifyLogin(Activity activity, String nickName, LoginResult result) {
        // A uid of 0 or an empty token fails; a reply lacking uid reads 0 through optInt, so it is
        // caught here.
        if (result.uid == 0 || TextUtils.isEmpty(result.token)) {
            return MuMuApiImpl.getApplication().getString(ResourceUtil.getId("string", "mumu_sdk_upgrade_err_unknow_error"));
        }
        if (TextUtils.isEmpty(result.nickName)) {
            // Written into the result so later steps see it.
            result.nickName = nickName;
        }
        return null;
    }

    /** 保存为当前登录；phone 为空时用结果里的手机号 */
    public static void saveLoginState(Activity activity, String phone, LoginResult result) {
        // A null or empty phone falls back to the reply's mobile; if both are empty the account
        // counts as unbound.
        String mobile = TextUtils.isEmpty(phone) ? result.mobile : phone;
        LoginInfo info = new LoginInfo(result.uid, result.token);
        info.setUsername(result.nickName);
        info.setMobile(mobile);
        info.setBindMobile(!TextUtils.isEmpty(mobile));
        UserManager.getInstance().saveLoginInfo(info);
        // The same emptiness test sets the account record, keyed by uid and replacing any earlier
        // one.
        UserManager.getInstance().updateAccount(new UserAccount(result.uid, !TextUtils.isEmpty(mobile)));
    }

    /** 保存登录，把 uid 和 token 交给登录回调，关闭容器页 */
    public static void completeLogin(Activity activity, String nickName, LoginResult result) {
        if (TextUtils.isEmpty(result.nickName)) {
            result.nickName = nickName;
        }
        // Null phone lets the reply's mobile decide binding.
        saveLoginState(activity, null, result);
        // The uid goes out as decimal text, and the activity finishes only after the callback is
        // answered.
        MuMuApiImpl.getInstance().answerLogin(MuMuLoginCallback.CODE_SUCCESS, result.msg, String.valueOf(result.uid), result.token);
        activity.finish();
    }
}
