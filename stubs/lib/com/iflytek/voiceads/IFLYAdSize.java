/*
 * Stand-in for the ad SDK com.iflytek.voiceads, which no registry serves. A plain stand-in that
 * lets the app's ad code run: every request with a unit id is filled with a placeholder ad made
 * here (a title and a solid-colour image), delivered on the main thread; nothing is fetched.
 */
package com.iflytek.voiceads;

/** The size of a banner or interstitial ad. */
public class IFLYAdSize {
    public static final IFLYAdSize INTERSTITIAL = new IFLYAdSize(-1, -1);

    public final int width;
    public final int height;

    private IFLYAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
