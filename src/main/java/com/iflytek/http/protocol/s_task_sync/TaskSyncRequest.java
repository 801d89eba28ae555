/*
 * Builds the sync request that carries a work's ring settings and metadata. The two shorter
 * constructors chain into the full one with nulls, so the two-flag form sends only the ring flags
 * and set type "0". The full constructor derives the set-ring flag and the file format from its
 * arguments, and setRingAndOrder may later change the two ring flags. getPostContent turns all
 * fields into one "qpm" body, and TaskSyncResultParser reads the reply.
 */
package com.iflytek.http.protocol.s_task_sync;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.QpmRequest;
import com.iflytek.http.protocol.ResultParser;

/**
 * 操作同步数据接口
 *
 */
public class TaskSyncRequest extends QpmRequest {

    private boolean openRing;//是否是振铃
    private boolean orderProduct;//是否是彩铃
    private String workNo; //作品编号
    public String workName;//作品名称
    private String visible;//可见状态
    private String workUrl;//作品url
    private String setType;  //设定类型，0 表示不设置
    /**
     * The full constructor recomputes this from setType, so the true default only lasts until
     * then.
     */
    private boolean isSetRing = true;
    private String themeNo;//主题编号
    private String actNo;//活动编号
    private String workFormat;//作品格式
    private String description;//作品介绍
    private String awakeWord;//唤醒词
    private String speakerId;//发音人Id
    private String ttsId; //合成类型ID
    private String voiceId;//合成ID
    private String mediaType;//媒体类型
    private String duration;//音频时长
    private String text;//文字内容

    public TaskSyncRequest(boolean isOpenRingChecked,
                           boolean isOrderColorRingChecked) {
        // Sends set type "0", which makes isSetRing false, while the work number and name stay
        // null.
        this(isOpenRingChecked, isOrderColorRingChecked, null, null, "0");
    }

    public TaskSyncRequest(boolean isOpenRingChecked,
                           boolean isOrderColorRingChecked, String wkno, String wkname,
                           String settype) {
        // Passes null for the url, theme, awake word, voice, visibility, media, duration and text,
        // so no format is derived.
        this(isOpenRingChecked, isOrderColorRingChecked, wkno, wkname, null, settype, null, null, null, null, null, null, null, null, null);
    }

    public TaskSyncRequest(boolean isOpenRingChecked,
                           boolean isOrderColorRingChecked, String wkno, String wkname,
                           String wkurl, String settype, String thmno, String awakeword,
                           String spid, String ttsid, String voiceid, String visible,
                           String mtype, String duration, String text) {
        this._requestName = "s_task_sync";
        this._requestTypeId = 271;
        this.mNotRetry = true;
        this.openRing = isOpenRingChecked;
        this.orderProduct = isOrderColorRingChecked;
        this.workNo = wkno;
        this.workName = wkname;
        this.workUrl = wkurl;
        this.setType = settype;
        this.themeNo = thmno;
        // Any set type other than "0" turns the flag on, null included. For example, "0" gives
        // false, while "1" or null gives true.
        this.isSetRing = !"0".equals(this.setType);
        this.awakeWord = awakeword;
        this.speakerId = spid;
        this.ttsId = ttsid;
        this.voiceId = voiceid;
        this.visible = visible;
        this.mediaType = mtype;
        this.duration = duration;
        this.text = text;
        if (StringUtils.isNotBlank(workUrl)) {
            int position = workUrl.lastIndexOf("."); // 查找.的位置
            if (position >= 0 && workUrl.length() - 1 > position) { // 如果.不是最后一个,那么后面就有格式字符串
                this.workFormat = workUrl.substring(position + 1);
            }
        }
    }

    /**
     * Changes only the two ring flags; the set-ring flag stays as the constructor derived it.
     */
    public void setRingAndOrder(boolean isRing, boolean isOrder) {
        openRing = isRing;
        orderProduct = isOrder;
    }

    /**
     * Both parser hooks hand out a fresh TaskSyncResultParser on each call.
     */
    @Override
    protected JsonResultParser createParser() {
        return new TaskSyncResultParser();
    }

    @Override
    public ResultParser getResultParser() {
        return new TaskSyncResultParser();
    }

    @Override
    public String getPostContent() {
        ProtocolParams params = new ProtocolParams();
        // Booleans go out as "1" for true and "0" for false. Every other field is added as held,
        // in this fixed order.
        params.addStringParam("isopenring", this.openRing ? "1" : "0");
        params.addStringParam("isorderproduct", this.orderProduct ? "1" : "0");
        params.addStringParam("issetring", this.isSetRing ? "1" : "0");
        params.addStringParam("wkno", this.workNo);
        params.addStringParam("wkname", this.workName);
        params.addStringParam("wkurl", this.workUrl);
        params.addStringParam("settype", this.setType);

        params.addStringParam("thmno", this.themeNo);
        params.addStringParam("actno", this.actNo);
        params.addStringParam("wkfmt", this.workFormat);
        params.addStringParam("desc", this.description);
        params.addStringParam("aword", this.awakeWord);
        params.addStringParam("spid", this.speakerId);
        params.addStringParam("ttsid", this.ttsId);
        params.addStringParam("voiceid", this.voiceId);
        params.addStringParam("visible", this.visible);
        params.addStringParam("mtype", this.mediaType);
        params.addStringParam("duration", this.duration);
        params.addStringParam("text", this.text);
        return (new BusinessLogicalProtocol()).buildRequest(params, "qpm");
    }

    public boolean isOpenRing() {
        return this.openRing;
    }

    public boolean isOrderProduct() {
        return this.orderProduct;
    }
}
