/*
 * Reports an ad view's outcome: shown with its view, error with code and message, or closed.
 */
package com.iflytek.gg;

import android.view.View;

/**
 * 获取广告视图回调
 * 
 */
public interface AdViewCallback {
	public void onAdShown(View adView);
	
	public void onAdError(int errorCode, String errorMsg);
	
	public void onAdClosed();
}
