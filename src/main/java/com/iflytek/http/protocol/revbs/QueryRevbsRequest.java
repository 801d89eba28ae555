/*
 * Builds the POST body for the q_revbs query (type 249) and parses replies with
 * QueryRevbsResultParser.
 */
package com.iflytek.http.protocol.revbs;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.utility.SafeParser;

/**
 * 查询试听配音列表的请求对象
 */
public class QueryRevbsRequest extends PagedRequest {

  public QueryRevbsRequest() {
    _requestName = "q_revbs";
    _requestTypeId = 249;
  }

  @Override
  public String getPostContent() {
    // 构造POST请求内容
    BusinessLogicalProtocol protocol = new BusinessLogicalProtocol();
    // No params are sent and the page size is null; unlike the ranking requests, the page string
    // goes to SafeParser.parseInt without an empty check.
    return protocol.buildTargetedRequest(null, "qpm", getPageId(),
        SafeParser.parseInt(getPage()), null);
  }

  @Override
  public ResultParser getResultParser() {
    return new QueryRevbsResultParser();
  }

  @Override
  public AbstractHttpRequest getRequestHandler() {
    return null;
  }

}
