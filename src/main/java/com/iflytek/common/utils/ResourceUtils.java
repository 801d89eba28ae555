/*
 * Looks up a drawable's resource id by name in the calling app's package; Android returns 0 when
 * no drawable matches.
 */
package com.iflytek.common.utils;

import android.content.Context;

public class ResourceUtils {
    public static int getDrawableId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "drawable",
                ctx.getPackageName());
    }
}
