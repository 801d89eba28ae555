package com.iflytek.common.utils;

import android.content.Context;

/**
 * Maps a relative path to an absolute one, using the context for lookup.
 */
public interface PathResolver {
	/**
	 * 获取绝对路径
	 * @param context Android Context，供内部解析使用
	 * @param relatevePath 相对路径
	 * @return 绝对路径
	 */
	public String resolve(Context context, String relatevePath);
}
