/*
 * Stand-in for the ad SDK com.iflytek.voiceads, which no registry serves. A plain stand-in that
 * lets the app's ad code run: every request with a unit id is filled with a placeholder ad made
 * here (a title and a solid-colour image), delivered on the main thread; nothing is fetched.
 */
package com.iflytek.voiceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/** An interstitial ad. */
public class IFLYInterstitialAd extends FrameLayout {
    private final String mUnitId;
    private final Map<String, String> mParams = new HashMap<String, String>();
    private IFLYAdSize mSize;
    private IFLYAdListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    private IFLYInterstitialAd(Context context, String unitId) {
        super(context);
        mUnitId = unitId;
    }

    public static IFLYInterstitialAd createInterstitialAd(Context context, String unitId) {
        return new IFLYInterstitialAd(context, unitId);
    }

    public void setAdSize(IFLYAdSize size) {
        mSize = size;
    }

    public void setParameter(String key, String value) {
        mParams.put(key, value);
    }

    /** Loads the ad; the listener hears onAdReceive or onAdFailed on the main thread. */
    public void loadAd(final IFLYAdListener listener) {
        mListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || listener == null) {
                    return;
                }
                if (mUnitId == null || mUnitId.length() == 0) {
                    listener.onAdFailed(new AdError(70200, "no ad unit"));
                } else {
                    mLoaded = true;
                    listener.onAdReceive();
                }
            }
        });
    }

    /** Reports the loaded ad as shown. */
    public void showAd() {
        if (mLoaded && !mDestroyed && mListener != null) {
            mListener.onAdExposure();
        }
    }

    public void destroyAd() {
        mDestroyed = true;
        mLoaded = false;
    }
}
