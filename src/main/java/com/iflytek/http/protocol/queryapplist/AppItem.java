/*
 * Builds an AppItem from an XML pull parser that is positioned on or inside one element, copying
 * the text of five child tags into public fields. The loop walks parser events until it meets the
 * end tag whose name equals the tag argument. The caller's parser is then left on that end tag, so
 * it can go on with sibling elements. AppListResultParser calls it for each app element, and
 * AppPromotion fills the same type from JSON instead.
 */
package com.iflytek.http.protocol.queryapplist;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    public String mAppId;
    
    public String mAppName;
    
    public String mAppDesc;
    
    public String mAppIcon;
    
    public String mLinkUrl;
    
    /**
     * Child tag names are matched without regard to case, and unknown children are passed over. A
     * repeated child tag overwrites the earlier text. If the document ends before the closing tag,
     * the partly filled item is returned rather than an error.
     */
    public static final AppItem parse(XmlPullParser parser, String tag) throws XmlPullParserException, IOException
    {
        AppItem appItem = new AppItem();
        
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT)
        {
            String name = parser.getName();
            // Events such as text carry no name in XmlPullParser, so they fall through to next()
            // here.
            if (name != null)
            {
                switch (type)
                {
                    case XmlPullParser.START_TAG:
                        if ("appid".equalsIgnoreCase(name))
                        {
                            appItem.mAppId = XmlTagUtils.readTagText(parser, name);
                        }
                        else if ("appname".equalsIgnoreCase(name))
                        {
                            appItem.mAppName = XmlTagUtils.readTagText(parser, name);
                        }
                        else if ("appdesc".equalsIgnoreCase(name))
                        {
                            appItem.mAppDesc = XmlTagUtils.readTagText(parser, name);
                        }
                        else if ("appicon".equalsIgnoreCase(name))
                        {
                            appItem.mAppIcon = XmlTagUtils.readTagText(parser, name);
                        }
                        else if ("linkurl".equalsIgnoreCase(name))
                        {
                            appItem.mLinkUrl = XmlTagUtils.readTagText(parser, name);
                        }
                        break;
                    
                    case XmlPullParser.END_TAG:
                        // Closing tags of the children do not match tag and are skipped, so only
                        // the element's own end tag finishes the item.
                        if (tag.equalsIgnoreCase(name))
                        {
                            return appItem;
                        }
                        break;
                }
            }
            type = parser.next();
        }
        
        return appItem;
    }
}
