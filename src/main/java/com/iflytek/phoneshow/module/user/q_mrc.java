package com.iflytek.phoneshow.module.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.http.protocol.model.AbstractNoneCacheRequestParams;
import com.iflytek.http.protocol.model.BaseSmartCallResult;

/**
 * Body of the request "q_mrc" (module "user") that asks the server to send an SMS code to the
 * phone number. The common fields are filled by CommonParamsInjector; the answer is a plain status.
 */
public class q_mrc extends AbstractNoneCacheRequestParams {
    /** 手机号码 */
    public String phone;
    /** 渠道编号 */
    public String cn;
    /** 版本编号 */
    public String v;
    /** 设备编号 */
    public String di;
    /** 应用编号 */
    public String a;

    @Override
    @JSONField(serialize = false)
    public String getRequestName() {
        return "q_mrc";
    }

    @Override
    @JSONField(serialize = false)
    public String getModule() {
        return "user";
    }

    @Override
    @JSONField(serialize = false)
    public Class<? extends HttpResponse> getResultType() {
        return BaseSmartCallResult.class;
    }
}
