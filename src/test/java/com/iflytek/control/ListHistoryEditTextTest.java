/*
 * Builds the edit box and a hidden ListView side by side in a real activity layout and links them
 * with setAdapterView. Text is fed through setText, so the asynchronous filtering path runs. The
 * lists changed and picked record, in order, what the text-change and item listeners received. The
 * test then waits on the list's visibility to see each filter result applied.
 */
package com.iflytek.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The search box offers the saved keywords that match the typed text in the screen's own list,
 * hands a tapped keyword to its item listener and hides the list when the text is cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListHistoryEditTextTest {

    @Test
    public void typedTextShowsMatchingHistoryInTheList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        final ListHistoryEditText edit = new ListHistoryEditText(activity);
        final ListView list = new ListView(activity);
        // Starts hidden, so the later wait for VISIBLE proves that the filter result opened it.
        list.setVisibility(View.GONE);
        root.addView(edit);
        root.addView(list);
        activity.setContentView(root);

        final List<String> changed = new ArrayList<String>();
        final List<Object> picked = new ArrayList<Object>();
        edit.setAdapterView(list);
        // A threshold of 1 lets a single typed character start filtering.
        edit.setThreshold(1);
        edit.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Arrays.asList("rock", "rap", "jazz"))));
        edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                picked.add(parent.getAdapter().getItem(position));
            }
        });
        edit.setOnTextChangedListener(new ListHistoryEditText.OnTextChanged() {
            @Override
            public void beforeEditTextChange(String s) {
            }

            @Override
            public void afterEditTextChange(String s) {
                changed.add(s);
            }
        });
        edit.requestFocus();

        edit.setText("r");
        // ArrayAdapter's default filter matches by prefix, so "r" keeps "rock" and "rap" and drops
        // "jazz", giving a count of 2.
        waitUntilVisibility(list, View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("rock", list.getAdapter().getItem(0));
        // Position 1 is "rap". The assertion shows that a tap on the separate list reaches the
        // listener set on the edit box.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.<Object>asList("rap"), picked);

        edit.setText("");
        waitUntilVisibility(list, View.GONE);
        // afterEditTextChange saw each setText value once, in order; beforeEditTextChange is left
        // empty and records nothing.
        assertEquals(Arrays.asList("r", ""), changed);
    }

    /** Filtering runs on a worker thread and posts its result to the main looper. */
    private static void waitUntilVisibility(View view, int visibility) throws InterruptedException {
        // Polls up to 300 times at 10 ms, about 3 s, idling the main looper each round so the
        // posted filter result is applied. The final assert fails the test on timeout.
        for (int i = 0; i < 300 && view.getVisibility() != visibility; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(view.getVisibility() == visibility);
    }
}
