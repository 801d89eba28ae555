/*
 * Builds the request that shares a voice work, named "s_voice_sh" with type id 247. The
 * constructor stores the work number, template id, audio url, share words and work name.
 * getPostContent sends them as "wkno", "tplid", "audiourl", "shword" and "wknm" in one "qpm" body,
 * and VoiceShareResultParser reads the reply.
 */
package com.iflytek.http.protocol.s_work_sh;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.ApiRequest;
import com.iflytek.http.protocol.ResultParser;

public class VoiceShareRequest extends ApiRequest {
    private String workNo;//作品号
    private String templateId;//模板Id
    private String audioUrl; //音频url
    private String shareWord;//分享语
    private String workName;//作品的名称

    public VoiceShareRequest(String workno, String tplid, String audiourl, String shword, String workName) {
        this._requestName = "s_voice_sh";
        this._requestTypeId = 247;
        this.workNo = workno;
        this.templateId = tplid;
        this.audioUrl = audiourl;
        this.shareWord = shword;
        this.workName = workName;
    }

    @Override
    public AbstractHttpRequest getRequestHandler() {
        return null;
    }

    @Override
    public String getPostContent() {
        ProtocolParams param = new ProtocolParams();
        param.addStringParam("wkno", this.workNo);
        param.addStringParam("tplid", this.templateId);
        param.addStringParam("audiourl", this.audioUrl);
        param.addStringParam("shword", this.shareWord);
        // The work name goes out under "wknm", not the "wkname" key used by the save and sync
        // requests.
        param.addStringParam("wknm", this.workName);
        return new BusinessLogicalProtocol().buildRequest(param, "qpm");
    }

    @Override
    public ResultParser getResultParser() {
        return new VoiceShareResultParser();
    }
}
