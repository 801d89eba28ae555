/*
 * Null-tolerant emptiness checks for lists, where a null list counts as empty.
 */
package com.iflytek.common.utils;

import java.util.List;

public class CollectionUtils {
	public static <T> boolean isEmpty(List<T> list) {
		return list == null ? true : list.isEmpty();
	}
	
	public static <T> boolean isNotEmpty(List<T> list) {
		return !isEmpty(list);
	}
}
