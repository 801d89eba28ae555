package com.iflytek.utility;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the SMS store while quiet hours are on and applies the same silencing as
 * SmsInterceptReceiver when a message arrives, for systems that do not deliver the SMS broadcast
 * to the app.
 */
public class SmsObserver extends ContentObserver {

	private final Context context;
	private final SmsInterceptReceiver interceptor = new SmsInterceptReceiver();

	public SmsObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		interceptor.onReceive(context, new Intent("android.provider.Telephony.SMS_RECEIVED"));
	}
}
