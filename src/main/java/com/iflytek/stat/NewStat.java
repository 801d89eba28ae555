/*
 * Builds one analytics event record, which is tagged with type "80000". Each of the four
 * constructors first calls initRegularParam to stamp the session id, current time and network
 * code. Each then copies the location fields (loc, locid, locn, loctype, pos) and the function
 * fields (obj, objtype, evt). The two request constructors also copy the response fields and set
 * tp to "1", while the two operation constructors leave those fields null and set tp to "0". Extra
 * data arrives either as ProtocolParams, flattened into the ext2 string, or as an Ext whose clone
 * is added to the ext list. The static codes supply values for loctype, objtype and evt.
 */
package com.iflytek.stat;

import com.iflytek.bli.AppInfo;
import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.NetworkHelper;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.common.utils.DateUtils;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.AnalyseEventManager;
import com.iflytek.utility.NetworkStateMonitor;

import java.util.ArrayList;

/**
 * 新的统计类
 */
public class NewStat extends AnalyseEventManager.BaseEvtData implements com.iflytek.kystatistic.domain.BaseStat {

    private static final long serialVersionUID = -116201952323014016L;

    public static final String KEY_STATINFO = "key_statinfo";

    public static final String TAG_LOC = "tag_loc";

    /**
     * 开放平台统计，请求正确返回
     */
    public static final String RET_STATUS_SUCCESS = "1";

    /**
     * 开放平台统计，请求错误返回
     */
    public static final String RET_STATUS_FAILED = "0";

    /**
     * 常规参数
     */
    public String time;
    /**
     * Filled from AppInfo's session id in initRegularParam, so every record built in the same
     * session shares it.
     */
    public String sid;
    /**
     * No constructor changes this default, so every NewStat reports "80000" unless a caller
     * assigns the field directly.
     */
    public String type = "80000";
    /**
     * Copied from the caller's last constructor argument and never generated here, so ordering
     * between records depends on what callers pass.
     */
    public String seq;
    public String net;

    /**
     * 位置
     */
    public String loc;// 当前操作模块或者指向接口编码
    public String locid;// 位置标识
    public String locn;// 位置名称
    public String loctype;// 位置类型
    /**
     * The constructors take an int and store its decimal text, for example 3 becomes "3" and -1
     * becomes "-1".
     */
    public String pos;// 当前操作模块位置

    /**
     * 功能参数
     */
    public String obj;// 当前操作功能模块编码或者指回接口的标识
    public String objtype;// 当前操作功能模块
    public String evt;// 当前用户操作行为

    /**
     * 响应参数
     */
    public String reqname;// 请求接口名称
    public String ret;// 请求结果状态，1：成功，0:失败
    public String retdesc;// 请求结果描述
    public String resobj;// 请求返回值对应结果
    public String dur;// 请求耗时，单位毫秒

    /**
     * Set to "1" by the two constructors that take response fields (reqname through dur) and to
     * "0" by the two that take none, so it tells the two kinds of record apart.
     */
    public String tp;
    /**
     * Set only when a non-null ProtocolParams is passed. It stays null for the Ext constructors
     * and when the params argument is null.
     */
    public String ext2;
    /**
     * Starts empty for every record. The Ext constructors add at most one element, and the
     * ProtocolParams constructors never touch it.
     */
    public ArrayList<Ext> ext = new ArrayList<Ext>();

