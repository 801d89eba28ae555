/*
 * Holds an int array for the RecyclerView attribute set plus named index constants into it. The
 * index values are array positions, so RecyclerView_spanCount, which is 2, addresses the third
 * entry, and the array and the indices must be changed together.
 */
package android.support.v7.a;

public final class a {
    public static final class styleable {
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;

        static {
            RecyclerView = new int[]{16842948, 2130772103, 2130772104, 2130772105, 2130772106};
        }
    }
}
