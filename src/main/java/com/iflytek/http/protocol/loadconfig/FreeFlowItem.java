package com.iflytek.http.protocol.loadconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Free-flow settings for one network type: the operator's free-flow gateway URL and the host
 * rewrite rules. FreeFlowHelper picks the entry whose type matches the current network.
 */
public class FreeFlowItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String FLOW_TYPE_MOBILE = "mobile";
	public static final String FLOW_TYPE_MOBILE_WAP = "mobile_wap";
	public static final String FLOW_TYPE_UNICOM = "unicom";
	public static final String FLOW_TYPE_UNICOM_WAP = "unicom_wap";
	public static final String FLOW_TYPE_TELCOM = "telcom";
	public static final String FLOW_TYPE_TELCOM_WAP = "telcom_wap";

	/** One of the FLOW_TYPE_* values. */
	public String mFlowType;

	/** Gateway URL used in place of the request URL; only http:// URLs are used. */
	public String mHostUrl;

	/** Never null, so callers can walk it directly. */
	public List<FreeFlowHost> mHostsList = new ArrayList<FreeFlowHost>();
}