    /**
     * Codes for the loctype field. Unlike the OPT_ codes below, these are static but not final.
     */
    public static String LOCTYPE_SEEKRING = "1"; // 搜铃声--原音乐主界面
    public static String LOCTYPE_VIDEO_ALBUM = "2"; // 视频彩铃
    public static String LOCTYPE_NOR_ALBUM = "3"; // 非视频专辑
    public static String LOCTYPE_SUIT = "4"; // 优质套餐
    public static String LOCTYPE_SINGLE_ALBUM = "5"; // 基础包专辑
    public static String LOCTYPE_PROG = "6"; // 节目
    public static String LOCTYPE_ACT = "7"; // 活动
    public static String LOCTYPE_EXC_MAINPAGE = "8"; // 优秀作品主界面
    public static String LOCTYPE_MSG = "9"; // 消息中心
    public static String LOCTYPE_RING_DETAIL = "10";// 彩铃详情界面
    public static String LOCTYPE_CUR_RING_REC = "11";// 当前彩铃推荐铃音界面
    public static String LOCTYPE_RANK = "12";// 排行榜
    public static String LOCTYPE_CATEGORY = "13";// 分类界面类型
    public static String LOCTYPE_CHOICE_RING = "14";// 选铃界面
    public static String LOCTYPE_MY_DOWNLOAD = "15"; // 我的下载界面
    public static String LOCTYPE_MY_WORKS = "16"; // 铃声制作界面
    public static String LOCTYPE_MY_STOREING = "17"; // 我的收藏界面
    public static String LOCTYPE_RINGCHECK = "18"; // 音色检测界面
    public static String LOCTYPE_STARZONE = "19"; // 明星主题界面
    public static String LOCTYPE_RINGDETAILREC = "20"; // 铃声详情推荐（没有开通彩铃）
    public static String LOCTYPE_COLORRINGHISTORY = "21"; // 彩铃历史记录
    public static String LOCTYPE_RINGHISTORY = "22"; // 铃声历史记录
    public static String LOCTYPE_ALARMHISTORY = "23"; // 闹钟历史记录
    public static String LOCTYPE_SMSHISTORY = "24"; // 信息铃声历史记录
    public static String LOCTYPE_RECRING = "25"; // 推荐铃声界面
    public static String LOCTYPE_LOCALRING = "26"; // 本地铃声界面
    public static String LOCTYPE_GOODAPP = "27"; // 好应用主界面
    public static String LOCTYPE_CALLSHOW = "28"; // 视频秀主界面
    public static String LOCTYPE_SETTING = "29"; // 设置界面
    public static String LOCTYPE_LOCALMUSICEDIT = "30"; // 本地音乐编辑器界面
    public static String LOCTYPE_SHORTCUT = "31"; // 桌面快捷方式
    public static String LOCTYPE_ADS = "89"; // 89 广告

    /**
     * Codes for the objtype field. They are numbered separately from LOCTYPE_, so the same screen
     * can have two different values: the star zone is "19" as a loctype but "13" as an objtype.
     */
    public static String OBJTYPE_SEEKRING = "1"; // 搜铃声
    public static String OBJTYPE_VIDEO_ALBUM = "2"; // 视频彩铃
    public static String OBJTYPE_PIC_ALBUM = "3"; // 非视频专辑
    public static String OBJTYPE_SUIT = "4"; // 优质套餐
    public static String OBJTYPE_SINGLERING = "5"; // 单曲
    public static String OBJTYPE_PROG = "6"; // 节目
    public static String OBJTYPE_ACT = "7"; // 活动
    public static String OBJTYPE_EXC_MAINPAGE = "8"; // 优秀作品主界面
    public static String OBJTYPE_MSG = "9"; // 消息
    public static String OBJTYPE_RING = "10"; // 铃音
    public static String OBJTYPE_CREATETHEME = "11"; // 制作
    public static String OBJTYPE_RINGCHECK = "12"; // 音色检测
    public static String OBJTYPE_STARZONE = "13"; // 明星主题界面
    public static String OBJTYPE_GOODAPP = "14"; // 好应用主界面
    public static String OBJTYPE_CALLSHOW = "15"; // 视频秀主界面
    public static String OBJTYPE_SHORTCUT = "16"; // 桌面快捷切换操作
    public static String OBJTYPE_ADS = "54"; // 广告

