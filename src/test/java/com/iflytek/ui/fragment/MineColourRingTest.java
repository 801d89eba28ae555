package com.iflytek.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.standin.StandInServer;
import com.iflytek.ui.MineTabFragmentActivity;
import com.iflytek.ui.AppHost;
import com.iflytek.ui.SessionManager;
import com.iflytek.voiceshow.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Mine asks q_cur_cr for the bound number's colour ring and tells when none is set. */
@RunWith(RobolectricTestRunner.class)
public class MineColourRingTest {
    /**
     * Shared by every test in the class; started in startServer and closed in stopServer.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void mineTellsThatNoColourRingIsSet() throws Exception {
        AccountInfo account = new AccountInfo();
        account.mId = "u1";
        account.mCaller = "13912345678";
        AppHost.awaitStartConfig();
        SessionManager.getInstance().getConfigInfo().setAccountInfo(account);
        MineTabFragmentActivity mine = Robolectric.buildActivity(MineTabFragmentActivity.class).setup().get();
        TextView ring = null;
        // Tries up to 1500 times, sleeping 20 ms between tries, so the wait is about 30 seconds at
        // most. Each try idles the main looper so posted callbacks run, and the loop stops early
        // once the label exists and shows the expected text.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ring = (TextView) mine.findViewById(R.id.cur_coloring_name);
            if (ring != null && "你还没有设置过彩铃".contentEquals(ring.getText())) {
                break;
            }
            Thread.sleep(20);
        }
        // If no try matched, this reports the last text seen. If the view was never found, ring is
        // still null here.
        assertEquals("你还没有设置过彩铃", String.valueOf(ring.getText()));
    }
}
