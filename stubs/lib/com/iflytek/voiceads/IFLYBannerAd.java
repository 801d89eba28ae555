/*
 * Stand-in for the ad SDK com.iflytek.voiceads, which no registry serves. A plain stand-in that
 * lets the app's ad code run: every request with a unit id is filled with a placeholder ad made
 * here (a title and a solid-colour image), delivered on the main thread; nothing is fetched.
 */
package com.iflytek.voiceads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner ad view. */
public class IFLYBannerAd extends FrameLayout {
    private final String mUnitId;
    private IFLYAdListener mListener;
    private boolean mDestroyed;

    public IFLYBannerAd(Context context, String unitId) {
        super(context);
        mUnitId = unitId;
    }

    /** Loads the banner; the listener hears onAdReceive or onAdFailed on the main thread. */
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
                    listener.onAdReceive();
                }
            }
        });
    }

    /** Shows the placeholder banner in this view. */
    public void showAd() {
        if (mDestroyed) {
            return;
        }
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText("Ad " + mUnitId);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.rgb(0xFF, 0xB3, 0x00));
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mListener != null) {
            mListener.onAdExposure();
        }
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
