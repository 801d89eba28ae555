/*
 * Holds values read from an XML fragment. parse walks the pull parser from its current event,
 * copies the text of six known child tags into the public fields, and returns once it meets the
 * closing tag named by endTag. The is* helpers then classify the result by comparing those string
 * fields with the TYPE_ and FREETYPE_ constants.
 */
package com.iflytek.http.protocol.takefreeusediyring;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FreeTips implements Serializable{
	private static final long serialVersionUID = 6225692382977673620L;
	
	public static final String TYPE_TAKE = "1";
	public static final String TYPE_EXPIRE = "2";
	
	public static final String FREETYPE_NORMAL = "1";
	public static final String FREETYPE_SHORT = "3";
	
	/**领取还是过期*
	 */
	public String mTipType;
	
	/**领取活动ID*
	 */
	public String mActId;
	
	/**用户类型*****/
	public String mUserType;
	
	/**使用时长*/
	public String mUseTime;
	
	public String mFeeTip;
	
	/**免费类型，1：普通免费；3：短期免费*/
	public String mFreeType;
	
	public boolean isTake(){
		// Needs both an activity id and tiptype "1". A null mTipType simply gives false, because
		// the constant is the receiver of equals.
		return mActId != null && TYPE_TAKE.equals(mTipType);
	}
	
	public boolean isExpire(){
		return TYPE_EXPIRE.equals(mTipType);
	}
	
	/**是否是普通免费*
	 */
	public boolean isNormalFree(){
		return FREETYPE_NORMAL.equals(mFreeType);
	}
	
	
	/**是否是短期免费自制彩铃
	 */
	public boolean isShortFree(){
		return FREETYPE_SHORT.equals(mFreeType);
	}
	
	/**
	 * Tag names match ignoring case and unknown tags are skipped. If endTag never closes, the loop
	 * runs to END_DOCUMENT and returns whatever fields were filled. endTag must not be null, since
	 * equalsIgnoreCase is called on it.
	 */
	public static final FreeTips parse(XmlPullParser parser,String endTag) throws XmlPullParserException, IOException{
		
		FreeTips result =  new FreeTips();
		int eventType = parser.getEventType();
		while (eventType !=XmlPullParser.END_DOCUMENT) {  
			String name = parser.getName();
			// Events without a name, such as text, fall through here and the parser just advances.
			if(name != null){
				switch (eventType) {  
				case XmlPullParser.START_TAG:  
					if("tiptype".equalsIgnoreCase(name)){
						result.mTipType = XmlTagUtils.readTagText(parser, name);
					}else if("actid".equalsIgnoreCase(name)){
						result.mActId = XmlTagUtils.readTagText(parser, name);
					}else if("usertype".equalsIgnoreCase(name)){
						result.mUserType = XmlTagUtils.readTagText(parser, name);
					}else if("usetime".equalsIgnoreCase(name)){
						result.mUseTime = XmlTagUtils.readTagText(parser, name);
					}else if("feetip".equalsIgnoreCase(name)){
						result.mFeeTip = XmlTagUtils.readTagText(parser, name);
					}else if("freetype".equalsIgnoreCase(name)){
						result.mFreeType = XmlTagUtils.readTagText(parser, name);
					}
				
					break;  
				case XmlPullParser.END_TAG:  
					if(endTag.equalsIgnoreCase(name)){
						// Returns without calling next, so the parser is left on the caller's end
						// tag for the enclosing parse to continue from.
						return result;
					}
						
					break;
				default:  
					break;
				}  
			}
			eventType = parser.next();  
		}  
		
		return result;
	}
}
