package com.iflytek.ui.viewentity.adapter;

import android.view.View;

/**
 * Set on a list row's whole view so that a tap on the row outside its buttons is taken by the
 * row itself and does not fall through to the list.
 */
public class ContainerClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
