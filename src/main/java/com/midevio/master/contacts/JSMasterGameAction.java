package com.midevio.master.contacts;

/**
 * Role events that the game reports through submitUserInfo.
 */
public enum JSMasterGameAction {
    CREATE_ROLE,
    ENTER_SERVER,
    LEVEL_UP
}
