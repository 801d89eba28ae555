/*
 * A brand type of "1" gets the shared IflyAdManager built from the application context. Any other
 * type, including null, gets a new NoOpAdProvider. A null context throws IllegalArgumentException.
 */
package com.iflytek.gg;

import android.content.Context;

import com.iflytek.gg.iflytek.IflyAdManager;

public class AdProviderFactory {
    public static BaseAdProvider createProvider(Context context, String adBrandType) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return "1".equals(adBrandType) ? IflyAdManager.getInstance(context
                .getApplicationContext()) : new NoOpAdProvider();
    }
}
