/*
 * Checks which show appears when an outgoing call is broadcast: the network show saved for the
 * dialled number, otherwise the user's local show, and the local show again once the other party's
 * shows are turned off. callAndReadShow sends the broadcast and waits for a window holding the
 * call-show name view. It reads that window, marks the call idle and waits for the window to go.
 * The three calls share the saved shows and settings, so the setting changed before the third call
 * also holds for anything run after it.
 */
package com.iflytek.phoneshow.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.netshow.NetShowDao;
import com.iflytek.phoneshow.settings.PhoneShowSettings;
import com.iflytek.phresanduser.R;
import com.iflytek.ui.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

/**
 * From the app's start: an outgoing call reaches the call-show service (in the daemon
 * process), whose float view shows the show chosen for the number until the call ends.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallBroadcastTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void host() {
        AppHost.beforeApplication();
    }

    @Test
    public void outgoingCallShowsTheNetShowElseTheLocalShow() throws Exception {
        try (AppHost host = AppHost.home()) {
            // The dialled numbers below either match this saved number or fall through to the
            // local show saved next.
            new NetShowDao(app).save("13800000001", show("friend.jpg", "好友的秀"));
            UserManager.getInstance(app).saveLocalShow(show("mine.jpg", "我的秀"));

            // the dialled number is normalised before the lookup
            assertEquals("好友的秀", callAndReadShow(host, "+86 138-0000-0001"));
            // No network show is saved for this number, so the local show is the only candidate.
            assertEquals("我的秀", callAndReadShow(host, "13900000002"));
            // with the other party's shows turned off, the user's own show is used
            PhoneShowSettings.getInstance(app).setTaNetShowOn(false);
            // This is the same number that gave the friend's show at the first call, so only the
            // setting changed above can explain the different result.
            assertEquals("我的秀", callAndReadShow(host, "13800000001"));
        }
    }

    /**
     * Writes a real three-byte file so that both the poster URI and the file path point at
     * something that exists; poster takes the file: URI form and fileName the plain path.
     */
    private NetShowBean show(String file, String name) throws Exception {
        File f = new File(app.getFilesDir(), file);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {1, 2, 3});
        }
        NetShowBean bean = new NetShowBean();
        bean.name = name;
        bean.poster = "file://" + f.getAbsolutePath();
        bean.fileName = f.getAbsolutePath();
        return bean;
    }

    /** Dials the number; returns the show name on the float view, which goes when the call ends. */
    private String callAndReadShow(AppHost host, String number) {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        // A one-element array lets the lambda hand the found view out, because a lambda can only
        // capture effectively final locals.
        View[] shown = {null};
        assertTrue(host.runUntil(50, () -> (shown[0] = floatView()) != null));
        String name = ((TextView) shown[0].findViewById(R.id.callshow_name)).getText().toString();
        // endsWith accepts any text the view puts before the number, but the dialled string must
        // appear exactly as it was sent.
        assertTrue(((TextView) shown[0].findViewById(R.id.callshow_number)).getText().toString().endsWith(number));
        // Setting the telephony state to idle is the only end-of-call signal this test gives; the
        // float view should go in response.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue("gone when the call ends", host.runUntil(10, () -> floatView() == null));
        return name;
    }

    /**
     * Searches every root view the window manager shadow holds and returns the first one
     * containing the show-name view, or null when none does. That null is the "gone" condition
     * waited for after the call ends.
     */
    private View floatView() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            if (root.findViewById(R.id.callshow_name) != null) {
                return root;
            }
        }
        return null;
    }
}
