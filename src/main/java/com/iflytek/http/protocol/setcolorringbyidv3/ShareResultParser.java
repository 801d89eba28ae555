/*
 * Parses an XML share response into a ShareResult with one pull loop over start tags until
 * </result> or the end of the document. The share type given at construction is forwarded, so the
 * "shareformat" value is cached in the slot for that type.
 */
package com.iflytek.http.protocol.setcolorringbyidv3;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.utility.SafeParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShareResultParser extends ResultParser
{
    /**
     * Set once by the constructor and used only to route shareformat text to a cache slot.
     */
    private int shareType;

    public ShareResultParser(int shareType)
    {
        this.shareType = shareType;
    }

    @Override
    protected BaseResult parse(XmlPullParser xml) throws XmlPullParserException, IOException
    {
        ShareResult result = new ShareResult();
        int event = xml.getEventType();
        String name;
        while (event != XmlPullParser.END_DOCUMENT)
        {
            name = xml.getName();

            switch (event)
            {
                case XmlPullParser.START_TAG:
                    // "status" and "returndesc" are matched case-sensitively. The other tags
                    // ignore case.
                    if ("status".equals(name))
                    {
                        result.setStatus(XmlTagUtils.readTagText(xml, name));
                    }
                    else if ("returndesc".equals(name))
                    {
                        result.setReturnDesc(XmlTagUtils.readTagText(xml, name));
                    }
                    else if ("returncode".equalsIgnoreCase(name))
                    {
                        result.setReturnCode(XmlTagUtils.readTagText(xml, name));
                    }
                    else if ("shareurl".equalsIgnoreCase(name))
                    {
                        result.mShareUrl = XmlTagUtils.readTagText(xml, name);
                    }
                    else if ("shareformat".equalsIgnoreCase(name))
                    {
                        // The share format text is not stored on the result. It is saved through
                        // the cache for this parser's shareType, for example type 3 writes the
                        // theme slot.
                        result.setShareFormat(shareType, XmlTagUtils.readTagText(xml, name));
                    }
                    else if ("dymid".equalsIgnoreCase(name))
                    {
                        result.mDymId = XmlTagUtils.readTagText(xml, name);
                    }
                    else if ("workid".equalsIgnoreCase(name))//作品id
                    {
                        result.mWorkId = XmlTagUtils.readTagText(xml, name);
                    }
                    else if ("worktype".equalsIgnoreCase(name))//作品类型
                    {
                        result.mWorkType = XmlTagUtils.readTagText(xml, name);
                    }
                    else if ("audiourl".equalsIgnoreCase(name))
                    {
                        result.mAudioUrl = XmlTagUtils.readTagText(xml, name);
                    }
                    else if ("freetips".equalsIgnoreCase(name))
                    {
                        // FreeTips.parse reads the whole freetips element, so the loop continues
                        // after its end tag.
                        FreeTips freeTips = FreeTips.parse(xml, name);
                        result.mFreeTips = freeTips;
                    }
                    else if ("addmoney".equalsIgnoreCase(name))
                    {
                        // mAddMoney is not declared in ShareResult, so this writes an inherited
                        // field.
                        result.mAddMoney = SafeParser.parseInt(XmlTagUtils.readTagText(xml, name));
                    }
                    else if ("effecttimetips".equalsIgnoreCase(name))
                    {
                        result.mEffecttimetips = XmlTagUtils.readTagText(xml, name);
                    }
                    else if ("effecttime".equalsIgnoreCase(name))
                    {
                        result.mEffecttime = XmlTagUtils.readTagText(xml, name);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // Parsing stops at the first </result>. Without one, the loop runs to
                    // END_DOCUMENT and returns the partly filled result.
                    if ("result".equalsIgnoreCase(name))
                    {
                        return result;
                    }
                    break;
                default:
                    break;
            }
            event = xml.next();
        }
        return result;
    }

}
