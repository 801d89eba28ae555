package com.iflytek.http.protocol.evtstat;

import com.iflytek.common.utils.DateUtils;
import com.iflytek.ui.helper.AnalyseEventManager;
import com.iflytek.ui.helper.EventStatHelper;

/***
 * 打点/埋点 数据对象
 */
public class EvtData extends AnalyseEventManager.BaseEvtData {
    /**
     * The fixed serialVersionUID keeps its value across edits to this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field of this object is a String, so these codes are Strings too.
     */
    public static final String EVT_TYPE_RING = "1";// 铃声事件类型
    public static final String EVT_TYPE_OTHER = "2";// 其它事件类型

    public static final String IT_TYPE_RING = "1";// 铃声
    public static final String IT_TYPE_SUIT = "2";// 套装
    public static final String IT_TYPE_ALBUM = "3";// 专辑

    /**
     * Each PAGE_ code has a matching _NAME constant. Factories that fix the page set pid and pn
     * from one pair, so change both constants together.
     */
    public static final String PAGE_KURING = "1";
    public static final String PAGE_KURING_NAME = "推荐TAB";
    public static final String PAGE_EXC = "2";
    public static final String PAGE_EXC_NAME = "特色TAB";
    public static final String PAGE_TAORING = "3";
    public static final String PAGE_TAORING_NAME = "淘铃TAB";
    public static final String PAGE_SEEKRING = "4";
    public static final String PAGE_SEEKRING_NAME = "求铃";
    public static final String PAGE_MYPAGE = "5";
    public static final String PAGE_MYPAGE_NAME = "我的TAB";
    public static final String PAGE_SEARCH = "6";
    public static final String PAGE_SEARCH_NAME = "搜索TAB";
    public static final String PAGE_MSG = "7";
    public static final String PAGE_MSG_NAME = "消息";

    public static final String PAGE_DIY = "8";
    public static final String PAGE_DIY_NAME = "创作广场TAB";
    public static final String PAGE_SUIT = "9";
    public static final String PAGE_SUIT_NAME = "套装TAB";

    public static final String PAGE_TALENTS = "10";
    public static final String PAGE_TALENTS_NAME = "达人TAB";

    public static final String PAGE_RANKTOP = "11";
    public static final String PAGE_RANKTOP_NAME = "排行TAB";

    public static final String PAGE_CATEGORY = "12";
    public static final String PAGE_CATEGORY_NAME = "分类TAB";

    /**
     * 99 is the catch-all page, outside the 1 to 12 range used by the named tabs.
     */
    public static final String PAGE_OTHER = "99";
    public static final String PAGE_OTHER_NAME = "其他";


    /**
     * The codes group by hundreds: 1xx are ring actions, 2xx sharing, 3xx comment, like and
     * present, then 501, 601 and 70x. They are not listed in numeric order (102 follows 103), so
     * check a new value against all of them.
     */
    public static final String OPERATE_TYPE_RING_CLICK_LISTEN = "101";//试听次数
    public static final String OPERATE_TYPE_RING_CLICK_DOWNLOAD = "103";//点击下载次数
    public static final String OPERATE_TYPE_RING_SET_DIYCOLORRING_SUCCESS = "102";//点击自设彩铃成功次数
    public static final String OPERATE_TYPE_RING_SET_PHONERING_SUCCESS = "104";//设置用户手机铃声成功次数
    public static final String OPERATE_TYPE_RING_SET_ALARM_SUCCESS = "105";// 设置用户闹钟铃声成功次数
    public static final String OPERATE_TYPE_RING_SET_SMS_SUCCESS = "106";//设置用户短信铃声成功次数
    public static final String OPERATE_TYPE_RING_STORE_SUCCESS = "107";//存储铃声成功次数
    public static final String OPERATE_TYPE_RING_SET_OPTCOLORRING_SUCCESS = "108";//设置优化彩铃（用户的非姓名铃）
    public static final String OPERATE_TYPE_RING_OPEN_DIYRING_SUCCESS = "109";//（打开自制铃声成功）
    public static final String OPERATE_TYPE_RING_SET_CONTACTS_SUCCESS = "110";//设置联系人铃声成功
    public static final String OPERATE_TYPE_RING_SET_DIYCOLORRING_CLICK = "111";//点击自设彩铃次数（点击设置用户自设彩铃次数）
    public static final String OPERATE_TYPE_RING_SET_PHONERING_CLICK = "112";//点击设置用户手机铃声次数
    public static final String OPERATE_TYPE_RING_SET_ALARM_CLICK = "113";// 点击设置用户闹钟铃声次数
    public static final String OPERATE_TYPE_RING_SET_SMS_CLICK = "114";// 点击设置用户短信铃声次数
    public static final String OPERATE_TYPE_RING_SET_OPTCOLORRING_CLICK = "115";//点击设置优化彩铃（即设置用户非姓名铃）次数
    public static final String OPERATE_TYPE_RING_SET_SUIT_ONESTEP_SUCCESS = "116";//一键设置成功
    public static final String OPERATE_TYPE_COMMENT_SUCCESS = "301";//评论铃声成功
    public static final String OPERATE_TYPE_LIKE_SUCCESS = "302";//赞铃声成功
    public static final String OPERATE_TYPE_PRESENTSONG_SUCCESS = "303";//赠送铃声成功
    public static final String OPERATE_TYPE_SHARE_WEIXIN_FRIENDS = "201";//分享到微信成功（朋友）
    public static final String OPERATE_TYPE_SHARE_WEIXIN_CIRCEL = "202";//分享到微信成功（朋友圈）
    public static final String OPERATE_TYPE_SHARE_QQ = "203";//分享到QQ
    public static final String OPERATE_TYPE_SHARE_SINAWB = "204";//分享到新浪微博
    public static final String OPERATE_TYPE_SHARE_TENCWB = "205";//分享到腾讯微博
    public static final String OPERATE_TYPE_SHARE_RENREN = "206";//分享到人人网
    public static final String OPERATE_TYPE_SHARE_SMS = "207";//分享到短信
    public static final String OPERATE_TYPE_SHARE_QZONE = "208";//分享到QQ空间


