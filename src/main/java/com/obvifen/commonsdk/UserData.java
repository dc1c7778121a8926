package com.obvifen.commonsdk;

/**
 * Role data of one game action; handed to QCentroSDK.uploadUserData.
 */
public class UserData {
    public GAME_ACTION type;
    public String roleId;
    public String roleName;
    /** Uid of the user in the channel SDK. */
    public String userId;
    public String userName;
    public String serverId;
    public String serverName;
    /** Role creation time, unix seconds as text. */
    public String roleCTime;
    public String roleLevel;
}
