/*
 * Turns a search-for-rings-and-suits response into a SearchRingAndSuitResult, from either JSON or
 * XML. The JSON path reads status and paging fields from a nested "result" object if one is
 * present, or else from the top level. It then reads the search echo fields and the "ringinfos"
 * array from the top level. The XML path is a single pull loop that fills the same result object
 * tag by tag, including suits, which the JSON path does not read. It stops at the closing result
 * tag.
 */
package com.iflytek.http.protocol.searchringandsuit;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.queryhomeres.SuitItem;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.utility.SafeParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析搜索铃音和套餐的响应，支持json和xml两种格式
 */
public class SearchRingAndSuitParser extends JsonResultParser
{

    @Override
    protected BaseResult parseFromJson(String json)
    {
        // The top-level object holds the search fields whether or not paging sits in a nested
        // "result" object, so both branches end up calling fillSearchFields on jsonObject.
        JSONObject jsonObject = JSONObject.parseObject(json);
        JSONObject result = jsonObject.getJSONObject("result");
        SearchRingAndSuitResult searchResult = new SearchRingAndSuitResult();
        // With no nested "result" object, status and paging are read from the top level instead,
        // and that path returns on its own after filling the search fields.
        if (result == null)
        {
            return parseBaseFields(searchResult, jsonObject);
        }
        else
        {
            // Paging and status come from the nested object here, then the shared search fields
            // are added from the outer object.
            parseBasePageResult(searchResult, result);
        }
        fillSearchFields(searchResult, jsonObject);

        return searchResult;
    }

    /**
     * Copies only the keys that are present, so fields absent from the JSON stay null on the
     * result rather than being overwritten. Ring entries are appended to mRingList, never
     * replaced.
     */
    private void fillSearchFields(SearchRingAndSuitResult searchResult, JSONObject jsonObject)
    {
        if (jsonObject.containsKey("searchsid"))
        {
            searchResult.mSearchSid = jsonObject.getString("searchsid");
        }
        if (jsonObject.containsKey("searchtype"))
        {
            searchResult.mSearchType = jsonObject.getString("searchtype");
        }
        if (jsonObject.containsKey("keyword"))
        {
            searchResult.mKeyWord = jsonObject.getString("keyword");
        }
        if (jsonObject.containsKey("singer"))
        {
            searchResult.mSinger = jsonObject.getString("singer");
        }
        if (jsonObject.containsKey("song"))
        {
            searchResult.mSong = jsonObject.getString("song");
        }

        if (jsonObject.containsKey("ringinfos"))
        {
            // A present key whose value is not an array or is null yields no rings. The null check
            // keeps the loop from running on it.
            JSONArray ringArray = jsonObject.getJSONArray("ringinfos");
            if (ringArray != null)
            {
                // The raw double cast lets the loop treat each element as a JSONObject. Null
                // elements are skipped below, so ["x", null] style gaps do not add empty rings.
                for (JSONObject jsonObj : (Iterable<JSONObject>) (Iterable) ringArray)
                {
                    if (jsonObj != null)
                    {
                        RingResItem ring = new RingResItem(jsonObj);
                        searchResult.mRingList.add(ring);
                    }
                }
            }
        }
    }

    /**
     * Fallback used when there is no nested "result" object. Numeric paging values pass through
     * SafeParser.parseInt on their string form, so "20" and 20 are read the same way.
     */
    private BaseResult parseBaseFields(SearchRingAndSuitResult searchResult, JSONObject jsonObject)
    {
        if (jsonObject.containsKey("status"))
        {
            searchResult.setStatus(jsonObject.getString("status"));
        }
        if (jsonObject.containsKey("returndesc"))
        {
            searchResult.setReturnDesc(jsonObject.getString("returndesc"));
        }
        if (jsonObject.containsKey("returncode"))
        {
            searchResult.setReturnCode(jsonObject.getString("returncode"));
        }
        if (jsonObject.containsKey("pgid"))
        {
            searchResult.setPageId(jsonObject.getString("pgid"));
        }
        if (jsonObject.containsKey("pcount"))
        {
            // The JSON key for page count is "pcount". The XML branch reads "pgcount" for the same
            // setter.
            searchResult.setPageCount(SafeParser.parseInt(jsonObject.getString("pcount")));
        }
        if (jsonObject.containsKey("total"))
        {
            searchResult.setTotal(SafeParser.parseInt(jsonObject.getString("total")));
        }
        if (jsonObject.containsKey("pgsize"))
        {
            searchResult.setPageSize(SafeParser.parseInt(jsonObject.getString("pgsize")));
        }
        if (jsonObject.containsKey("page"))
        {
            searchResult.setPageIndex(SafeParser.parseInt(jsonObject.getString("page")));
        }
        if (jsonObject.containsKey("hasmore"))
        {
            searchResult.setHasMore(jsonObject.getString("hasmore"));
        }
        // The search fields and rings are filled here too, because this method returns straight to
        // the caller of parseFromJson and skips its own fillSearchFields call.
        fillSearchFields(searchResult, jsonObject);
        return searchResult;
    }

