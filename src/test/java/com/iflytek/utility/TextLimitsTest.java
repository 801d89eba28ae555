package com.iflytek.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;

import com.iflytek.common.util.LengthLimitFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The edit-field helpers: pattern filtering, and the length limits of nickname and feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextLimitsTest {

    @Test
    public void workNameFilterDropsThePatternsCharacters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText name = new EditText(activity);
        InputTextFilter filter = new InputTextFilter(activity);
        filter.setPattern("[\\\\/]");
        filter.setMaxLength(20);
        filter.setTipEnabled(false);
        name.setFilters(new InputFilter[] { filter });

        name.setText("my/ring\\2");
        assertEquals("myring2", name.getText().toString());
    }

    @Test
    public void nicknameIsCutToTwelveWithATip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText nick = new EditText(activity);
        nick.addTextChangedListener(new LengthLimitTextWatcher(activity, nick, 12));

        nick.setText("abcdefghij");
        assertNull(ShadowToast.getLatestToast());
        // a Chinese character counts 1, two Latin letters count 1
        nick.setText("一二三四五六七八九十abcdef");
        assertEquals("一二三四五六七八九十abcd", nick.getText().toString());
        assertEquals(activity.getString(com.iflytek.voiceshow.R.string.max_input_tip, 12),
                ShadowToast.getTextOfLatestToast());
        assertEquals(nick.length(), nick.getSelectionEnd());
    }

    @Test
    public void feedbackFilterKeepsWhatFitsSilently() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText content = new EditText(activity);
        LengthLimitFilter filter = new LengthLimitFilter(content, activity, 0, 5);
        filter.setShowToast(false);
        content.setFilters(new InputFilter[] { filter });

        content.setText("abc");
        content.append("defgh");
        assertEquals("abcde", content.getText().toString());
        content.getText().replace(0, 1, "XY");
        assertEquals("Xbcde", content.getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }
}
