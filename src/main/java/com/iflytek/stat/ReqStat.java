/*
 * Request-duration record: stores a request name and duration, sets net to "2" for wifi (any case)
 * or "3" otherwise, leaves sip empty, and reports type "70019".
 */
package com.iflytek.stat;

import com.iflytek.bli.AppInfo;

/**
 * 请求统计项
 */
public class ReqStat extends BaseStat {
    public String nm;
    public String dur;
    public String net; // wifi 2，其他 3
    public String sip;

    public ReqStat(String nm, String dur) {
        this.nm = nm;
        this.dur = dur;
        if (AppInfo.getInstance().getNetworkType().equalsIgnoreCase("wifi")) {
            net = "2";
        } else {
            net = "3";
        }
        sip = "";
    }

    @Override
    protected String getType() {
        return "70019";
    }
}
