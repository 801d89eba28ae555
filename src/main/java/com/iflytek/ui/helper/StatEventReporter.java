/*
 * Builds statistic events for the stat platform and queues them through the inherited
 * AnalyseEventManager methods; flushEvents sends whatever is queued as one StatPlatformStat
 * request. Most report methods drop the event silently when required fields are blank or null. The
 * NewStat variants stamp each event with the running sequence counter, which resetSequence sets
 * back to zero on the singleton.
 */
package com.iflytek.ui.helper;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitResult;
import com.iflytek.stat.ActivityStat;
import com.iflytek.stat.CheckStat;
import com.iflytek.stat.ClientEndStat;
import com.iflytek.stat.ClientStartStat;
import com.iflytek.stat.DiyStat;
import com.iflytek.stat.Ext;
import com.iflytek.stat.MsgStat;
import com.iflytek.stat.NewStat;
import com.iflytek.stat.SearchStat;
import com.iflytek.stat.ServerStat;
import com.iflytek.stat.StatPlatformStat;

public class StatEventReporter extends AnalyseEventManager {
	/**
	 * Post-incremented per NewStat, so after a reset the first one carries "0", the next "1", and
	 * so on; it is shared by reportNewStat, enqueueNewStat and reportFullStat.
	 */
	private int sequence;
	
	private static StatEventReporter instance;
	public static StatEventReporter getInstance() {
		if (instance == null) {
			instance = new StatEventReporter();
		}
		
		return instance;
	}
	
	/**
	 * Creates the singleton if needed so the reset is not lost before first use.
	 */
	public static void resetSequence() {
		if (instance == null) {
			instance = new StatEventReporter();
		}
		
		instance.sequence = 0;
	}
	
	@Override
	public void flushEvents() {
		// Nothing is sent when the queue is empty or unset; the queued list and listener come from
		// the base class.
		if (eventList == null || eventList.isEmpty()) {
			return;
		}
		
		StatPlatformStat statRequest = new StatPlatformStat();
		statRequest.addEvents(eventList);
		RequestDispatcher.sendRequest(statRequest, listener, statRequest.getPostContent());
	}

	/* 报送消息事件 */
	public void reportMsgStat(String cid, String imei, String phone, String sysver) {
		// Both cid and phone must be non-blank; the event goes through postEvent rather than
		// addEvent, unlike the other reports here.
		if (!StringUtils.isNotBlank(cid) 
			|| !StringUtils.isNotBlank(phone)) {
			return;
		}
		MsgStat stat = new MsgStat(cid, imei, phone, sysver);
		postEvent(stat);
	}

	/**
	 * 活动事件报送
	 * @param code 活动码
	 * @param source 来源渠道
	 * @param context 场景
	 * @param phone 手机号
	 * @param ringid 铃音id
	 * @param imeisysver imei,sysver,sysver只关注imei作下划线跟在后面的就可以了
	 */
	public void reportActivityStat (String code, String source, String context, String phone, String ringid, String imeisysver) {
		// Queued without any field check.
		ActivityStat stat = new ActivityStat(code, source, context, phone, ringid, imeisysver);
		addEvent(stat);
	}
	
	/**
	 * 报送签到事件
	 * @param cid 渠道码
	 * @param imei 终端id
	 * @param sysver 系统版本
	 */
	public void reportCheckStat (String cid, String imei, String sysver) {
		if (!StringUtils.isNotBlank(cid)){
			return;
		}
		CheckStat stat = new CheckStat(cid, imei, sysver);
		addEvent(stat);
	}
	
	/**
	 * 报送客户端启动事件
	 */
	public void reportClientStart () {
		ClientStartStat stat = new ClientStartStat();
		addEvent(stat);
	}
	
	/**
	 * 报送客户端退出事件
	 */
	public void reportClientEnd () {
		ClientEndStat stat = new ClientEndStat();
		// Handed to CacheForEverHelper instead of this reporter's addEvent.
		CacheForEverHelper.addEvtData(stat);
	}
	
	/**
	 * 报送搜索事件
	 * @param response 搜索请求的返回结果，必须
	 * @param keyword 关键字
	 * @param sortType 排序方式
	 * @param ring 用户点击事件对应的铃音对象
	 * @param resid 响应长按或者点击事件的铃音试听id
	 * @param valStr 点击的事件标识，必须
	 */
	public void reportSearchStat (SearchRingAndSuitResult response, String keyword, String sortType, RingResItem ring, String resid, String valStr) {
		if (response == null || valStr == null) {
			return;
		}
		SearchStat stat = new SearchStat (response, keyword, sortType, ring, resid, valStr);
		addEvent(stat);
	}
	
