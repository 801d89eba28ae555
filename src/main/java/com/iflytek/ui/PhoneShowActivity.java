/*
 * Shows a screen holding one square fragment under a status bar tinted with the guide colour, and
 * reports each resume and pause to a statistics bridge.
 */
package com.iflytek.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.phoneshow.fragments.SquareFragmet;
import com.iflytek.utility.ThirdPartySdkBridge;
import com.iflytek.voiceshow.R;

public class PhoneShowActivity extends AnimationActivity{
 	FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow(R.color.ps_guide_color);
		setContentView(R.layout.activity_phoneshow);
		fragmentManager = getSupportFragmentManager();
		// A recreated activity gets its fragment back from the saved state, so the fragment is
		// added only on first creation, which avoids a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.fragment, new SquareFragmet());
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ThirdPartySdkBridge.resumeStatistics(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ThirdPartySdkBridge.pauseStatistics(this);
	}

	@Override
	protected void initWindow(int guideColor) {
		try {
			// Colouring the status bar needs API 21; older devices keep the default colour, and
			// any failure is only printed.
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(this.getResources().getColor(guideColor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
