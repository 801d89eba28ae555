/*
 * A process-wide singleton holding the statistics settings that init() fills in. StatRequest reads
 * bodyBuilder from it, and the platform manager reads channelId and appVersion.
 */
package com.iflytek.kystatistic;

import android.content.Context;

import com.iflytek.kystatistic.domain.BaseStat;

import java.util.ArrayList;

public class StatConfig {
    public Context appContext;
    public String appId;
    public boolean enabled;
    public BodyBuilder bodyBuilder;
    public String appVersion;
    public String channelId;

    private static StatConfig instance;

    public static StatConfig getInstance() {
        if (instance == null) {
            // The second null check under the class lock stops two racing threads from each
            // creating an instance.
            synchronized (StatConfig.class) {
                if (instance == null) {
                    instance = new StatConfig();
                }
            }
        }
        return instance;
    }

    public static void init(Context context, String appId, String appVersion, String channelId, boolean enabled, BodyBuilder bodyBuilder) {
        // Storing the application context keeps a short-lived Activity from being held by the
        // singleton.
        getInstance().appContext = context.getApplicationContext();
        getInstance().appId = appId;
        getInstance().enabled = enabled;
        getInstance().bodyBuilder = bodyBuilder;
        getInstance().appVersion = appVersion;
        getInstance().channelId = channelId;
    }

    /**
     * Turns a batch into the request body text; StatRequest treats a null or empty result as no
     * body.
     */
    public interface BodyBuilder {
        String buildBody(ArrayList<BaseStat> stats);
    }
}
