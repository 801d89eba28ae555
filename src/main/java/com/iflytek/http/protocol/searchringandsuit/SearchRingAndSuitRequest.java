/*
 * Builds the paged "searchring" request (type id 196) that searches rings and suits by keyword, or
 * by singer and song. getPostContent assembles the parameters, then hands them with page id, index
 * and size to BusinessLogicalProtocol. Both the request handler and the result parser use
 * SearchRingAndSuitParser.
 */
package com.iflytek.http.protocol.searchringandsuit;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.SafeParser;
import com.iflytek.common.utils.StringUtils;

/**
 * Description: 搜索铃音和套餐
 *
 */
public class SearchRingAndSuitRequest extends PagedRequest
{

    /** 输入的关键字 */
    private String keyword;

    /** 输入的歌手名 */
    private String singer;

    /** 输入的歌名 */
    private String song;

    /** 搜索的sid */
    private String searchSid;

    private String vssId;

    /** 搜索类型 */
    private String searchType = "1";

    /**
     * When true, "onlycr" is sent, and it also gates the DIY-ring and operator parameters in
     * addOptionalParams.
     */
    private boolean onlyCr = false;

    /**
     * 是否为热搜
     */
    private boolean isHot;

    /**
     * 搜索来源
     */
    private String wordFrom = "2";
    
    /**
     * 上报的log参数
     */
    private String logInfo;

    /**
     * The `name` argument is stored as the singer. The `searchType` and `wordFrom` passed here
     * replace the field defaults "1" and "2", even when the arguments are null.
     */
    public SearchRingAndSuitRequest(String keyWord, String name, String song, String searchType,
            String searchSid, boolean isHot, String wordFrom)
    {
        _requestName = "searchring";
        _requestTypeId = 196;
        this.keyword = keyWord;
        this.singer = name;
        this.song = song;
        this.searchType = searchType;
        this.searchSid = searchSid;
        this.isHot = isHot;
        this.wordFrom = wordFrom;
    }

    public void setOnlyCr(boolean onlyCr)
    {
        this.onlyCr = onlyCr;
    }

    @Override
    public AbstractHttpRequest getRequestHandler()
    {
        return new UrlHttpRequest(_requestName, new SearchRingAndSuitParser());
    }

    @Override
    public ResultParser getResultParser()
    {
        return new SearchRingAndSuitParser();
    }

    @Override
    public String getPostContent()
    {
        // Search types "3" and "4" need a singer or a song. With both empty, the method logs an
        // error and returns an empty post body instead of building a request.
        if (("3".equals(searchType) || "4".equals(searchType)) && StringUtils.isEmpty(singer)
                && StringUtils.isEmpty(song))
        {
            AppLog.logError("devuser", "原生和哼唱搜索歌曲名和歌手名不能同时为空...");
            return "";
        }
        ProtocolParams params = new ProtocolParams();
        // The keyword is sent only when singer and song are both empty. Singer and song are always
        // added, even if empty.
        if (StringUtils.isEmpty(singer) && StringUtils.isEmpty(song))
        {
            params.addStringParam("keyword", keyword);
        }
        params.addStringParam("singer", singer);
        params.addStringParam("song", song);

        // 设置搜索页面来源
        params.addStringParam("wordfrom", wordFrom);

        // 设置搜索sid
        params.addStringParam("searchsid", searchSid);
        params.addStringParam("vssid", vssId);

        // 设置搜索类型
        params.addStringParam("searchtype", searchType);
        
        params.addStringParam("log", logInfo);
        
        params.addStringParam("ishot", isHot ? "1" : "0");

        // "reclog" is always sent as "1".
        params.addStringParam("reclog", "1");

        addOptionalParams(params);
        BusinessLogicalProtocol protocol = new BusinessLogicalProtocol();

        // A null number is passed when no page size is set. A missing page leaves the index at 0.
        // For example, page "2" with page size "" gives pageIndex 2 and number null.
        Integer number = null;
        int pageIndex = 0;
        if (!StringUtils.isEmpty(getPageSize()))
        {
            number = SafeParser.parseInt(getPageSize());
        }

        if (!StringUtils.isEmpty(getPage()))
        {
            pageIndex = SafeParser.parseInt(getPage());
        }
        return protocol.buildPostContent(params, "qpm", getPageId(), pageIndex, number);
    }

    /**
     * Reads the session's config only when a SessionManager instance exists and its config and
     * account info are non-null.
     */
    private void addOptionalParams(ProtocolParams params)
    {
        if (onlyCr)
        {
            params.addStringParam("onlycr", "1");
        }
        if(SessionManager.getInstance() != null){
            ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
            if(configInfo != null){
                AccountInfo accountInfo = configInfo.getAccountInfo();
                // The DIY-ring status and opttype are added only for a request with onlyCr set and
                // an account whose caller is non-empty.
                if(accountInfo != null && (StringUtils.isNotEmpty(accountInfo.getCaller()) && onlyCr))
                {
                    params.addStringParam("isdiyring",configInfo.getUserDiyRingStatus2());
                    
                    // Operator codes 1, 2 and 3 become opttype "1", "2" and "3". Any other code
                    // sends an empty opttype.
                    if(configInfo.getOperator() == 1){
                        params.addStringParam("opttype","1");
                    }else if(configInfo.getOperator() == 2){
                        params.addStringParam("opttype","2");
                    }else if(configInfo.getOperator() == 3){
                        params.addStringParam("opttype","3");
                    }else{
                        params.addStringParam("opttype","");
                    }
                }
            }
        }
        
    }
}
