/*
 * Lazy singleton over the system TelephonyManager. It reads the SIM operator code, slices the
 * network code from it, maps that code to a SimType constant, and reports the radio network type.
 */
package com.iflytek.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoMgr {

	private TelephonyManager telephonyManager = null;
	private String simOperatorCache = null;
	private String simTypeCache = null;
	
	private static PhoneInfoMgr instance = null;

	private PhoneInfoMgr(Context ctx) {
		try {
			// If this fails, telephonyManager stays null and getNetworkType returns -1.
			telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	public static PhoneInfoMgr getInstance(Context context){
		if (instance == null) {
			instance = new PhoneInfoMgr(context);
		}
		return instance;
	}

	/**
	 * 获得手机的MMC&MNC为“460”时。运营商，若是其他地区再另约定，如果获取不到都为‘null’
	 * 
	 * @return ：'SimOperator '
	 */
	public String getSimOperator() {
		return telephonyManager.getSimOperator();
	}

	/**
	 * 获取手机MNC信息
	 * 
	 * @return :'00' - 中国移动，'01'-中国联通，'03'-中国电信, null-无效值
	 */
	public String getMnc() {
		String simOperator = getSimOperator();
		String mnc = null;
		// The operator string is country code then network code. Characters 3 and 4 are taken, so
		// "46001" gives "01", and strings shorter than five characters give null.
		if (simOperator != null && simOperator.length() >= 5) {
			mnc = simOperator.substring(3, 5);
		}
		return mnc;
	}

	public enum SimType {
		China_Mobile, China_Unicom, China_Telecom, Unknown
	}

	public enum SimCardType {
		UNKNOWN, SIM, UIM, USIM
	}

	public SimType getSimType() {
		String mnc = getMnc();
		// Codes 00 and 02, then 01, then 03 and 05 select the first three SimType constants in
		// order. Any other code, or null, gives Unknown.
		if (mnc != null) {
			if (mnc.equals("00") || mnc.equals("02")) {
				return SimType.China_Mobile;
			} else if (mnc.equals("01")) {
				return SimType.China_Unicom;
			} else if (mnc.equals("03")
					|| mnc.equals("05")) {
				return SimType.China_Telecom;
			}
		}
		return SimType.Unknown;
	}

	/**
	 * 返回当前的网络类型,若返回-1信息不处理。 NETWORK_TYPE_CDMA（电信），NETWORK_TYPE_UNKNOWN
	 * （未知），NETWORK_TYPE_GPRS（移动），NETWORK_TYPE_UMTS（联通）
	 **/

	public int getNetworkType() {

		if (telephonyManager == null)
			return -1;
		return telephonyManager.getNetworkType();

	}
}
