// Stand-in for the CS channel SDK's game init parameters, which can't be had here.
package com.cs.csgamesdk.entity;

/**
 * Game id, game name, referer and report switches handed to CSGameSDK.init.
 */
public class GameParams {
    private String gameId;
    private String game;
    private String referer;
    private boolean sdkPayReportOpen;
    private boolean sdkSpecialReportOpen;
    private boolean sdkRedBagOpen;

    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public void setGame(String game) { this.game = game; }
    public void setReferer(String referer) { this.referer = referer; }
    public void setSdk_pay_report_open(boolean open) { this.sdkPayReportOpen = open; }
    public void setSdk_special_report_open(boolean open) { this.sdkSpecialReportOpen = open; }
    public void setSdk_red_bag_open(boolean open) { this.sdkRedBagOpen = open; }

    @Override
    public String toString() {
        return "gameId=" + gameId + " game=" + game + " referer=" + referer + " payReport=" + sdkPayReportOpen
                + " specialReport=" + sdkSpecialReportOpen + " redBag=" + sdkRedBagOpen;
    }
}