    /**
     * The parser must already be positioned where the response starts. Tags are matched by name at
     * any depth, so a nested tag with a known name, for example another "status", also writes to
     * the result.
     */
    @Override
    protected BaseResult parse(XmlPullParser xml) throws XmlPullParserException, IOException
    {
        SearchRingAndSuitResult result = new SearchRingAndSuitResult();
        int event = xml.getEventType();
        String name;

        while (event != XmlPullParser.END_DOCUMENT)
        {
            // For events with no tag, such as TEXT, getName returns null. Every comparison below
            // puts the literal first, so a null name simply matches nothing.
            name = xml.getName();
            switch (event)
            {
                case XmlPullParser.START_TAG:
                    // "status" and "returndesc" are matched case-sensitively, while every other
                    // tag name uses equalsIgnoreCase.
                    if ("status".equals(name))
                    {
                        result.setStatus(XmlTagUtils.readTagText(xml, "status"));
                    }
                    else if ("returndesc".equals(name))
                    {
                        result.setReturnDesc(XmlTagUtils.readTagText(xml, "returndesc"));
                    }
                    else if ("returncode".equalsIgnoreCase(name))
                    {
                        result.setReturnCode(XmlTagUtils.readTagText(xml, "returncode"));
                    }
                    else if ("pgid".equalsIgnoreCase(name))
                    {
                        result.setPageId(XmlTagUtils.readTagText(xml, "pgid"));
                    }
                    else if ("pgcount".equalsIgnoreCase(name))
                    {
                        result.setPageCount(SafeParser.parseInt(XmlTagUtils.readTagText(xml,
                                "pgcount")));
                    }
                    else if ("page".equalsIgnoreCase(name))
                    {
                        result.setPageIndex(SafeParser.parseInt(XmlTagUtils.readTagText(xml,
                                "page")));
                    }
                    else if ("pgsize".equalsIgnoreCase(name))
                    {
                        result.setPageSize(SafeParser
                                .parseInt(XmlTagUtils.readTagText(xml, name)));
                    }
                    else if ("total".equalsIgnoreCase(name))
                    {
                        result.setTotal(SafeParser.parseInt(XmlTagUtils.readTagText(xml,
                                "total")));
                    }
                    else if ("hasmore".equalsIgnoreCase(name))
                    {
                        result.setHasMore(XmlTagUtils.readTagText(xml, name));
                    }
                    else if ("ringcount".equalsIgnoreCase(name))
                    {
                        result.mRingCount = SafeParser.parseInt(XmlTagUtils.readTagText(xml, name));
                    }
                    else if ("suitcount".equalsIgnoreCase(name))
                    {
                        result.mSuitCount = SafeParser.parseInt(XmlTagUtils.readTagText(xml, name));
                    }
                    else if ("suit".equalsIgnoreCase(name))
                    {
                        // SuitItem.parse and RingResItem.parse consume the whole element they
                        // start at, so the loop resumes after it.
                        SuitItem suit = SuitItem.parse(xml, name);
                        result.addSuit(suit);
                    }
                    else if ("resitem".equalsIgnoreCase(name))
                    {
                        RingResItem res = RingResItem.parse(xml, name);
                        result.addRing(res);
                    }
                    else if ("searchsid".equalsIgnoreCase(name))
                    {
                        result.mSearchSid = XmlTagUtils.readTagText(xml, name);
                    }
                    else if ("searchtype".equalsIgnoreCase(name))
                    {
                        result.mSearchType = XmlTagUtils.readTagText(xml, name);
                    }
                    else if ("fine".equalsIgnoreCase(name))
                    {
                        result.mFine = XmlTagUtils.readTagText(xml, name);
                    }
                    else if ("keyword".equalsIgnoreCase(name))
                    {
                        result.setKeyWord(XmlTagUtils.readTagText(xml, name));
                    }
                    else if ("vssid".equalsIgnoreCase(name))
                    {
                        result.mVssid = XmlTagUtils.readTagText(xml, name);
                    }
                    else if ("log".equalsIgnoreCase(name))
                    {
                        result.mVslog = XmlTagUtils.readTagText(xml, name);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // Returning on </result> stops reading even if the document continues.
                    // Reaching END_DOCUMENT without that tag still returns whatever was filled so
                    // far.
                    if ("result".equalsIgnoreCase(name))
                    {
                        return result;
                    }
                    break;
                default:
                    break;
            }
            // Advancing after the switch means the readTagText and item parse calls above must
            // leave the parser on an event the loop can safely step past.
            event = xml.next();
        }
        return result;
    }

}
