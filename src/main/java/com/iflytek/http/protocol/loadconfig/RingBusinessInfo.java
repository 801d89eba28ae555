package com.iflytek.http.protocol.loadconfig;

import java.io.Serializable;

/**
 * Ring business details of a user: on which access points (NET, WAP or all) the operator's
 * free-flow offer covers the ring traffic. The value comes from the "freeflowapn" node.
 */
public class RingBusinessInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String FREE_FLOW_ALL = "all";
	public static final String FREE_FLOW_NET = "net";
	public static final String FREE_FLOW_WAP = "wap";

	/** "all", "net", "wap", or null when the user has no free flow. */
	public String mFreeFlowApn;

	public boolean isSupFreeFlowAllApn() {
		return FREE_FLOW_ALL.equalsIgnoreCase(mFreeFlowApn);
	}

	public boolean isOnlySupFreeFlowNet() {
		return FREE_FLOW_NET.equalsIgnoreCase(mFreeFlowApn);
	}

	public boolean isOnlySupFreeFlowWap() {
		return FREE_FLOW_WAP.equalsIgnoreCase(mFreeFlowApn);
	}
}
