package com.qq.sms;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside SMS billing SDK, which cannot be had here. It answers unpaid: it names
 * no number to send to and no fee code, so no purchase can succeed through it.
 */
public class QQSMS {
    private MIDlet midlet;

    public QQSMS(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * 0: the game builds the message itself from requestSMS and the channel values.
     */
    public int getFeeMode() {
        return 0;
    }

    /**
     * The command and the number to send count messages to: none here.
     */
    public String[] requestSMS(int count) {
        return new String[] { "", "" };
    }

    public String getChannelFirst() {
        return "";
    }

    public String getChannelSecond() {
        return "";
    }

    public String getInterChannel() {
        return "";
    }

    public String getTerm() {
        return "";
    }

    public String getQQ() {
        return "";
    }

    /**
     * Fee mode 1's message text and number for a fee code: never given here.
     */
    public String[] getDoFeeCode(int feeCodeId, int count) {
        return null;
    }

    /**
     * The game centre page: the MIDlet's UNITYGAMECATALOGURL property, else one on this machine.
     */
    public String getGameCenterUrl() {
        String url = midlet.getAppProperty("UNITYGAMECATALOGURL");
        return url != null ? url : "http://localhost/gamecenter";
    }
}
