/*
 * Sends the ACTION_REMOVE_SYSTEM_MESSAGE broadcast so that receivers of that action can clear
 * system messages. It does so only when the context is non-null and the message id is not blank,
 * and the id itself is not placed in the intent.
 */
package com.iflytek.control.gnpush;

import android.content.Context;
import android.content.Intent;

import com.iflytek.common.utils.StringUtils;

public class PushMessageHelper {
	public static final String ACTION_REMOVE_SYSTEM_MESSAGE = "remove_sys_message_2131558418";
	
	public static final void onGotoTargetActivity(Context cxt, String actid) {
		if (cxt != null && !StringUtils.isBlank(actid)) {
			Intent intent = new Intent(ACTION_REMOVE_SYSTEM_MESSAGE);
			cxt.sendBroadcast(intent);
		}
	}
	
}
