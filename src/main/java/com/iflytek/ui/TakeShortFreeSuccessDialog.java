/*
 * Dialog-style activity that shows the "tip" extra from its intent and closes when its button is
 * tapped. After inflating the layout it sets the width of the normal_layout container to the
 * intrinsic width of the btn_splash_phone drawable.
 */
package com.iflytek.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

public class TakeShortFreeSuccessDialog extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String activityDes = getIntent().getStringExtra("tip");
		setContentView(R.layout.short_free_get_tip_layout);
		((TextView) findViewById(R.id.free_activity_des_view)).setText(activityDes);
		((Button) findViewById(R.id.get_free_activity_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The cast needs normal_layout's parent to be a LinearLayout, or a ClassCastException is
		// thrown.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.normal_layout)).getLayoutParams();
		Drawable backDrawable = getResources().getDrawable(R.drawable.btn_splash_phone);
		params.width =  backDrawable.getIntrinsicWidth();
	}
}
