/*
 * Builds the user feedback request "s_usr_adv" with type id 241 from a description and an advice
 * type. getPostContent packs them, together with the contact and search fields, into a "qpm" body,
 * and a plain JsonResultParser reads the reply.
 */
package com.iflytek.http.protocol.saveuseradvices;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.ApiRequest;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.ResultParser;

public class SaveUserAdviceRequest extends ApiRequest {
    private String adviceType;
    private String description;
    private String contact;
    private String searchType;
    private String searchKey;

    /**
     * Mind the argument order: the description comes first and the type second, the reverse of the
     * order in which getPostContent sends them.
     */
    public SaveUserAdviceRequest(String desc, String type) {
        this._requestName = "s_usr_adv";
        this._requestTypeId = 241;
        this.description = desc;
        this.adviceType = type;
    }

    @Override
    public AbstractHttpRequest getRequestHandler() {
        return null;
    }

    @Override
    public ResultParser getResultParser() {
        return new JsonResultParser();
    }

    @Override
    public String getPostContent() {
        ProtocolParams param = new ProtocolParams();
        param.addStringParam("type", this.adviceType);
        param.addStringParam("desc", this.description);
        param.addStringParam("contact", this.contact);
        param.addStringParam("searchtype", this.searchType);
        param.addStringParam("searchkey", this.searchKey);
        return new BusinessLogicalProtocol().buildRequest(param, "qpm");
    }
}
