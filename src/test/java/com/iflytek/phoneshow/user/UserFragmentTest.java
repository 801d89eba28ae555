/*
 * Opens the phone-show activity signed out and checks that the login button shows. It then saves a
 * user through UserManager with notification and checks that the page hides the login button and
 * shows the phone number as the name. Finally it follows the settings row into SettingsActivity
 * and checks that clicking the first option turns the other party's network show off.
 */
package com.iflytek.phoneshow.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.iflytek.phoneshow.api.PhoneShowAPI;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.settings.PhoneShowSettings;
import com.iflytek.phresanduser.R;
import com.iflytek.ui.PhoneShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The phone-show tab shows the user page, which follows the sign-in and opens the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserFragmentTest {

    @Test
    public void userPageFollowsSignInAndOpensSettings() {
        // Test mode has to be set before Fresco.initialize, which is the next call to use SoLoader
        // here.
        SoLoader.setInTestMode();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // The activity below is built only after this init; the later steps use PhoneShowAPI's
        // state.
        PhoneShowAPI.init(RuntimeEnvironment.getApplication(), 1, null);
        PhoneShowActivity activity = Robolectric.buildActivity(PhoneShowActivity.class).setup().get();
        TextView login = (TextView) activity.findViewById(R.id.login_btn);
        assertEquals(View.VISIBLE, login.getVisibility());

        MatrixUser user = new MatrixUser();
        user.phone = "13912345678";
        user.userid = "m1";
        UserManager.getInstance(activity).saveUserInfoAndNotify(user, true);
        // Runs the main-looper work posted by the save-and-notify call, so the page has updated
        // before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, login.getVisibility());
        assertEquals("13912345678", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());

        activity.findViewById(R.id.set_layout).performClick();
        // Robolectric records the intent the click asked to start but does not launch it, so the
        // next line builds SettingsActivity from that intent by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // The checkbox is found by position, as child 0 of the title content, so reordering that
        // layout would point this at another view.
        CheckBox taNetShow = (CheckBox) ((android.view.ViewGroup) settings.findViewById(R.id.ps_title_content)).getChildAt(0);
        taNetShow.performClick();
        // A single click must leave the setting off, so this expects it to start on.
        assertEquals(false, PhoneShowSettings.getInstance(settings).isTaNetShowOn());
    }
}
