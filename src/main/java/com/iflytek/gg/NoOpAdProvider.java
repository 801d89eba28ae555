/*
 * AdProvider that does nothing. Every boolean method returns false, getAdStatus returns 0, and the
 * void methods have empty bodies. AdProviderFactory returns it for any brand type other than "1",
 * so such a type yields a provider that reports no ad rather than a failure.
 */
package com.iflytek.gg;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class NoOpAdProvider extends BaseAdProvider {

    @Override
    public boolean requestAd(Context context, AdResultCallback callback) {
        // False tells the caller no request started; the callback is never called.
        return false;
    }
    
	@Override
	public boolean showAd2(Context context, AdResultCallback callback) {
		return false;
	}

	@Override
	public boolean isAdReady(Context context) {
		return false;
	}

	@Override
	public int getAdStatus(Context context, String adId) {
		return 0;
	}

	@Override
	public void bindAdView(View view, String appId) {
	}
	
    @Override
    public boolean checkAdView(View view, String appId) {
        return false;
    }

    @Override
    public void onAdEvent(String element, String adId) {
    }

    @Override
    public void onAdTouch(MotionEvent event, String adId) {
    }

    @Override
    public void release(Context context) {
    }

    @Override
    public boolean loadAd2(Context context, AdResultCallback callback) {
        return false;
    }

}
