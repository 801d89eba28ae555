/*
 * Holds the client settings carried by the configs response. The parser calls parser(JSONObject)
 * once per "cfgs" entry. That method picks a branch by the entry's "key" and parses its "val", a
 * string of JSON, into fields here or into the small nested holder classes. Fields not reached by
 * any entry keep their initializers, such as page id "00" and a TTS limit of 300. Construction
 * reads a string resource through MyApplication.getInstance(), so that instance must already
 * exist.
 */
package com.iflytek.http.protocol.queryconfigs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.SafeParser;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.voiceshow.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QueryConfigsResult extends BasePageResult {

    private static final long serialVersionUID = -7775875145431709237L;

    /**
     * Default first page id; it is also the first entry of VALID_PAGEID, so it passes
     * isPageIdValid.
     */
    public final static String DEF_PAGE_ID = "00";

    /**
     * Filled by parsePopPromotionConfig from the "client:matrix:android:pic" entry; each field
     * stays null when its key is absent.
     */
    public static class PopPromotionConfig implements Serializable {

        private static final long serialVersionUID = 1456108443385920262L;
        /** image url */
        public String imageurl;
        /** link url */
        public String linkurl;
        /** pop promotion name */
        public String name;
        /**
         * <p type="1"/> link type 1: android apk link;
         * <p type="2"/> link type 2: html link;
         */
        public String type;
        public static final String LINK_TYPT_OF_APK = "1";
        public static final String LINK_TYPT_OF_HTML = "2";
    }

    /**
     * Filled by parseFeedBackConfig from the "client:page:feedback:link" entry.
     */
    public static class FeedBackConfig implements Serializable {

        private static final long serialVersionUID = 3962171318273023167L;
        /** display text */
        public String text;
        /** url */
        public String texturl;
        /** open type, empty or 1 opens in the inner web view */
        public String opentype;

        /**
         * True for an empty opentype or for "1"; any other value, for example "2", gives false.
         */
        public boolean isOpenInnerWeb() {

            return StringUtils.isEmpty(opentype) || opentype.equals("1");
        }
    }

    /**
     * Filled by parseLocalPushConfig from the "client:push:alarm" entry; interval stays 0 and
     * isalarm false when their keys are absent.
     */
    public static class LocalPushConfig implements Serializable {

        private static final long serialVersionUID = 1315641188452082478L;
        /** push text */
        public String text;
        /** push interval time */
        public int interval;
        /** alarm or not */
        public boolean isalarm;
        /** push message id */
        public String id;
    }

    /**
     * parseFirstPageConfig replaces this only with a non-empty id that appears in VALID_PAGEID.
     */
    public String mFirstPageId = DEF_PAGE_ID;

    public PopPromotionConfig mPopPromotionConfig;

    /**
     * Null until a "client:share:edit:text" entry with a "text" array arrives.
     */
    public ArrayList<String> mLocalMusicTips;

    public LocalPushConfig mLocalPushConfig;

    public FeedBackConfig mFeedBackConfig;

    /**
     * Null until a "client:share:voicechange:text" entry with a "text" array arrives.
     */
    public ArrayList<String> mRecordShareTips;

    /**
     * Null until a "client:share:tts:text" entry with a "text" array arrives.
     */
    public ArrayList<String> mTTsShareTips;

    /**
     * parseTTSLimit overwrites this default only with a value above zero.
     */
    public int mTTsMaxLen = 300;

    /**
     * Starts non-null and is never cleared; parseQQList appends until it holds two numbers.
     */
    public ArrayList<String> mQQList = new ArrayList<String>();

    /**
     * Replaced only by a non-empty "sep" in the QQ entry.
     */
    public String mQQSep = "\u3001";

    /** separator for the caller numbers */
    public String mCallerSep = "\u3001";

    /**
     * service caller numbers, at most two
     */
    public ArrayList<String> mCallerList = new ArrayList<String>();

    /** pic code level */
    public int mPicCodeLvl = 0;

    /** client setting opt ring auto set as ring diy */
    public boolean mIsClientSetOptRingAsDiy = false;

    /** tts list ttsid and imgurl */
    public ArrayList<VoicerInfo> mVoicerInfos;
    /** Order diy random pic code options. */
    public ArrayList<String> mOrderDiyRandomPicCodeOpt;
    /** Order task cache timeout. */
    public int mOrderTasktime;
    /** Invalid ring tip. */
    public String mInvalidRingTip = MyApplication.getInstance().getString(
            R.string.invalid_ring_tip);

    /**
     * One element of the "client:voice:tpl:default" array; getVoicerPic looks up imgurl by id.
     */
    public static class VoicerInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /** tts id */
        public String id;

        /** pic imgurl by id */
        public String imgurl;

        public String name;

        /**
         * jsonObj must be non-null, because containsKey is called on it directly.
         */
        public VoicerInfo(JSONObject jsonObj) {

            if (jsonObj.containsKey("id")) {

                id = jsonObj.getString("id");
            }

            if (jsonObj.containsKey("imgurl")) {

                imgurl = jsonObj.getString("imgurl");
            }

            if (jsonObj.containsKey("name")) {

                name = jsonObj.getString("name");
            }
        }
    }

    /** Unsupported diy tips by caller type. */
    public Map<String, UnsupportDiyTip> mUnsupportDiyTips = new HashMap<String, UnsupportDiyTip>();

    /** biz codes for operate the sms sending */
    public ArrayList<BizCodeInfo> mBizCodeInfos = new ArrayList<QueryConfigsResult.BizCodeInfo>();

    /** sms down numbers */
    public ArrayList<String> mSmsDownNoList = new ArrayList<String>();

    /**
     * Entries without "key" are ignored, and so are keys no branch names. Each branch also needs
     * "val", which is a JSON string parsed again here or in a helper. The tip lists, the voicer
     * list, mAdsOn and the config holders are rebuilt on every matching call, so the last such
     * entry wins. In contrast, mQQList, mCallerList, mUnsupportDiyTips, mBizCodeInfos and
     * mSmsDownNoList are never cleared and keep growing across calls.
     */
    public void parser(JSONObject values) {

        if (values.containsKey("key")) {

            String key = values.getString("key");
            if ("client:page:default".equals(key)) {

                if (values.containsKey("val")) {

                    parseFirstPageConfig(values.getString("val"));
                }
            } else if ("client:page:feedback:link".equals(key)) {

                if (values.containsKey("val")) {

                    parseFeedBackConfig(values.getString("val"));
                }
            } else if ("client:push:alarm".equals(key)) {

                if (values.containsKey("val")) {

                    parseLocalPushConfig(values.getString("val"));
                }
            } else if ("client:share:tts:text".equals(key)) {

                if (values.containsKey("val")) {

                    // val must be a JSON object whose "text" array holds strings. Null elements
                    // are skipped. If "text" is absent, the current list is left as it is.
                    JSONObject tmpVal = JSONObject.parseObject(values.getString("val"));

                    JSONArray texts = tmpVal.getJSONArray("text");
                    if (texts != null) {

                        Iterator<Object> it = texts.iterator();

                        mTTsShareTips = new ArrayList<String>();
                        while (it.hasNext()) {

                            String text = (String) it.next();
                            if (text != null) {

                                mTTsShareTips.add(text);
                            }
                        }
                    }
                }
            } else if ("client:share:voicechange:text".equals(key)) {

                if (values.containsKey("val")) {

                    // Has the same shape as the TTS share tips; the result is stored in
                    // mRecordShareTips.
                    JSONObject tmpVal = JSONObject.parseObject(values.getString("val"));

                    JSONArray texts = tmpVal.getJSONArray("text");
                    if (texts != null) {

                        Iterator<Object> it = texts.iterator();

                        mRecordShareTips = new ArrayList<String>();
                        while (it.hasNext()) {

                            String text = (String) it.next();
                            if (text != null) {

                                mRecordShareTips.add(text);
                            }
                        }
                    }
                }
            } else if ("client:share:edit:text".equals(key)) {

                if (values.containsKey("val")) {

                    // Has the same shape as the TTS share tips; the result is stored in
                    // mLocalMusicTips.
                    JSONObject tmpVal = JSONObject.parseObject(values.getString("val"));

                    JSONArray texts = tmpVal.getJSONArray("text");
                    if (texts != null) {

                        Iterator<Object> it = texts.iterator();

                        mLocalMusicTips = new ArrayList<String>();
                        while (it.hasNext()) {

                            String text = (String) it.next();
                            if (text != null) {

                                mLocalMusicTips.add(text);
                            }
                        }
                    }
                }
            } else if ("client:voice:tpl:default".equals(key)) {

                if (values.containsKey("val")) {

                    // Unlike the tip entries, val here is a top-level JSON array of objects. Each
                    // element becomes one VoicerInfo, in array order.
                    JSONArray ttsIds = JSONObject.parseArray(values.getString("val"));

                    if (ttsIds != null) {

                        Iterator<Object> it = ttsIds.iterator();

                        mVoicerInfos = new ArrayList<VoicerInfo>();
                        while (it.hasNext()) {

                            JSONObject jsonObj = (JSONObject) it.next();
                            mVoicerInfos.add(new VoicerInfo(jsonObj));
                        }
                    }
                }
            } else if ("client:limit:tts:text".equals(key)) {

                if (values.containsKey("val")) {

                    parseTTSLimit(values.getString("val"));
                }
            } else if ("client:service:qq".equals(key)) {

                if (values.containsKey("val")) {

                    parseQQList(values.getString("val"));
                }
            } else if ("client:service:tel".equals(key)) {

                if (values.containsKey("val")) {

                    parseCallerList(values.getString("val"));
                }
            } else if ("client:matrix:android:pic".equals(key)) {

                if (values.containsKey("val")) {

                    parsePopPromotionConfig(values.getString("val"));
                }
            } else if ("c:imgcode".equals(key)) {

                if (values.containsKey("val")) {

                    // val is an object with an optional "odiy" string array and an optional "lvl".
                    // parseIntOrDefault is given 0 as its fallback for "lvl".
                    String cfg = values.getString("val");

                    JSONObject codeObj = JSONObject.parseObject(cfg);

                    if (codeObj.containsKey("odiy")) {

                        JSONArray arrayArray = codeObj.getJSONArray("odiy");

                        if (arrayArray != null) {
                            Iterator<Object> it = arrayArray.iterator();
                            mOrderDiyRandomPicCodeOpt = new ArrayList<String>();
                            while (it.hasNext()) {
                                String str = (String) it.next();
                                if (str != null) {
                                    mOrderDiyRandomPicCodeOpt.add(str);
                                }
                            }
                        }
                    }

                    if (codeObj.containsKey("lvl")) {

                        mPicCodeLvl = SafeParser.parseIntOrDefault(codeObj.getString("lvl"), 0);
                    }
                }
            } else if ("c:ads".equals(key)) {

                if (values.containsKey("val")) {

                    // Each element of "switch" becomes an AdsOnInfo keyed by its id in a fresh
                    // map. For duplicate ids the later element replaces the earlier one. An
                    // element without "id" is stored under the null key, which HashMap allows.
                    String cfg = values.getString("val");

                    JSONObject codeObj = JSONObject.parseObject(cfg);

                    if (codeObj.containsKey("switch")) {

                        JSONArray arrayArray = codeObj.getJSONArray("switch");

                        if (arrayArray != null) {
                            Iterator<Object> it = arrayArray.iterator();
                            mAdsOn = new HashMap<String, AdsOnInfo>();
                            while (it.hasNext()) {
                                JSONObject jsonObj = (JSONObject) it.next();
                                AdsOnInfo adsOnInfo = new AdsOnInfo(jsonObj);
                                if (adsOnInfo != null) {
                                    mAdsOn.put(adsOnInfo.mId, adsOnInfo);
                                }
                            }
                        }
                    }
                }
            } else if ("c:crring".equals(key)) {
                if (values.containsKey("val")) {
                    String cfg = values.getString("val");
                    JSONObject codeObj = JSONObject.parseObject(cfg);
                    // Only the exact string "1" sets the flag. A missing "todiy" yields null, so
                    // the flag becomes false.
                    mIsClientSetOptRingAsDiy = "1"
                            .equals(codeObj.getString("todiy"));
                }
            } else if ("c:cache:timeout:ordertask".equals(key)) {
                if (values.containsKey("val")) {
                    String cfg = values.getString("val");
                    JSONObject codeObj = JSONObject.parseObject(cfg);
                    if (codeObj.containsKey("value")) {
                        // Read from "value" with SafeParser.parseInt; mOrderTasktime stays 0
                        // unless an entry sets it.
                        mOrderTasktime = SafeParser
                                .parseInt(codeObj.getString("value"));
                    }
                }
            } else if ("c:tip:unsupport:diy".equals(key)) {
                if (values.containsKey("val")) {
                    // val is an array of {ct, tip} objects, stored by ct. A later tip for the same
                    // ct overwrites the earlier one, and the map persists across calls.
                    JSONArray jsonArr = JSONObject.parseArray(values
                            .getString("val"));
                    if (jsonArr != null) {
                        for (JSONObject jsonObj : (Iterable<JSONObject>) (Iterable) jsonArr) {
                            if (jsonObj != null) {
                                UnsupportDiyTip unsupportDiyTip = new UnsupportDiyTip(
                                        jsonObj);
                                if (unsupportDiyTip != null) {
                                    mUnsupportDiyTips.put(
                                            unsupportDiyTip.mCt,
                                            unsupportDiyTip);
                                }
                            }
                        }
                    }
                }
            }

            // This second chain runs for every key after the first one. Its keys differ from all
            // those above, so each entry still matches at most one branch in total.
            if ("client:tips:opless:works".equals(key)) {

                if (values.containsKey("val")) {

                    parseInvalidRingTip(values.getString("val"));
                }
            } else if ("client:sms:code:rule".equals(key)) {

                if (values.containsKey("val")) {

                    // Unlike the other helpers, parseOperateSmsRule receives an object that has
                    // already been parsed.
                    parseOperateSmsRule(JSONObject.parseObject(values.getString("val")));
                }
            } else if ("client:sms:downno".equals(key)) {

                if (values.containsKey("val")) {

                    parseSmsDownNoList(values.getString("val"));
                }
            }
        }
    }

    /**
     * mCt is expected to be one of the code constants below and is used as the key in
     * mUnsupportDiyTips.
     */
    public static class UnsupportDiyTip implements Serializable {
        /** Unknown */
        public static final String UNKNOWN = "0";
        /** Mobile */
        public static final String MOBILE = "1";
        /** UNICOM */
        public static final String UNICOM = "2";
        /** TELECOM */
        public static final String TELECOM = "3";
        public String mCt;
        public String mTip;

        public UnsupportDiyTip(JSONObject jsonObj) {
            if (jsonObj.containsKey("ct")) {
                mCt = jsonObj.getString("ct");
            }
            if (jsonObj.containsKey("tip")) {
                mTip = jsonObj.getString("tip");
            }
        }
    }

    /**
     * Keeps the first non-empty numbers until mQQList holds two. Because the list is not reset, a
     * later entry only fills the remaining slots. For example, a first entry ["a"] followed by
     * ["b","c"] gives ["a","b"].
     */
    private void parseQQList(String val) {

        JSONObject qqObj = JSONObject.parseObject(val);

        if (qqObj.containsKey("qq")) {

            JSONArray qqArray = qqObj.getJSONArray("qq");

            if (qqArray != null) {

                Iterator<Object> it = qqArray.iterator();
                while (it.hasNext() && mQQList.size() < 2) {

                    String qq = (String) it.next();
                    if (StringUtils.isNotEmpty(qq)) {

                        mQQList.add(qq);
                    }
                }
            }
        }

        if (qqObj.containsKey("sep")) {

            String sep = qqObj.getString("sep");

            if (StringUtils.isNotEmpty(sep)) {

                mQQSep = sep;
            }
        }
    }

    /**
     * Applies the same rules as parseQQList to the "tel" array and "sep", writing into mCallerList
     * and mCallerSep. The list is capped at two entries.
     */
    private void parseCallerList(String val) {

        JSONObject qqObj = JSONObject.parseObject(val);

        if (qqObj.containsKey("tel")) {

            JSONArray qqArray = qqObj.getJSONArray("tel");

            if (qqArray != null) {

                Iterator<Object> it = qqArray.iterator();
                while (it.hasNext() && mCallerList.size() < 2) {

                    String caller = (String) it.next();
                    if (StringUtils.isNotEmpty(caller)) {

                        mCallerList.add(caller);
                    }
                }
            }
        }

        if (qqObj.containsKey("sep")) {

            String sep = qqObj.getString("sep");
            if (StringUtils.isNotEmpty(sep)) {

                mCallerSep = sep;
            }
        }
    }

    /**
     * Builds a new holder on each call, so keys missing from a later entry revert to null, 0 or
     * false. isalarm compares against "1" while ignoring case.
     */
    private void parseLocalPushConfig(String val) {

        JSONObject pushObj = JSONObject.parseObject(val);

        mLocalPushConfig = new LocalPushConfig();

        if (pushObj.containsKey("text")) {

            mLocalPushConfig.text = pushObj.getString("text");
        }

        if (pushObj.containsKey("interval")) {

            String interval = pushObj.getString("interval");

            mLocalPushConfig.interval = SafeParser.parseIntOrDefault(interval, 0);
        }

        if (pushObj.containsKey("isalarm")) {

            String isalarm = pushObj.getString("isalarm");

            mLocalPushConfig.isalarm = isalarm.equalsIgnoreCase("1");
        }

        if (pushObj.containsKey("id")) {
            mLocalPushConfig.id = pushObj.getString("id");
        }
    }

    /**
     * The value is trimmed before parsing, so " 500 " becomes 500. A result that is not above
     * zero, such as "0", leaves the current limit unchanged (300 unless set earlier).
     */
    private void parseTTSLimit(String val) {

        JSONObject limitObj = JSONObject.parseObject(val);

        if (limitObj.containsKey("limit")) {

            String limit = limitObj.getString("limit");

            if (StringUtils.isNotEmpty(limit)) {

                limit = limit.trim();

                int limitLen = SafeParser.parseInt(limit);

                if (limitLen > 0) {

                    mTTsMaxLen = limitLen;
                }
            }
        }
    }

    /**
     * Builds a new holder on each call; fields absent from the entry stay null.
     */
    private void parseFeedBackConfig(String val) {

        JSONObject feedbackObj = JSONObject.parseObject(val);

        mFeedBackConfig = new FeedBackConfig();

        if (feedbackObj.containsKey("text")) {

            mFeedBackConfig.text = feedbackObj.getString("text");
        }

        if (feedbackObj.containsKey("texturl")) {

            mFeedBackConfig.texturl = feedbackObj.getString("texturl");
        }

        if (feedbackObj.containsKey("opentype")) {

            mFeedBackConfig.opentype = feedbackObj.getString("opentype");
        }
    }

    /**
     * For example, "21" is accepted, while "05" is not listed and leaves mFirstPageId unchanged.
     */
    private void parseFirstPageConfig(String val) {

        JSONObject pageObj = JSONObject.parseObject(val);

        if (pageObj.containsKey("id")) {

            String tmpId = pageObj.getString("id");

            if (StringUtils.isNotEmpty(tmpId) && isPageIdValid(tmpId)) {

                mFirstPageId = tmpId;
            }
        }
    }

    /**
     * Builds a new holder on each call, so the last promotion entry replaces any earlier one
     * completely.
     */
    private void parsePopPromotionConfig(String val) {

        JSONObject infoObj = JSONObject.parseObject(val);

        mPopPromotionConfig = new PopPromotionConfig();

        if (infoObj.containsKey("imageurl")) {

            mPopPromotionConfig.imageurl = infoObj.getString("imageurl");
        }

        if (infoObj.containsKey("linkurl")) {

            mPopPromotionConfig.linkurl = infoObj.getString("linkurl");
        }

        if (infoObj.containsKey("name")) {

            mPopPromotionConfig.name = infoObj.getString("name");
        }

        if (infoObj.containsKey("type")) {

            mPopPromotionConfig.type = infoObj.getString("type");
        }
    }

    /**
     * The only ids that parseFirstPageConfig will accept as the first page.
     */
    public final static String[] VALID_PAGEID = new String[] { "00", "01", "02", "03", "10", "20",
            "21", "22", "30", "40" };

    /**
     * Does a linear equals scan over VALID_PAGEID. A null id matches nothing and returns false.
     */
    public static boolean isPageIdValid(String id) {

        boolean isValid = false;

        for (int i = 0; i < VALID_PAGEID.length; i++) {

            if (VALID_PAGEID[i].equals(id)) {

                isValid = true;
                break;
            }
        }

        return isValid;
    }

    /**
     * get the voicer image url of the given id
     */
    public String getVoicerPic(String voicerId) {

        // Returns null when the id is empty or no voicers have been parsed. Otherwise it returns
        // the imgurl of the first VoicerInfo whose id equals voicerId, so with duplicate ids the
        // earlier one wins. It returns null when nothing matches.
        if (StringUtils.isEmpty(voicerId) || (mVoicerInfos == null) || mVoicerInfos.isEmpty()) {

            return null;
        }

        for (VoicerInfo info : mVoicerInfos) {
            if (voicerId.equals(info.id)) {
                return info.imgurl;
            }
        }

        return null;
    }

    /**
     * One element of the "detail" array in the "client:sms:code:rule" entry; fields stay null or 0
     * when their keys are absent.
     */
    public static class BizCodeInfo implements Serializable {

        private static final long serialVersionUID = 7045352997372701336L;

        /** code access number */
        public String accessno;

        /** message prefix */
        public String prefix;

        /** message suffix */
        public String suffix;

        /** sms code length */
        public int codelen;

        /**
         * Leaves every field at its default of null or 0.
         */
        public BizCodeInfo() {

        }

        public BizCodeInfo(JSONObject jsonObj) {

            if (jsonObj.containsKey("accessno")) {

                accessno = jsonObj.getString("accessno");
            }

            if (jsonObj.containsKey("prefix")) {

                prefix = jsonObj.getString("prefix");
            }

            if (jsonObj.containsKey("suffix")) {

                suffix = jsonObj.getString("suffix");
            }

            if (jsonObj.containsKey("codelen")) {

                // codelen arrives as a string and is converted with SafeParser.parseInt.
                codelen = SafeParser.parseInt(jsonObj.getString("codelen"));
            }
        }
    }

    /**
     * Replaces the resource-based default only with a non-empty "text".
     */
    private void parseInvalidRingTip(String val) {

        JSONObject tipObj = JSONObject.parseObject(val);
        if (tipObj.containsKey("text")) {
            String tip = tipObj.getString("text");
            if (StringUtils.isNotEmpty(tip)) {
                mInvalidRingTip = tip;
            }
        }
    }

    /**
     * Appends one BizCodeInfo per non-null "detail" element to mBizCodeInfos, which is never
     * cleared, so repeated entries accumulate.
     */
    private void parseOperateSmsRule(JSONObject rulesObj) {

        if (rulesObj.containsKey("detail")) {

            JSONArray detailArray = rulesObj.getJSONArray("detail");

            if (detailArray != null) {

                for (JSONObject jsonObj : (Iterable<JSONObject>) (Iterable) detailArray) {

                    if (jsonObj != null) {

                        mBizCodeInfos.add(new BizCodeInfo(jsonObj));
                    }
                }
            }
        }
    }

	/**
	 * One element of the "switch" array; mOn keeps the raw string as sent, with no conversion.
	 */
	public static class AdsOnInfo implements Serializable {
		/** adsId */
		public String mId;
		/**  adsName */
		public String mName;
		/** ads on or off mark */
		public String mOn;

		public AdsOnInfo(JSONObject jsonObj) {
            if (jsonObj.containsKey("id")) {

                mId = jsonObj.getString("id");
            }

            if (jsonObj.containsKey("name")) {

                mName = jsonObj.getString("name");
            }
            
            if (jsonObj.containsKey("on")) {

                mOn = jsonObj.getString("on");
            }
		}
	}

    /**
     * Null until a "c:ads" entry with a non-null "switch" array arrives, and replaced wholesale by
     * each such entry.
     */
    public Map<String,AdsOnInfo> mAdsOn;

    /**
     * Appends every non-null element of "smsdownno" to mSmsDownNoList, which is never cleared and
     * does not check for duplicates.
     */
    private void parseSmsDownNoList(String val) {

        JSONObject downNoObj = JSONObject.parseObject(val);
        if (downNoObj.containsKey("smsdownno")) {

            JSONArray downNoArray = downNoObj.getJSONArray("smsdownno");

            if (downNoArray != null) {

                for (String downNo : (Iterable<String>) (Iterable) downNoArray) {
                    if (downNo != null) {
                        mSmsDownNoList.add(downNo);
                    }
                }
            }
        }
    }
}
