/*
 * Serializable holder for one contact (id and phone) and the display resource tied to it: resource
 * id, version, thumbnail, a URL list that may hold a video or pictures, type and name.
 */
package com.iflytek.phoneshow.module.display.model;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：智能通话联系人及其展示资源
 */

public class SmartCallFriend implements Serializable {
    public final static String RES_VIDEO = "1";
    public final static String RES_PIC = "2";

    /**
     * 联系人编号
     */
    public String id;

    /**
     * 联系人手机号
     */
    public String phone;

    /**
     * scid 资源id
     */
    public String scid;

    /**
     * 资源版本
     */
    public String scversion;

    /**
     * 缩略图
     */
    public String scthumbnail;

    /**
     * 资源地址（可能是视频或图片集合）
     */
    public List<String> scurls;

    /**
     * 资源类型
     */
    public String sctype;

    /**
     * 资源名称
     */
    public String scnm;

    /**
     * Starts at 0; nothing in this class changes it.
     */
    public int status = 0;
}
