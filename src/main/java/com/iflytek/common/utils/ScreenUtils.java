/*
 * Reads the default display's width, height and density once each and keeps them in static fields,
 * so later calls skip the WindowManager lookup. DensityUtils takes its density from here.
 */
package com.iflytek.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils
{
	/**
	 * -1 marks a value not yet read. A value is cached only when it is positive, so a zero reading
	 * is queried again on the next call.
	 */
	private static int cachedWidth = -1;
	private static int cachedHeight = -1;
    private static float cachedDensity = -1.0f;

    /**
     * 得到屏幕的宽度
     * 
     * @param context
     */
	public static int getScreenWidth(Context context)
	{
		// The context is dereferenced only until the width is cached; after that any context, even
		// null, returns the cached value.
		return (cachedWidth > 0) ? cachedWidth
				: (cachedWidth = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getWidth());
	}

	/**
	 * 得到屏幕的高度
	 * 
	 * @param context
	 */
	public static int getScreenHeight(Context context)
	{
		return (cachedHeight > 0) ? cachedHeight
				: (cachedHeight = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getHeight());
	}

    /**
     * 得到屏幕的密度
     */
    public static float getScreenDensity(Context context)
    {
        if (cachedDensity > 0)
            return cachedDensity;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        cachedDensity = dm.density;
        return cachedDensity;
    }
}
