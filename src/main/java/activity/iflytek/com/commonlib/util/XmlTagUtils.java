/*
 * Advances an XmlPullParser from its current position to the next text event and returns that
 * text. It stops early with null if the end tag named tag comes first, as with an empty element.
 * Parser or I/O errors return the caller's fallback string, or are rethrown when the fallback is
 * null; readTagText is the variant with no fallback.
 */
package activity.iflytek.com.commonlib.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 说明：Xml标签工具类；
 */

public class XmlTagUtils {

    /**
     * 说明：读取xml标签名为tag的里面的text；读取出错时抛出异常；
     */
    @Deprecated
    public static String readTagText(XmlPullParser parser, String tag) throws XmlPullParserException, IOException{
        // A null default means every parser or I/O error reaches the caller.
        return readTagTextOrDefault(parser, tag, null);
    }

    /**
     * 说明：读取xml标签名为tag的里面的text；读取出错时返回default，若default也为空，则抛出异常；
     */
    public static String readTagTextOrDefault(XmlPullParser parser, String tag, String default1) throws XmlPullParserException, IOException{
        String tagText = null;
        try {
            // Stops on the first TEXT event ahead, not only on text inside tag. Positioned on the
            // start of <name>Ann</name>, it returns "Ann"; positioned on the start of
            // <name></name>, it stops at the end tag and returns null.
            while (parser.getEventType() != XmlPullParser.TEXT
                    && !(parser.getName() != null && parser.getName().equals(tag) && parser.getEventType() == XmlPullParser.END_TAG)) {
                parser.next();
            }
            // 必须程序出现异常时，这行代码才会不执行
            if (parser.getEventType() == XmlPullParser.TEXT){
                tagText = parser.getText();
            }
        }
        catch (XmlPullParserException e) {
            // A non-null default1 turns the failure into a normal return; with null, the original
            // exception propagates unchanged.
            if (default1 != null)
                return default1;
            else
                throw e;
        }
        catch (IOException e) {
            if (default1 != null)
                return default1;
            else
                throw e;
        }
        return tagText;
    }

}
