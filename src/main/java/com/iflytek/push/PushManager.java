package com.iflytek.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Thin wrapper over the push service for the app's own calls: it records the account bound to
 * push after the server accepted the push registration (request 172), so the binding is not
 * repeated.
 */
public class PushManager {

	private static final String PREFS = "push_manager";
	private static final String KEY_BOUND_USER = "bound_user";

	/**
	 * Push counts as registered once an account was bound through it.
	 */
	public static boolean isRegistered(Context context) {
		return isAccountBound(context);
	}

	public static boolean isAccountBound(Context context) {
		return !TextUtils.isEmpty(prefs(context).getString(KEY_BOUND_USER, null));
	}

	/**
	 * A blank user id is ignored.
	 */
	public static void bindAccount(Context context, String userId) {
		if (!TextUtils.isEmpty(userId)) {
			prefs(context).edit().putString(KEY_BOUND_USER, userId).apply();
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
