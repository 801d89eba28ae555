package com.iflytek.phoneshow.netshow;

import android.content.Context;

/**
 * The net shows of numbers that are not among the user's contacts: the same store as NetShowDao,
 * in a table of its own.
 */
public class StrangerNetShowDao extends NetShowDao {

    public StrangerNetShowDao(Context context) {
        super(context, TABLE_STRANGER);
    }
}
