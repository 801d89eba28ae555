/*
 * Runs the SMS-code login dialog against a StandInServer that records the code sent to each phone
 * number. The steps build on one another in a fixed order: a bad number is refused, a valid number
 * gets a code, an empty code is refused, and a wrong code is refused by the server while the
 * dialog stays open. The sent code then signs the user in, the listener receives the user,
 * UserManager keeps it and the dialog closes. Server replies come back on the main looper, so each
 * network step waits while running queued main-looper work.
 */
package com.iflytek.phoneshow.dialog.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.iflytek.http.HttpCancelHelper;
import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phresanduser.R;
import com.iflytek.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The SMS-code login refuses a bad number, an empty and a wrong code, then signs the user in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogLoginLogicTest {
    /**
     * The valid number; the same digits starting with 2 are used as the number the dialog refuses.
     */
    private static final String PHONE = "13912345678";
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, and installRouting sends the app's requests to
        // it. stop() closes the server and releases the Volley queue after each test.
        server = StandInServer.start(0).installRouting();
    }

    @After
    public void stop() {
        server.close();
        HttpCancelHelper.release();
    }

    @Test
    public void loginRefusesBadInputThenSignsIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final MatrixUser[] signedIn = new MatrixUser[1];
        BaseDialog dialog = new BaseDialog(activity, R.layout.psres_dialog_login, new DialogLoginLogic(activity,
                new DialogLoginLogic.OnLoginListener() {
                    @Override
                    public void onLoginSuc(MatrixUser user, boolean isNewUser) {
                        signedIn[0] = user;
                    }
                }, "1003"));
        dialog.show();
        EditText phone = (EditText) dialog.findViewById(R.id.et_phonenum);
        EditText code = (EditText) dialog.findViewById(R.id.et_code);

        phone.setText("23912345678");
        dialog.findViewById(R.id.get_code).performClick();
        // The number check happens before any request, so the toast is already there and the
        // server holds no code for that number.
        assertEquals(activity.getString(R.string.psres_please_input_correct_phonenum), ShadowToast.getTextOfLatestToast());
        assertNull(server.outboxCode("23912345678"));

        phone.setText(PHONE);
        dialog.findViewById(R.id.get_code).performClick();
        // The code request goes over the network, so the test waits for the success toast before
        // reading the code from the server's outbox.
        waitForToast(activity.getString(R.string.psres_get_randomcode_success));
        String sent = server.outboxCode(PHONE);
        assertNotNull(sent);

        // The code field is still empty here, so the confirm click is refused locally with the
        // "correct randomcode" toast.
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(activity.getString(R.string.psres_please_input_correct_randomcode), ShadowToast.getTextOfLatestToast());

        // Picks a six-digit code that is sure to differ from the sent one: 111111 if the sent code
        // is 000000, otherwise 000000.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        dialog.findViewById(R.id.confirm).performClick();
        // The server's wrong-code text is shown as a toast; the user stays logged out and the
        // dialog stays open for another try.
        waitForToast("wrong verification code");
        assertFalse(UserManager.getInstance(activity).isLogin());
        assertTrue(dialog.isShowing());

        code.setText(sent);
        dialog.findViewById(R.id.confirm).performClick();
        // Sign-in finishes asynchronously, so the test runs queued main-looper work until the
        // listener has stored the user or 10 seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (signedIn[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(PHONE, signedIn[0].phone);
        assertEquals(PHONE, UserManager.getInstance(activity).getUserInfo().phone);
        assertFalse(dialog.isShowing());
    }

    /**
     * Waits up to 10 seconds for the latest toast to match, running queued main-looper work in
     * between; the final assertion shows the actual toast text if it never matches.
     */
    private static void waitForToast(String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
