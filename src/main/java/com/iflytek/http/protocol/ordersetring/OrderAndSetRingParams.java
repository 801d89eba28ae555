/*
 * Parameters for the o_set_cr request in the core module, with the reply read back as
 * OrderAndSetRingResult. Every field is public and has no default, so any field the caller does
 * not set stays null.
 */
package com.iflytek.http.protocol.ordersetring;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.http.protocol.model.AbstractNoneCacheRequestParams;

public class OrderAndSetRingParams extends AbstractNoneCacheRequestParams {


    /**
     * 产品编号
     */
    public String pi;
    /**
     * 用户ID
     */
    public String userid;
    /**
     *     省份地域
     */
    public String province;

    /**
     *     用户账号
     */
    public String un;

    /**
     *     手机号
     */
    public String phone;

    /**
     * 彩铃名称
     */
    public String wnm;

    /**
     * 彩铃编号
     */
    public String wno;



    /**
     *彩铃的内容类型
     */
    public String ct;

    /**
     * 用户购买编码
     */
    public String crno;

    /**
     * 渠道编号
     */
    public String cn;
    /**
     *     版本编号
     */
    public String v;


    /**
     * 相簿名
     */
    public String an;

    /**
     *     相簿diyid
     */
    public String di;





    /**
     * Marked serialize = false so that the request name, module and result type are not written
     * out by fastjson alongside the parameter fields.
     */
    @Override
    @JSONField(serialize = false)
    public String getRequestName() {
        return "o_set_cr";
    }

    @Override
    @JSONField(serialize = false)
    public String getModule() {
        return "core";
    }

    @Override
    @JSONField(serialize = false)
    public Class<? extends HttpResponse> getResultType() {
        return OrderAndSetRingResult.class;
    }
}
