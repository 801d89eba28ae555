/*
 * Feeds CategoryGridAdapter columns built from JSON with id i and name cat followed by i, and
 * checks that the first four are skipped. With six columns the count is 2, position 0 shows cat4
 * and item 1 has id 5. With three columns nothing is left, and the count is 0 rather than
 * negative.
 */
package com.iflytek.ui.viewentity.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.querycolumnlist.Column;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The "more" popup lists the categories after the four home tabs; its first cell is category 4,
 * the index the popup reports for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CategoryGridAdapterTest {

    /**
     * Column i gets id "i" and name "cat" + i, so a position's source column can be read from its
     * text.
     */
    private static List<Column> columns(int count) {
        List<Column> list = new ArrayList<Column>();
        for (int i = 0; i < count; i++) {
            JSONObject json = new JSONObject();
            json.put("id", String.valueOf(i));
            json.put("name", "cat" + i);
            list.add(new Column(json));
        }
        return list;
    }

    @Test
    public void gridStartsAfterTheTabCategories() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryGridAdapter adapter = new CategoryGridAdapter(activity, columns(6));
        assertEquals(2, adapter.getCount());
        TextView first = (TextView) adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("cat4", first.getText().toString());
        // Adapter position 1 maps to column 5, which is the position plus four.
        assertEquals("5", adapter.getItem(1).id);

        assertEquals(0, new CategoryGridAdapter(activity, columns(3)).getCount());
    }
}
