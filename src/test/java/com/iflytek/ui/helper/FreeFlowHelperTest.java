/*
 * Checks how FreeFlowHelper.rewriteFreeFlowHost swaps the host of a URL according to the access
 * point name of the active network. Each test fakes that network through Robolectric's
 * ConnectivityManager shadow. setUp waits for the start config and clears the configured free-flow
 * list, so the first test works from the bundled mapping and the second installs its own list. On
 * a mobile network the host gets an operator-specific name; on Wi-Fi, or when no entry matches,
 * the URL comes back unchanged.
 */
package com.iflytek.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.http.protocol.loadconfig.FreeFlowHost;
import com.iflytek.http.protocol.loadconfig.FreeFlowItem;
import com.iflytek.ui.AppHost;
import com.iflytek.ui.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Free-flow host rewrite by the access point of the current network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeFlowHelperTest {

    /**
     * Its host, client.service.example, is the old host that both the bundled and the configured
     * mapping are expected to replace.
     */
    private static final String URL = "http://client.service.example/ring/a.mp3";
    private Application app;

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        AppHost.awaitStartConfig();
        // With the list set to null, the first test expects the bundled mapping to apply.
        SessionManager.getInstance().getConfigInfo().setFreeFlowList(null);
    }

    /**
     * Makes a connected network of the given type the active one, with the access point name
     * stored as the NetworkInfo extra info; the Wi-Fi case passes null.
     */
    private void connect(int type, String apn) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(apn);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void bundledListRewritesByAccessPointAndWifiKeepsHost() {
        // cmnet puts mobile. in front of the original host, and ctwap puts telcomwap. in front of
        // it.
        connect(ConnectivityManager.TYPE_MOBILE, "cmnet");
        assertEquals("http://mobile.client.service.example/ring/a.mp3", FreeFlowHelper.rewriteFreeFlowHost(app, URL));
        connect(ConnectivityManager.TYPE_MOBILE, "ctwap");
        assertEquals("http://telcomwap.client.service.example/ring/a.mp3", FreeFlowHelper.rewriteFreeFlowHost(app, URL));
        // Wi-Fi keeps the original host even though the bundled mapping is available.
        connect(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(URL, FreeFlowHelper.rewriteFreeFlowHost(app, URL));
    }

    @Test
    public void listOfTheConfigAnswerIsUsedInsteadOfTheBundledOne() {
        FreeFlowHost host = new FreeFlowHost();
        host.mOldHost = "client.service.example";
        host.mNewHost = "gw.unicom.example";
        FreeFlowItem item = new FreeFlowItem();
        // The spaces around the flow type still let 3gnet select this entry, as the next assertion
        // expects.
        item.mFlowType = " unicom ";
        item.mHostsList.add(host);
        List<FreeFlowItem> list = new ArrayList<FreeFlowItem>();
        list.add(item);
        SessionManager.getInstance().getConfigInfo().setFreeFlowList(list);

        // 3gnet selects the configured unicom host. cmnet has no entry in the configured list, so
        // the URL stays as it is, even though the bundled mapping would have rewritten it.
        connect(ConnectivityManager.TYPE_MOBILE, "3gnet");
        assertEquals("http://gw.unicom.example/ring/a.mp3", FreeFlowHelper.rewriteFreeFlowHost(app, URL));
        connect(ConnectivityManager.TYPE_MOBILE, "cmnet");
        assertEquals(URL, FreeFlowHelper.rewriteFreeFlowHost(app, URL));
    }
}
