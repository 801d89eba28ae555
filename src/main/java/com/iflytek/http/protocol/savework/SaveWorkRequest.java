/*
 * Builds the "s_wk" save-work request, type id 229. The constructor takes the url, name, operation
 * type and visibility and derives the file format from the url. setThemeAndActInfo,
 * setSpeakerAndVoice and setAwakeWord fill the optional fields and must be called before
 * getPostContent, which reads every field into one "qpm" body. getRequestHandler wraps the request
 * name and a new SaveWorkResultParser in a UrlHttpRequest.
 */
package com.iflytek.http.protocol.savework;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.ApiRequest;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlHttpRequest;

/**
 * 保存作品信息
 */
public class SaveWorkRequest extends ApiRequest {
    private String themeNo;
    private String actNo;
    private String workUrl;
    private String workName;
    private String description;
    private String workFormat;
    private String opType;
    private String workNo;
    private String visible;
    private String awakeWord;
    private String speakerId;
    private String ttsId;
    private String voiceId;

    /**
     * workUrl must not be null, because its lastIndexOf is called straight away.
     */
    public SaveWorkRequest(String workUrl, String workName, String opType,
                           String visible) {
        this._requestName = "s_wk";
        this._requestTypeId = 229;
        this.workUrl = workUrl;
        this.workName = workName;
        this.visible = visible;
        this.opType = opType;
        int position = workUrl.lastIndexOf("."); // 查找.的位置
        if ((workUrl.length() - 1) > position) { //如果.不是最后一个,那么后面就有格式字符串
            this.workFormat = workUrl.substring(position + 1);
        }
    }

    /**
     * Sets the three voice fields together, and each overwrites any earlier value.
     */
    public void setSpeakerAndVoice(String spId, String ttsId, String voiceId) {
        this.speakerId = spId;
        this.ttsId = ttsId;
        this.voiceId = voiceId;
    }

    @Override
    public AbstractHttpRequest getRequestHandler() {
        return new UrlHttpRequest(_requestName, getResultParser(), true);
    }

    /**
     * Without this call, the theme, activity, description and work number all stay null when the
     * body is built.
     */
    public void setThemeAndActInfo(String themeNo, String actNo, String desc,
                                   String workNo) {
        this.themeNo = themeNo;
        this.actNo = actNo;
        this.description = desc;
        this.workNo = workNo;
    }

    public void setAwakeWord(String awakeWord) {
        this.awakeWord = awakeWord;
    }

    @Override
    public String getPostContent() {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("thmno", this.themeNo);
        params.addStringParam("actno", this.actNo);
        params.addStringParam("wkname", this.workName);
        params.addStringParam("wkurl", this.workUrl);
        params.addStringParam("wkfmt", this.workFormat);
        params.addStringParam("desc", this.description);
        params.addStringParam("optype", this.opType);
        params.addStringParam("wkno", this.workNo);
        params.addStringParam("visible", this.visible);

        params.addStringParam("aword", this.awakeWord);
        params.addStringParam("spid", this.speakerId);
        params.addStringParam("ttsid", this.ttsId);
        params.addStringParam("voiceid", this.voiceId);
        return (new BusinessLogicalProtocol()).buildRequest(params, "qpm");
    }

    @Override
    public ResultParser getResultParser() {
        return new SaveWorkResultParser();
    }
}
