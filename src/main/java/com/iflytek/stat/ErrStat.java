/*
 * Deprecated error report that extends BaseStat and carries the failed object, its code,
 * description, quality, request URI and related strings. The constructor copies its eleven
 * arguments and sets a network code from AppInfo. The INFO_ and ET_ constants supply codes for the
 * info and et fields, and getType tags every record with "70018".
 */
package com.iflytek.stat;

import com.iflytek.bli.AppInfo;

/**
 * 错误统计项类
 */
@Deprecated
public class ErrStat extends BaseStat {
    /**
     * 错误统计对象
     */
    public String obj;

    /**
     * 错误统计对象编号
     */
    public String cd;

    /**
     * 错误描述信息
     */
    public String qt;

    /**
     * 错误信息
     */
    public String info;

    /**
     * 播放质量
     */
    public String pz;

    /**
     * 其他扩展
     */
    public String ex;

    /**
     * 请求URI
     */
    public String ri;

    public String f;

    public String rql;

    public String rsl;

    /**
     * 错误类型
     */
    public String et;

    public String dip;

    /**
     * Starts as an empty string, not null, and the constructor never assigns it, so every instance
     * carries "" unless a caller sets it afterwards.
     */
    public String sip = "";

    public String net;

    /**
     * 错误描述:0-默认错误
     */
    public static final String INFO_DEF = "0";

    /**
     * 解析 0-无数据
     */
    public static final String INFO_NORET = "1";

    /**
     * 请求-超时
     */
    public static final String INFO_TIMEOUT = "2";

    /**
     * 返回-错误
     */
    public static final String INFO_RETERR = "3";

    /**
     * 无网
     */
    public static final String INFO_NONET = "4";

    /**
     * 播放出错
     */
    public static final String INFO_PLAYERR = "5";

    /**
     * 解析或显示图片
     */
    public static final String INFO_DECODEPIC = "6";

    /**
     * 错误结果解析错误
     */
    public static final String INFO_RETPARSE = "7";

    /**
     * 错误类型类-音频
     */
    public static final String ET_AUDIO = "1";

    /**
     * 错误类型类-请求
     */
    public static final String ET_REQ = "2";

    /**
     * 错误类型类-图片加载
     */
    public static final String ET_PIC = "3";

    /**
     * 错误类型类-下载
     */
    public static final String ET_DOWN = "4";

    /**
     * 错误类型类-视频
     */
    public static final String ET_VIDEO = "5";

    /**
     * 错误类型类-其他
     */
    public static final String ET_EX = "6";

    public ErrStat(String et, String info, String obj, String cd, String pz, String qt,
            String ex, String ri, String f, String rql, String rsl) {
        this.et = et;
        this.info = info;
        this.obj = obj;
        this.cd = cd;
        this.pz = pz;
        this.qt = qt;
        this.ex = ex;
        this.ri = ri;
        this.f = f;
        this.rql = rql;
        this.rsl = rsl;
        // The match ignores case, so "WiFi" or "WIFI" also gives "2". Any other type gives "3",
        // and no code marks the no-network case. getNetworkType must return non-null here, because
        // equalsIgnoreCase is called on its result.
        if (AppInfo.getInstance().getNetworkType().equalsIgnoreCase("wifi")) {
            net = "2";
        } else {
            net = "3";
        }
    }

    @Override
    protected String getType() {
        // A fixed type code that marks the record as an error stat; ReqStat uses "70019" instead.
        return "70018";
    }
}
