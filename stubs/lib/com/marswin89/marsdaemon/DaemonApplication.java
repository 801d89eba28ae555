/*
 * Stand-in for MarsDaemon's DaemonApplication (com.marswin89.marsdaemon), which no registry
 * serves. A plain stand-in: the real library keeps two processes alive with native watchers; here
 * the application only asks for its configurations (b(), the library hook under the minified name
 * the app overrides) and tells the listener when this process is one of the two configured ones.
 */
package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public abstract class DaemonApplication extends Application {

    /** The daemon's configuration; the app overrides it. */
    protected abstract DaemonConfigurations b();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DaemonConfigurations configs = b();
        if (configs == null || configs.listener == null || Build.VERSION.SDK_INT < 28) {
            return;
        }
        String process = Application.getProcessName();
        if (configs.persistentConfig != null && process.equals(configs.persistentConfig.processName)) {
            configs.listener.onPersistentStart(base);
        } else if (configs.daemonAssistantConfig != null
                && process.equals(configs.daemonAssistantConfig.processName)) {
            configs.listener.onDaemonAssistantStart(base);
        }
    }
}
