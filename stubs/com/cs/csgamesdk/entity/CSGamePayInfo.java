// Stand-in for the CS channel SDK's pay order description, which can't be had here.
package com.cs.csgamesdk.entity;

/**
 * Order handed to CSGameSDK.doPay.
 */
public class CSGamePayInfo {
    private String total_fee;
    private String body;
    private String username;
    private String userId;
    private String server;
    private String server_name;
    private String game;
    private String gameID;
    private String extra_info;
    private String roleName;
    private String roleId;

    public void setTotal_fee(String totalFee) { this.total_fee = totalFee; }
    public void setBody(String body) { this.body = body; }
    public void setUsername(String username) { this.username = username; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setServer(String server) { this.server = server; }
    public void setServer_name(String serverName) { this.server_name = serverName; }
    public void setGame(String game) { this.game = game; }
    public void setGameID(String gameID) { this.gameID = gameID; }
    public void setExtra_info(String extraInfo) { this.extra_info = extraInfo; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleId(String roleId) { this.roleId = roleId; }

    @Override
    public String toString() {
        return "total_fee=" + total_fee + " body=" + body + " username=" + username + " userId=" + userId
                + " server=" + server + " server_name=" + server_name + " game=" + game + " gameID=" + gameID
                + " extra_info=" + extra_info + " roleName=" + roleName + " roleId=" + roleId;
    }
}
