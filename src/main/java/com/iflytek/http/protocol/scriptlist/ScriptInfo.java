/*
 * Extends the script side data with an id, an audio url, a description, text content and an
 * author. replaceInfo overwrites this object in place from another one, while the copy constructor
 * builds a separate instance. parseScriptInfo reads one script element from an XML pull parser,
 * fills both its own and the inherited fields, and hands an author tag to BaseUserInfo.parse.
 * getUserIcon reads through the author and gives null when there is none.
 */
package com.iflytek.http.protocol.scriptlist;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import android.graphics.Bitmap;

import com.iflytek.http.protocol.loadconfig.BaseUserInfo;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScriptInfo extends ScriptAdditionalInfo implements Serializable {
    private String mId; //ID
    private String mAudioUrl;//音频URL
    private String mScriptDesc;//脚本描述
    private String mTextContent;//文本内容

    /**
     * Stays null until it is set or parsed, and getUserIcon checks for that.
     */
    private BaseUserInfo mAuthorInfo;

    /**
     * 用户提交状态
     */
    // 未提交
    public static final int CMT_STATUS_NOTCOMMIT = 0;
    // 提交中
    public static final int CMT_STATUS_COMMITING = 1;
    // 已提交
    public static final int CMT_STATUS_COMMITED = 2;

    public ScriptInfo() {
        super();
    }

    /**
     * Overwrites every field, including the review description and commit status. It shares the
     * source's author object by reference, so later changes to that author show in both objects.
     */
    public void replaceInfo(ScriptInfo info) {
        mReleaseTime = info.mReleaseTime;
        mRelease = info.mRelease;
        mUpCount = info.mUpCount;
        mDownCount = info.mDownCount;
        mStoreCount = info.mStoreCount;
        mShareCount = info.mShareCount;
        mTypeStr = info.mTypeStr;
        mType = info.mType;
        mCheckStatus = info.mCheckStatus;
        mCheckStatusDesc = info.mCheckStatusDesc;
        setCommitStatus(info.getCommitStatus());
        mIsPreset = info.mIsPreset;
        mScriptName = info.mScriptName;
        mAuthorInfo = info.mAuthorInfo;
        mId = info.mId;
        mAudioUrl = info.mAudioUrl;
        mScriptDesc = info.mScriptDesc;
        mTextContent = info.mTextContent;
    }

    /**
     * The base copy keeps the review description and commit status at their defaults. The author
     * is rebuilt through BaseUserInfo's copy constructor instead of being shared, and stays null
     * when the source has none.
     */
    public ScriptInfo(ScriptInfo info) {
        super(info);
        if (info.mAuthorInfo != null) {
            mAuthorInfo = new BaseUserInfo(info.mAuthorInfo);
        }
        mId = info.mId;
        mAudioUrl = info.mAudioUrl;
        mScriptDesc = info.mScriptDesc;
        mTextContent = info.mTextContent;
    }

    public void setAudioUrl(String mAudioUrl) {
        this.mAudioUrl = mAudioUrl;
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public void setScriptDesc(String mScriptDesc) {
        this.mScriptDesc = mScriptDesc;
    }

    public String getScriptDesc() {
        return mScriptDesc;
    }

    public void setTextContent(String mTextContent) {
        this.mTextContent = mTextContent;
    }

    public String getTextContent() {
        return mTextContent;
    }

    public void setAuthorInfo(BaseUserInfo info) {
        this.mAuthorInfo = info;
    }

    public BaseUserInfo getAuthorInfo() {
        return mAuthorInfo;
    }

    public Bitmap getUserIcon() {
        return mAuthorInfo != null ? mAuthorInfo.getUserIcon() : null;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getId() {
        return mId;
    }

    /**
     * Uses the same loop shape as ScriptAdditionalInfo.parse, but stops at the closing script tag
     * and also reads the id, text, audio, description, commit and author tags.
     */
    public static ScriptInfo parseScriptInfo(XmlPullParser xpp) throws XmlPullParserException, IOException {
        ScriptInfo info = new ScriptInfo();

        int type = 0;
        String nodeName;
        while ((type = xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
            nodeName = xpp.getName();

            if (nodeName != null) {
                if (type == XmlPullParser.START_TAG) {
                    // Tag names are matched ignoring case, so "ID" and "id" both set the id.
                    if ("id".equalsIgnoreCase(nodeName)) {
                        info.setId(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("textcontent".equalsIgnoreCase(nodeName)) {
                        info.setTextContent(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("audiourl".equalsIgnoreCase(nodeName)) {
                        info.setAudioUrl(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("scriptdesc".equalsIgnoreCase(nodeName)) {
                        info.setScriptDesc(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("releasetime".equalsIgnoreCase(nodeName)) {
                        info.setReleaseTime(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("release".equalsIgnoreCase(nodeName)) {
                        info.setRelease(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("upcount".equalsIgnoreCase(nodeName)) {
                        // Counts and the commit code pass through Integer.parseInt, so non-numeric
                        // text throws NumberFormatException and the whole parse fails.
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
                    } else if ("checkdesc".equalsIgnoreCase(nodeName)) {
                        info.setCheckStatusDesc(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("preset".equalsIgnoreCase(nodeName)) {
                        info.setPreset(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("commit".equalsIgnoreCase(nodeName)) {
                        // The commit value is expected to be one of the CMT_STATUS codes 0, 1 or
                        // 2, but any int is stored as it is.
                        info.setCommitStatus(Integer.parseInt(XmlTagUtils.readTagText(xpp, nodeName)));
                    } else if ("scriptname".equalsIgnoreCase(nodeName)) {
                        info.setScriptName(XmlTagUtils.readTagText(xpp, nodeName));
                    } else if ("author".equalsIgnoreCase(nodeName)
                            || "baseuserinfo".equalsIgnoreCase(nodeName)) {
                        // Both "author" and "baseuserinfo" tags produce the author; if both
                        // appear, the later one wins.
                        info.setAuthorInfo(BaseUserInfo.parse(xpp, nodeName));
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    // Returns on the closing script tag; end tags of nested elements are passed
                    // over.
                    if ("script".equalsIgnoreCase(nodeName)) {
                        return info;
                    }
                }
            }
            xpp.next();
        }
        // Reached when the document ends first, and the partly filled info is returned.
        return info;
    }
}
