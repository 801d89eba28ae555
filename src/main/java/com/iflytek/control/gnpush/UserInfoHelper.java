/*
 * Caches a login token and its expiry in a private preferences file. Keys are built per user by
 * appending the current user id to fixed prefixes, and all three methods do nothing when no user
 * id is set. getToken returns the token only while the stored expiry lies in the future, so a
 * token stays unreadable until saveExpireTime has stored a future expiry for the same user.
 */
package com.iflytek.control.gnpush;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.ui.SessionManager;

public class UserInfoHelper {

	private static final String USERINFO_CACHEFILE = "userinfo_cache.xml";
	private static final String TOKEN = "token_";
	private static final String EXPIRETIME = "expiretime_";
	
	public static void saveToken(Context context, String token) {
		
		String userId = SessionManager.getInstance().getUserId();
		if (StringUtils.isNotBlank(userId)) {
			SharedPreferences preferences = context.getSharedPreferences(USERINFO_CACHEFILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Keys look like "token_" plus the user id, e.g. "token_42"; commit writes the change
			// synchronously.
			editor.putString(TOKEN + userId, token);
			editor.commit();
		}
	}
	
	public static void saveExpireTime(Context context, long expireTime) {
		
		String userId = SessionManager.getInstance().getUserId();
		if (StringUtils.isNotBlank(userId)) {
			SharedPreferences preferences = context.getSharedPreferences(USERINFO_CACHEFILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// The expiry is compared with System.currentTimeMillis in getToken, so it must be an
			// epoch time in milliseconds.
			editor.putLong(EXPIRETIME + userId, expireTime);
			editor.commit();
		}
	}
	
	public static String getToken(Context context) {
		
		String token = null;
		String userId = SessionManager.getInstance().getUserId();
		if (StringUtils.isNotBlank(userId)) {
			SharedPreferences preferences = context.getSharedPreferences(USERINFO_CACHEFILE, Context.MODE_PRIVATE);
			// A missing expiry reads as 0, which is never later than the current time, so a token
			// saved without an expiry yields null.
			long expiretime = preferences.getLong(EXPIRETIME + userId, 0);
			if (expiretime > System.currentTimeMillis()) {
				token = preferences.getString(TOKEN + userId, null);
			}
		}
		
		return token;
	}
}
