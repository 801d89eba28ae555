/*
 * Builds the "setlocalringbyid" request. The constructor captures the user, ring, type, set-type,
 * audio URL and dymId values, and getPostContent serializes them with an isaddmoney flag into the
 * protocol body. getRequestHandler pairs the request name with the ShareResultParser from the
 * setcolorringbyidv3 package. setAddMoney must be called before getPostContent for the change to
 * reach the body.
 */
package com.iflytek.http.protocol.setlocalringbyid;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.UrlHttpRequest;

public class SetLocalRingByIdRequest extends BaseRequest {

	private String userId;

	private String ringId;

	private String type;

	private String setType;

	private String audioUrl;

	private String dymId;

	/**
	 * Defaults to true, so unless setAddMoney(false) is called the body carries isaddmoney=1.
	 */
	private boolean addMoney = true;

	public SetLocalRingByIdRequest(String userId, String ringId, String type, String setType, String audioUrl,
			String dymId) {
		this._requestName = "setlocalringbyid";

		this._requestTypeId = 135;

		this.userId = userId;
		this.ringId = ringId;
		this.type = type;
		this.setType = setType;
		this.audioUrl = audioUrl;
		this.dymId = dymId;
	}
	
	
	public void setAddMoney(boolean isAddMoney){
		this.addMoney=isAddMoney;
	}
	

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UrlHttpRequest(_requestName, new com.iflytek.http.protocol.setcolorringbyidv3.ShareResultParser(1));
	}

	@Override
	public String getPostContent() {
		ProtocolParams ps = new ProtocolParams();
		ps.addStringParam("userid", this.userId);
		ps.addStringParam("id", this.ringId);
		ps.addStringParam("type", this.type);
		ps.addStringParam("dymid", this.dymId);
		ps.addStringParam("settype", this.setType);
		ps.addStringParam("audiourl", this.audioUrl);
		// The boolean travels as a string flag: true becomes "1" and false becomes "0".
		ps.addStringParam(
				"isaddmoney", addMoney ? "1" : "0");
		return new BusinessLogicalProtocol().buildPostContent(ps);
	}

}
