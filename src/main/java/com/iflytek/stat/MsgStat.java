/*
 * Holds one push-message event as a statistics record; BaseStat's constructor fills type, time and
 * sid before these four fields are copied.
 */
package com.iflytek.stat;

/**
 * Record of a push message being received or opened.
 */
public class MsgStat extends BaseStat {
    private static final long serialVersionUID = 1L;

    public String cid;
    public String imei;
    public String phone;
    public String sysver;

    public MsgStat(String cid, String imei, String phone, String sysver) {
        this.cid = cid;
        this.imei = imei;
        this.phone = phone;
        this.sysver = sysver;
    }

    @Override
    protected String getType() {
        return "70003";
    }
}
