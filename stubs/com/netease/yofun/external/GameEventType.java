// Stand-in for the hub SDK's GameEventType (outside code that cannot be had): the events the plugin reports.
package com.netease.yofun.external;

public enum GameEventType {
    LOGIN_SUCCESS,
    ROLE_CREATE_SUCCESS,
    ROLE_UPGRADE
}
