/*
 * Game role data that serialises itself to a JSON object string. The type field takes one of the
 * three TYPE_ constants and has no getter, so it can only be read back through toString.
 */
package com.lorvetor.sdk.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏角色信息。type由XwSDK的角色接口填写。
 */
public class RoleInfo {
    /**
     * Values for type, written into the JSON as plain integers; for example a role creation gives
     * "type":2.
     */
    public static final int TYPE_ENTER_GAME = 1;
    public static final int TYPE_ROLE_CREATE = 2;
    public static final int TYPE_ROLE_UPDATE = 3;

    private int type;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Level and power are kept as strings, so they appear quoted in the JSON output.
     */
    private String roleLevel;
    private String rolePower;

    public void setType(int type) {
        this.type = type;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    /** JSON form; it is also what AppUtils.saveRoleInfo stores. */
    @Override
    public String toString() {
        // JSONObject.put drops a key whose value is null, so unset string fields are simply
        // absent. For example, with only roleId set to "r1" and type left at 0, the result is
        // {"type":0,"roleId":"r1"}, with keys in insertion order.
        try {
            return new JSONObject().put("type", type).put("serverId", serverId).put("serverName", serverName)
                    .put("roleId", roleId).put("roleName", roleName).put("roleLevel", roleLevel)
                    .put("rolePower", rolePower).toString();
        } catch (JSONException e) {
            // Falls back to Object.toString if building the JSON throws.
            return super.toString();
        }
    }
}
