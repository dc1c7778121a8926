// Stand-in for the CS channel SDK's role report data, which can't be had here.
package com.cs.csgamesdk.entity;

/**
 * Role data for CSGameSDK.reportRole / enterdataTimer; type is "create", "enter", "levelup" or "".
 */
public class Entrydata {
    private static final String[] NAMES = {"type", "roleId", "roleName", "level", "vip", "power",
            "firstRecharge", "totalRecharge", "serverId", "serverName", "roleCTime", "cpSign", "cpTimestamp"};
    private final String[] values;

    public Entrydata(String type, String roleId, String roleName, String roleLevel, String vipLevel, String power,
                     String firstRecharge, String totalRecharge, String serverId, String serverName,
                     String roleCTime, String cpSign, String cpTimestamp) {
        values = new String[]{type, roleId, roleName, roleLevel, vipLevel, power, firstRecharge, totalRecharge,
                serverId, serverName, roleCTime, cpSign, cpTimestamp};
    }

    public String getType() { return values[0]; }
    public String getRoleId() { return values[1]; }
    public String getRoleName() { return values[2]; }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < NAMES.length; i++) {
            sb.append(i == 0 ? "" : " ").append(NAMES[i]).append('=').append(values[i]);
        }
        return sb.toString();
    }
}