	/**
	 * 创建铃音报送
	 * @param cid 渠道码
	 * @param imeisysver imei,sysver,sysver只关注imei作下划线跟在后面的就可以了
	 * @param diysource 制作来源
	 * @param resName 铃音名称
	 * @param resId 铃音id
	 * @param resFormat 铃音格式
	 * @param isRecommend 是否响应的
	 */
	public void reportDiyStat (String cid, String imeisysver, String diysource, String resName, String resId, String resFormat, String isRecommend) {
		
		DiyStat stat = new DiyStat (cid, imeisysver, diysource, resName, resId, resFormat, isRecommend);
		addEvent(stat);
	}
	
	public void reportNewStat(String cid, String imeisysver,
			String ringname2, String ringcode,
			String coid, String bizcontent, String ctype, int dstcolor,
			ProtocolParams params) {
		// Carries ProtocolParams and leaves the priority unset, unlike the Ext variant.
		NewStat stat = new NewStat(cid, imeisysver,
				ringname2, ringcode, coid, bizcontent, ctype,
				dstcolor, params, String.valueOf(sequence++));
		addEvent(stat);
	}
	
	/**
	 * 与 reportNewStat 相同，但使用扩展域，并按 ctype 设置优先级
	 */
	public void reportNewStatWithExt(String cid, String imeisysver, String ringname2, String ringcode, 
			String coid, String bizcontent, String ctype, int dstcolor, Ext ext) {
		// 列表中的 ctype 优先级为 0，其余为 5
		boolean isListedType = "101".equals(ctype) || "102".equals(ctype) || "103".equals(ctype)
				|| "104".equals(ctype) || "105".equals(ctype) || "106".equals(ctype)
				|| "107".equals(ctype) || "108".equals(ctype) || "109".equals(ctype)
				|| "112".equals(ctype) || "113".equals(ctype) || "115".equals(ctype)
				|| "116".equals(ctype) || "131".equals(ctype)
				|| "201".equals(ctype) || "202".equals(ctype) || "203".equals(ctype) || "204".equals(ctype) || "205".equals(ctype)
				|| "206".equals(ctype) || "207".equals(ctype) || "208".equals(ctype) || "209".equals(ctype) || "210".equals(ctype)
				|| "211".equals(ctype) || "212".equals(ctype) || "213".equals(ctype) || "214".equals(ctype) || "215".equals(ctype)
				|| "216".equals(ctype) || "217".equals(ctype) || "218".equals(ctype) || "219".equals(ctype) || "220".equals(ctype)
				|| "221".equals(ctype) || "222".equals(ctype) || "223".equals(ctype) || "224".equals(ctype) || "225".equals(ctype)
				|| "226".equals(ctype) || "227".equals(ctype) || "229".equals(ctype) || "230".equals(ctype) || "231".equals(ctype)
				|| "232".equals(ctype) || "233".equals(ctype) || "246".equals(ctype) || "247".equals(ctype);
		// Matching is exact string equality, so "101" gets priority 0, while "228", " 101" or a
		// null ctype gets 5.
		enqueueNewStat(cid, imeisysver, ringname2, ringcode, coid, bizcontent, ctype,
				dstcolor, ext, isListedType ? 0 : 5);
	}
	
	/**
	 * 添加报送事件
	 * @param priority 优先级
	 */
	private void enqueueNewStat(String cid, String imeisysver,
			String ringname2, String ringcode,
			String coid, String bizcontent, String ctype, int dstcolor,
			Ext ext, int priority) {
		NewStat stat = new NewStat(cid, imeisysver,
				ringname2, ringcode, coid, bizcontent, ctype,
				dstcolor, ext, String.valueOf(sequence++));
		// Set after construction so the priority chosen by reportNewStatWithExt travels with the
		// event.
		stat.evtPriority = priority;
		addEvent(stat);
	}
	
	/**
	 * 报送新的 平台报送事件
	 */
	public void reportFullStat(String age, String pcustid,  String gender, 
			String bizbossid, String lasttime, String voicecheckid, 
			String customtype, String packageid, String sitcode, String ringname2, 
			ServerStat stat,
			int dstcolor, Ext ext) {
		// With a null ServerStat the stype and schan fields are empty strings; the argument order
		// here interleaves caller fields with the ServerStat values.
		NewStat statRequest = new NewStat(age, pcustid, gender, bizbossid, lasttime, voicecheckid, 
				customtype, stat != null ? stat.stype : "", packageid, sitcode, ringname2, stat != null ? stat.schan : "", 
				dstcolor, ext, String.valueOf(sequence++));
		addEvent(statRequest);
	}
	
}
