package com.obvifen.commonsdk;

/**
 * Game actions reported by the game. The Unity side sends the ordinal, so the order is fixed.
 */
public enum GAME_ACTION {
    LOAD_RESOURCE,
    LOGIN_GAME,
    SELECT_SERVER,
    CREATE_ROLE,
    ROLE_LEVEL_UP,
    ENTER_SERVER
}
