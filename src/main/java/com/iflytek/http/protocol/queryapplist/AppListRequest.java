/*
 * Describes the app-list query. The constructor sets the request name and type id,
 * getRequestHandler pairs that name with AppListResultParser to read the XML reply, and
 * getPostContent sends only the paging parameters that PagedRequest holds.
 */
package com.iflytek.http.protocol.queryapplist;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.UrlHttpRequest;

/**
 * 应用列表的请求类
 * 
 */
public class AppListRequest extends PagedRequest
{
    public AppListRequest()
    {
        _requestName = "queryapplist";
        _requestTypeId = 163;
    }
    
    @Override
    public AbstractHttpRequest getRequestHandler()
    {
        return new UrlHttpRequest(_requestName, new AppListResultParser());
    }
    
    @Override
    public String getPostContent()
    {
        ProtocolParams params = new ProtocolParams();

        addPageParams(params);
        return new BusinessLogicalProtocol().buildPostContent(params);
    }
}
