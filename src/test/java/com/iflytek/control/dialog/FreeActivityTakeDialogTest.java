/*
 * Runs FreeActivityTakeDialog against a local HTTP server that StandInServer starts once for the
 * class, with installRouting() applied. The test waits for the start config and gives the session
 * config an account with a caller. It then takes the same trial offer twice and declines it a
 * third time. Results are read from the listener's trace in told, from toasts, and from the
 * config's DIY status. take() shows a dialog, presses its take button and pumps the main looper
 * until the listener or a toast answers.
 */
package com.iflytek.control.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.takefreeusediyring.FreeTips;
import com.iflytek.standin.StandInServer;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppHost;
import com.iflytek.ui.SessionManager;
import com.iflytek.voiceshow.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * The free DIY trial. Taking it sends takefreeusediyring; the server's yes marks the user a
 * DIY user, and a second take is refused with the server's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeActivityTakeDialogTest {
    private static StandInServer server;

    /**
     * One token is appended per listener call, so the order and count of answers can be checked as
     * a string.
     */
    private final StringBuilder told = new StringBuilder();

    private final FreeActivityTipDialog.OnFreeActivityTipListener listener = new FreeActivityTipDialog.OnFreeActivityTipListener() {
        public void onOpenDiyringSuccess(String desc) {
        }

        public void onGetFreeActivitySuccess(String returnDes, String reLoadData) {
            told.append("taken;");
        }

        public void onGetFreeFailed(String desc) {
            told.append("refused;");
        }

        public void onGetFreeActivityLater(String desc) {
            told.append("later;");
        }
    };

    @BeforeClass
    public static void startServer() throws IOException {
        // Switches SoLoader to its test mode before any app code asks it to load a library.
        SoLoader.setInTestMode();
        // Port 0 lets the system pick a free port.
        server = StandInServer.start(0).installRouting();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void takingTheTrialMakesADiyUserOnceOnly() throws Exception {
        // The config read next must exist, so the test first waits for startup to load it.
        AppHost.awaitStartConfig();
        ConfigInfo config = SessionManager.getInstance().getConfigInfo();
        AccountInfo account = new AccountInfo();
        account.mCaller = "13912345678";
        // Gives the session config an account with a caller before any dialog is shown.
        config.setAccountInfo(account);
        Activity host = Robolectric.buildActivity(AnimationActivity.class).setup().get();
        FreeTips tips = new FreeTips();
        tips.mTipType = FreeTips.TYPE_TAKE;
        tips.mActId = "act1";
        tips.mFreeType = FreeTips.FREETYPE_NORMAL;
        tips.mUseTime = "3";

        take(new FreeActivityTakeDialog(host, tips, listener));
        assertEquals("taken;", told.toString());
        // A granted trial is expected to set the user's DIY status to "1" in this same config
        // object.
        assertEquals("1", config.getUserDiyRingStatus2());

        // Clears earlier toasts, so a non-null toast below can only come from the second take.
        ShadowToast.reset();
        take(new FreeActivityTakeDialog(host, tips, listener));
        // The server's reason is shown; the trial is not granted twice.
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        // indexOf equals lastIndexOf only when "taken;" occurs once, so the second take must not
        // report success again.
        assertEquals(told.toString(), told.indexOf("taken;"), told.lastIndexOf("taken;"));

        // "Later" closes the offer without a request.
        FreeActivityTakeDialog later = new FreeActivityTakeDialog(host, tips, listener);
        later.show();
        // mDialog is the dialog that show() displayed. Pressing its later button is expected to
        // add only the later callback, with no server answer waited for.
        later.mDialog.findViewById(R.id.later_use_view).performClick();
        assertTrue(told.toString().endsWith("later;"));
    }

    private void take(FreeActivityTakeDialog dialog) throws Exception {
        dialog.show();
        int before = told.length();
        dialog.mDialog.findViewById(R.id.get_free_activity_btn).performClick();
        // Up to 1500 rounds of 20 ms, about 30 s, idling the main looper so the response callbacks
        // run. The loop stops at the first listener call or toast.
        for (int i = 0; i < 1500 && told.length() == before && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Either kind of answer passes here; the caller asserts which one came.
        assertTrue("no answer", told.length() > before || ShadowToast.getTextOfLatestToast() != null);
    }
}
