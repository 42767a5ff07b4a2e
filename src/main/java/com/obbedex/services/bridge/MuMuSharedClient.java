/*
 * Static holder for the shared-library switch and feature map that MuMuApiProxy reads. Only the
 * switch has a public setter, and nothing in this class fills the map, so it starts and stays
 * empty here.
 */
package com.obbedex.services.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 共享库客户端：保存 enable_shared_library 开关和共享库的功能配置。
 */
public class MuMuSharedClient {
    /**
     * volatile, so a value set on one thread is seen by proxies reading on others.
     */
    private static volatile boolean sEnableSharedLibrary;
    private static final Map<String, String> sClientFeature = new HashMap<>();

    public static void setEnableSharedLibraryOuter(boolean enable) {
        sEnableSharedLibrary = enable;
    }

    static boolean isEnableSharedLibrary() {
        return sEnableSharedLibrary;
    }

    static Map<String, String> clientFeature() {
        return sClientFeature;
    }
}
