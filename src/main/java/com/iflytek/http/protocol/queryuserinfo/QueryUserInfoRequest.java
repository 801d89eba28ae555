/*
 * Describes the query user info call: callers set user id, bind type, caller, imsi and free trial
 * flag, then the request body is built from them. getRequestHandler supplies
 * QueryUserInfoRequestHandler to send the request and parse the reply. The constructor fixes the
 * request name and type id that the base class uses.
 */
package com.iflytek.http.protocol.queryuserinfo;

import android.content.Context;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.LimitedRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;

/**获取用户基本信息请求
 *  queryUserInfo
 */

public class  QueryUserInfoRequest extends LimitedRequest {
	
	/** 用户id*/
	private String userId;
	
	/** 用户关联业务类型*/
	private String bindType;
	
	/** imsi*/
	private String imsi;
	
	private String caller;
	
	private String freeTrial;
	
	public void setFreeTrial(String freeTrial) {
		this.freeTrial = freeTrial;
	}
	
	@Override
	public void setCaller(String caller) {
		this.caller = caller;
	}
	

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setBindType(String bindType) {
		this.bindType = bindType;
	}
	
	/**
	 * Sets the request name and numeric type id; any field left unset stays null and is passed to
	 * addStringParam as null.
	 */
	public QueryUserInfoRequest( ) {
		super();
		_requestName = "query_user_info";
		_requestTypeId = 118;
	}


	@Override
	public String getPostContent() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("userid", userId);
		params.addStringParam("bindtype", bindType);
		params.addStringParam("caller", caller);
		params.addStringParam("imsi", imsi);
		params.addStringParam("freetrial", freeTrial);
		BusinessLogicalProtocol blp = new BusinessLogicalProtocol();
		return blp.buildPostContent(params);
	}
	
	/**
	 * Carries the same five parameters as getPostContent, but has BusinessLogicalProtocol build
	 * the body with the given context and config info.
	 */
	public String getPostContentWithConfig(Context context,
			ConfigInfo configInfo){
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("caller", caller);
		params.addStringParam("imsi", imsi);
		params.addStringParam("userid", userId);
		params.addStringParam("bindtype", bindType);
		params.addStringParam("freetrial", freeTrial);
		BusinessLogicalProtocol blp = new BusinessLogicalProtocol();
		return blp.buildPostContentWithConfig(context, params, configInfo);
	}
	
	@Override
	public AbstractHttpRequest getRequestHandler(){
		return new QueryUserInfoRequestHandler();
	}
	
}
