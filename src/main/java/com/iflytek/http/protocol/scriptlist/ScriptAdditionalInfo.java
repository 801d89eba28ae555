/*
 * Holds a script's shared side data: release state and time, the counters, the type, the review
 * state, the preset flag, the name and the commit state. Type and review codes are kept as
 * received strings and are read through predicates such as isCheckPass or through setType's enum
 * mapping. The static parse method walks an XML pull parser from its current event and fills
 * fields by tag name through the setters until the closing scriptadditionalinfo tag. ScriptInfo
 * extends this class and reuses these fields.
 */
package com.iflytek.http.protocol.scriptlist;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 脚本附属属性
 *
 */
public class ScriptAdditionalInfo implements Serializable {
    /**
     * 审核状态： 0:待提交，1:待审核，2:审核中，3:通过，4:未通过
     */
    public static final String CHECK_STATUS_NOT_COMMIT = "0";
    public static final String CHECK_STATUS_WAITFOR_COMMIT = "1";
    public static final String CHECK_STATUS_CHECKING = "2";
    public static final String CHECK_STATUS_OK = "3";
    public static final String CHECK_STATUS_NOT_PASS = "4";

    /**
     * Unknow is the fallback for any type code outside "0" to "3".
     */
    public enum ScriptType {Unknow, Text, Record, SingTTS, TTS}

    ;

    protected String mReleaseTime;
    /**
     * Defaults to "1", and setRelease(String) falls back to that value for anything other than "0"
     * or "1".
     */
    protected String mRelease = "1"; //是否发布 (0未发布,1为发布)
    protected int mUpCount; //支持者,点赞的人数
    protected int mDownCount; //点踩的人数
    protected int mStoreCount; //收藏人数
    protected int mShareCount;
    protected String mTypeStr; //脚本类型，0为文字，1为语音，2为唱歌，3为合成
    /**
     * setType derives this from mTypeStr; the two stay in step only when set through that method.
     */
    protected ScriptType mType; //脚本类型，0为文字，1为语音，2为唱歌，3为合成
    protected String mCheckStatus; //脚本审核状态
    protected String mIsPreset; //是否为预设脚本，0是普通脚本，1是预设脚本
    protected String mScriptName; //脚本名字

    protected String mCheckStatusDesc; //脚本审核失败的原因

    /**
     * 是否提交成功,0未提交,1提交中,2已提交
     */
    private int mCommitStatus = 0;

    public ScriptAdditionalInfo() {

    }

    /**
     * Copies the listed fields one by one. The review description and commit status keep their
     * defaults, null and 0.
     */
    public ScriptAdditionalInfo(ScriptAdditionalInfo info) {
        mReleaseTime = info.mReleaseTime;
        mRelease = info.mRelease;
        mUpCount = info.mUpCount;
        mDownCount = info.mDownCount;
        mStoreCount = info.mStoreCount;
        mShareCount = info.mShareCount;
        mTypeStr = info.mTypeStr;
        mType = info.mType;
        mCheckStatus = info.mCheckStatus;
        mIsPreset = info.mIsPreset;
        mScriptName = info.mScriptName;
    }

    public void setCheckStatus(String mCheckStatus) {
        this.mCheckStatus = mCheckStatus;
    }

    public String getCheckStatus() {
        return mCheckStatus;
    }

    public void setPreset(String mIsPreset) {
        this.mIsPreset = mIsPreset;
    }

    public String getIsPreset() {
        return mIsPreset;
    }

    /**
     * Each status predicate calls equals on the constant, so a null status gives false instead of
     * throwing.
     */
    public boolean isCheckFailed() {
        return CHECK_STATUS_NOT_PASS.equals(mCheckStatus);
    }

    /**
     * True for codes "0", "1" and "2". Codes "3" (passed) and "4" (failed), and null, give false.
     */
    public boolean isUnCheck() {
        return isNotCommitToCheck() || isWaitingCheck() || isChecking();
    }

    /**
     * Only the exact string "1" counts as preset; null and "0" give false.
     */
    public boolean isPreset() {
        return "1".equals(mIsPreset);
    }

    public boolean isCheckPass() {
        return CHECK_STATUS_OK.equals(mCheckStatus);
    }

    public boolean isNotCommitToCheck() {
        return CHECK_STATUS_NOT_COMMIT.equals(mCheckStatus);
    }

    public boolean isWaitingCheck() {
        return CHECK_STATUS_WAITFOR_COMMIT.equals(mCheckStatus);
    }

    public boolean isChecking() {
        return CHECK_STATUS_CHECKING.equals(mCheckStatus);
    }


    public String getTypeStr() {
        return mTypeStr;
    }

    public ScriptType getType() {
        return mType;
    }

