/*
 * Inside an online AppHost, fakes the active network with its access point name and HTTP proxy,
 * sends CONNECTIVITY_ACTION, steps the host, and then reads the JVM proxy system properties. A
 * cmwap connection with a gateway proxy sets http.proxyHost and http.proxyPort. A later Wi-Fi
 * connection with no proxy removes both.
 */
package com.iflytek.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.ProxyInfo;

import com.iflytek.ui.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The device's network changes: the proxy of a WAP access point is applied, Wi-Fi clears it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangedReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void host() {
        AppHost.beforeApplication();
    }

    /** The device connects (access point and its proxy) and the system announces the change. */
    private void connect(AppHost host, int type, String apn, ProxyInfo proxy) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(apn);
        shadowOf(cm).setActiveNetworkInfo(info);
        LinkProperties properties = new LinkProperties();
        properties.setHttpProxy(proxy);
        // Link properties are stored per network, keyed by the one just made active, so this step
        // must come after setActiveNetworkInfo.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Stepping the host lets the broadcast be handled before the caller's assertions read the
        // properties.
        host.step();
    }

    @Test
    public void wapProxyAppliedThenClearedOnWifi() throws Exception {
        try (AppHost host = AppHost.online()) {
            connect(host, ConnectivityManager.TYPE_MOBILE, "cmwap", ProxyInfo.buildDirectProxy("wap-gateway.example", 8080));
            assertEquals("wap-gateway.example", System.getProperty("http.proxyHost"));
            assertEquals("8080", System.getProperty("http.proxyPort"));

            connect(host, ConnectivityManager.TYPE_WIFI, null, null);
            // The properties are expected to be removed, not set to an empty value.
            assertNull(System.getProperty("http.proxyHost"));
            assertNull(System.getProperty("http.proxyPort"));
        }
    }
}
