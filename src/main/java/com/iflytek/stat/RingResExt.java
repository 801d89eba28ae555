package com.iflytek.stat;

/**
 * Extension payload describing the ring an action was taken on.
 */
public class RingResExt extends Ext {
    private static final long serialVersionUID = 1L;

    public String ringname;
    public String singername;
    public String desc;
    public String audiourl;
    public String cansetcolorring;
    public String cansetlocal;
    public String canshare;
}