    public static final String OPERATE_TYPE_GO_DETAIL = "501";
    public static final String OPERATE_TYPE_PLAY_VIDEO = "601";//点击播放视频次数
    public static final String OPERATE_TYPE_RECEIVE = "701";//领取
    public static final String OPERATE_TYPE_OPEN = "702";//开通
    public static final String OPERATE_TYPE_SHOW = "703";//展开


    /**
     * evtdata 内容<p/>
     * 部分参数如下：<p/>
     * evt，事件编号，如“1”<p/>
     * ot，对象类型：配合id，on 确定标识的内容，如 “1”<p/>
     * id,对象 ID<p/>
     * on，对象名称：id 所对应的 ot 的类型的名称<p/>
     * rid，推荐项id<p/>
     * rn，推荐项名<p/>
     */
    public String evt;//事件编号
    /**
     * The factories fill this with an object-type code. The values are "31" category ring, "6"
     * video album, "7" picture album, "8" suit, "9" single ring, "41" activity, "51" exclusive
     * page, "5" ask-ring, "71" push, "81" detail recommendation and "91" current setting.
     */
    public String ot;//Operate Type
    /**
     * No factory sets this field; object ids go into oid.
     */
    public String id; // ot id
    public String on;//Operate_name
    public String rid;//推荐项id
    public String rn;//推荐名
    public String pid;//栏目id
    public String pn;//栏目名
    public String opt;//操作id
    public String sid;//推荐版本id
    public String pno;//栏目排序号
    public String oid;//对象id
    /**
     * Every factory sets this when the object is built, not when it is sent.
     */
    public String time;//事件发生时间

