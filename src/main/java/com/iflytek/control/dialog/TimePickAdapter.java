/*
 * Supplies wheel rows that repeat the given hour values endlessly, each shown with two digits.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.control.wheelview.adapter.AbstractWheelTextAdapter;
import com.iflytek.voiceshow.R;

class TimePickAdapter extends AbstractWheelTextAdapter {

	private int[] mHours;

	protected TimePickAdapter(CustomTimePickerDialog customTimePickerDialog, Context context, int[] hours) {
		super(context, R.layout.times_item_holo, 0);
		setItemTextResource(R.id.time);
		mHours = hours;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		return view;
	}

	/**
	 * The huge count makes the wheel appear endless; getItemText wraps the index back into the
	 * array.
	 */
	public int getItemsCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// With 24 hours, index 25 shows mHours[1]; values under 10 get a leading zero, so 7 shows
		// as 07.
		int realIndex = index % mHours.length;
		return mHours[realIndex] < 10 ? "0" + String.valueOf(mHours[realIndex])
				: String.valueOf(mHours[realIndex]);
	}

}
