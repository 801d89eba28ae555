/*
 * Holds one user-made ring as a statistics record: the constructor copies seven strings into
 * public fields, after BaseStat's constructor has already filled type, time and sid.
 */
package com.iflytek.stat;

/**
 * Record of a ring being made by the user.
 */
public class DiyStat extends BaseStat {
    private static final long serialVersionUID = 1L;

    public String cid;
    public String imeisysver;
    public String diysource;
    public String resname;
    public String resid;
    public String resformat;
    public String isrecommend;

    /**
     * The camel-case parameters land in the lower-case fields: resName in resname, resId in resid,
     * resFormat in resformat, isRecommend in isrecommend.
     */
    public DiyStat(String cid, String imeisysver, String diysource, String resName, String resId,
            String resFormat, String isRecommend) {
        this.cid = cid;
        this.imeisysver = imeisysver;
        this.diysource = diysource;
        this.resname = resName;
        this.resid = resId;
        this.resformat = resFormat;
        this.isrecommend = isRecommend;
    }

    /**
     * Runs inside BaseStat's constructor before these fields are set, so it must not read them.
     */
    @Override
    protected String getType() {
        return "70007";
    }
}
