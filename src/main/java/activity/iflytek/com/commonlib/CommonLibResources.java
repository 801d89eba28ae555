/*
 * Holds compile-time int constants in a nested ScaleType class, one per scale mode name plus
 * ic__uri. Static final primitives are inlined into the code that uses them, so a changed value
 * only takes effect in code that is recompiled.
 */
package activity.iflytek.com.commonlib;

public final class CommonLibResources {
    public static final class ScaleType {
        public static final int none = 2131427377;
        public static final int center = 2131427379;
        public static final int centerCrop = 2131427380;
        public static final int centerInside = 2131427381;
        public static final int fitCenter = 2131427382;
        public static final int fitEnd = 2131427383;
        public static final int fitStart = 2131427384;
        public static final int fitXY = 2131427385;
        public static final int focusCrop = 2131427386;
        public static final int ic__uri = 2131427335;
    }
}
