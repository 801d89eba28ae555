package com.iflytek.ui.helper;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.evtstat.EvtData;
import com.iflytek.http.protocol.evtstat.EvtStatRequest;
import com.iflytek.ui.MyApplication;

/**
 * Collects event-statistics events and sends them as one EvtStatRequest; typeCode and typeName are
 * always "99" and "其他".
 */
public class EventStatHelper extends AnalyseEventManager {
	private String typeCode = "99";
	private String typeName = "其他";
	
	private static EventStatHelper instance;
	/**
	 * Lazy singleton without locking.
	 */
	public static EventStatHelper getInstance() {
		if (instance == null) {
			instance = new EventStatHelper();
		}
		return instance;
	}
	
	/**
	 * Same lazy creation as getInstance, for callers that only need the instance to exist.
	 */
	public static void ensureInstance() {
		if (instance == null) {
			instance = new EventStatHelper();
		}
	}
	
	@Override
	public void flushEvents() {
		
		// A null or empty list sends no request.
		if (eventList == null || eventList.isEmpty()) {
			return;
		}
		
		EvtStatRequest evtStatRequest = new EvtStatRequest();
		evtStatRequest.addEvents(eventList);
		// Unlike StatEventReporter, this send passes the application instance as context.
		RequestDispatcher.sendRequestWithContext(evtStatRequest, listener, evtStatRequest.getPostContent(), MyApplication.getInstance());
	}

	/**
	 * 分类铃声试听
	 * @param user_id 用户id（登录用户id）
	 * @param ctgid 彩铃分类ID
	 * @param ctgrname 彩铃分类的名称
	 * @param resid 试听的环节/调曲ID
	 * @param resname 试听的环节/调曲名称
	 * @param authkey 权限验证串
	 */
    public void reportCtgRingEvent(String user_id,String ctgid,String ctgrname,String resid,String resname,String authkey) {
    	
        // Events without a user id, resource id or auth key are dropped silently; the category and
        // resource names may be blank.
        if (!StringUtils.isNotBlank(user_id) 
                || !StringUtils.isNotBlank(resid)
            || !StringUtils.isNotBlank(authkey)) {

            return;
        }
        addEvent(EvtData.createCtgRingEvent(user_id,ctgid,ctgrname,resid,resname,authkey));
    }
    
    /**
     * 搜索铃音
	 * 
     * @param cid 来源渠道
     * @param imei 终端ID或手机的IMEI ID
     * @param authkey 权限验证串
     * @param phone 手机号码
     * @param searchway 搜索方式
	 * @param keyword 关键字
	 * @param sort 排序
     */
    public void reportSearchEvent(String cid, String imei, String authkey,
			String phone, String searchway, String keyword, String sort) {
    	
		// Phone, search way and keyword may be blank; channel, IMEI, auth key and sort may not.
		if (!StringUtils.isNotBlank(cid) || !StringUtils.isNotBlank(imei)
				|| !StringUtils.isNotBlank(authkey)
				|| !StringUtils.isNotBlank(sort)) {

			return;
		}
		addEvent(EvtData.createSearchEvent(cid, imei, authkey,
				phone, searchway, keyword, sort));
	}

    /**
	 * 当前查看调曲铃音
	 * @param ctgid 彩铃分类ID
	 * @param resid 试听的环节/调曲ID
	 * @param userid 用户id（登录用户id）
	 * @param usercompanyid 用户归属的省份ID
	 * @param descid 正在查看调曲铃音描述ID
	 * @param authkey 权限验证串
	 */
    public void reportCurRingEvent(String ctgid, String resid, String userid,
			String usercompanyid, String descid, String authkey) {
		
		// userid may be blank here, unlike reportCtgRingEvent.
		if (!StringUtils.isNotBlank(ctgid) || !StringUtils.isNotBlank(resid)
				|| !StringUtils.isNotBlank(authkey)) {

			return;
		}
		addEvent(EvtData.createCurRingEvent(ctgid, resid,
				userid, usercompanyid, descid, authkey));
	}
    
    /**
     * 普通事件添加
     * @param flag 标识
     * @param cid  来源渠道码
     * @param imei 终端ID或手机的IMEI ID
     * @param phone  手机号 
     * @param netwk  网络
     * @param sid  中移触点ID
     * @param mobileinfo  手机型号
     * @param sysver  系统版本
     * @param authkey  权限验证码
     */
	public void reportEvent(String flag, String cid, String imei,
			String phone, String netwk, String sid, String mobileinfo,
			String sysver, String authkey) {
		
		// IMEI, phone, network and the device fields may be blank.
		if (!StringUtils.isNotBlank(flag) || !StringUtils.isNotBlank(cid)
				|| !StringUtils.isNotBlank(authkey)) {

			return;
		}
		addEvent(EvtData.createEvent(flag, cid, imei,
				phone, netwk, sid, mobileinfo,
				sysver, authkey));
		
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}
}
