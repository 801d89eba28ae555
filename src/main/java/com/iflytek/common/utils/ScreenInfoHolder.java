/*
 * Caches the default display's pixel size in one static Size after the first lookup made with a
 * usable context.
 */
package com.iflytek.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenInfoHolder {
	private static Size cachedSize = null;

	public static class Size {
		public int width;
		public int height;
	}
	
	public static final Size getScreenSize(Context context) { 
		// A cached size is reused only when both sides are positive. Callers get that shared
		// instance, so writing to its fields changes later results.
		if(cachedSize != null && cachedSize.width > 0 && cachedSize.height > 0) {
			return cachedSize;
		}
		
		if(context == null) {
			// A null context gets a fresh zero-sized Size that is not cached.
			return new Size();
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		
		cachedSize = new Size();
		cachedSize.width = dm.widthPixels;
		cachedSize.height = dm.heightPixels;
		
		return cachedSize ;
	}
}