    /**
     * 统计事件
     */
    public static final String OPT_ENTER_DETAIL = "1"; // 进入详情界面
    public static final String OPT_PLAY = "2"; // 播放
    public static final String OPT_STOP = "3"; // 停止
    public static final String OPT_SENDSONG_CLICK = "4";// 发给好友
    public static final String OPT_SENDSONG_SUCCESS = "5";
    public static final String OPT_LIKE = "6"; // 赞
    public static final String OPT_CANCEL_LIKE = "7";// 取消赞
    public static final String OPT_COMMENT_SUCCESS = "8"; // 评论
    public static final String OPT_ONE_KEY_SET_SUIT_SUCCESS = "9"; // 一键设置套餐
    public static final String OPT_DELETE = "10"; // 删除
    public static final String OPT_CHECKUP = "11"; // 检查更新
    public static final String OPT_SAVE_CLICK = "12";// 保存
    public static final String OPT_SAVE_RESULT = "14";
    public static final String OPT_CANCEL = "15";// 取消
    public static final String OPT_CONFIRM = "16";// 确认
    public static final String OPT_PRAISE = "17"; // 赞
    public static final String OPT_PRAISE_CANCEL = "18"; // 取消赞
    public static final String OPT_REFRESH = "19"; // 刷新
    public static final String OPT_GETMORE = "20"; // 获取更多
    public static final String OPT_GET_SMSCODE = "21"; // 获取短信验证码
    public static final String OPT_LOGIN_CLICK = "22";// 开始登陆
    public static final String OPT_LOGIN_RESULT = "23";// login返回
    public static final String OPT_BIND_CLICK = "24";// 开始bind
    public static final String OPT_BIND_RESULT = "25";// bind返回
    public static final String OPT_LOGIN_BY_SMSONESTEP_CLICK = "26";// 开始验证码一键登陆
    public static final String OPT_BIND_BY_SMSONESTEP_CLICK = "27";// 开始验证码一键绑定
    public static final String OPT_FULLSCREEN = "28";// 全屏
    public static final String OPT_EXITFULLSCREEN = "29";// 退出全屏
    public static final String OPT_ONE_KEY_SET_SUIT_CLICK = "30";// 一键设置套餐
    public static final String OPT_CLOSE = "32";// 关闭
    public static final String OPT_SHOW = "33";
    public static final String OPT_ENTER_DETAIL_SUCCESS = "37";// 进入专辑详情
    public static final String OPT_ENTER_CLICK = "61";
    public static final String OPT_CHANGE_PIC_CODE = "246";// 刷新图形验证码
    public static final String OPT_EXCHANGE_VIP_RET = "222";// 接收彩铃赠送返回

    /**
     * 设置
     */
    public static final String OPT_SET_CLICK = "101";// 设置点击
    public static final String OPT_SET_RING_CLICK = "102";// 设置铃声
    public static final String OPT_SET_RING_SUCCESS = "103";// 成功设置铃声
    public static final String OPT_SET_ALARM_CLICK = "104";// 设置闹铃
    public static final String OPT_SET_ALARM_SUCCESS = "105";// 成功设置闹铃
    public static final String OPT_SET_SMS_CLICK = "106";// 设置短信铃
    public static final String OPT_SET_SMS_SUCCESS = "107";// 成功设置短信铃
    public static final String OPT_SET_CONTACTRING_CLICK = "108";// 尝试设置联系人铃音
    public static final String OPT_SET_CONTACTRING_SUCCESS = "109";// 成功设置联系人铃声
    public static final String OPT_SET_KUYIN_ALARM_RING_CLICK = "115";// 尝试设置酷音闹钟
    public static final String OPT_SET_KUYIN_ALARM_RING_SUCCESS = "116";// 成功设置酷音闹钟
    public static final String OPT_DOWNLOAD_CLICK = "110";// 开始下载
    public static final String OPT_DOWNLOAD_SUCCESS = "111";// 下载成功
    public static final String OPT_SET_NOTIFI_CLICK = "112";// 尝试设置通知铃声
    public static final String OPT_SET_NOTIFI_SUCCESS = "113";// 成功设置通知铃声
    public static final String OPT_DOWNLOAD_CANCEL = "114";// 取消下载
    
    /**
     * 单曲页
     */
    public static final String OPT_SET_DIYRING_CLICK = "201";
    public static final String OPT_SET_DIYRING_CONFIRM = "202";
    public static final String OPT_SET_DIYRING_CANCEL = "203";
    public static final String OPT_SET_DIYRING_RESULT = "204";  //自定义单曲设置成功
    public static final String OPT_SET_DIYRING_SHOW = "225";
    public static final String OPT_SET_DIYRING_UNSUPPORT_TELLME = "220";
    public static final String OPT_SET_OPTRING_CLICK = "205";//推荐单曲设置
    public static final String OPT_SET_OPTRING_CONFIRM = "206";
    public static final String OPT_SET_OPTRING_CANCEL = "207";
    public static final String OPT_SET_OPTRING_RESULT = "208";//推荐单曲设置成功
    public static final String OPT_SET_OPTRING_SHOW = "226";
    public static final String OPT_ORDER_DIYRING_CONFIRM = "209";
    public static final String OPT_ORDER_DIYRING_CANCEL = "210";
    public static final String OPT_ORDER_DIYRING_RESULT = "211";//推荐单曲设置彩铃成功
    public static final String OPT_ORDER_COLORRING_CONFIRM = "212";
    public static final String OPT_ORDER_COLORRING_CANCEL = "213";
    public static final String OPT_ORDER_COLORRING_RESULT = "214";//自定义单曲设置彩铃成功
    public static final String OPT_ORDER_DIYRING_SECOND_CONFIRM = "218"; //二次确认（单曲第二选套餐）确认
    public static final String OPT_ORDER_DIYRING_SECOND_CANCEL = "219"; //二次确定取消
    public static final String OPT_ORDER_COLORRING_DIYRING_CONFIRM = "215";//二次确认（单曲第二选套餐）确认绑定
    public static final String OPT_ORDER_COLORRING_DIYRING_CANCEL = "216";
    public static final String OPT_ORDER_COLORRING_DIYRING_RESULT = "217";//自定义单曲设置彩铃成功
    