    /**
     * 淘铃TAB下的铃声事件
     *
     * @param evt
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createCtgRingEvent(String evt, String oid, String on, String rid, String rn, String opt) {
        // The page is fixed to PAGE_TAORING whatever tab is current. For example,
        // createCtgRingEvent("1", "r9", "Song", "", "", "103") gives ot "31", pid "3" and pn
        // "淘铃TAB".
        EvtData data = new EvtData();
        data.evt = evt;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.opt = opt;
        data.ot = "31";
        data.pid = PAGE_TAORING;
        data.pn = PAGE_TAORING_NAME;
        data.time = DateUtils.getNowFormatted();
        return data;
    }

    /**
     * 企划专辑视频专用方法
     *
     * @param evt
     * @param pid
     * @param pn
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createVideoAlbumEvent(String evt, String pid, String pn, String oid, String on, String rid, String rn, String opt) {
        EvtData data = new EvtData();
        data.evt = evt;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.opt = opt;
        data.ot = "6";
        data.pid = pid;
        data.pn = pn;
        data.time = DateUtils.getNowFormatted();
        return data;
    }

    /**
     * 企划专辑视频专用方法,使用默认栏目id和名字
     *
     * @param evt
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createVideoAlbumEvent(String evt, String oid, String on, String rid, String rn, String opt) {
        // The short overloads read pid and pn from EventStatHelper at the moment the event is
        // built. The page recorded is the type that is current then, not the one current at send
        // time.
        return createVideoAlbumEvent(evt, EventStatHelper.getInstance().getTypeCode(), EventStatHelper.getInstance().getTypeName(), oid, on, rid, rn, opt);
    }


    /**
     * 企划专辑图片专用方法
     *
     * @param evt
     * @param pid
     * @param pn
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createPicAlbumEvent(String evt, String pid, String pn, String oid, String on, String rid, String rn, String opt) {
        EvtData data = new EvtData();
        data.evt = evt;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.opt = opt;
        data.ot = "7";
        data.pid = pid;
        data.pn = pn;
        data.time = DateUtils.getNowFormatted();
        return data;
    }

    /**
     * 企划专辑图片专用方法,使用默认栏目id和名字
     *
     * @param evt
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createPicAlbumEvent(String evt, String oid, String on, String rid, String rn, String opt) {
        // Same rule as the video overload: the full overload receives the current type code and
        // name.
        return createPicAlbumEvent(evt, EventStatHelper.getInstance().getTypeCode(), EventStatHelper.getInstance().getTypeName(), oid, on, rid, rn, opt);
    }


    /**
     * 套装专用方法
     *
     * @param evt
     * @param pid
     * @param pn
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createSuitEvent(String evt, String pid, String pn, String oid, String on, String rid, String rn, String opt) {
        EvtData data = new EvtData();
        data.evt = evt;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.opt = opt;
        data.ot = "8";
        data.pid = pid;
        data.pn = pn;
        data.time = DateUtils.getNowFormatted();
        return data;
    }

    /**
     * 套装专用方法,使用默认栏目id和名字
     *
     * @param evt
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createSuitEvent(String evt, String oid, String on, String rid, String rn, String opt) {
        // pid and pn follow EventStatHelper here as well, and ot stays "8".
        return createSuitEvent(evt, EventStatHelper.getInstance().getTypeCode(), EventStatHelper.getInstance().getTypeName(), oid, on, rid, rn, opt);
    }

    /**
     * 单曲专用方法,使用默认栏目id和名字
     *
     * @param evt
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createSingleRingEvent(String evt, String oid, String on, String rid, String rn, String opt) {
        // This short overload delegates to the full one below it, with the current type code and
        // name.
        return createSingleRingEvent(evt, EventStatHelper.getInstance().getTypeCode(), EventStatHelper.getInstance().getTypeName(), oid, on, rid, rn, opt);
    }

    /**
     * 单曲专用方法
     *
     * @param evt
     * @param pid
     * @param pn
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createSingleRingEvent(String evt, String pid, String pn, String oid, String on, String rid, String rn, String opt) {
        EvtData data = new EvtData();
        data.evt = evt;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.opt = opt;
        data.ot = "9";
        data.pid = pid;
        data.pn = pn;
        data.time = DateUtils.getNowFormatted();
        return data;
    }

    /**
     * 活动,使用默认栏目id和名字
     *
     * @param evt
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createActEvent(String evt, String oid, String on, String rid, String rn, String opt) {
        return createActEvent(evt, EventStatHelper.getInstance().getTypeCode(), EventStatHelper.getInstance().getTypeName(), oid, on, rid, rn, opt);
    }

    /**
     * 活动
     *
     * @param evt
     * @param pid
     * @param pn
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createActEvent(String evt, String pid, String pn, String oid, String on, String rid, String rn, String opt) {
        EvtData data = new EvtData();
        data.evt = evt;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.opt = opt;
        data.ot = "41";
        data.pid = pid;
        data.pn = pn;
        data.time = DateUtils.getNowFormatted();
        return data;
    }

    /**
     * 专属,使用默认栏目id和名字
     *
     * @param evt
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createExclusivePageEvent(String evt, String oid, String on, String rid, String rn, String opt) {
        return createExclusivePageEvent(evt, EventStatHelper.getInstance().getTypeCode(), EventStatHelper.getInstance().getTypeName(), oid, on, rid, rn, opt);
    }

    /**
     * 专属
     *
     * @param evt
     * @param pid
     * @param pn
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createExclusivePageEvent(String evt, String pid, String pn, String oid, String on, String rid, String rn, String opt) {
        EvtData data = new EvtData();
        data.evt = evt;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.opt = opt;
        data.ot = "51";
        data.pid = pid;
        data.pn = pn;
        data.time = DateUtils.getNowFormatted();
        return data;
    }

    /**
     * 求铃,使用默认栏目id和名字
     *
     * @param evt
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createAskRingEvent(String evt, String oid, String on, String rid, String rn, String opt) {
        return createAskRingEvent(evt, EventStatHelper.getInstance().getTypeCode(), EventStatHelper.getInstance().getTypeName(), oid, on, rid, rn, opt);
    }

    /**
     * 求铃
     *
     * @param evt
     * @param pid
     * @param pn
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createAskRingEvent(String evt, String pid, String pn, String oid, String on, String rid, String rn, String opt) {
        EvtData data = new EvtData();
        data.evt = evt;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.opt = opt;
        data.ot = "5";
        data.pid = pid;
        data.pn = pn;
        data.time = DateUtils.getNowFormatted();
        return data;
    }

    /**
     * 消息推送专用打点方法
     *
     * @param evt
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     */
    public static EvtData createPushInfoEvent(String evt, String oid, String on, String rid, String rn, String opt) {
        // The page is always PAGE_MSG for push events, whatever screen is showing.
        EvtData data = new EvtData();
        data.evt = evt;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.opt = opt;
        data.ot = "71";
        data.pid = PAGE_MSG;
        data.pn = PAGE_MSG_NAME;
        data.time = DateUtils.getNowFormatted();
        return data;
    }

