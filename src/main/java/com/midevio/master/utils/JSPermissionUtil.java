package com.midevio.master.utils;

/**
 * Whether the SDK, rather than the game, asks for the runtime permissions.
 */
public class JSPermissionUtil {
    public static boolean isOpenAccredit = false;
}