    public static final String OPT_ORDER_COLORRING_SHOW = "227";//彩铃弹窗 -- 单曲替换套餐
    public static final String OPT_ORDER_COLORRING_PHONECALL = "221";//彩铃弹窗 -- 电话客服
    public static final String OPT_CANCEL_COLORRING_DIYRING_SECOND_CONFIRM = "232";
    public static final String OPT_CANCEL_DIYRING_SECOND_CONFIRM = "233";  //二次确认（单曲第二选套餐）确认
    public static final String OPT_CANCEL_COLORRING_DIYRING_SECOND_CANCEL = "230";
    public static final String OPT_CANCEL_DIYRING_SECOND_CANCEL_SHOW = "229";
    public static final String OPT_CANCEL_DIYRING_SECOND_CANCEL = "231";  //二次确认（取消彩铃铃声对应的彩铃）取消
    public static final String OPT_ORDER_DIYRING_SHOW = "224";  //办理彩铃-单曲设置铃声的弹窗
    public static final String OPT_ORDER_DIYRING_SECOND_SHOW = "223";  //（二次确定：单曲对应套餐）弹出框显示
    public static final String OPT_ORDER_DIYRING_ING_SHOW = "247";
    
    /**
     * 分享
     */
    public static final String OPT_SHARE_CLICK = "301"; // share
    public static final String OPT_SHARE_WXFDS_CLICK = "303"; // share fds
    public static final String OPT_SHARE_WXFDS_SUCCESS = "304"; // share fds
    public static final String OPT_SHARE_CIRCLE_CLICK = "305"; // share circle
    public static final String OPT_SHARE_CIRCLE_SUCCESS = "306"; // share circle
    public static final String OPT_SHARE_QQ_CLICK = "307"; // q
    public static final String OPT_SHARE_QQ_SUCCESS = "308"; // q
    public static final String OPT_SHARE_QZONE_CLICK = "309"; // q zone
    public static final String OPT_SHARE_QZONE_SUCCESS = "310"; // q zone
    public static final String OPT_SHARE_SINAWB_CLICK = "311"; // sina wb
    public static final String OPT_SHARE_SINAWB_SUCCESS = "312"; // sina wb
    
    /**
     * web交互
     */
    public static final String OPT_WEBJS = "131"; // webjs调用

    /**
     * 广告
     */
    public static final String OPT_ADS_LOAD = "76"; // 广告加载
    public static final String OPT_ADS_RESULT = "77"; // 广告结果
    
    /**
     *精选Tab
     */
    public static final String OPT_JINXUAN_TAB_MORE_CLICK = "433";// 点击更多
    
    /**
     * 发现Tab
     */
    public static final String OPT_FIND_TAB_CONDUCTIVITY = "435";// 发现页导流到“ 彩铃设置”
    
    /**
     * 我的Tab
     */
    public static final String OPT_MINE_TAB_VIPCONTACTER_CLICK = "436";// 贵宾联系专员
    public static final String OPT_MINE_TAB_CHECKUPDATE_CLICK = "437";// 检查更新
    public static final String OPT_CONDUCTIVITY_DLG_UPDATE_CLICK = "438";// 导流对话框-去更新
    public static final String OPT_CONDUCTIVITY_DLG_CANCEL_CLICK = "439";// 导流对话框-取消
    public static final String OPT_CONDUCT_TO_COMPLETE_CLICK = "440";// 点击完善
    public static final String OPT_EDIT_TAB_STRAT_CLICK = "434";// 编辑开始
    
    public static final String OPT_CLICK = "501"; // 点击

