package com.iflytek.utility;

import java.util.List;

public class ListUtils {
	
	/**
	 * Return the number of items in a list [null-safe].
	 */
	public static <T> int sizeOf(List<T> list) {
		return list == null ? 0 : list.size();
	}
	
	/**
	 * Return the length of an array of objects [null-safe].
	 */
	public static <T> int lengthOf(T... array) {
		return array == null ? 0 : array.length;
	}
	
	/**
	 * Returns true if list has no items or if list is null [null-safe].
	 */
	public static <T> boolean isEmpty(List<T> list) {
		return list == null ? true : list.isEmpty();
	}
	
	/**
	 * Returns true if list has least one item [null-safe].
	 */
	public static <T> boolean isNotEmpty(List<T> list) {
		return !isEmpty(list);
	}

	/**
	 * Return an item from a list at a given position or null if list is null
	 * or position is out of range (null-safe).
	 */
	public static <T> T getOrNull(List<T> list, int pos) {
		T result = null;
		if(list != null) {
			int size = list.size();
			if(pos >= 0 && pos < size) {
				result = list.get(pos);
			}
		}
		return result;
	}
}
