/*
 * Builds the q_opinfo request (type id 316) for a phone number. It sends phoneno, onlyct and
 * qringtype as qpm post content and parses the JSON reply with OptInfoResultParser.
 */
package com.iflytek.http.protocol.q_opinfo;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.QpmRequest;
import com.iflytek.http.protocol.ResultParser;

/**
 * 查询手机运营商信息请求
 */
public class OptInfoRequest extends QpmRequest {

    private String phoneNo;
    /**
     * These initial values are always replaced by the only constructor, so passing a null
     * qRingType leaves the field null.
     */
    private boolean onlyCt = false;
    private String qRingType = "0"; 
    
    public OptInfoRequest(String phoneNo, boolean onlyCt, String qRingType) {
        super();
        this.phoneNo = phoneNo;
        this.onlyCt = onlyCt;
        this.qRingType = qRingType;
        this._requestName = "q_opinfo";
        this._requestTypeId = 316;
    }

    @Override
    protected JsonResultParser createParser() {
        return new JsonResultParser();
    }

    /**
     * createParser supplies the generic JSON parser, while this method returns
     * OptInfoResultParser, which builds the OptInfoResult.
     */
    @Override
    public ResultParser getResultParser() {
        return new OptInfoResultParser();
    }

    @Override
    public String getPostContent() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("phoneno", phoneNo);
        params.addStringParam("onlyct",onlyCt ? "1" : "0");
        params.addStringParam("qringtype", qRingType);
        BusinessLogicalProtocol blp = new BusinessLogicalProtocol();
        String content = blp.buildPostContent(params, "qpm");
        return content;
    }

}