    /**
     * @param ot
     * @param evt
     * @param oid
     * @param on
     * @param rid 推荐项id
     * @param rn  推荐项名
     * @param opt opt  操作标识
     */
    public static EvtData createSearchEvent(String ot, String evt, String oid, String on, String rid, String rn, String opt) {
        // Here ot is the first argument and is supplied by the caller. The page is fixed to the
        // search tab.
        EvtData data = new EvtData();
        data.evt = evt;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.opt = opt;
        data.ot = ot;
        data.pid = PAGE_SEARCH;
        data.pn = PAGE_SEARCH_NAME;
        data.time = DateUtils.getNowFormatted();
        return data;
    }

    /**
     * 我的tab下的当前设置详情
     *
     * @param evt
     * @param oid
     * @param on
     * @param rid
     * @param rn
     * @param opt
     * @return
     */
    public static EvtData createCurRingEvent(String evt, String oid, String on, String rid, String rn, String opt) {
        // The page is fixed to the my-page tab, with ot "91".
        EvtData data = new EvtData();
        data.evt = evt;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.opt = opt;
        data.ot = "91";
        data.pid = PAGE_MYPAGE;
        data.pn = PAGE_MYPAGE_NAME;
        data.time = DateUtils.getNowFormatted();
        return data;
    }

    /**
     * 点击铃声详情中推荐铃声音乐播放
     *
     * @param evt
     * @param oid
     * @param on
     * @param opt
     */
    public static EvtData createRingDetailRecomRingEvent(String evt, String oid, String on, String rid, String rn, String opt) {
        // pid and pn come from EventStatHelper, and ot is fixed at "81" by the full overload.
        return createRingDetailRecomRingEvent(evt, EventStatHelper.getInstance().getTypeCode(), EventStatHelper.getInstance().getTypeName(), oid, on, rid, rn, opt);
    }

    /**
     * 点击铃声详情中推荐铃声音乐播放
     *
     * @param evt
     * @param oid
     * @param on
     * @param opt
     */
    public static EvtData createRingDetailRecomRingEvent(String evt, String pid, String pn, String oid, String on, String rid, String rn, String opt) {
        EvtData data = new EvtData();
        data.evt = evt;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.opt = opt;
        data.ot = "81";
        data.pid = pid;
        data.pn = pn;
        data.time = DateUtils.getNowFormatted();
        return data;
    }


    /**
     * @param evt
     * @param pid
     * @param pn
     * @param oid
     * @param on
     * @param rid 推荐项id
     * @param rn  推荐项名
     * @param opt opt  操作标识
     */
    public static EvtData createEvent(String evt, String pid, String pn, String oid, String on, String rid, String rn, String ot, String opt) {
        // Every field is supplied by the caller. ot sits between rn and opt, a different position
        // from createSearchEvent, where it comes first. All arguments are Strings, so a misplaced
        // one still compiles.
        EvtData data = new EvtData();
        data.evt = evt;
        data.pid = pid;
        data.pn = pn;
        data.oid = oid;
        data.on = on;
        data.rid = rid;
        data.rn = rn;
        data.ot = ot;
        data.opt = opt;
        data.time = DateUtils.getNowFormatted();
        return data;
    }


}
