/*
 * Models the voice-model role list and parses it from XML. Each VoiceModelRole carries an id, a
 * name, a picture URL and an ordered list of VoiceModelItem steps; each item has an action code, a
 * voice-change parameter and up to two audio URLs. Both parse methods walk the pull parser from
 * its current event until the closing tag named by end. The nested item parse therefore consumes a
 * whole "voiceitem" element, and the role loop resumes after it. The ACTION_ constants supply the
 * codes that the item's is- checks compare against.
 */
package com.iflytek.http.protocol.queryvoicemodel;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import android.graphics.Bitmap;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.ui.create.VoiceChangeAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryVoiceModelResult extends BaseResult {
	private static final long serialVersionUID = -1862389312808379672L;
	
	public static class VoiceModelItem implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Holds one of the ACTION_ codes as received and is compared as text, so "01" matches none
		 * of them.
		 */
		public String mAction;
		public String mVCParam;
		public String mAudioUrl;
		public String mAudioUrl2;
		
		/**
		 * True only for action "0"; a null action is not treated as none.
		 */
		public boolean isNull() {
			return ACTION_NONE.equals(mAction);
		}
		
		private boolean isVoiceChangeParamsValid() {
			// -1 stands for an absent or non-numeric parameter and falls outside the accepted
			// range.
			int i = -1;
			try {
				i = Integer.parseInt(mVCParam);
			} catch (Exception e) {
			}
			
			// Accepted parameters are 1 through 8: "3" passes, while "0", "9" and "x" fail.
			if (i < 1 || i > 8) {
				return false;
			} else {
				return true;
			}
		}
		
		/**
		 * Needs both action "1" and a parameter in range; action "1" with parameter "12" is not a
		 * voice change.
		 */
		public boolean isVoiceChange() {
			return ACTION_VOICE_CHANGE.equals(mAction) && isVoiceChangeParamsValid();
		}
		
		public boolean isAddBG() {
			return ACTION_ADD_BACKGROUND.equals(mAction);
		}
		
		public boolean isAddPrefix() {
			return ACTION_ADD_PREFIX.equals(mAction);
		}
		
		public boolean isAddTail() {
			return ACTION_ADD_TAIL.equals(mAction);
		}
		
		public static VoiceModelItem parse(XmlPullParser parser, String end) throws XmlPullParserException, IOException {
			VoiceModelItem item = new VoiceModelItem();
			// Starts from the parser's current event, which is the item's own start tag when
			// called from the role loop. It returns at the matching end tag and leaves the parser
			// there.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				String tag = parser.getName();
				switch(eventType) {
				case XmlPullParser.START_TAG:
					if (ACTION.equalsIgnoreCase(tag)) {
						item.mAction = XmlTagUtils.readTagText(parser, tag);
					} else if (AUDIO_URL.equalsIgnoreCase(tag)) {
						item.mAudioUrl = XmlTagUtils.readTagText(parser, tag);
					} else if (AUDIO_URL_2.equalsIgnoreCase(tag)) {
						item.mAudioUrl2 = XmlTagUtils.readTagText(parser, tag);
					} else if (VC_PARAM.equalsIgnoreCase(tag)) {
						item.mVCParam = XmlTagUtils.readTagText(parser, tag);
					} 
					break;
				case XmlPullParser.END_TAG:
					if (end.equalsIgnoreCase(tag)) {
						return item;
					}
					break;
				default:
					break;				
				}
			}
			return item;
		}			
		
		private static final String ACTION = "action";
		private static final String VC_PARAM = "vcparam";
		private static final String AUDIO_URL = "audiourl";
		private static final String AUDIO_URL_2 = "audiourl2";	
	}
	
	public static class VoiceModelRole implements VoiceChangeAdapter.VoiceChangeDataInterface, Serializable {
		public String mName;
		public String mId;
		public String mPicUrl;
		public ArrayList<VoiceModelItem> mParams = new ArrayList<VoiceModelItem>();	
		private Bitmap mBitmap;

		/**
		 * Roles match by id only; a null argument or a role without an id never matches, not even
		 * the role itself.
		 */
		public boolean isTheSame(VoiceModelRole role) {
			if (role == null || mId == null)
				return false;
			
			return mId.equals(role.mId);
		}
		
		public static VoiceModelRole parse(XmlPullParser parser, String end) throws XmlPullParserException, IOException {
			VoiceModelRole role = new VoiceModelRole();
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				String tag = parser.getName();
				switch(eventType) {
				case XmlPullParser.START_TAG:
					if (ID.equalsIgnoreCase(tag)) {
						role.mId = XmlTagUtils.readTagText(parser, tag);
					} else if (NAME.equalsIgnoreCase(tag)) {
						role.mName = XmlTagUtils.readTagText(parser, tag);
					} else if (PIC_URL.equalsIgnoreCase(tag)) {
						role.mPicUrl = XmlTagUtils.readTagText(parser, tag);
					} else if (VOICE_ITEM.equalsIgnoreCase(tag)) {
						// The nested call consumes the whole "voiceitem" element, so its inner
						// tags never reach this loop.
						role.mParams.add(VoiceModelItem.parse(parser, tag));
					} 
					break;
				case XmlPullParser.END_TAG:
					if (end.equalsIgnoreCase(tag)) {
						return role;
					}
					break;
				default:
					break;				
				}
			}
			return role;
		}
		
		@Override
		public String getTitle() {
			return mName;
		}

		@Override
		public String getPicName() {
			return mPicUrl;
		}

		@Override
		public int getId() {
			// The adapter interface wants an int, so the text id is converted on each call.
			return Integer.parseInt(mId);
		}

		@Override
		public int getPicType() {
			return 1;
		}

		@Override
		public void setBitmap(Bitmap bm) {
			mBitmap = bm;
		}

		@Override
		public Bitmap getBitmap() {
			return mBitmap;
		}

		private static final String ID = "id";
		private static final String NAME = "name";
		private static final String PIC_URL = "picurl";
		private static final String VOICE_ITEM = "voiceitem";
	}

	/**
	 * 无效操作
	 */
	public static String ACTION_NONE = "0";
	/**
	 * 变声
	 */
	public static String ACTION_VOICE_CHANGE = "1";
	/**
	 * 添加背景音
	 */
	public static String ACTION_ADD_BACKGROUND = "2";
	/**
	 * 前缀
	 */
	public static String ACTION_ADD_PREFIX = "3";
	/**
	 * 后缀
	 */
	public static String ACTION_ADD_TAIL = "4";
	/**
	 * 需要重采样的背景音
	 */
	public static String ACTION_ADD_NEED_RESAMPLE_BG = "5";
	/**
	 * 本地写好的音频
	 */
	public static String ACTION_ADD_LOCAL_AUDIO = "6";
	
	public QueryVoiceModelResult() {
		// The list starts empty, so when the reply has no roles getRoleCount is 0 and getRoleList
		// is still non-null.
		mModelRoleList = new ArrayList<VoiceModelRole>();
	}
	
	public List<VoiceModelRole> getRoleList() {
		return mModelRoleList;
	}
		
	/**
	 * 设置结果原文
	 */
	public void setXML(String str) {
		mXML = str;
	}
	
	/**
	 * 获取结果原文
	 */
	public String getXML() {
		return mXML;
	}
	
	public void addRole(VoiceModelRole role) {
		// Null roles are skipped, which keeps the list free of nulls.
		if (role != null)
			mModelRoleList.add(role);
	}
	
	public int getRoleCount() {
		return mModelRoleList.size();
	}
	
	List<VoiceModelRole> mModelRoleList;
	private String mXML;
}
