/*
 * Clears the stored history and the KeyWordHistory singleton, adds w0 to w11, then " w5 " and a
 * blank keyword, and checks what was stored. Worked trace: after w11 the cap of ten keeps w11 down
 * to w2, having dropped w0 and w1. " w5 " is trimmed and moved from its place to the front. "  "
 * adds nothing.
 */
package com.iflytek.utility;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.iflytek.cache.CacheForEverHelper;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The search history keeps the newest keyword first, each once, at most ten. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyWordHistoryTest {

    @Test
    public void newestFirstEachOnceCappedAtTen() throws Exception {
        CacheForEverHelper.init(RuntimeEnvironment.getApplication());
        // Empties the stored list that loadKeywordsHistory reads back at the end.
        CacheForEverHelper.remove("keywords_history1");
        Field instance = KeyWordHistory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the singleton means getInstance does not hand back an instance holding keywords
        // from an earlier run.
        instance.set(null, null);

        KeyWordHistory history = KeyWordHistory.getInstance();
        for (int i = 0; i < 12; i++) {
            history.addKeyWord("w" + i);
        }
        history.addKeyWord(" w5 ");
        history.addKeyWord("  ");

        assertEquals(Arrays.asList("w5", "w11", "w10", "w9", "w8", "w7", "w6", "w4", "w3", "w2"),
                CacheForEverHelper.loadKeywordsHistory());
    }
}
