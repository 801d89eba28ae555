/*
 * Base support Fragment that runs its lifecycle hooks through a Handler bound by weak reference to
 * the fragment. Message 0 triggers onAsyncAction, 1 triggers onHandleInitLogic, and 2 triggers
 * loadData. Other ids between 11 and 100000 are timer ticks for onTickTimeout, and the rest go to
 * handleMessage. onCreateView builds the root view only once and keeps it across view recreations;
 * onDestroyView detaches it from its parent so it can be attached again. The class also offers a
 * wait dialog, toasts, activity starts with transition animations, and result listeners keyed by
 * request code. Page and user-operation statistics are reported with the subclass's loc fields.
 */
package com.iflytek.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.iflytek.control.CustomProgressDialog;
import com.iflytek.player.PlayerService;
import com.iflytek.stat.Ext;
import com.iflytek.stat.ServerStat;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.ui.BaseTitleFragmentActivity;
import com.iflytek.ui.base.ActivityResultListener;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment implements DialogInterface.OnCancelListener,
		CustomProgressDialog.OnTimeoutListener {
	public BaseFragment() {
		super();
	}

	public static final String R_FINISH_ANIMATION_ID = "r_finish_anim_id";

	public static final String L_FINISH_ANIMATION_ID = "l_finish_anim_id";

	/**
	 * Created during construction, so it uses the looper of the constructing thread; the fragment
	 * must be constructed on the UI thread for messages to run there.
	 */
	protected IFlytekHandler mHandler = new IFlytekHandler(this);

	/** 查询消息ID最小值 */
	public static final int QUERY_MIN_ID = 10;

	/**
	 * Above QUERY_MAX_ID, so the handler passes this id to handleMessage rather than
	 * onTickTimeout.
	 */
	public static final int MSGID_DISMISS_DLG = 100015;

	/** 查询消息ID最大值 */
	public static final int QUERY_MAX_ID = 100000;

	/** 显示爱心铃声Toast的消息ID */
	public static final int MSGID_LOVE_RING_TOAST = 100010;

	protected CustomProgressDialog mWaitDialog;

	protected Activity mActivity;

	protected View mView;

	private Animation.AnimationListener mAnimationListener;

	private OnFragmentSwitchListener mSwitchListener;

	/**
	 * Captured at construction; runOnUiThread compares the calling thread against this one.
	 */
	private Thread mUIThread = Thread.currentThread();

	protected boolean mIsActivated = false;

	/**
	 * The simple name, used only by printLogInfo; statistics use getClassName, which returns the
	 * full name.
	 */
	private String mClassName = this.getClass().getSimpleName();

	/** 按请求码保存的 Activity 结果回调 */
	private SparseArray<ActivityResultListener> taskMap = null;

	protected String mLoc;

	/**
	 * mLocName, together with the unnumbered mLocId and mLocType, is sent with every analyse call,
	 * so subclasses must set them before reporting.
	 */
	protected String mLocName;

	/** LOC ID */
	protected String mLocId;
	/** LOC 类型 */
	protected String mLocType;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	public boolean isActivated() {
		return mIsActivated;
	}

	/**
	 * Runs at most once per instance: the flag is set at once, and onHandleInitLogic runs about 10
	 * ms later from the handler, not inside this call.
	 */
	public final void handleInitLogic() {

		if (!mIsActivated) {
			mIsActivated = true;
			mHandler.sendEmptyMessageDelayed(1, 10);
		}
	}

	protected void onHandleInitLogic() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Final so that subclasses supply their view through createView. mView is built only on the
	 * first call and returned again on later calls.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.gc();
		if (mView == null) {
			// 内存不足时最多重试三次
			for (int i = 0; i < 3; ++i) {
				try {
					// A null view posts message 99, which is 10 or lower and so reaches
					// handleMessage. If all three attempts throw OutOfMemoryError, mView stays
					// null and is returned as null.
					mView = createView(inflater, container, savedInstanceState);
					if (mView == null) {
						mHandler.sendEmptyMessage(99);
					}
					break;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// 释放所有缓存
					System.gc();
				}
			}
			// onAsyncAction is queued only when the view is first built; getAsyncDelay of 0 or
			// less sends it without delay.
			int delayTime = getAsyncDelay();
			if (delayTime <= 0) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessageDelayed(0, delayTime);
			}
		}
		// Sent on every onCreateView, so loadData runs each time the view is shown again, not only
		// the first time.
		mHandler.sendEmptyMessage(2);
		return mView;
	}

	protected int getAsyncDelay() {
		return 0;
	}

	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected void onReleaseImageFromCache() {
		System.gc();
	}

	@Override
	public void onDestroyView() {
		dismissWaitDialog();
		onReleaseImageFromCache();
		super.onDestroyView();
		// mView outlives the view lifecycle; removing it from its old parent lets the next
		// onCreateView return it to a new container without an already-has-parent error.
		if (mView != null) {
			ViewGroup viewParent = (ViewGroup) mView.getParent();
			if (viewParent != null)
				viewParent.removeView(mView);
		}
	}

	@Override
	public void onDestroy() {
		// Drops all pending hook messages and timers before subclass requests are cancelled.
		mHandler.removeCallbacksAndMessages(null);
		cancelAllRequest();
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onDetach() {
		dismissWaitDialog();
		hideToast();
		// Clearing mView here means a re-attached fragment builds its view again.
		mActivity = null;
		mView = null;
		super.onDetach();
	}

	/**
	 * Only one wait dialog is live at a time; any earlier one is dismissed first. Cancel and
	 * timeout events come back to this fragment's onCancel and onTimeout. mActivity must be set,
	 * that is, the fragment must be attached.
	 */
	protected void showWaitDialog(boolean cancelable, int timeout, int dialogId) {
		dismissWaitDialog();

		mWaitDialog = new CustomProgressDialog(mActivity);
		mWaitDialog.setDialogId(dialogId);
		mWaitDialog.setCancelable(cancelable);
		mWaitDialog.setTimeout(timeout);
		mWaitDialog.setOnCancelListener(this);
		mWaitDialog.setOnTimeoutListener(this);
		mWaitDialog.show();
	}

	protected void dismissWaitDialog() {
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

	protected static class IFlytekHandler extends Handler {
		private WeakReference<BaseFragment> mFragmentRef;

		public IFlytekHandler(BaseFragment fragment) {
			mFragmentRef = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseFragment fragment = mFragmentRef.get();

			// Messages that arrive after the fragment is collected, detached or removed are
			// dropped silently.
			if (fragment == null || fragment.getActivity() == null
					|| !fragment.isAdded()) {
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				fragment.onAsyncAction();
				break;
			case 1:
				fragment.onHandleInitLogic();
				break;
			case 2:
				fragment.loadData();
				break;
			default:
				// Worked ranges: 5 and 99 go to handleMessage because 5 is 10 or less and 99 is
				// 100000 or less. 100010 also goes to handleMessage because it is above 100000. 50
				// goes to onTickTimeout.
				if (msg.what > QUERY_MAX_ID || msg.what <= QUERY_MIN_ID) {
					fragment.handleMessage(msg);
				} else {
					fragment.onTickTimeout(msg.what);
				}
				break;
			}
		}

		public void postEvent(Runnable ev) {
			BaseFragment f = mFragmentRef.get();
			// The runnable is dropped, not queued, once the fragment is gone or has no activity.
			if (f != null && f.mActivity != null) {
				post(ev);
			}

		}
	}

	public final void toast(String text) {
		if (mActivity != null) {
			Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
		}
	}

	public final void toast(int id) {
		if (mActivity != null) {
			Toast.makeText(mActivity, id, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the resource text to the user and writes msg only to the error log.
	 */
	public final void toast(int id, String msg) {
		if (mActivity != null) {
			Toast.makeText(mActivity, id, Toast.LENGTH_LONG).show();
		}
		AppLog.logError("toast", msg);
	}

	/**
	 * The int argument becomes the vertical offset from the top edge; the display length stays
	 * LENGTH_LONG.
	 */
	public final void toast(String text, int durtion) {
		if (mActivity != null) {
			Toast t = Toast.makeText(mActivity, text, Toast.LENGTH_LONG);
			t.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, durtion);
			t.show();
		}

	}

	public final void toast(int id, int durtion) {
		if (mActivity != null) {
			Toast t = Toast.makeText(mActivity, id, Toast.LENGTH_LONG);
			t.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, durtion);
			t.show();
		}
	}

	public final void hideToast() {
		if (mActivity != null) {

		}
	}

	protected final void toastNoMore() {
		toast(R.string.toast_no_more);
	}

	/**
	 * msgId should lie between 11 and 100000 to reach onTickTimeout. A time of 0 means 30000 ms.
	 * Any pending message with the same id is removed first, so calling again restarts that timer
	 * instead of adding a second one.
	 */
	public void startTimer(int msgId, int time) {
		AppLog.logError("toast", "添加TIMER: " + msgId);

		if (time == 0) {
			time = 1000 * 30;
		}

		mHandler.removeMessages(msgId);
		mHandler.sendEmptyMessageDelayed(msgId, time);

	}

	public void startTimer(int msgId) {
		startTimer(msgId, 0);
	}

	public void stopTimer(int msgId) {
		mHandler.removeMessages(msgId);
		AppLog.logError("toast", "删除TIMER: " + msgId);
	}

	/**
	 * Also removes pending hook messages 0, 1 and 2 and posted runnables, not only timers.
	 */
	public void stopAllTimer() {
		mHandler.removeCallbacksAndMessages(null);
	}

	protected void onTickTimeout(int msdId) {

	}

	protected void onAsyncAction() {

	}

	protected void loadData() {

	}

	public void runOnUiThread(Runnable action) {
		// On the UI thread the action runs at once; from another thread it is posted only while
		// the fragment has an activity.
		if (Thread.currentThread() == mUIThread) {
			action.run();
		} else {
			mHandler.postEvent(action);
		}
	}

	public void runOnUiThreadDelay(Runnable action, long delayMillis) {
		// On the UI thread the delay is ignored and the action runs now; from other threads it is
		// posted with the delay and without the activity check that postEvent makes.
		if (Thread.currentThread() == mUIThread) {
			action.run();
		} else {
			mHandler.postDelayed(action, delayMillis);
		}
	}

	public final void startActivity(Intent intent, int startAnim,
			int finishAnim, String sLocName) {
		// The finish animation travels in the intent for the started activity to read. A startAnim
		// of -1 skips the override; any other value needs mActivity set.
		intent.putExtra(R_FINISH_ANIMATION_ID, finishAnim);
		super.startActivity(intent);
		if (startAnim != -1)
			mActivity.overridePendingTransition(startAnim, R.anim.ani_none);
	}

	public final void startActivity(Intent intent, int startAnim, int finishAnim) {
		startActivity(intent, startAnim, finishAnim, null);
	}

	public final void startActivityForResult(Intent intent, int requestCode,
			int startAnim, int finishAnim) {
		intent.putExtra(R_FINISH_ANIMATION_ID, finishAnim);
		super.startActivityForResult(intent, requestCode);
		if (startAnim != -1)
			mActivity.overridePendingTransition(startAnim, R.anim.ani_none);
	}

	public final void startActivityForResult(Intent intent,
			ActivityResultListener l, int requestCode, int startAnim,
			int finishAnim) {
		if (taskMap == null) {
			taskMap = new SparseArray<ActivityResultListener>(1);
		}

		// A second request with the same code replaces the earlier listener.
		taskMap.put(requestCode, l);
		intent.putExtra(R_FINISH_ANIMATION_ID, finishAnim);
		super.startActivityForResult(intent, requestCode);
		if (startAnim != -1)
			mActivity.overridePendingTransition(startAnim, R.anim.ani_none);
	}

	public final void startActivityForResult(Intent intent, int requestCode,
			ActivityResultListener l) {
		if (taskMap == null) {
			taskMap = new SparseArray<ActivityResultListener>(1);
		}
		taskMap.put(requestCode, l);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (taskMap != null) {
			ActivityResultListener l = taskMap.get(requestCode);
			if (l != null) {
				// Removed before execute, so each listener fires once; results without a listener
				// get only the default handling.
				taskMap.remove(requestCode);
				l.execute(resultCode, data);
				return;
			}
		}
	}

	public Intent getResultIntent() {
		return null;
	}

	public CharSequence getTitle() {
		return null;
	}

	/**
	 * With the default getTitle the activity title is set to null. The title-bar refresh runs only
	 * for BaseTitleFragmentActivity hosts.
	 */
	public void refreshTitle() {
		if (mActivity != null)
			mActivity.setTitle(getTitle());

		if (mActivity instanceof BaseTitleFragmentActivity) {
			((BaseTitleFragmentActivity) mActivity).refreshTitle();
		}
	}

	protected void handleMessage(Message msg) {

	}

	protected void cancelAllRequest() {

	}

	/**
	 * For example, in a class named HomeFragment, "loaded" becomes "HomeFragment: loaded".
	 */
	public final String printLogInfo(String info) {
		info = mClassName + ": " + info;
		return info;
	}

	/** 在Fragment中停止播放器 */
	protected final void stopPlayerForce() {
		PlayerService pservice = PlayerHelper.getPlayerService(mActivity);
		if (pservice != null) {
			pservice.stopPlayer();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public interface OnFragmentSwitchListener {
		public void onSwitchStart(BaseFragment target);

		public void onSwitchEnd(BaseFragment target);
	}

	public void setFragmentSwitchListener(
			OnFragmentSwitchListener fragmentSwitchListener) {
		mSwitchListener = fragmentSwitchListener;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation animation = null;
		// A nextAnim of 0, or an animation that fails to load, falls back to the default
		// animation.
		if (nextAnim == 0)
			return super.onCreateAnimation(transit, enter, nextAnim);
		try {
			animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		} catch (Exception e) {
		}
		if (animation == null) {
			return super.onCreateAnimation(transit, enter, nextAnim);
		} else {
			// Every loaded animation is forced to 100 ms, whatever duration its resource declares.
			animation.setDuration(100);
			// One listener is created and reused for all transitions; it reads mSwitchListener
			// when it fires, so a listener set later still gets the start and end calls.
			if (mAnimationListener == null) {
				mAnimationListener = new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						if (mSwitchListener != null) {
							mSwitchListener.onSwitchStart(BaseFragment.this);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (mSwitchListener != null) {
							mSwitchListener.onSwitchEnd(BaseFragment.this);
						}
					}
				};
			}
			animation.setAnimationListener(mAnimationListener);
		}
		return animation;
	}

	/** 以下为获取当前页面的类名，用此名字来标识页面，方便统计 */
	public String getClassName() {
		return getClass().getName();
	}

	/** 开始页面统计 */
	public void flowerCollectorPageStart() {
		// Session resume is recorded before the page start, and flowerCollectorPageEnd reverses
		// the order, so the two calls should be paired.
		FlowerCollector.onResume(mActivity);
		FlowerCollector.onPageStart(getClassName());
	}

	/** 结束页面统计 */
	public void flowerCollectorPageEnd() {
		FlowerCollector.onPageEnd(getClassName());
		FlowerCollector.onPause(mActivity);
	}

	/** 开始页面统计 */
	public void onPageStart() {
		flowerCollectorPageStart();
	}

	/** 结束页面统计 */
	public void onPageEnd() {
		flowerCollectorPageEnd();
	}

	/**
	 * 供子类调用的统计用户操作方法
	 * 
	 * @param strOptType
	 *            主操作类型id
	 * @param sReason
	 *            操作原因
	 * @param sResult
	 *            操作结果
	 * @param sConnDef
	 *            附加定义
	 * @param nEventId
	 *            事件id
	 * @param optExt
	 *            扩展信息
	 */
	public void analyseUserOptStat(String strOptType, String sReason,
			String sResult, String sConnDef, int nEventId, Ext optExt) {
		// mLocId, mLocName and mLocType are read at call time, so values set by the subclass
		// afterwards do not affect earlier reports.
		StatEventReporter eventReporter = StatEventReporter.getInstance();
		eventReporter.reportNewStatWithExt(strOptType, mLocId, mLocName,
				mLocType, sReason, sResult, sConnDef, nEventId, optExt);
	}

	public void analyseServerStat(String strOptType, String sErrOptType,
			String sErrStat, String sRequestUrl, String sPort, String sHost,
			String sIP, ServerStat serStatInfo, int nEventId, Ext optExt) {
		StatEventReporter eventReporter = StatEventReporter.getInstance();
		eventReporter.reportFullStat(strOptType, mLocId, mLocName, mLocType,
				sErrOptType, sErrStat, sRequestUrl, sPort, sHost, sIP,
				serStatInfo, nEventId, optExt);
	}
}
