package com.iflytek.ui.helper;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.BackgroundRequestPool;

/**
 * Callback of the background "setlocalringbyid" report that SetLocalRingDialog sends after a
 * ring is set; the report needs no answer, so the outcome is only logged.
 */
public class SetRingRequestListener implements BackgroundRequestPool.Callback {

	private final int operType;

	public SetRingRequestListener(int operType) {
		this.operType = operType;
	}

	@Override
	public void onBackgroundPoolRequestCompleted(BaseResult result, int requestCode, String tag,
			Object taskData) {
		AppLog.logInfo("SetRing", "report " + operType + " done: "
				+ (result != null && result.requestSuccess()));
	}

	@Override
	public void onBackgroundPoolRequestError(int requestId, int errorCode, String rex, Object pTaskData) {
		AppLog.logInfo("SetRing", "report " + operType + " failed: " + errorCode);
	}
}
