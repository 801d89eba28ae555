package com.iflytek.stat;

/**
 * Record of a check-in style action (channel code, device, system version).
 */
public class CheckStat extends BaseStat {
    private static final long serialVersionUID = 1L;

    public String cid;
    public String imei;
    public String sysver;

    public CheckStat(String cid, String imei, String sysver) {
        this.cid = cid;
        this.imei = imei;
        this.sysver = sysver;
    }

    @Override
    protected String getType() {
        return "70004";
    }
}
