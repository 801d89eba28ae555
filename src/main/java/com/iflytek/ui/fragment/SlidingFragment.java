/*
 * Side menu with three entries: tapping mine or settings opens MineActivity or SetActivity, and
 * the home entry does nothing. The transition slides when the host is an AnimationActivity.
 */
package com.iflytek.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.MineActivity;
import com.iflytek.ui.SetActivity;
import com.iflytek.voiceshow.R;

public class SlidingFragment extends Fragment implements View.OnClickListener {

	private Activity mActivity;
	
	private View mHomeLayout;
	private View mMineLayout;
	private View mSettingLayout;

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings_fragment, null);
		// Captured at view creation; startMineAndSetActivity relies on it being set.
		mActivity = getActivity();
		initView(rootView);
		return rootView;
	}
	
	private void initView(View rootView){
		mHomeLayout = rootView.findViewById(R.id.home_layout);
		mMineLayout = rootView.findViewById(R.id.mine_layout);
		mSettingLayout = rootView.findViewById(R.id.setting_layout);
		
		mHomeLayout.setOnClickListener(this);
		mMineLayout.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
	}

	@Override 
	public void onClick(View v) {
		// Clicks are matched by view identity rather than id, and a home tap falls through with no
		// action.
		if(mHomeLayout == v){
		}else if(mMineLayout == v){
			startMineAndSetActivity("mine");
		}else if(mSettingLayout == v){
			startMineAndSetActivity("set");
		}
	}

	/**
	 * Only the keys "mine" and "set" choose a target; any other key leaves the intent without a
	 * target class.
	 */
	public void startMineAndSetActivity(String key){
		Intent intent = new Intent();
		if("mine".equals(key)){
			intent.setClass(mActivity, MineActivity.class);
		} else if("set".equals(key)){
			intent.setClass(mActivity, SetActivity.class);
		}
		
		if (mActivity instanceof AnimationActivity) {
			((AnimationActivity) mActivity).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
		} else {
			mActivity.startActivity(intent);
		}
	}
}
