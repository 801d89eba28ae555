/*
 * Success or failure callback that a task reports to whoever set it.
 */
package com.iflytek.business.task;

public interface TaskCallback {
	//成功
	void onSuccess(String workno, String tips, String effTime, String tag);
	//失败
	void onFailed(String ret, String desc, boolean networkError, String tag);
}
