/*
 * Turns the XML reply to an upload into an UploadScriptResult. Besides status, description and
 * code, it picks up the server path, the audio URL, and the original and thumbnail image URLs.
 * UploadScriptUploader.onUploadComplete runs it on the reply stream.
 */
package com.iflytek.http.protocol.uploadscript;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UploadScriptResultParser extends ResultParser
{

    @Override
    protected BaseResult parse(XmlPullParser parser) throws XmlPullParserException, IOException
    {

        UploadScriptResult result = new UploadScriptResult();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            // The name is read before the switch so the end check below can also use it on END_TAG
            // events.
            String nodeName = parser.getName();

            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    // "status" and "returndesc" must match case exactly, while the others ignore
                    // case.
                    if ("status".equals(nodeName))
                    {
                        result.setStatus(XmlTagUtils.readTagText(parser, nodeName));
                    }
                    else if ("returndesc".equals(nodeName))
                    {
                        result.setReturnDesc(XmlTagUtils.readTagText(parser, nodeName));
                    }
                    else if ("returncode".equalsIgnoreCase(nodeName))
                    {
                        result.setReturnCode(XmlTagUtils.readTagText(parser, nodeName));
                    }
                    else if ("path".equalsIgnoreCase(nodeName))
                    {
                        result.setPath(XmlTagUtils.readTagText(parser, nodeName));
                    }
                    else if ("audiourl".equalsIgnoreCase(nodeName))
                    {
                        // The path goes through a setter, whereas the three URLs are written
                        // straight into public fields.
                        result.mAudioUrl = XmlTagUtils.readTagText(parser, nodeName);
                    }
                    else if ("oimgurl".equalsIgnoreCase(nodeName))
                    {
                        result.mOriImgUrl = XmlTagUtils.readTagText(parser, nodeName);
                    }
                    else if ("simgurl".equalsIgnoreCase(nodeName))
                    {
                        result.mThumbImgUrl = XmlTagUtils.readTagText(parser, nodeName);
                    }
                    break;

                default:
                    break;
            }

            // 读到标签结束点时跳出循环
            if (eventType == XmlPullParser.END_TAG && "result".equalsIgnoreCase(nodeName))
            {
                // Stops on the closing result tag without calling next. A reply with no result tag
                // is read to the end of the document.
                break;
            }
            eventType = parser.next();
        }
        return result;
    }

}
