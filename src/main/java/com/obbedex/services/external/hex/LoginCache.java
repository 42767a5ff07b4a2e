/*
 * Writes one entry per uid to the mumu_login_cache preferences: the uid as decimal text key, the
 * nickname as value.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import com.obbedex.services.core.MuMuApiImpl;

/**
 * 记下在本机登录过的账号（uid -> 昵称）。
 */
public class LoginCache {

    public static void store(LoginResult result) {
        // apply saves asynchronously; a repeat login with the same uid overwrites the nickname.
        MuMuApiImpl.getApplication().getSharedPreferences("mumu_login_cache", Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(result.uid), result.nickName).apply();
    }
}
