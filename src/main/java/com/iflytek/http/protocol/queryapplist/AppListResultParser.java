/*
 * Reads an app-list XML reply into a QueryAppListResult by walking pull-parser events. Status and
 * paging tags fill result fields, and each app element is handed to AppItem.parse, which consumes
 * the element up to its own end tag. Parsing stops at the closing result tag or at the end of the
 * document, whichever comes first.
 */
package com.iflytek.http.protocol.queryapplist;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 应用列表的结果解析类
 * 
 */
public class AppListResultParser extends ResultParser
{
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.iflytek.http.protocol.ResultParser#parse(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    protected BaseResult parse(XmlPullParser xmlParser) throws XmlPullParserException, IOException
    {
        QueryAppListResult result = new QueryAppListResult();

        int type = xmlParser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT)
        {
            String tag = xmlParser.getName();
            // Status and returndesc are matched with case, while every other tag ignores it. The
            // four numeric tags pass through Integer.parseInt, so an empty or non-numeric value
            // throws NumberFormatException out of parse.
            if (type == XmlPullParser.START_TAG)
            {
                if ("status".equals(tag))
                {
                    result.setStatus(XmlTagUtils.readTagText(xmlParser, tag));
                }
                else if ("returndesc".equals(tag))
                {
                    result.setReturnDesc(XmlTagUtils.readTagText(xmlParser, tag));

                }
                else if ("returncode".equalsIgnoreCase(tag))
                {
                    result.setReturnCode(XmlTagUtils.readTagText(xmlParser, tag));

                }
                else if ("pgid".equalsIgnoreCase(tag))
                {
                    result.setPageId(XmlTagUtils.readTagText(xmlParser, tag));
                }
                else if ("pgcount".equalsIgnoreCase(tag))
                {
                    result.setPageCount(Integer.parseInt(XmlTagUtils.readTagText(xmlParser, tag)));
                }
                else if ("total".equalsIgnoreCase(tag))
                {
                    result.setTotal(Integer.parseInt(XmlTagUtils.readTagText(xmlParser, tag)));
                }
                else if ("pgsize".equalsIgnoreCase(tag))
                {
                    result.setPageSize(Integer.parseInt(XmlTagUtils.readTagText(xmlParser, tag)));
                }
                else if ("page".equalsIgnoreCase(tag))
                {
                    result.setPageIndex(Integer.parseInt(XmlTagUtils.readTagText(xmlParser, tag)));
                }
                else if ("hasmore".equalsIgnoreCase(tag))
                {
                    result.setHasMore(XmlTagUtils.readTagText(xmlParser, tag));
                }
                else if ("app".equalsIgnoreCase(tag))
                {
                    // AppItem.parse leaves the parser on the app end tag while type still holds
                    // START_TAG, so the next() below steps past the whole element and its children
                    // never reach this loop.
                    result.addAppItem(AppItem.parse(xmlParser, tag));
                }
            }
            
            // This is tested on the same event after the start-tag branch. It ends the loop at the
            // closing result tag, and anything after that tag is not read.
            if (type == XmlPullParser.END_TAG && "result".equalsIgnoreCase(tag))
            {
                break;
            }

            type = xmlParser.next();
        }
        return result;
    }
}
