package com.iflytek.http.protocol;

import java.io.Serializable;

/**
 * Root of every protocol answer: the status ("success" / "failure"), the server's return code and
 * description, the coins credited by the request, and the caller's tag. Results are cached, so it
 * is Serializable.
 */
public class BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String STATUS_SUCCESS = "success";

	public static final String STATUS_FAILURE = "failure";

	public String status;

	public String returnCode;

	public String returnDesc;

	/**
	 * Coins the server credited for this request (the "addmoney" node).
	 */
	public int mAddMoney;

	private transient Object tag;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnDesc(String returnDesc) {
		this.returnDesc = returnDesc;
	}

	public String getReturnDesc() {
		return returnDesc;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public boolean requestSuccess() {
		return status != null && STATUS_SUCCESS.equalsIgnoreCase(status.trim());
	}

	public boolean requestFailed() {
		return !requestSuccess();
	}
}
