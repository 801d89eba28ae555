package com.iflytek.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.iflytek.control.CustomProgressDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.voiceshow.R;

/**
 * Base activity of the app's own screens: the activity counterpart of BaseFragment. It starts
 * activities with enter animations and hands the finish animation on to the started activity
 * (extra R_FINISH_ANIMATION_ID), which plays it when it finishes; it also offers the toasts, the
 * wait dialog and the page statistics calls of BaseFragment.
 */
public class AnimationActivity extends FragmentActivity implements DialogInterface.OnCancelListener,
		CustomProgressDialog.OnTimeoutListener {

	/** The extra of the finish animation; the same as BaseFragment.R_FINISH_ANIMATION_ID. */
	public static final String R_FINISH_ANIMATION_ID = "r_finish_anim_id";

	protected CustomProgressDialog mWaitDialog;

	/**
	 * finishAnim travels in the R_FINISH_ANIMATION_ID extra for the started activity. A startAnim
	 * of -1 keeps the default transition.
	 */
	public void startActivity(Intent intent, int startAnim, int finishAnim) {
		intent.putExtra(R_FINISH_ANIMATION_ID, finishAnim);
		super.startActivity(intent);
		if (startAnim != -1) {
			overridePendingTransition(startAnim, R.anim.ani_none);
		}
	}

	public void startActivityForResult(Intent intent, int requestCode, int startAnim, int finishAnim) {
		intent.putExtra(R_FINISH_ANIMATION_ID, finishAnim);
		super.startActivityForResult(intent, requestCode);
		if (startAnim != -1) {
			overridePendingTransition(startAnim, R.anim.ani_none);
		}
	}

	/**
	 * Plays the finish animation that the starting screen passed in the intent, if any.
	 */
	@Override
	public void finish() {
		super.finish();
		Intent intent = getIntent();
		int finishAnim = intent == null ? -1 : intent.getIntExtra(R_FINISH_ANIMATION_ID, -1);
		if (finishAnim != -1) {
			overridePendingTransition(R.anim.ani_none, finishAnim);
		}
	}

	/** Hook for screens that tint the window (status bar) in their own colour. */
	protected void initWindow(int guideColor) {
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void toast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_LONG).show();
	}

	/**
	 * As in BaseFragment, durtion is used as the vertical offset from the top.
	 */
	public void toast(String text, int durtion) {
		Toast t = Toast.makeText(this, text, Toast.LENGTH_LONG);
		t.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, durtion);
		t.show();
	}

	public void toast(int id, int durtion) {
		toast(getString(id), durtion);
	}

	/** A short toast in the middle of the screen. */
	public void customToast(String text) {
		Toast t = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	public void customToast(int id) {
		customToast(getString(id));
	}

	/**
	 * Shows a wait dialog unless one is already showing; length is its timeout (see
	 * CustomProgressDialog), id is handed back in onTimeout.
	 */
	public void showWaitDialog(int length, boolean cancel, int id) {
		if (mWaitDialog == null || !mWaitDialog.isShowing()) {
			mWaitDialog = new CustomProgressDialog(this, length);
			mWaitDialog.setCancelable(cancel);
			mWaitDialog.setDialogId(id);
			mWaitDialog.setOnCancelListener(this);
			mWaitDialog.setOnTimeoutListener(this);
			mWaitDialog.show();
		}
	}

	public void dismissWaitDialog() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onTimeout(CustomProgressDialog dialog, int dialogId) {
	}

	@Override
	protected void onDestroy() {
		dismissWaitDialog();
		super.onDestroy();
	}

	/** The name under which this page is counted. */
	public String getClassName() {
		return getClass().getName();
	}

	/** 开始页面统计 */
	public void flowerCollectorPageStart() {
		FlowerCollector.onResume(this);
		FlowerCollector.onPageStart(getClassName());
	}

	/** 结束页面统计 */
	public void flowerCollectorPageEnd() {
		FlowerCollector.onPageEnd(getClassName());
		FlowerCollector.onPause(this);
	}
}
