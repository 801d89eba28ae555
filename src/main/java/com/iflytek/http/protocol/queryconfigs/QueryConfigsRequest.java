/*
 * Describes the paged "q_cfgs" request with type id 245. Its post body is built by
 * BusinessLogicalProtocol under "qpm" from a single "type" parameter of "0", the current page id
 * and the page number. The response is read by a new QueryConfigsParser.
 */
package com.iflytek.http.protocol.queryconfigs;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.utility.SafeParser;

public class QueryConfigsRequest extends PagedRequest {

    public QueryConfigsRequest() {
        _requestName = "q_cfgs";
        _requestTypeId = 245;
    }

    @Override
    public AbstractHttpRequest getRequestHandler() {
        return null;
    }

    @Override
    public String getPostContent() {

        ProtocolParams params = new ProtocolParams();
        params.addStringParam("type", "0");

        return new BusinessLogicalProtocol().buildPostContent(params, "qpm", getPageId(),
                SafeParser.parseInt(getPage()), null);
    }

    @Override
    public ResultParser getResultParser() {

        return new QueryConfigsParser();
    }
}
