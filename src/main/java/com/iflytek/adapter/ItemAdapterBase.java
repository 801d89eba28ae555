/*
 * Abstract adapter base whose only addition is a public ad counter that starts at zero.
 */
package com.iflytek.adapter;

import android.widget.BaseAdapter;

public abstract class ItemAdapterBase extends BaseAdapter {
    public int adCount = 0;
}
