/*
 * Holds one app promotion read from a JSON object, plus a local hasClickedReddot state that the
 * JSON never sets. parserAppPromotion converts it to the AppItem shape used by the app list.
 * equals compares only id, name and desc. QueryAppPromotionResult relies on that comparison to
 * match a fresh promotion with its cached copy when it carries over the clicked state.
 */
package com.iflytek.http.protocol.queryapppromotion;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.common.utils.StringUtils;

import java.io.Serializable;

/**
 * 应用推广
 * 
 */
public class AppPromotion implements Serializable
{
    private static final long serialVersionUID = 7812628314552515781L;

    /**
     * These are compared as strings with the reddot field, and QueryAppPromotionResult checks only
     * RED_DOT_YES.
     */
    public static final String RED_DPT_NO = "0";

    public static final String RED_DOT_YES = "1";

    /**
     * 应用推广ID
     */
    public String id;

    /**
     * 应用推广名称
     */
    public String name;

    /**
     * 应用推广描述
     */
    public String desc;

    /**
     * 应用推广小图标
     */
    public String simg;

    /**
     * 应用推广大图标
     */
    public String pimg;

    /**
     * 应用推广时间戳
     */
    public String ts;

    /**
     * 应用推广跳转链接
     */
    public String linkurl;

    /**
     * 是否是new标签
     */
    public String reddot;

    /**
     * 是否被点击过tag
     */
    public boolean hasClickedReddot;

    /**
     * Only keys present in ld are copied, and absent keys leave the field null. ld itself must not
     * be null, because containsKey is called on it first.
     */
    public AppPromotion(JSONObject ld)
    {
        if (ld.containsKey("id"))
        {
            this.id = ld.getString("id");
        }
        if (ld.containsKey("name"))
        {
            this.name = ld.getString("name");
        }
        if (ld.containsKey("desc"))
        {
            this.desc = ld.getString("desc");
        }
        if (ld.containsKey("simg"))
        {
            this.simg = ld.getString("simg");
        }
        if (ld.containsKey("pimg"))
        {
            this.pimg = ld.getString("pimg");
        }
        if (ld.containsKey("linkurl"))
        {
            this.linkurl = ld.getString("linkurl");
        }
        if (ld.containsKey("reddot"))
        {
            this.reddot = ld.getString("reddot");
        }
        if (ld.containsKey("ts"))
        {
            this.ts = ld.getString("ts");
        }
    }

    /**
     * pimg, ts and reddot have no AppItem counterpart and are dropped, and the small image simg
     * becomes the icon.
     */
    public AppItem parserAppPromotion()
    {
        AppItem item = new AppItem();
        item.mAppId = id;
        item.mAppIcon = simg;
        item.mAppName = name;
        item.mAppDesc = desc;
        item.mLinkUrl = linkurl;
        return item;
    }

    /**
     * Two promotions with the same id, name and desc are equal even when their link, images,
     * timestamp, reddot or click state differ. The fields are compared through
     * StringUtils.isEqual.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null)
        {
            return false;
        }

        if (!(o instanceof AppPromotion))
        {
            return false;
        }

        AppPromotion p = (AppPromotion) o;

        if (!StringUtils.isEqual(this.id, p.id))
        {
            return false;
        }

        if (!StringUtils.isEqual(this.name, p.name))
        {
            return false;
        }

        if (!StringUtils.isEqual(this.desc, p.desc))
        {
            return false;
        }

        return true;
    }
}
