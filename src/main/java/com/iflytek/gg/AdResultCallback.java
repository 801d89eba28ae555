package com.iflytek.gg;

/**
 * 获取广告回调
 * 
 */
public interface AdResultCallback {
	/**
	 * 各个广告供应商在广告返回后需要在此回调中通知。
	 * @param success 是否加载到有效广告
	 * @param subject 加载的广告对象
	 * @param code 返回码
	 */
	public void onResult(boolean success, Object subject, int code);
}
