/*
 * Stand-in for the ad SDK com.iflytek.voiceads, which no registry serves. A plain stand-in that
 * lets the app's ad code run: every request with a unit id is filled with a placeholder ad made
 * here (a title and a solid-colour image), delivered on the main thread; nothing is fetched.
 */
package com.iflytek.voiceads;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

/** One native ad: its texts and image, and the reports of its exposure and clicks. */
public class NativeADDataRef {
    private static String sImage;

    private final String mUnitId;
    private final int mIndex;
    private boolean mExposured;
    private int mClicks;

    NativeADDataRef(String unitId, int index) {
        mUnitId = unitId;
        mIndex = index;
    }

    public String getTitle() {
        return "Ad " + mUnitId + " #" + (mIndex + 1);
    }

    public String getSubTitle() {
        return "Placeholder ad of unit " + mUnitId;
    }

    public String getAdtype() {
        return "image";
    }

    public String getAdSourceMark() {
        return "";
    }

    public String getIcon() {
        return image();
    }

    public String getImage() {
        return image();
    }

    /** Reports a click on the ad's view; true when it was taken. */
    public boolean onClicked(View view) {
        if (view == null || !mExposured) {
            return false;
        }
        mClicks++;
        return true;
    }

    /** Reports that the ad's view was shown; true the first time. */
    public boolean onExposured(View view) {
        if (view == null || mExposured) {
            return false;
        }
        mExposured = true;
        return true;
    }

    /** A solid-colour PNG as a data: URI, made once. */
    private static synchronized String image() {
        if (sImage == null) {
            Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(0xFF, 0xB3, 0x00));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            sImage = "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
        return sImage;
    }
}
