/*
 * Keeps two small preference files: a play counter in ring_config, and per-number saved results in
 * file_name_opt_result. Each method reopens its file on the shared PrefsStore, because another
 * caller may have switched the store to a different file.
 */
package com.iflytek.config;

import android.text.TextUtils;

import com.iflytek.http.protocol.q_opinfo.OptInfoResult;
import com.iflytek.http.protocol.q_opinfo.OptInfoResultParser;

/**
 * 
 * 个性化操作方案处理存储类。
 *
 */
public class RingOptStore {

	/**
	 * 播放铃声的下标加一。
	 */
	public static void incrementRingPlayIndex() {
		PrefsStore store = PrefsStore.getInstance();
		store.openPrefs("ring_config");
		// A missing key reads as 0, so the first call stores 1.
		int index = store.getInt("play_ring_index", 0);
		index = index + 1;
		store.putInt("play_ring_index", index);
		store.isReady();
	}
	
	/**
	 * 重置铃声列表的播放下标。
	 */
	public static void resetRingPlayIndex() {
		PrefsStore store = PrefsStore.getInstance();
		store.openPrefs("ring_config");
		store.putInt("play_ring_index", 0);
		store.isReady();
	}
	
	/**
	 * 保存号码的个性化方案。
	 * 本地文件存储。key为号码，value为方案字符串。
	 */
	public static boolean saveOptResult(OptInfoResult opt) {
		// Rejects a result that has no node or no phone number. The value stored is the raw text
		// mRetTxt, which loadOptResult parses back.
		if(opt == null || opt.mOptNode == null || TextUtils.isEmpty(opt.mPhoneNum))
			return false;
		PrefsStore store = PrefsStore.getInstance();
		store.openPrefs("file_name_opt_result");
		store.putString(opt.mPhoneNum, opt.mRetTxt);
		// Returns true for every accepted result, because isReady never reports failure.
		return store.isReady();
	}
	
	/**
	 * 清空本地保存的所有个性化方案
	 */
	public static boolean clearOptResult() {
		PrefsStore store = PrefsStore.getInstance();
		store.openPrefs("file_name_opt_result");
		store.clear();
		return store.isReady();
	}
	
	/**
	 * 删除本地保存的个性化方案
	 */
	public static boolean removeOptResult(String phone) {
		PrefsStore store = PrefsStore.getInstance();
		store.openPrefs("file_name_opt_result");
		store.removeKey(phone);
		return store.isReady();
	}
	
	/**
	 * 根据号码读取本地个性化方案。
	 */
	public static OptInfoResult loadOptResult(String phone) {
		if(TextUtils.isEmpty(phone))
			return null;
		
		PrefsStore store = PrefsStore.getInstance();
		store.openPrefs("file_name_opt_result");
		String retVal = store.getString(phone, null);
		store.isReady();
		
		if(!TextUtils.isEmpty(retVal)) {
			try {
				// Stored text that fails to parse is reported as null, the same as a missing
				// entry.
				return (OptInfoResult)new OptInfoResultParser().parseFromJson(retVal);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
