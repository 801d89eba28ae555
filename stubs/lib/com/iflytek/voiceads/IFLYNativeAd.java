/*
 * Stand-in for the ad SDK com.iflytek.voiceads, which no registry serves. A plain stand-in that
 * lets the app's ad code run: every request with a unit id is filled with a placeholder ad made
 * here (a title and a solid-colour image), delivered on the main thread; nothing is fetched.
 */
package com.iflytek.voiceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A native ad request of one unit. */
public class IFLYNativeAd {
    private final String mUnitId;
    private final IFLYNativeListener mListener;
    private final Map<String, String> mParams = new HashMap<String, String>();

    public IFLYNativeAd(Context context, String unitId, IFLYNativeListener listener) {
        mUnitId = unitId;
        mListener = listener;
    }

    public void setParameter(String key, String value) {
        mParams.put(key, value);
    }

    /** Asks for count ads; the listener gets them, or the failure, on the main thread. */
    public void loadAd(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (mUnitId == null || mUnitId.length() == 0 || count <= 0) {
                    mListener.onAdFailed(new AdError(70200, "no ad unit"));
                    return;
                }
                List<NativeADDataRef> list = new ArrayList<NativeADDataRef>();
                for (int i = 0; i < count; i++) {
                    list.add(new NativeADDataRef(mUnitId, i));
                }
                mListener.onADLoaded(list);
            }
        });
    }
}
