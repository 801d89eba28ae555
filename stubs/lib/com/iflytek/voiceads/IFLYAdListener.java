/*
 * Stand-in for the ad SDK com.iflytek.voiceads, which no registry serves. A plain stand-in that
 * lets the app's ad code run: every request with a unit id is filled with a placeholder ad made
 * here (a title and a solid-colour image), delivered on the main thread; nothing is fetched.
 */
package com.iflytek.voiceads;

/** Events of a banner or interstitial ad. */
public interface IFLYAdListener {
    void onAdReceive();

    void onAdFailed(AdError error);

    void onAdClick();

    void onAdClose();

    void onAdExposure();

    void onCancel();

    void onConfirm();
}
