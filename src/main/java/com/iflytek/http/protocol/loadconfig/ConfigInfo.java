package com.iflytek.http.protocol.loadconfig;

import android.app.Activity;
import android.content.Context;

import com.iflytek.AppConfig;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.querydymlist.AccountInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * The client configuration and session: the server's base URL, the session ids, the update and
 * business switches of the `config` answer, the logged-in account and the free-flow list.
 * SessionManager holds the current one. It is kept on the device as config.xml in the app's files
 * directory, in the same XML as the `config` answer, so ConfigInfoParser reads both.
 */
public class ConfigInfo extends BaseResult {
	private static final long serialVersionUID = 1L;

	static final String FILE_NAME = "config.xml";

	String mBaseUrl;
	/** The base URL before the last change, kept until the new one is confirmed. */
	private String mOldBaseUrl;
	private boolean mUrlChanged;
	String mPublicUrl;
	String mSid;
	String mUid;
	/** The user id the server gave this client; the account's own id wins after login. */
	String mUserId;
	/** Login token, sent back as the password of the `config` request. */
	public String token;
	String mNeedUpdate;
	String mUpdateVersion;
	String mSearchHint;
	String mDiyFee;
	/** Switches of the `config` answer, "1" or "0"; null when the server sent none. */
	String mCanOpenDiyRing;
	String mRingtoneSetable;
	String mOfficialOpen;
	String mFreeFlowFee;
	AccountInfo mAccountInfo;
	UserBusinessInfo mUserBussnessInfo;
	List<FreeFlowItem> mFreeFlowList;

	/**
	 * Reads the saved config. Without one (first start), or when it names no base URL, the base
	 * URL is AppConfig.serverUrl.
	 */
	public static synchronized ConfigInfo load(Context context) throws XmlPullParserException, IOException {
		ConfigInfo info = null;
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (file.isFile() && file.length() > 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			info = ConfigInfoParser.parse(out);
		}
		if (info == null) {
			info = new ConfigInfo();
		}
		if (StringUtils.isBlank(info.mBaseUrl)) {
			info.mBaseUrl = AppConfig.serverUrl;
		}
		return info;
	}

