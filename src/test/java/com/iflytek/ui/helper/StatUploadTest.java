/*
 * Runs the statistics reporters against a StandInServer and parses the records it received as
 * JSON. Before each test, the reporters' static instance fields are set to null by reflection and
 * stored event data is removed, so each test begins like a fresh process. After each test,
 * HttpDownload.syncMode is turned off and the default ProxySelector restored, in case a test's
 * routing changed it. The tests cover a client-start record at launch, failed uploads kept and
 * resent at the next timed flush, and an event's fields reaching the evtstat records.
 */
package com.iflytek.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.http.HttpDownload;
import com.iflytek.http.LocalServer;
import com.iflytek.standin.StandInServer;
import com.iflytek.ui.AppHost;

import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Statistics reach the stand-in server: client start / end and events through
 * StatEventReporter (statplatform), event data through EventStatHelper (evtstat).
 */
@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {

    /**
     * Captured when the test instance is created, before any test changes routing.
     */
    private final ProxySelector proxy = ProxySelector.getDefault();

    @BeforeClass
    public static void host() {
        AppHost.beforeApplication();
    }

    /** Each test is a new process of the app: the reporters' singletons and stored events start empty. */
    @Before
    public void freshProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {StatEventReporter.class, EventStatHelper.class}) {
            // Both classes must declare a static field named instance, or getDeclaredField throws
            // and every test fails in setup.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        CacheForEverHelper.removeEvtData();
    }

    @After
    public void tearDown() {
        HttpDownload.syncMode = false;
        ProxySelector.setDefault(proxy);
    }

    /** The records the server got, with their "type" (null for evtstat items). */
    private static List<JSONObject> received(StandInServer server) {
        // Each stored event string becomes one JSONObject, in the order the server returns them.
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String e : server.events()) {
            list.add(JSON.parseObject(e));
        }
        return list;
    }

    private static boolean hasType(StandInServer server, String type) {
        for (JSONObject o : received(server)) {
            if (type.equals(o.getString("type"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appStartReportsClientStart() throws Exception {
        try (AppHost host = AppHost.online()) {
            host.launch(null);
            // Waits until a record of type 70001, the client-start type these tests look for, has
            // arrived.
            assertTrue(host.runUntil(2000, () -> hasType(host.server(), "70001")));
            JSONObject start = null;
            for (JSONObject o : received(host.server())) {
                // Keeps the last 70001 record received.
                start = "70001".equals(o.getString("type")) ? o : start;
            }
            // The time must begin with a four-digit year, month and day, then a space.
            assertTrue(start.toJSONString(), start.getString("time").matches("\\d{4}-\\d\\d-\\d\\d .*"));
        }
    }

    @Test
    public void failedUploadKeepsTheBatchForTheNextFlush() throws Exception {
        HttpDownload.syncMode = true;
        try (StandInServer server = StandInServer.start(0)) {
            // Requests first go to a closed port, so both reports fail and the server gets
            // nothing.
            LocalServer.routeToClosedPort();
            StatEventReporter.getInstance().reportClientEnd(); // kept on disk at exit
            StatEventReporter.getInstance().reportClientStart();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, server.events().size());

            // Now the server is reachable, but nothing is resent before the flush timer. There is
            // still nothing at 59 s, and by 61 s both records have arrived: the end record first,
            // then the start record, the order in which they were reported.
            server.installRouting();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
            assertEquals(0, server.events().size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            List<JSONObject> got = received(server);
            assertEquals(2, got.size());
            assertEquals("70002", got.get(0).getString("type"));
            assertEquals("70001", got.get(1).getString("type"));
        }
    }

    @Test
    public void eventDataReachesEvtstat() throws Exception {
        HttpDownload.syncMode = true;
        try (StandInServer server = StandInServer.start(0).installRouting()) {
            // The fourth, eighth and ninth arguments come back as oid, ot and opt in the evtstat
            // record.
            EventStatHelper.getInstance().reportEvent("2", "3", "TAB", "c1", "cat", null, null, "31", "501");
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject item = received(server).get(0);
            assertEquals("c1", item.getString("oid"));
            assertEquals("31", item.getString("ot"));
            assertEquals("501", item.getString("opt"));
        }
    }
}
