/*
 * Wraps a StickyListHeadersAdapter in a plain BaseAdapter. The observer registered in the
 * constructor relays the delegate's change and invalidate events, and the delegate answers every
 * adapter query. List views attached to the wrapper therefore see the delegate's data and refresh
 * along with it.
 */
package com.iflytek.control.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter that hands every call on to a StickyListHeadersAdapter and passes its data changes on
 * to its own observers.
 */
class AdapterWrapper extends BaseAdapter {

	final StickyListHeadersAdapter mDelegate;
	final Context mContext;

	AdapterWrapper(Context context, StickyListHeadersAdapter delegate) {
		mContext = context;
		mDelegate = delegate;
		// Without this observer, views that watch the wrapper would not refresh when the
		// delegate's data changes. It is never unregistered here, so the delegate keeps a
		// reference to this wrapper.
		delegate.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		return mDelegate.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDelegate.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDelegate.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mDelegate.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return mDelegate.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mDelegate.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mDelegate.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mDelegate.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mDelegate.getView(position, convertView, parent);
	}
}
