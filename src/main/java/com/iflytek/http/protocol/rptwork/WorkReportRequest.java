/*
 * Builds the work-report request: the constructor fixes the request name "m_rpt_wk" and type id
 * 232 and keeps the work number and reason. getPostContent packs them as the "wkno" and "rsn"
 * string params into a "qpm" protocol body. Replies go to a plain JsonResultParser, and
 * getResultParser and createParser each return a new one.
 */
package com.iflytek.http.protocol.rptwork;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.QpmRequest;
import com.iflytek.http.protocol.ResultParser;

/**
 * 举报作品
 */
public class WorkReportRequest extends QpmRequest {
    private String workNo;
    private String reason;

    public WorkReportRequest(String wkno, String reason) {
        this._requestName = "m_rpt_wk";
        this._requestTypeId = 232;
        this.workNo = wkno;
        this.reason = reason;
    }

    @Override
    public AbstractHttpRequest getRequestHandler() {
        return null;
    }

    @Override
    public String getPostContent() {
        ProtocolParams param = new ProtocolParams();
        param.addStringParam("wkno", this.workNo);
        param.addStringParam("rsn", this.reason);
        return new BusinessLogicalProtocol().buildRequest(param, "qpm");
    }

    @Override
    public ResultParser getResultParser() {
        return new JsonResultParser();
    }

    @Override
    protected JsonResultParser createParser() {
        return new JsonResultParser();
    }
}
