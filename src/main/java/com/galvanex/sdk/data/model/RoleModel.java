/*
 * Holds the six strings that describe a game role: its id, name, zone id, zone name, level and VIP
 * level. The values are set once in the constructor, stored as given with no checks, and read back
 * through getters.
 */
package com.galvanex.sdk.data.model;

/**
 * The game role that submitExtraData reports.
 */
public class RoleModel {
    private final String roleId;
    private final String roleName;
    private final String zoneId;
    private final String zoneName;
    private final String roleLevel;
    private final String roleVipLevel;

    /**
     * The arguments go in field order. All six are strings, the two levels included, so swapping
     * two arguments still compiles and fails silently.
     */
    public RoleModel(String roleId, String roleName, String zoneId, String zoneName, String roleLevel, String roleVipLevel) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.roleLevel = roleLevel;
        this.roleVipLevel = roleVipLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }
}
