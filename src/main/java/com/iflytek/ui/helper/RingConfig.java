/*
 * Exposes settings read from string resources: the ring text length limit, cached after the first
 * read, and whether free flow is on.
 */
package com.iflytek.ui.helper;

import android.content.Context;

import com.iflytek.voiceshow.R;

public class RingConfig {

	private static RingConfig instance = null;
	
	private int maxRingLength = -1;
	private boolean freeFlowEnabled = true;
	
	public static RingConfig getInstance() {
		if (instance == null) {
			instance = new RingConfig();
		}
		
		return instance;
	}
	
	private RingConfig() {
		
	}

	public int getRingMaxLength(Context context) {
		// -1 marks not yet read; a non-numeric resource makes parseInt throw
		// NumberFormatException.
		if (maxRingLength < 0) {
			maxRingLength = Integer.parseInt(context.getString(R.string.ring_max_length));
		}
		return maxRingLength;
	}

	public static boolean supportsFreeFlow(Context context) {
		return "1".equals(context.getString(R.string.support_free_flow).trim());
	}
}
