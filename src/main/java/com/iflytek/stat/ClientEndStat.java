package com.iflytek.stat;

/**
 * Record of the client being left; kept on disk at exit and sent with the next start's batch.
 */
public class ClientEndStat extends BaseStat {
    private static final long serialVersionUID = 1L;

    @Override
    protected String getType() {
        return "70002";
    }
}
