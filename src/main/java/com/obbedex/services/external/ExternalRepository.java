/*
 * Holds a lazily created singleton and two static helpers that read and write one boolean flag in
 * a private SharedPreferences file. isUsingPreReleaseService falls back to
 * MuMuApiImpl.getApplication() when no context is given, and returns false on any exception.
 * setPreReleaseServiceEnable stores the flag and only logs failures. Neither static helper uses
 * the singleton instance.
 */
package com.obbedex.services.external;

import android.content.Context;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.DebugLog;

public class ExternalRepository {

    private static final String SETTING_FILE                  = "mumu_sdk_setting";
    private static final String SETTING_PRE_RELEASE_SERVICE   = "setting_pre_release_service";        // 是否使用预发环境

    /**
     * volatile lets the double-checked locking in getInstances hand other threads a fully
     * constructed instance.
     */
    private static volatile ExternalRepository repository;

    private ExternalRepository() {}

    public static ExternalRepository getInstances() {
        if (repository == null) {
            synchronized (ExternalRepository.class) {
                if (repository == null) {
                    repository = new ExternalRepository();
                }
            }
        }

        return repository;
    }

    public static boolean isUsingPreReleaseService(Context ctx) {
        boolean isUsing = false;
        try {
            if (ctx == null) {
                DebugLog.log("isUsingPreReleaseService :context == null");
                // If this also yields null, the read below throws and the catch returns false.
                ctx = MuMuApiImpl.getApplication();
            } else {
                DebugLog.log("isUsingPreReleaseService :context != null");
            }

            isUsing = ctx.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE).getBoolean(SETTING_PRE_RELEASE_SERVICE, false);
            DebugLog.log("isUsingPreReleaseService return :" +  isUsing);
        } catch (Exception ex) {
            DebugLog.error("isUsingPreReleaseService:" +  ex.getMessage());
            isUsing = false;
        }

        return isUsing;
    }

    public static void setPreReleaseServiceEnable(Context ctx, boolean flag) {
        try {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later read sees the new value. A null ctx throws here and is only
            // logged.
            ctx.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE).edit()
                    .putBoolean(SETTING_PRE_RELEASE_SERVICE, flag).apply();
            DebugLog.log("setPreReleaseServiceEnable:  flag = " +  flag);
        } catch (Exception ex) {
            DebugLog.error("setPreReleaseServiceEnable:" +  ex.getMessage());
        }
    }
}
