/*
 * Requests one page of a user's works, keyed by user id, and parses the reply with
 * QueryRingWorksParser. The body combines the id parameter with the page id and with the numeric
 * page and page size taken from PagedRequest.
 */
package com.iflytek.http.protocol.queryringworks;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.utility.SafeParser;
import com.iflytek.common.utils.StringUtils;

public class QueryRingWorksProtocol extends PagedRequest {
    private String userId;

    public QueryRingWorksProtocol(String uid) {
        super();
        _requestName = "q_user_wks";
        _requestTypeId = 318;
        this.userId = uid;
    }


    @Override
    public String getPostContent() {
        BusinessLogicalProtocol p = new BusinessLogicalProtocol();
        ProtocolParams bp = new ProtocolParams();
        bp.addStringParam("id", userId);
        // A blank page size is sent as null, whereas a blank page becomes 0; otherwise both
        // strings go through SafeParser.parseInt, so page "2" and page size "20" give 2 and 20.
        Integer pageSize = StringUtils.isBlank(getPageSize()) ? null : SafeParser
                .parseInt(getPageSize());

        int page = StringUtils.isBlank(getPage()) ? 0 : SafeParser
                .parseInt(getPage());

        return p.a(bp, "qpm", getPageId(), page, pageSize);
    }

    @Override
    public AbstractHttpRequest getRequestHandler() {
        // getRequestHandler and getResultParser each build their own parser instance.
        UrlHttpRequest request = new UrlHttpRequest(_requestName,
                new QueryRingWorksParser(), true);

        return request;
    }

    @Override
    public ResultParser getResultParser() {
        return new QueryRingWorksParser();
    }
}
