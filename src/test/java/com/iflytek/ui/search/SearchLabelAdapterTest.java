/*
 * Builds a SearchLabelAdapter over three keywords with a listener that records clicks. The test
 * gets the view for row 0 and clicks it, then binds that same view to row 2 and clicks again. The
 * recorded list must be hot, then rock, so a click has to report the keyword of the row the view
 * is bound to at click time.
 */
package com.iflytek.ui.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tapping a keyword row searches that row's keyword, also on a row view reused for another row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchLabelAdapterTest {

    @Test
    public void tappedRowHandsItsKeywordToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicked = new ArrayList<String>();
        SearchLabelAdapter adapter = new SearchLabelAdapter(activity, Arrays.asList("hot", "new", "rock"),
                new SearchLabelAdapter.OnSearchKeyWordsListener() {
                    @Override
                    public void onClickKeyWord(String keyWord) {
                        clicked.add(keyWord);
                    }
                });
        FrameLayout parent = new FrameLayout(activity);
        // One row per keyword.
        assertEquals(3, adapter.getCount());

        View row = adapter.getView(0, null, parent);
        assertEquals("hot", ((TextView) row).getText().toString());
        row.performClick();

        // Passing row as the convertView reuses it. Both its text and the keyword its click
        // reports must now be those of row 2.
        View reused = adapter.getView(2, row, parent);
        assertEquals("rock", ((TextView) reused).getText().toString());
        reused.performClick();

        assertEquals(Arrays.asList("hot", "rock"), clicked);
    }
}
