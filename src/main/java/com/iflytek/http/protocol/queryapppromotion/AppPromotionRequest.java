/*
 * Describes the app-promotion query. It names the request, supplies AppPromotionResultParser both
 * through getResultParser and to the URL handler, and builds paged post content from the page id,
 * page number and optional page size held by PagedRequest.
 */
package com.iflytek.http.protocol.queryapppromotion;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.utility.SafeParser;
import com.iflytek.common.utils.StringUtils;

/**
 * 应用推广业务的请求类接口
 */
public class AppPromotionRequest extends PagedRequest
{
    public AppPromotionRequest()
    {
        _requestName = "q_app_prom";
        _requestTypeId = 250;
    }

    @Override
    public AbstractHttpRequest getRequestHandler()
    {
        return new UrlHttpRequest(_requestName, getResultParser(), true);
    }

    @Override
    public String getPostContent()
    {

        BusinessLogicalProtocol blp = new BusinessLogicalProtocol();

        // An empty page size is sent as null, so the builder gets no size. Otherwise the string
        // goes through SafeParser.parseInt and is boxed, for example "20" becomes 20.
        Integer ps = StringUtils.isEmpty(this.getPageSize())
                ? null
                : Integer.valueOf(SafeParser.parseInt(this.getPageSize()));

        // The page number is also converted with SafeParser.parseInt, while the page id is passed
        // on unchanged.
        return blp.buildPagedPostContent(null, "qpm", getPageId(),
                SafeParser.parseInt(getPage()), ps);
    }

    @Override
    public ResultParser getResultParser()
    {
        return new AppPromotionResultParser();
    }
}
