/*
 * Checks that AnimationActivity carries its finish animation to the screen it starts. The
 * starter's shadow records the pending enter transition and the intent it sent. That intent then
 * builds the second screen, so the finish animation can only reach it through the intent.
 * Finishing that screen must leave the push-right-out animation as its pending exit transition.
 */
package com.iflytek.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.iflytek.voiceshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A screen started with animations plays the enter animation and, when it closes, the finish one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnimationActivityTest {

    @Test
    public void finishAnimationTravelsToTheStartedScreen() {
        AnimationActivity starter = Robolectric.buildActivity(AnimationActivity.class).setup().get();
        starter.startActivity(new Intent(starter, AnimationActivity.class), R.anim.push_left_in,
                R.anim.push_right_out);
        ShadowActivity starterShadow = shadowOf(starter);
        assertEquals(R.anim.push_left_in, starterShadow.getPendingTransitionEnterAnimationResourceId());
        // The intent the starter sent, taken from its shadow, is the only link between the two
        // screens.
        Intent started = starterShadow.getNextStartedActivity();

        AnimationActivity screen = Robolectric.buildActivity(AnimationActivity.class, started).setup().get();
        screen.finish();
        assertEquals(R.anim.push_right_out, shadowOf(screen).getPendingTransitionExitAnimationResourceId());

        // Without a finish animation the screen keeps the default transition.
        AnimationActivity plain = Robolectric.buildActivity(AnimationActivity.class).setup().get();
        plain.finish();
        // -1 is what the shadow reports when no pending exit transition was set.
        assertEquals(-1, shadowOf(plain).getPendingTransitionExitAnimationResourceId());
    }
}
