package com.iflytek.ui.helper;

/**
 * Download progress as a whole percentage, e.g. 300 of 1200 gives "25%". A max of 0 or less
 * gives "0%", and the value is kept within 0% and 100%.
 */
public class ProgressFormatter {

	public static String formatProgress(int progress, int max) {
		int percent = 0;
		if (max > 0 && progress > 0) {
			percent = (int) (progress * 100L / max);
			if (percent > 100) {
				percent = 100;
			}
		}
		return percent + "%";
	}

	public static CharSequence format(int progress, int max) {
		return formatProgress(progress, max);
	}
}
