/*
 * Answers the API's quit call; false means the player stayed.
 */
package com.obbedex.services.external;

/**
 * 退出确认回调，true 表示玩家确认退出。
 */
public interface MuMuQuitCallback {
    void onQuit(boolean confirmed);
}
