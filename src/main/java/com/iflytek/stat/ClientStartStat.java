package com.iflytek.stat;

/**
 * Record of the client being started.
 */
public class ClientStartStat extends BaseStat {
    private static final long serialVersionUID = 1L;

    @Override
    protected String getType() {
        return "70001";
    }
}
