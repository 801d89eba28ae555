/*
 * Filters a fixed contact list on a background HandlerThread that starts itself in the
 * constructor. requestFilter and requestFullFilter normalize the query on the caller's thread and
 * post it to a handler on this thread, where applyPrefixFilter or applyFullFilter scan the list
 * with matchesContact and report through the callback; a blank query is answered at once on the
 * caller's thread with the whole list. Prefix results are kept in resultCache, touched only on the
 * worker thread, while full-filter results are not cached.
 */
package com.iflytek.ui.helper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.utility.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

@SuppressLint("DefaultLocale") 
public class ContactFilterThread extends HandlerThread {
	
	public static interface FilterResultCallback {
		public void onFilterResult(List<ContactInfo> result);
	}
	
	private final List<ContactInfo> contacts;
	private final FilterResultCallback listener;
	
	public ContactFilterThread(List<ContactInfo> candidates, FilterResultCallback listener) {
		super("ContactFilter");
		
		this.contacts = candidates;
		this.listener = listener;
		
		start();
	}
	
	private final class ContactFilterHandler extends Handler {

		public ContactFilterHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case PREFIX_FILTER:
				String prefixStr = (String) msg.obj;
				applyPrefixFilter(prefixStr);
				break;
			case FULL_FILTER:
				String fullStr = (String) msg.obj;
				applyFullFilter(fullStr);
				break;
			default:
				break;
			}
		}
		
	}
	
	private ContactFilterHandler handler;
	/**
	 * A cached key returns its stored list. Otherwise the longest cached key that is a prefix of
	 * the query is found: with keys "Z" holding matches and "ZH" holding none, the query "ZHA"
	 * picks "ZH", gets an empty parent, and caches and reports emptyList without scanning. The
	 * scan itself still runs over the full contacts list.
	 */
	private void applyPrefixFilter(String prefix) {
		List<ContactInfo> parent = contacts;

		if (this.resultCache.containsKey(prefix)) {
			List<ContactInfo> list = this.resultCache.get(prefix);
			listener.onFilterResult(list);
			return;
		}
		
		// 查找已缓存的最长前缀结果
		if (!this.resultCache.isEmpty()) {
			String nearlyQuery = null;
			int oldLen = 0;
			Set<String> keys = this.resultCache.keySet();
			try {
				for (String c : keys) {
					if (prefix.startsWith(c)) {
						int len = c.length();
						if (len > oldLen) {
							nearlyQuery = c;
							oldLen = len;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (nearlyQuery != null) {
				parent = this.resultCache.get(nearlyQuery);
			}
		}
		
		if (parent.isEmpty()) {
			this.resultCache.put(prefix, emptyList);
			listener.onFilterResult(emptyList);
			return;
		}
		
		List<ContactInfo> results = new ArrayList<ContactInfo>();
		try {
			for (ContactInfo c : contacts) {
				if (matchesContact(c, prefix)) {
					results.add(c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Misses are stored as the shared emptyList, so a later longer query can stop early on
		// them.
		if (results.isEmpty()) {
			this.resultCache.put(prefix, emptyList);
			listener.onFilterResult(emptyList);
		} else {
			this.resultCache.put(prefix, results);
			listener.onFilterResult(results);
		}
	}
	
	protected boolean matchesContact(ContactInfo c, String prefix) {
		if (c == null) {
			return false;
		}
		
		return c.isMatch(prefix);
	}
	
	private static final int PREFIX_FILTER = 100;
	private static final int FULL_FILTER = 101;
	public void requestFilter(String prefix) {
		
		// Created lazily here; getLooper waits until the started thread has prepared its looper.
		if (handler == null) {
			handler = new ContactFilterHandler(getLooper());
		}
				
		// 恢复为完整的数据集
		if (StringUtils.isBlank(prefix)) {
			listener.onFilterResult(contacts);
			return;
		}
		
		// Uppercased with the default locale, hence the DefaultLocale lint suppression, and
		// trimmed after the blank check, so " ab " is posted as "AB", which is also the key used
		// in the cache.
		String prefixStr = prefix.toUpperCase().trim();
		Message msg = handler.obtainMessage(PREFIX_FILTER, prefixStr);
		handler.sendMessage(msg);
	}
	
	/**
	 * 过滤匹配
	 * @param content 过滤内容
	 */
	private void applyFullFilter(String content) {
		
		if (contacts.isEmpty() || StringUtils.isBlank(content)
				) {
			listener.onFilterResult(emptyList);
			return;
		}

		List<ContactInfo> results = null;
		try {
			results = new ArrayList<ContactInfo>();
			for (ContactInfo c : contacts) {
				if (matchesContact(c, content)) {
					results.add(c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (results.isEmpty()) {
			listener.onFilterResult(emptyList);
		} else {
			listener.onFilterResult(results);
		}
	}
	
	/**
	 * One list instance shared by all filters and cache entries for no-match results.
	 */
	public static final List<ContactInfo> emptyList = new ArrayList<ContactInfo>();
	private HashMap<String, List<ContactInfo>> resultCache = new HashMap<String, List<ContactInfo>>();
	
	public void requestFullFilter(String content) { 
		
		if (handler == null) {
			handler = new ContactFilterHandler(getLooper());
		}
		
		// 空字符串，不处理，直接返回源数据列表
		if (StringUtils.isBlank(content)) {
			listener.onFilterResult(contacts);
			return;
		}
		
		String contentStr = content.toUpperCase().trim();
		Message msg = handler.obtainMessage(FULL_FILTER, contentStr);
		handler.sendMessage(msg);
	}
}
