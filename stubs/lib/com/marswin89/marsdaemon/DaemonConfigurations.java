/*
 * Stand-in for MarsDaemon's DaemonConfigurations (com.marswin89.marsdaemon), which no registry
 * serves. Written from the app's calls only: the two processes to keep alive and the listener.
 */
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {

    /** One kept-alive process: its name, its service and its receiver. */
    public static class DaemonConfiguration {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    /** Told when one of the daemon's processes starts or its watch sees the other one die. */
    public interface DaemonListener {
        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);

        void onWatchDaemonDead();
    }

    public final DaemonConfiguration persistentConfig;
    public final DaemonConfiguration daemonAssistantConfig;
    public final DaemonListener listener;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
            DaemonListener listener) {
        this.persistentConfig = persistentConfig;
        this.daemonAssistantConfig = daemonAssistantConfig;
        this.listener = listener;
    }
}
