/*
 * Holds one promotion-activity action as a statistics record: the constructor copies six strings
 * into public fields, after BaseStat's constructor has already filled type, time and sid.
 */
package com.iflytek.stat;

/**
 * Record of an action on a promotion activity.
 */
public class ActivityStat extends BaseStat {
    private static final long serialVersionUID = 1L;

    public String code;
    public String source;
    public String context;
    public String phone;
    public String ringid;
    public String imeisysver;

    public ActivityStat(String code, String source, String context, String phone, String ringid,
            String imeisysver) {
        this.code = code;
        this.source = source;
        this.context = context;
        this.phone = phone;
        this.ringid = ringid;
        this.imeisysver = imeisysver;
    }

    /**
     * BaseStat's constructor calls this before the fields above are assigned, so it has to stay a
     * constant.
     */
    @Override
    protected String getType() {
        return "70005";
    }
}
