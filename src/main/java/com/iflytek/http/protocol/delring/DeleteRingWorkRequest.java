/*
 * Builds the request that deletes one of the user's ring works. The constructor stores the ring
 * id, type id and user id along with the request name. getPostContent emits them as id, typeid and
 * userid through BusinessLogicalProtocol. The handler, keyed by that request name, parses the
 * reply with the base ResultParser.
 */
package com.iflytek.http.protocol.delring;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;

/**
 * 删除铃声
 *
 */
public class DeleteRingWorkRequest extends BaseRequest {

    private String ringId;
    private String typeId;
    private String userId;

    public DeleteRingWorkRequest(String ringId, String typeId, String userId) {
        this.ringId = ringId;
        this.typeId = typeId;
        this.userId = userId;
        this._requestName = "deleteuserringwork";
        this._requestTypeId = 168;
    }

    @Override
    public AbstractHttpRequest getRequestHandler() {
        return new UrlHttpRequest(_requestName, new ResultParser());
    }

    @Override
    public String getPostContent() {
        ProtocolParams params = new ProtocolParams();

        params.addStringParam("id", ringId);
        params.addStringParam("typeid", typeId);
        params.addStringParam("userid", userId);
        BusinessLogicalProtocol logicalProtocol = new BusinessLogicalProtocol();
        String strXml = logicalProtocol.buildXml(params);
        return strXml;
    }

}
