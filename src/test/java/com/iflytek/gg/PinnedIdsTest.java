/*
 * Compares, by reflection, classes that hold resource ids as int constants with the generated R
 * classes, so a resource change that shifts an id fails here. Each static int field must have a
 * field of the same name and value in the matching R class. The styleable array must also match
 * the expected attribute list.
 */
package com.iflytek.gg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

import activity.iflytek.com.commonlib.CommonLibResources;
import com.iflytek.voiceshow.R;

/** The ids that the code writes as literals must equal the ids that aapt assigns. */
public class PinnedIdsTest {

    private static void assertSame(Class<?> literals, Class<?> generated) throws Exception {
        int n = 0;
        for (Field f : literals.getDeclaredFields()) {
            // Skips instance fields and any static field that is not an int, such as arrays.
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
            assertEquals(literals.getSimpleName() + "." + f.getName(),
                    generated.getField(f.getName()).getInt(null), f.getInt(null));
            n++;
        }
        // Stops a class with no int constants from passing without checking anything.
        assertTrue(n > 0);
    }

    @Test
    public void literalIdsMatchGeneratedR() throws Exception {
        assertSame(Resources2.StringIds.class, R.string.class);
        assertSame(Resources2.LayoutIds.class, R.layout.class);
        assertSame(Resources2.ViewIds.class, R.id.class);
        assertSame(CommonLibResources.ScaleType.class, R.id.class);
        // The styleable array must list exactly these attributes in this order, because its
        // positions serve as attribute indexes.
        assertArrayEquals(new int[] {android.R.attr.orientation, R.attr.layoutManager, R.attr.spanCount,
                        R.attr.reverseLayout, R.attr.stackFromEnd},
                android.support.v7.a.a.styleable.RecyclerView);
    }
}
