/*
 * Keeps, for the process, the current LoginInfo and a uid-keyed map of known accounts. LoginHelper
 * writes both on login; logout clears only the current login and leaves the account records in
 * place.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.data.bean.LoginInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前登录和已知账号。
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    private final Map<Integer, UserAccount> mAccounts = new HashMap<>();
    private LoginInfo mLoginInfo;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public int getCurrentUid() {
        // 0 stands for nobody logged in, the same uid verifyLogin rejects.
        return mLoginInfo == null ? 0 : mLoginInfo.uid;
    }

    public UserAccount getAccount(int uid) {
        // Null for a uid never stored.
        return mAccounts.get(uid);
    }

    public void updateAccount(UserAccount account) {
        // Replaces any earlier record with the same uid.
        mAccounts.put(account.uid, account);
    }

    public LoginInfo getLoginInfo() {
        return mLoginInfo;
    }

    public void saveLoginInfo(LoginInfo info) {
        mLoginInfo = info;
    }

    public void logout() {
        mLoginInfo = null;
    }
}
