/*
 * Shows the root view held by MyApplication as its whole screen, and closes at once when no such
 * view is available.
 */
package com.iflytek.ui;

import android.os.Bundle;
import android.view.View;

public class SplashAdActivity extends AnimationActivity {

	private View splashView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		splashView = MyApplication.getInstance().getRootView();
		if(splashView==null){
			finish();
			return;
		}
		setContentView(splashView);
	}

}
