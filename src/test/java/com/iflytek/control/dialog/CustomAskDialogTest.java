/*
 * Shows CustomAskDialog instances in a Robolectric activity, presses their buttons or the back
 * key, and records listener calls in clicks. showDialog builds each dialog with only a title and
 * an ok label, attaches the recording listener and shows the dialog. Each test then reads the
 * outcome from clicks and isShowing().
 */
package com.iflytek.control.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The confirm dialog closes on either button and then tells its listener which one was pressed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomAskDialogTest {

    /**
     * Shared by every dialog a test shows; the first test relies on its order to tell which button
     * each dialog reported.
     */
    private final List<String> clicks = new ArrayList<String>();

    private CustomAskDialog showDialog(Activity activity, String title, String ok) {
        // Content and cancel text are null here. The test expects a hidden content view in that
        // case, and a cancel label taken from R.string.cancel.
        CustomAskDialog dlg = new CustomAskDialog(activity, title, null, ok, null, false);
        dlg.setListener(new CustomAskDialog.OnAskDlgListener() {
            @Override
            public void onClickOk() {
                clicks.add("ok");
            }

            @Override
            public void onClickCancel() {
                clicks.add("cancel");
            }
        });
        dlg.show();
        return dlg;
    }

    @Test
    public void okAndCancelCloseTheDialogAndReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CustomAskDialog logout = showDialog(activity, "Log out?", "Log out");
        TextView ok = (TextView) logout.findViewById(R.id.dlg_ok);
        TextView cancel = (TextView) logout.findViewById(R.id.dlg_cancel);
        assertEquals("Log out", ok.getText().toString());
        assertEquals(activity.getString(R.string.cancel), cancel.getText().toString());
        assertEquals(View.GONE, logout.findViewById(R.id.content).getVisibility());
        ok.performClick();
        assertFalse(logout.isShowing());

        // This dialog has a null ok label; only its cancel button is pressed.
        CustomAskDialog again = showDialog(activity, "Record again?", null);
        again.findViewById(R.id.dlg_cancel).performClick();
        assertFalse(again.isShowing());

        // One entry per press: ok from the first dialog, then cancel from the second.
        assertEquals("[ok, cancel]", clicks.toString());
    }

    @Test
    public void backKeyClosesWithoutReportAndCancelCanBeHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomAskDialog dlg = showDialog(activity, null, "OK");
        // Called after show(), so hiding the cancel button must work on a dialog that is already
        // on screen.
        dlg.setCancleGone();
        assertEquals(View.GONE, dlg.findViewById(R.id.dlg_cancel).getVisibility());
        // The null title is expected to hide the title view.
        assertEquals(View.GONE, dlg.findViewById(R.id.title).getVisibility());

        // Back dismisses the dialog, but because clicks stays empty, it calls neither listener
        // method.
        dlg.onBackPressed();
        assertFalse(dlg.isShowing());
        assertEquals(0, clicks.size());
    }
}
