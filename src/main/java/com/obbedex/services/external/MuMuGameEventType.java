/*
 * Names the events uploadGameEvent can report.
 */
package com.obbedex.services.external;

/**
 * 游戏事件类型。
 */
public enum MuMuGameEventType {
    ENTER_GAME,
    CREATE_ROLE,
    LEVEL_UP
}
