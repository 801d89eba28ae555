package com.iflytek.tabframework;

import java.util.Stack;

/**
 * The ids of the pages an activity group has started, the current page on top.
 */
public class TabStack<T> extends Stack<T> {

	/** Drops the top entry, if any, without returning it. */
	public void discardTop() {
		if (!isEmpty()) {
			pop();
		}
	}
}
