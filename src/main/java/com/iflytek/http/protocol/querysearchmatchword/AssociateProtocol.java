/*
 * Requests the associated words for a search term, sending the term as the only body parameter and
 * marking the request as a new-interface call.
 */
package com.iflytek.http.protocol.querysearchmatchword;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.ApiRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;

/**
 * 获取搜索铃声的关联词
 */
public class AssociateProtocol extends ApiRequest {

    private String word;

    public AssociateProtocol(String word) {
        super();
        _requestName = "associate"; // 关联词
        _requestTypeId = 217;
        this.word = word;
        mIsNewInterface = true;
    }

    @Override
    public AbstractHttpRequest getRequestHandler() {
        // The handler takes its parser from getResultParser, so both paths parse with
        // SearchMatchWordParser.
        return new UrlHttpRequest(_requestName, getResultParser(), false);
    }

    @Override
    public String getPostContent() {
        ProtocolParams bp = new ProtocolParams();
        bp.addStringParam("word", word);
        BusinessLogicalProtocol p = new BusinessLogicalProtocol();
        return p.a(bp, "qpm");
    }

    // 解析关联词的返回结果
    @Override
    public ResultParser getResultParser() {
        return new SearchMatchWordParser();
    }

}