    /**
     * Keeps the raw code in mTypeStr and maps it: "0" to Text, "1" to Record, "2" to SingTTS and
     * "3" to TTS. Anything else, null included, gives Unknow; for example, "5" gives Unknow.
     */
    public void setType(String mType) {
        mTypeStr = mType;
        if ("0".equals(mType)) {
            this.mType = ScriptType.Text;
        } else if ("1".equals(mType)) {
            this.mType = ScriptType.Record;
        } else if ("2".equals(mType)) {
            this.mType = ScriptType.SingTTS;
        } else if ("3".equals(mType)) {
            this.mType = ScriptType.TTS;
        } else {
            this.mType = ScriptType.Unknow;
        }
    }

    public void setReleaseTime(String mReleaseTime) {
        this.mReleaseTime = mReleaseTime;
    }

    public String getReleaseTime() {
        return mReleaseTime;
    }

    /**
     * Only "0" and "1" are kept as given. Any other value, including null or "true", resets the
     * flag to "1", so an unreadable flag counts as released.
     */
    public void setRelease(String release) {
        if ("1".equals(release) || "0".equals(release)) {
            mRelease = release;
        } else {
            mRelease = "1";
        }
    }

    public void setRelease(boolean release) {
        mRelease = release ? "1" : "0";
    }

    public String getRelease() {
        return mRelease;
    }

    public boolean isRelease() {
        return "1".equals(mRelease);
    }

    public void setUpCount(int mUpCount) {
        this.mUpCount = mUpCount;
    }

    public int getUpCount() {
        return mUpCount;
    }

    public void setDownCount(int mDownCount) {
        this.mDownCount = mDownCount;
    }

    public int getDownCount() {
        return mDownCount;
    }

    public void setStoreCount(int mStoreCount) {
        this.mStoreCount = mStoreCount;
    }

    public int getStoreCount() {
        return mStoreCount;
    }

    public void setShareCount(int mShareCount) {
        this.mShareCount = mShareCount;
    }

    public int getShareCount() {
        return mShareCount;
    }

    public void setScriptName(String mScriptName) {
        this.mScriptName = mScriptName;
    }

    public String getScriptName() {
        return mScriptName;
    }

    public String getCheckStatusDesc() {
        return mCheckStatusDesc;
    }

    public void setCheckStatusDesc(String desc) {
        this.mCheckStatusDesc = desc;
    }

    /**
     * Holds the 0/1/2 commit codes that ScriptInfo names as CMT_STATUS constants.
     */
    public void setCommitStatus(int status) {
        mCommitStatus = status;
    }

    public int getCommitStatus() {
        return mCommitStatus;
    }

    /**
     * Starts at the parser's current event and advances with next() after each check, so the
     * caller must position the parser at or before the info tag.
     */
    public final static ScriptAdditionalInfo parse(XmlPullParser xpp) throws XmlPullParserException, IOException {
        ScriptAdditionalInfo info = new ScriptAdditionalInfo();

        int type;
        String nodeName;
        while ((type = xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
            nodeName = xpp.getName();
            // Events without a name, such as text, are stepped over.
            if (nodeName != null) {
                if (type == XmlPullParser.START_TAG) {
                    if ("releasetime".equalsIgnoreCase(nodeName)) {
                        info.setReleaseTime(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("release".equalsIgnoreCase(nodeName)) {
                        info.setRelease(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("upcount".equalsIgnoreCase(nodeName)) {
                        // The count tags go through Integer.parseInt, so empty or non-numeric text
                        // throws NumberFormatException and ends the parse.
                        info.setUpCount(Integer.parseInt(XmlTagUtils.readTagText(xpp, nodeName)));
                    } else if ("downcount".equalsIgnoreCase(nodeName)) {
                        info.setDownCount(Integer.parseInt(XmlTagUtils.readTagText(xpp, nodeName)));
                    } else if ("storecount".equalsIgnoreCase(nodeName)) {
                        info.setStoreCount(Integer.parseInt(XmlTagUtils.readTagText(xpp, nodeName)));
                    } else if ("sharecount".equalsIgnoreCase(nodeName)) {
                        info.setShareCount(Integer.parseInt(XmlTagUtils.readTagText(xpp, nodeName)));
                    } else if ("scripttype".equalsIgnoreCase(nodeName)) {
                        info.setType(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("checkstatus".equalsIgnoreCase(nodeName)) {
                        info.setCheckStatus(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("preset".equalsIgnoreCase(nodeName)) {
                        info.setPreset(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("scriptname".equalsIgnoreCase(nodeName)) {
                        info.setScriptName(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("checkdesc".equalsIgnoreCase(nodeName)) {
                        info.setCheckStatusDesc(XmlTagUtils.readTagText(xpp, nodeName));
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    // Returns at the closing scriptadditionalinfo tag and leaves the parser on
                    // that end tag; other end tags are passed over.
                    if ("scriptadditionalinfo"
                            .equalsIgnoreCase(nodeName)) {
                        return info;
                    }
                }
            }
            xpp.next();
        }
        // Reached only if the document ends before the closing tag, and the fields seen so far are
        // kept.
        return info;
    }
}
