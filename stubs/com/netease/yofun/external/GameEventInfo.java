// Stand-in for the hub SDK's GameEventInfo (outside code that cannot be had): one role event, made by its builder.
package com.netease.yofun.external;

import java.util.HashMap;

public class GameEventInfo {
    private final HashMap<String, Object> mValues;

    private GameEventInfo(HashMap<String, Object> values) {
        mValues = values;
    }

    /**
     * The event as the account SDK's uploadGameEvent map (a copy).
     */
    HashMap<String, Object> toMap() {
        return new HashMap<>(mValues);
    }

    public static class GameEventInfoBuilder {
        private final HashMap<String, Object> mValues = new HashMap<>();

        public GameEventInfoBuilder roleId(String roleId) {
            mValues.put("role_id", roleId);
            return this;
        }

        public GameEventInfoBuilder roleName(String roleName) {
            mValues.put("role_name", roleName);
            return this;
        }

        public GameEventInfoBuilder serverId(String serverId) {
            mValues.put("server_id", serverId);
            return this;
        }

        public GameEventInfoBuilder serverName(String serverName) {
            mValues.put("server_name", serverName);
            return this;
        }

        public GameEventInfoBuilder eventType(GameEventType eventType) {
            mValues.put("event_type", eventType.name());
            return this;
        }

        public GameEventInfoBuilder roleLevel(int roleLevel) {
            mValues.put("role_level", roleLevel);
            return this;
        }

        public GameEventInfoBuilder powerNum(int powerNum) {
            mValues.put("power_num", powerNum);
            return this;
        }

        public GameEventInfo build() {
            return new GameEventInfo(new HashMap<>(mValues));
        }
    }
}
