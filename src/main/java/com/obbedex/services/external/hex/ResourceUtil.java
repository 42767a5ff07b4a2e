/*
 * Looks up resource ids by type and name through Resources.getIdentifier in the context's own
 * package.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import com.obbedex.services.core.MuMuApiImpl;

public class ResourceUtil {

    /** 按名字查资源 id（init 保存的 Application），找不到时为 0 */
    public static int getId(String type, String name) {
        // Uses the Application stored on the API singleton.
        return getId(MuMuApiImpl.getApplication(), type, name);
    }

    /** init 之前可调用的接口用传入的 context 查 */
    public static int getId(Context context, String type, String name) {
        // Example: ("string", "mumu_sdk_loading") finds that string in the context's package, or 0
        // if absent.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
