package com.iflytek.phoneshow.module.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.http.protocol.model.AbstractNoneCacheRequestParams;

/**
 * Body of the login request "l_m" (module "user"): the phone number and the SMS code it received.
 * The common fields are filled by CommonParamsInjector. Answered by a MatrixUserResult.
 */
public class l_m extends AbstractNoneCacheRequestParams {
    /** 手机号码 */
    public String phone;
    /** 短信验证码 */
    public String rc;
    /** 登录方式, "1": SMS code */
    public String type;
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
        return "l_m";
    }

    @Override
    @JSONField(serialize = false)
    public String getModule() {
        return "user";
    }

    @Override
    @JSONField(serialize = false)
    public Class<? extends HttpResponse> getResultType() {
        return MatrixUserResult.class;
    }
}
