// Stand-in for the CS channel SDK's account manager screen; only its logout listener is used here.
package com.cs.csgamesdk.ui;

/**
 * Holder of the listener the channel calls when a logout is done.
 */
public class AccountManagerFragment {

    public interface AccountManagerListener {
        void onLogoutListener();
    }
}
