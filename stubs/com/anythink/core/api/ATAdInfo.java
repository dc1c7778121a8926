// Stand-in for TopOn's ATAdInfo (the real ad SDK can't be had here).
package com.anythink.core.api;

/** One shown ad: the network that filled it and its placement. */
public class ATAdInfo {
    private final int mNetworkFirmId;
    private final String mPlacementId;

    public ATAdInfo(int networkFirmId, String placementId) {
        mNetworkFirmId = networkFirmId;
        mPlacementId = placementId;
    }

    public int getNetworkFirmId() {
        return mNetworkFirmId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{firm=" + mNetworkFirmId + ", placement=" + mPlacementId + "}";
    }
}
