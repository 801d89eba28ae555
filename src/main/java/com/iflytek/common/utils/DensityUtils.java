/*
 * Converts density-independent sizes to pixels. It multiplies by a screen density, either passed
 * in or taken from the value ScreenUtils caches, and rounds the product to an int.
 */
package com.iflytek.common.utils;

import android.content.Context;

public class DensityUtils
{

    /**
     * Adding 0.5 before the int cast rounds positive products to the nearest int, e.g. 3 × 1.5 =
     * 4.5, plus 0.5 is 5.0, which gives 5.
     */
    public static int multiplyRounded(float a, float b) {
        return (int) (a * b + 0.5f);
    }
    
    public static int dipToPixels(float dip, Context context) {
        return multiplyRounded(dip, ScreenUtils.getScreenDensity(context));
    }
    
    public static int multiplyRoundedCopy(float a, float b) {
        return (int) (a * b + 0.5f);
    }
    
    public static int dipToPixelsCopy(float dip, float density) {
        return multiplyRoundedCopy(dip, density);
    }
    
    public static int dipToPixelsCopy(float dip, Context context) {
        return multiplyRoundedCopy(dip, ScreenUtils.getScreenDensity(context));
    }
}
