package com.iflytek.stat;

/**
 * Server-side details of a full statistics record: the service type and channel.
 */
public class ServerStat {
    public String stype;
    public String schan;
}
