package com.iflytek.kystatistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.standin.StandInServer;
import com.iflytek.ui.AppHost;
import com.iflytek.ui.StatDeviceInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: a phone-show record handed to reportStat reaches the statistics platform. */
@RunWith(RobolectricTestRunner.class)
public class AnalyseEventPlatformManagerTest {

    @BeforeClass
    public static void host() {
        AppHost.beforeApplication();
    }

    @Test
    public void reportedRecordReachesTheStatisticsPlatform() throws Exception {
        try (StandInServer server = StandInServer.start(0).installRouting()) {
            Application app = RuntimeEnvironment.getApplication();
            AnalyseEventPlatformManager.reportStat(app, "1005", null, null, null, "138", "7", "72", 0, null);
            Intent sent = null;
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                sent = i;
            }
            // Android runs the service the manifest names, in the daemon process, where
            // MyApplication sets up the statistics config; this is that setup.
            ResolveInfo info = app.getPackageManager().resolveService(sent, 0);
            assertEquals(app.getPackageName() + ":kybg_service", info.serviceInfo.processName);
            StatDeviceInfo deviceInfo = new StatDeviceInfo();
            deviceInfo.init(app);
            StatConfig.init(app, "sid1", "1.0", "ch1", true, deviceInfo);
            AnalyseEventManager service = (AnalyseEventManager) Robolectric.buildService(
                    Class.forName(info.serviceInfo.name).asSubclass(Service.class), sent).create().startCommand(0, 1).get();

            // Until the server's answer has cleared the batch in flight.
            for (int i = 0; i < 750 && (server.events().isEmpty() || service.uploadBatch != null); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(server.events().size() > 0);
            JSONObject record = JSON.parseObject(server.events().get(0));
            assertEquals("1005", record.getString("loc"));
            assertEquals("138", record.getString("obj"));
            assertEquals("72", record.getString("evt"));
            assertEquals("0", record.getString("seq"));
        }
    }
}
