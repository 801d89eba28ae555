/*
 * Uploads a batch of stat events to the statistics platform. The constructor reads the product id,
 * key, API URL and appcode from string resources. getRequestHandler builds a URL signed with a
 * fresh timestamp and hands it to StatRequestHandler. getPostContent builds a JSON body with a
 * common "cm" block of account and device data and a "log" array copied from eventList.
 */
package com.iflytek.stat;

import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.AppConfig;
import com.iflytek.bli.AppInfo;
import com.iflytek.common.utils.Md5Utils;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.evtstat.EvtStatRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.MacAddressUtil;
import com.iflytek.voiceshow.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 客户端访问统计平台的类
 */
public class StatPlatformStat extends EvtStatRequest {
    /**
     * 开放平台分配的产品id
     */
    private String proId = null;
    /**
     * 开放平台分配的秘钥
     */
    private String secretKey = null;
    
    /**
     * api 地址
     */
    private String apiUrl = null;
    
    /**
     * 开放平台取用的appcode
     */
    private String appCode;
    

    /**
     * Sets the request name and type id, then reads all four resource strings once, so changing
     * them requires a new instance.
     */
    public StatPlatformStat() {
        _requestName = "statplatform";
        _requestTypeId = 215;
        proId = MyApplication.getInstance().getResources().getString(R.string.stat_platform_proid);
        secretKey = MyApplication.getInstance().getResources().getString(R.string.stat_platform_key);
        apiUrl = MyApplication.getInstance().getResources().getString(R.string.stat_platform_api_url);
        appCode = MyApplication.getInstance().getResources().getString(R.string.appcode);
    }
    
    @Override
    public boolean isKeepNotZip() {
        return false;
    }
    
    @Override
    public AbstractHttpRequest getRequestHandler() {
        return new StatRequestHandler(buildRequestUrl());
    }
    
    /**
     * 构造最终URL请求地址
     * @return URL的请求地址
     */
    private String buildRequestUrl() {
        // Builds a 17-digit timestamp running from year to milliseconds. The same string is sent
        // as ts and fed to sign, so both values match. Each call produces a new timestamp and a
        // new signature.
        String ts = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        Uri uri = Uri.parse(apiUrl);
        // cnid comes from AppConfig.sourceId and gzip is always "1". appendQueryParameter encodes
        // each value for the URL.
        uri = uri.buildUpon().appendQueryParameter("proid", proId).appendQueryParameter("cnid", AppConfig.sourceId).appendQueryParameter("gzip", "1").appendQueryParameter("ts", ts).appendQueryParameter("tk", sign(ts)).build();
        return uri.toString();
    }
    
    /**
     * 构造post内容
     * @return post内容
     */
    public String buildPostJson() {
        JSONArray jArr = new JSONArray();
        // A null or empty eventList still yields a "log" key, holding an empty array.
        if (eventList != null && !eventList.isEmpty()) {
            jArr.addAll(eventList);
        }
        ConfigInfo cfgInfo = SessionManager.getInstance().getConfigInfo();
        JSONObject jObjCm = new JSONObject();
        // With no ConfigInfo, neither acc nor acctp is written, but the device fields below are
        // still added.
        if (cfgInfo != null) {
            String type = null;
            AccountInfo accountInfo = cfgInfo.getAccountInfo();
            // A non-null caller wins and is always typed "1". Otherwise userId becomes acc, and
            // the type is checked in the order phone, QQ, Tencent, Sina, with the first match
            // taken. With no AccountInfo or no match, type stays null and acctp is left out.
            if (cfgInfo.getCaller() != null) {
                jObjCm.put("acc", cfgInfo.getCaller());
                type = "1"; // 1 ： 绑定手机号码
            } else {
                jObjCm.put("acc", cfgInfo.getUserId());
                if (accountInfo != null) {
                    if (accountInfo.isPhoneNumber()) {
                        type = "1"; // 1 ： 绑定手机号码
                    } else if (accountInfo.isQQ()) {
                        type = "2"; // 2 ： 手机QQ登陆
                    } else if (accountInfo.isTencent()) {
                        type = "3"; // 3 ： 微博腾讯
                    } else if (accountInfo.isSina()) {
                        type = "4"; // 4 ： 新浪微博
                    }
                }
            }
            if (type != null) {
                jObjCm.put("acctp", type);
            }
        }
        jObjCm.put("imsi", AppInfo.getInstance().getImsi());
        jObjCm.put("cuid", AppInfo.getInstance().getCuid());
        jObjCm.put("ops", "2");// 系统 1:ios ; 2 :Android; 3:其他
        jObjCm.put("apv", AppInfo.getInstance().getAppVersion());
        jObjCm.put("mac", MacAddressUtil.getMacAddress(MyApplication.getInstance()));
        jObjCm.put("imei", AppInfo.getInstance().getImei());
        jObjCm.put("ua", AppInfo.getInstance().getUserAgent());
        jObjCm.put("appcode", appCode);
        jObjCm.put("osid", "Android");
        // Only "2" for wifi (any case) or "3" for anything else, unlike NewStat, which also has
        // "1" for no network.
        if (AppInfo.getInstance().getNetworkType().equalsIgnoreCase("wifi")) {
            jObjCm.put("net", "2");
        } else {
            jObjCm.put("net", "3");
        }
        JSONObject jObj = new JSONObject();
        jObj.put("cm", jObjCm);
        jObj.put("log", jArr);
        
        return jObj.toString();
    }
    
    /**
     * 产生符合开放平台要求的md5值
     * @param timeStamp 时间戳
     * @return 产品id、时间戳与秘钥拼接后的md5值
     */
    protected String sign(String timeStamp) {
        // The signed text is proId, the timestamp and secretKey joined with no separators. For
        // example, proId "p", timestamp "t" and key "k" give md5("ptk").
        StringBuilder builder = new StringBuilder();
        builder.append(proId).append(timeStamp).append(secretKey);
        //合并上面字符串的md5
        return Md5Utils.md5(builder.toString());
    }
    
    @Override
    public String getPostContent() {
        // The body is rebuilt on each call, so it reflects eventList and ConfigInfo at the moment
        // of sending.
        return buildPostJson();
    }      
}
