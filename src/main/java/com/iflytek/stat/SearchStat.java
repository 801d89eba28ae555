package com.iflytek.stat;

import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitResult;

/**
 * Record of an action on a search result: the search the server answered (its search ids and
 * log), the query, and the ring acted on.
 */
public class SearchStat extends BaseStat {
    private static final long serialVersionUID = 1L;

    public String searchsid;
    public String vssid;
    public String vslog;
    public String keyword;
    public String sort;
    public String ringid;
    public String ringname;
    public String resid;
    public String val;

    public SearchStat(SearchRingAndSuitResult response, String keyword, String sortType,
            RingResItem ring, String resid, String valStr) {
        this.searchsid = response.mSearchSid;
        this.vssid = response.mVssid;
        this.vslog = response.mVslog;
        this.keyword = keyword;
        this.sort = sortType;
        if (ring != null) {
            this.ringid = ring.getId();
            this.ringname = ring.getTitle();
        }
        this.resid = resid;
        this.val = valStr;
    }

    @Override
    protected String getType() {
        return "70006";
    }
}
