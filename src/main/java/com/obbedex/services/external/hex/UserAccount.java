/*
 * Pairs a uid with its bind-mobile state, built from a login result in LoginHelper or from a
 * profile reply through convert.
 */
package com.obbedex.services.external.hex;

/**
 * 已知账号的资料。
 */
public class UserAccount {
    final int uid;
    private final boolean bindMobile;

    UserAccount(int uid, boolean bindMobile) {
        this.uid = uid;
        this.bindMobile = bindMobile;
    }

    public static UserAccount convert(UserProfile profile) {
        // Reads uid from raw data, 0 if missing; data must be non-null, so use it on a reply that
        // carried data.
        return new UserAccount(profile.data.optInt("uid"), profile.isBindMobile());
    }

    public boolean isBindMobile() {
        return bindMobile;
    }
}
