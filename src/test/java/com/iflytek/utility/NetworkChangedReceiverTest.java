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
import android.os.Looper;

import com.iflytek.ui.helper.ApnConfigParser;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J7: a connectivity broadcast applies the proxy of a WAP access point and clears it on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkChangedReceiverTest {

    private static final String[] KEYS = {"proxySet", "http.proxyHost", "http.proxyPort"};
    private final Properties saved = new Properties();
    private Application app;

    @Before
    public void setUp() throws Exception {
        for (String key : KEYS) {
            if (System.getProperties().containsKey(key)) saved.put(key, System.getProperties().get(key));
            System.getProperties().remove(key);
        }
        // The singletons keep the context of the test that created them.
        ProxyManager.instance = null;
        for (Class<?> c : new Class<?>[] {APNMgr.class, NetworkStateMgr.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        ApnConfigParser.getInstance().loadApnConfig(app);
    }

    @After
    public void restore() {
        for (String key : KEYS) System.getProperties().remove(key);
        System.getProperties().putAll(saved);
    }

    private void connect(int type, String apn, ProxyInfo proxy) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(apn);
        shadowOf(cm).setActiveNetworkInfo(info);
        LinkProperties properties = new LinkProperties();
        properties.setHttpProxy(proxy);
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wapProxyAppliedThenClearedOnWifi() {
        connect(ConnectivityManager.TYPE_MOBILE, "cmwap", ProxyInfo.buildDirectProxy("wap-gateway.example", 8080));
        assertEquals("wap-gateway.example", System.getProperty("http.proxyHost"));
        assertEquals("8080", System.getProperty("http.proxyPort"));

        connect(ConnectivityManager.TYPE_WIFI, null, null);
        assertNull(System.getProperty("http.proxyHost"));
        assertNull(System.getProperty("http.proxyPort"));
    }

    @Test
    public void internetAccessPointGetsNoProxy() {
        connect(ConnectivityManager.TYPE_MOBILE, "cmnet", ProxyInfo.buildDirectProxy("wap-gateway.example", 8080));
        assertNull(System.getProperty("http.proxyHost"));
    }
}