	/**
	 * Writes the config to config.xml through a temporary file, so a failed write keeps the
	 * previous copy.
	 */
	public static synchronized void save(Context context, ConfigInfo info) throws IOException {
		if (info == null) {
			return;
		}
		File file = new File(context.getFilesDir(), FILE_NAME);
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			XmlSerializer xml = XmlPullParserFactory.newInstance().newSerializer();
			xml.setOutput(out, "utf-8");
			xml.startDocument("utf-8", null);
			info.write(xml);
			xml.endDocument();
			xml.flush();
		} catch (XmlPullParserException e) {
			throw new IOException(e.toString());
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("cannot write " + file);
		}
	}

	private void write(XmlSerializer xml) throws IOException {
		xml.startTag(null, "result");
		tag(xml, "baseurl", mBaseUrl);
		tag(xml, "publicurl", mPublicUrl);
		tag(xml, "sid", mSid);
		tag(xml, "uid", mUid);
		tag(xml, "userid", mUserId);
		tag(xml, "token", token);
		tag(xml, "needupdate", mNeedUpdate);
		tag(xml, "updateversion", mUpdateVersion);
		tag(xml, "searchhint", mSearchHint);
		tag(xml, "diyfee", mDiyFee);
		tag(xml, "candiyring", mCanOpenDiyRing);
		tag(xml, "ringtonesetable", mRingtoneSetable);
		tag(xml, "officialopen", mOfficialOpen);
		tag(xml, "freeflowfee", mFreeFlowFee);
		AccountInfo a = mAccountInfo;
		if (a != null) {
			xml.startTag(null, "accountinfo");
			tag(xml, "userid", a.mId);
			tag(xml, "nickname", a.mNickName);
			tag(xml, "headpicurl", a.mHeadPicUrl);
			tag(xml, "acctype", a.mAccType);
			tag(xml, "account", a.mAccount);
			tag(xml, "caller", a.mCaller);
			tag(xml, "province", a.mProvince);
			tag(xml, "opttype", String.valueOf(a.mOptType));
			tag(xml, "h5token", a.mH5Token);
			tag(xml, "expiretime", String.valueOf(a.mExpireTime));
			tag(xml, "chargetype", a.mChargeType);
			tag(xml, "userextid", a.mUserExtId);
			tag(xml, "sinaexist", a.mSinaExist);
			tag(xml, "tencentexist", a.mTencentExist);
			tag(xml, "ringstatus", a.mRingStatus2);
			tag(xml, "diyringstatus", a.mDiyRingStatus2);
			xml.endTag(null, "accountinfo");
		}
		UserBusinessInfo b = mUserBussnessInfo;
		if (b != null) {
			xml.startTag(null, "userbussnessinfo");
			tag(xml, "ringtoneuser", b.mRingtoneUser);
			tag(xml, "freeflowapn", b.mBusinessInfo != null ? b.mBusinessInfo.mFreeFlowApn : null);
			xml.endTag(null, "userbussnessinfo");
		}
		if (mFreeFlowList != null && !mFreeFlowList.isEmpty()) {
			xml.startTag(null, "freeflowlist");
			for (FreeFlowItem item : mFreeFlowList) {
				xml.startTag(null, "freeflow");
				tag(xml, "flowtype", item.mFlowType);
				tag(xml, "hosturl", item.mHostUrl);
				if (item.mHostsList != null) {
					for (FreeFlowHost host : item.mHostsList) {
						xml.startTag(null, "host");
						tag(xml, "oldhost", host.mOldHost);
						tag(xml, "newhost", host.mNewHost);
						xml.endTag(null, "host");
					}
				}
				xml.endTag(null, "freeflow");
			}
			xml.endTag(null, "freeflowlist");
		}
		xml.endTag(null, "result");
	}

	private static void tag(XmlSerializer xml, String name, String value) throws IOException {
		if (value != null) {
			xml.startTag(null, name).text(value).endTag(null, name);
		}
	}

	/**
	 * Takes what a `config` answer carries. A base URL other than the current one becomes the
	 * current one and marks the URL as changed; resetToOldUrl goes back to the previous one.
	 */
	public void mergeConfig(ConfigInfo answer) {
		if (answer == null) {
			return;
		}
		setStatus(answer.getStatus());
		setReturnCode(answer.getReturnCode());
		setReturnDesc(answer.getReturnDesc());
		if (StringUtils.isNotBlank(answer.mBaseUrl) && !answer.mBaseUrl.equals(mBaseUrl)) {
			mOldBaseUrl = mBaseUrl;
			mBaseUrl = answer.mBaseUrl;
			mUrlChanged = true;
		}
		mPublicUrl = pick(answer.mPublicUrl, mPublicUrl);
		mSid = pick(answer.mSid, mSid);
		mUid = pick(answer.mUid, mUid);
		mUserId = pick(answer.mUserId, mUserId);
		token = pick(answer.token, token);
		mNeedUpdate = pick(answer.mNeedUpdate, mNeedUpdate);
		mUpdateVersion = pick(answer.mUpdateVersion, mUpdateVersion);
		mSearchHint = pick(answer.mSearchHint, mSearchHint);
		mDiyFee = pick(answer.mDiyFee, mDiyFee);
		mCanOpenDiyRing = pick(answer.mCanOpenDiyRing, mCanOpenDiyRing);
		mRingtoneSetable = pick(answer.mRingtoneSetable, mRingtoneSetable);
		mOfficialOpen = pick(answer.mOfficialOpen, mOfficialOpen);
		mFreeFlowFee = pick(answer.mFreeFlowFee, mFreeFlowFee);
		if (answer.mAccountInfo != null) {
			mAccountInfo = answer.mAccountInfo;
		}
		if (answer.mUserBussnessInfo != null) {
			mUserBussnessInfo = answer.mUserBussnessInfo;
		}
		if (answer.mFreeFlowList != null && !answer.mFreeFlowList.isEmpty()) {
			mFreeFlowList = answer.mFreeFlowList;
		}
	}

	private static String pick(String fresh, String old) {
		return fresh != null ? fresh : old;
	}

	/**
	 * Goes back to the base URL used before the last change, when there was one.
	 */
	public void resetToOldUrl() {
		if (StringUtils.isNotBlank(mOldBaseUrl)) {
			mBaseUrl = mOldBaseUrl;
		}
		mOldBaseUrl = null;
	}

	public boolean isUrlChanged() {
		return mUrlChanged;
	}

	public void setUrlChanged(boolean changed) {
		mUrlChanged = changed;
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	public String getPublicUrl() {
		return mPublicUrl;
	}

	public String getSid() {
		return mSid;
	}

	public String getUid() {
		return mUid;
	}

	public String getUserId() {
		if (mAccountInfo != null && StringUtils.isNotBlank(mAccountInfo.mId)) {
			return mAccountInfo.mId;
		}
		return mUserId;
	}

	public String getLoginPwd() {
		return token;
	}

	public String getNeedupdate() {
		return mNeedUpdate;
	}

	public String getUpdateVersion() {
		return mUpdateVersion;
	}

	public String getSearchHint() {
		return mSearchHint;
	}

	/**
	 * The DIY membership fee; "5" when the server sent none, as in OptNodeV5.getDiyFee.
	 */
	public String getDiyFee() {
		return StringUtils.isNotBlank(mDiyFee) ? mDiyFee : "5";
	}

	public boolean isCanOpenDiyRing() {
		return !"0".equals(mCanOpenDiyRing);
	}

	public boolean isRingtoneSetable() {
		return !"0".equals(mRingtoneSetable);
	}

	public boolean isNeedOpenOnOfficeWebsite() {
		return "1".equals(mOfficialOpen);
	}

	public boolean isSupportFreeFlowFee() {
		return "1".equals(mFreeFlowFee);
	}

	public List<FreeFlowItem> getFreeFlowList() {
		return mFreeFlowList;
	}

	public void setFreeFlowList(List<FreeFlowItem> list) {
		mFreeFlowList = list;
	}

	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		mAccountInfo = accountInfo;
	}

	public UserBusinessInfo getUserBussnessInfo() {
		return mUserBussnessInfo;
	}

	public void setUserBussnessInfo(UserBusinessInfo info) {
		mUserBussnessInfo = info;
	}

	/** No account: nobody is logged in. */
	public boolean isNotLogin() {
		return mAccountInfo == null;
	}

	/** An account with a user id. */
	public boolean isLogin() {
		return mAccountInfo != null && StringUtils.isNotBlank(getUserId());
	}

	public String getCaller() {
		return mAccountInfo != null ? mAccountInfo.getCaller() : null;
	}

	public boolean hasCaller() {
		return StringUtils.isNotBlank(getCaller());
	}

	public String getCallerProvince() {
		return mAccountInfo != null ? mAccountInfo.mProvince : null;
	}

	public String getNickName() {
		return mAccountInfo != null ? mAccountInfo.formatNickName() : null;
	}

	public String getUserExtId() {
		return mAccountInfo != null ? mAccountInfo.mUserExtId : null;
	}

	/** Operator of the bound number: 1 mobile, 2 unicom, 3 telecom, 0 unknown. */
	public int getOperator() {
		return mAccountInfo != null ? mAccountInfo.mOptType : 0;
	}

	/** What the operator calls its colour ring: "炫铃" at unicom, "彩铃" elsewhere. */
	public String getColoringStr(Context context) {
		return getOperator() == 2 ? "炫铃" : "彩铃";
	}

	/** The operator's colour ring business, e.g. "移动彩铃". */
	public String getBusinessName(Activity activity) {
		return OptNodeV5.getOptSimpCompanyName(getOperator()) + getColoringStr(activity);
	}

	public String getUserRingStatus2() {
		return mAccountInfo != null ? mAccountInfo.mRingStatus2 : null;
	}

	public String getUserDiyRingStatus2() {
		return mAccountInfo != null ? mAccountInfo.mDiyRingStatus2 : null;
	}

	public void setUserRingStatus2(String status, boolean valid) {
		if (mAccountInfo != null) {
			mAccountInfo.setUserRingStatus2(status, valid);
		}
	}

	public void setUserDIYRingStatus2(String status, boolean valid, Context context) {
		if (mAccountInfo != null) {
			mAccountInfo.setUserDIYRingStatus2(status, valid, context);
		}
	}

	public boolean isDiyRingUser2() {
		return "1".equals(getUserDiyRingStatus2());
	}

	/** Whether the DIY status was confirmed by the server. */
	public boolean isUserDiyRingStatusValid() {
		return mAccountInfo != null && mAccountInfo.mDiyRingStatusValid
				&& StringUtils.isNotBlank(mAccountInfo.mDiyRingStatus2);
	}
}