    /**
     * Request-event constructor that carries protocol parameters. initRegularParam runs before any
     * field is copied, so sid, time and net come from the moment of construction and not from the
     * caller. The ext list is left empty.
     */
    public NewStat(String loc, String locid, String locn, String loctype, String obj,
            String objtype, String evt, String reqname, String ret, String retdesc, String resobj,
            String dur, int pos, ProtocolParams protocolParam, String seq) {
        initRegularParam();
        this.tp = "1";
        this.loc = loc;
        this.locid = locid;
        this.locn = locn;
        this.loctype = loctype;
        this.obj = obj;
        this.objtype = objtype;
        this.evt = evt;
        this.reqname = reqname;
        this.ret = ret;
        this.retdesc = retdesc;
        this.resobj = resobj;
        this.dur = dur;
        this.pos = String.valueOf(pos);
        // A null protocolParam leaves ext2 null. Otherwise a new BusinessLogicalProtocol is
        // created for this one record only to format the params into a string.
        if (protocolParam != null) {
            BusinessLogicalProtocol protocol = new BusinessLogicalProtocol();
            this.ext2 = protocol.formatParams(protocolParam);
        }
        this.seq = seq;
    }

    /**
     * Request-event constructor that carries an Ext object. It matches the ProtocolParams variant
     * except that the extra data goes into the ext list and ext2 stays null.
     */
    public NewStat(String loc, String locid, String locn, String loctype, String obj,
            String objtype, String evt, String reqname, String ret, String retdesc, String resobj,
            String dur, int pos, Ext extObj, String seq) {
        initRegularParam();
        this.tp = "1";
        this.loc = loc;
        this.locid = locid;
        this.locn = locn;
        this.loctype = loctype;
        this.obj = obj;
        this.objtype = objtype;
        this.evt = evt;
        this.reqname = reqname;
        this.ret = ret;
        this.retdesc = retdesc;
        this.resobj = resobj;
        this.dur = dur;
        this.pos = String.valueOf(pos);
        // The record keeps the object returned by Ext.clone, not extObj itself. If cloning throws
        // CloneNotSupportedException, the stack trace is printed and ext stays empty, but
        // construction still finishes and seq is still set.
        if (extObj != null) {
            try {
                Ext ext = (Ext) extObj.clone();
                this.ext.add(ext);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        this.seq = seq;
    }

    /**
     * Operation-only constructor taking ProtocolParams. tp is "0", and reqname, ret, retdesc,
     * resobj and dur stay null because there is no request response to record.
     */
    public NewStat(String loc, String locid, String locn, String loctype, String obj,
            String objtype, String evt, int pos, ProtocolParams protocolParam, String seq) {
        initRegularParam();
        this.tp = "0";
        this.loc = loc;
        this.locid = locid;
        this.locn = locn;
        this.loctype = loctype;
        this.obj = obj;
        this.objtype = objtype;
        this.evt = evt;
        this.pos = String.valueOf(pos);
        if (protocolParam != null) {
            BusinessLogicalProtocol protocol = new BusinessLogicalProtocol();
            this.ext2 = protocol.formatParams(protocolParam);
        }
        this.seq = seq;
    }

    /**
     * Operation-only constructor taking an Ext, the Ext variant of the constructor above. It uses
     * the same clone-or-print handling, which leaves ext empty when cloning fails.
     */
    public NewStat(String loc, String locid, String locn, String loctype, String obj,
            String objtype, String evt, int pos, Ext extObj, String seq) {
        initRegularParam();
        this.tp = "0";
        this.loc = loc;
        this.locid = locid;
        this.locn = locn;
        this.loctype = loctype;
        this.obj = obj;
        this.objtype = objtype;
        this.evt = evt;
        this.pos = String.valueOf(pos);
        if (extObj != null) {
            try {
                Ext ext = (Ext) extObj.clone();
                this.ext.add(ext);

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        this.seq = seq;
    }

    /**
     * 初始化常规参数：会话id、时间、网络类型（1 无网，2 wifi，3 其他）
     */
    private void initRegularParam() {

        this.sid = AppInfo.getInstance().getSid();
        time = DateUtils.getNowFormatted();
        // Availability is checked before wifi, so a device with no network always gets "1"
        // whatever isWifi reports. ErrStat, ReqStat and StatPlatformStat only produce "2" or "3".
        if (NetworkStateMonitor.isNetworkAvailable(MyApplication.getInstance())) {
            if (NetworkHelper.isWifi()) {
                net = "2";
            } else {
                net = "3";
            }
        } else {
            net = "1";
        }
    }
}
