package com.iflytek.http.protocol.queryuserringstatusv5;

import com.iflytek.http.protocol.BaseResult;

/**
 * Answer of q_ringanddiystatus: whether the number has the colour ring ("ringstatus") and the
 * DIY ring ("diyringstatus") open ("1"), their details, and how the user is charged. RingStatusCache
 * keeps it, tagged with the phone number.
 */
public class QueryUserRingStatusResultV5 extends BaseResult {
	private static final long serialVersionUID = 1L;

	/** DIY detail of a DIY opened together with the monthly colour ring (see RingStatusCache). */
	public static final String DIY_DETAIL_WITH_MONTHLY_CR = "1001";

	public String mCRingStatus;
	public String mCRingDetail;
	public String mDiyRingStatus;
	public String mDiyRingDetail;
	public String mChargeType;
	public String mChargeID;
	public String mChargeCode;

	public boolean hasOpenRing() {
		return "1".equals(mCRingStatus);
	}

	public boolean hasOpenDiy() {
		return "1".equals(mDiyRingStatus);
	}

	/**
	 * A DIY member whose package pays the colour ring monthly.
	 */
	public boolean isCRPayMonthlyUser() {
		return hasOpenDiy() && DIY_DETAIL_WITH_MONTHLY_CR.equals(mDiyRingDetail);
	}
}
