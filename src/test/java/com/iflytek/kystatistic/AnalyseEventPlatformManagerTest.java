package com.iflytek.kystatistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.ui.AppHost;
import com.iflytek.ui.StatDeviceInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An outgoing call's phone-show record goes to the statistics service of the daemon process,
 * which uploads it to the statistics platform.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyseEventPlatformManagerTest {

    @BeforeClass
    public static void host() {
        AppHost.beforeApplication();
    }

    @Test
    public void reportedRecordReachesTheStatisticsPlatform() throws Exception {
        try (AppHost host = AppHost.online()) {
            Application app = RuntimeEnvironment.getApplication();
            // The daemon process's own Application start sets up the statistics config; the host
            // runs the daemon's services in its one process, where that start can't run twice.
            StatDeviceInfo deviceInfo = new StatDeviceInfo();
            deviceInfo.init(app);
            StatConfig.init(app, "sid1", "1.0", "ch1", true, deviceInfo);
            app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "138"));
            assertTrue(host.runUntil(750, () -> host.server().events().size() > 0));
            JSONObject record = JSON.parseObject(host.server().events().get(0));
            assertEquals("1005", record.getString("loc"));
            assertEquals("138", record.getString("obj"));
            assertEquals("72", record.getString("evt"));
            assertEquals("0", record.getString("seq"));
        }
    }
}
