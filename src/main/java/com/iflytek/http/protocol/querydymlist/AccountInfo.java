package com.iflytek.http.protocol.querydymlist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.utility.SafeParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The logged-in account (the "accountinfo" node of the login, user info and config answers):
 * how the user logged in, the bound phone number and its operator, the colour ring and DIY
 * ring status, and the H5 token. ConfigInfo keeps it and saves it with the local config.
 */
public class AccountInfo extends BindInfo {
	private static final long serialVersionUID = 1L;

	/** Account types, as sent in "acctype" and to the login request. */
	public static final String ACC_TYPE_PHONE = "1";
	public static final String ACC_TYPE_QQ = "2";
	public static final String ACC_TYPE_TENCENT = "3";
	public static final String ACC_TYPE_SINA = "4";

	/** Sent when the DIY ring status changes, the action the ring lists listen to. */
	public static final String ACTION_DIY_STATUS_CHANGED = "diy_status_changed";

	public String mAccType;

	public String mAccount;

	/** The bound phone number; for a phone account the account itself. */
	public String mCaller;

	public String mProvince;

	/** Operator of the bound number: 1 mobile, 2 unicom, 3 telecom, 0 unknown. */
	public int mOptType;

	public String mH5Token;

	/** When the H5 token expires, as the server sends it. */
	public long mExpireTime;

	public String mChargeType;

	public String mUserExtId;

	/** "1" when a Sina or Tencent weibo account is bound. */
	public String mSinaExist;

	public String mTencentExist;

	/** Colour ring and DIY ring status: "1" open, "0" not open. */
	public String mRingStatus2;

	public String mDiyRingStatus2;

	/** Whether the status above was confirmed by the server. */
	public boolean mRingStatusValid;

	public boolean mDiyRingStatusValid;

	public static AccountInfo parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
		AccountInfo info = new AccountInfo();
		info.readFrom(parser, endTag);
		return info;
	}

	@Override
	protected boolean readTag(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		if (super.readTag(parser, name)) {
			return true;
		}
		String text;
		if ("acctype".equalsIgnoreCase(name)) {
			mAccType = XmlTagUtils.readTagText(parser, name);
		} else if ("account".equalsIgnoreCase(name)) {
			mAccount = XmlTagUtils.readTagText(parser, name);
		} else if ("caller".equalsIgnoreCase(name)) {
			mCaller = XmlTagUtils.readTagText(parser, name);
		} else if ("province".equalsIgnoreCase(name)) {
			mProvince = XmlTagUtils.readTagText(parser, name);
		} else if ("opttype".equalsIgnoreCase(name)) {
			mOptType = SafeParser.parseInt(XmlTagUtils.readTagText(parser, name));
		} else if ("h5token".equalsIgnoreCase(name)) {
			mH5Token = XmlTagUtils.readTagText(parser, name);
		} else if ("expiretime".equalsIgnoreCase(name)) {
			mExpireTime = SafeParser.parseLong(XmlTagUtils.readTagText(parser, name));
		} else if ("chargetype".equalsIgnoreCase(name)) {
			mChargeType = XmlTagUtils.readTagText(parser, name);
		} else if ("userextid".equalsIgnoreCase(name)) {
			mUserExtId = XmlTagUtils.readTagText(parser, name);
		} else if ("sinaexist".equalsIgnoreCase(name)) {
			mSinaExist = XmlTagUtils.readTagText(parser, name);
		} else if ("tencentexist".equalsIgnoreCase(name)) {
			mTencentExist = XmlTagUtils.readTagText(parser, name);
		} else if ("ringstatus".equalsIgnoreCase(name)) {
			text = XmlTagUtils.readTagText(parser, name);
			setUserRingStatus2(text, StringUtils.isNotBlank(text));
		} else if ("diyringstatus".equalsIgnoreCase(name)) {
			text = XmlTagUtils.readTagText(parser, name);
			setUserDIYRingStatus2(text, StringUtils.isNotBlank(text), null);
		} else {
			return false;
		}
		return true;
	}

	public boolean isPhoneNumber() {
		return ACC_TYPE_PHONE.equals(mAccType);
	}

	public boolean isQQ() {
		return ACC_TYPE_QQ.equals(mAccType);
	}

	public boolean isTencent() {
		return ACC_TYPE_TENCENT.equals(mAccType);
	}

	public boolean isSina() {
		return ACC_TYPE_SINA.equals(mAccType);
	}

	public boolean isSinaExist() {
		return isSina() || "1".equals(mSinaExist);
	}

	public boolean isTencentExist() {
		return isTencent() || "1".equals(mTencentExist);
	}

	/**
	 * The bound number, or the account itself for a phone login; null when there is neither.
	 */
	public String getCaller() {
		if (StringUtils.isNotBlank(mCaller)) {
			return mCaller;
		}
		return isPhoneNumber() && StringUtils.isNotBlank(mAccount) ? mAccount : null;
	}

	/**
	 * The nickname, or the phone number when the user has none yet.
	 */
	public String formatNickName() {
		if (StringUtils.isNotBlank(mNickName)) {
			return mNickName.trim();
		}
		String caller = getCaller();
		return caller != null ? caller : "";
	}

	public void setChargeType(String chargeType) {
		mChargeType = chargeType;
	}

	public void setUserExtId(String userExtId) {
		mUserExtId = userExtId;
	}

	public void setUserRingStatus2(String status, boolean valid) {
		mRingStatus2 = status;
		mRingStatusValid = valid;
	}

	/**
	 * A change of the DIY status is announced with "diy_status_changed" through context, when
	 * one is given.
	 */
	public void setUserDIYRingStatus2(String status, boolean valid, Context context) {
		boolean changed = !TextUtils.equals(mDiyRingStatus2, status);
		mDiyRingStatus2 = status;
		mDiyRingStatusValid = valid;
		if (changed && context != null) {
			context.sendBroadcast(new Intent(ACTION_DIY_STATUS_CHANGED));
		}
	}
}
