/*
 * Builds the ring-status query, sent as request type 234 under the name "q_ringanddiystatus". The
 * constructor fixes the phone number and query type, and getPostContent packs them as "phoneno"
 * and "qtype" inside a "qparam" wrapper. Both parser hooks hand back a QueryUserRingStatusParser.
 */
package com.iflytek.http.protocol.queryuserringstatusv5;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.QpmRequest;
import com.iflytek.http.protocol.ResultParser;

/**
 * 
 * @ClassName: QueryUserRingStatusRequest
 * @Description: 查询用户彩铃状态请求
 */
public class QueryUserRingStatusRequest extends QpmRequest {
    private String phoneNumber;
    private String queryType;

    /**
     * @param phoneNumber
     * @param queryType
     */
    public QueryUserRingStatusRequest(String phoneNumber, String queryType) {
        this._requestName = "q_ringanddiystatus";
        this._requestTypeId = 234;
        this.phoneNumber = phoneNumber;
        this.queryType = queryType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPostContent() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("phoneno", phoneNumber);
        params.addStringParam("qtype", queryType);

        BusinessLogicalProtocol pa = new BusinessLogicalProtocol();
        // The parameters go through buildWrappedPostContent with "qparam" as the wrapper name, not
        // through a plain buildPostContent.
        return pa.buildWrappedPostContent(params, "qparam");
    }

    /**
     * 创建结果解析类
     */
    @Override
    public ResultParser getResultParser() {
        // A fresh parser is created on every call, so these hooks never share one parser instance.
        return new QueryUserRingStatusParser();
    }

    /**
     * 创建json解释类
     */
    @Override
    protected JsonResultParser createParser() {
        return new QueryUserRingStatusParser();
    }
}
