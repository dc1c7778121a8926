package com.midevio.master.callback;

/**
 * The player's answer to the channel's quit UI.
 */
public interface JSMasterQuitCallBack {
    void quit();

    void cancel();
}
