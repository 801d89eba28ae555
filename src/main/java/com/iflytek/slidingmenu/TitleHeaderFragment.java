package com.iflytek.slidingmenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

/**
 * Title bar view of a secondary screen (set as the header of BaseDiyTitleFragmentActivity2): a
 * back button that closes the activity and the title. Every header type draws this one plain
 * style.
 */
public class TitleHeaderFragment extends FrameLayout implements View.OnClickListener {

	protected final Activity mActivity;

	protected final TextView mLeftButton;

	protected final TextView mTitleText;

	public TitleHeaderFragment(Activity activity, int type) {
		super(activity);
		mActivity = activity;
		LayoutInflater.from(activity).inflate(R.layout.ui_header_bar, this, true);
		mLeftButton = (TextView) findViewById(R.id.header_bar_left);
		mTitleText = (TextView) findViewById(R.id.header_bar_title);
		mLeftButton.setText(R.string.ui_base_back);
		mLeftButton.setOnClickListener(this);
	}

	public void setTitleText(String title) {
		mTitleText.setText(title);
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftButton) {
			mActivity.finish();
		}
	}
}
