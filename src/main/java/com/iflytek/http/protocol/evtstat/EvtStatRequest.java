/*
 * Builds the event-statistics upload. The inherited event list, filled before getPostContent runs,
 * is written together with the ev parameter by BusinessLogicalProtocol.buildXmlWithList, which is
 * given the names evtparam and evtdata. The reply is read with JsonResultParser.
 */
package com.iflytek.http.protocol.evtstat;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;

public class EvtStatRequest extends EvtStatBaseRequest {

    public EvtStatRequest() {
        _requestName = "evtstat";
        _requestTypeId = 212;
    }

    @Override
    public AbstractHttpRequest getRequestHandler() {
        return new UrlHttpRequest(_requestName, new JsonResultParser(), true, 0L);
    }

    @Override
    public String getPostContent() {
        ProtocolParams params = new ProtocolParams();
        //协议版本
        params.addStringParam("ev", "v5.0.1");
        BusinessLogicalProtocol businessLogicalProtocol = new BusinessLogicalProtocol();
        return businessLogicalProtocol.buildXmlWithList(params,
                "evtparam", eventList, "evtdata");
    }
}
