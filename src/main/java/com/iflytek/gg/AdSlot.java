/*
 * Mutable holder for how many ads to request, starting at zero.
 */
package com.iflytek.gg;

public class AdSlot {
	public int adCount = 0;
}
