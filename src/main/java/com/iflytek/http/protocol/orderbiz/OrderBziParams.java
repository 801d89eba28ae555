/*
 * Parameters for the o_biz request in the core module, with the reply read as OrderBizResult.
 * oring defaults to 1 and odiy to 0, and the other fields stay null until they are set.
 */
package com.iflytek.http.protocol.orderbiz;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.http.protocol.model.AbstractNoneCacheRequestParams;

public class OrderBziParams extends AbstractNoneCacheRequestParams {

    /**
     * 手机号码
     */
    public String phone;
    /**
     * 业务指令
     */
    public String a;
    /**
     * 原始渠道
     */
    public String oring="1";
    /**
     * 是否开通此业务
     */
    public String odiy="0";
    /**
     * 渠道编号
     */
    public String cn;
    /**
     *     版本编号
     */
    public String v;



    /**
     * serialize = false keeps these getters out of the fastjson output, so only the public fields
     * are written as parameters.
     */
    @Override
    @JSONField(serialize = false)
    public String getRequestName() {
        return "o_biz";
    }

    @Override
    @JSONField(serialize = false)
    public String getModule() {
        return "core";
    }

    @Override
    @JSONField(serialize = false)
    public Class<? extends HttpResponse> getResultType() {
        return OrderBizResult.class;
    }
}
