/*
 * Stand-in for the ad SDK com.iflytek.voiceads, which no registry serves. A plain stand-in that
 * lets the app's ad code run: every request with a unit id is filled with a placeholder ad made
 * here (a title and a solid-colour image), delivered on the main thread; nothing is fetched.
 */
package com.iflytek.voiceads;

/** Why an ad request failed. */
public class AdError {
    private final int mCode;
    private final String mDescription;

    public AdError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorDescription() {
        return mDescription;
    }
}
