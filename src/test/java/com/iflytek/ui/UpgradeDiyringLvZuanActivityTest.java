/*
 * Drives the DIY membership page under Robolectric against a local server that is shared by the
 * whole class. The test sets a caller number on the session's account and empties RingStatusCache
 * before the activity is built, so the page starts from that account with no cached status. It
 * clicks the page's button and polls the main looper until an OpenDiyRingDialog is the latest
 * dialog. It then clicks the dialog's open button and polls again until a toast appears, and
 * requires that toast to begin with "not paid".
 */
package com.iflytek.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.iflytek.business.compat.OpenDiyRingDialog;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.standin.StandInServer;
import com.iflytek.voiceshow.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * The DIY membership page. Its button asks the operator (q_opinfo), the status
 * (q_ringanddiystatus), offers the order, and tells the billing's unpaid answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDiyringLvZuanActivityTest {
    /**
     * Opened once in startServer before any test and closed in stopServer after all of them.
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
    public void openingMembershipEndsAtTheUnpaidBilling() throws Exception {
        AccountInfo account = new AccountInfo();
        account.mCaller = "13012345678";
        AppHost.awaitStartConfig();
        SessionManager.getInstance().getConfigInfo().setAccountInfo(account);
        RingStatusCache.getInstance().clear();
        UpgradeDiyringLvZuanActivity page = Robolectric.buildActivity(UpgradeDiyringLvZuanActivity.class).setup().get();

        page.findViewById(R.id.click_btn).performClick();
        Dialog order = null;
        // Each pass runs the main looper's pending work, then sleeps 20 ms so answers from other
        // threads can land; 1500 passes give about 30 s of sleep. A dialog of another type that
        // shows first does not end the loop.
        for (int i = 0; i < 1500 && !(order instanceof OpenDiyRingDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            order = ShadowDialog.getLatestDialog();
        }
        // The message is the dialog found, or "null", so a failure shows what was showing instead.
        assertTrue(String.valueOf(order), order instanceof OpenDiyRingDialog);
        order.findViewById(R.id.open).performClick();
        // This is the same bounded poll, and it ends on the first toast of any text; the text is
        // checked afterwards.
        for (int i = 0; i < 1500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("not paid"));
    }
}
