/*
 * Drives a pop-up for using a local ring file as the phone ring, alarm, SMS ring or contact ring,
 * without itself being a Dialog. A click stores the chosen target in mSetType. On dual-SIM phones
 * a slot picker opens first, and its dismiss listener feeds the chosen type back into onClickOK.
 * The setter's result code decides the listener callbacks and the new mSetType. When the main
 * dialog is dismissed, onDismiss reads mSetType to show a success dialog, to reopen after a
 * permission refusal, or to do nothing. Each action is reported to the server with an operation
 * type, and mHasSet marks that a set already happened.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.iflytek.ChannelReader;
import com.iflytek.config.AppConfig;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.setlocalringbyid.SetLocalRingByIdRequest;
import com.iflytek.stat.ServerStat;
import com.iflytek.stat.StatInfo;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.data.ContactManager;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.helper.SetRingRequestListener;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.BackgroundRequestPool;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.FileUtil;
import com.iflytek.utility.SafeParser;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.utility.RingSetter;
import com.evnelia.util.RingtoneSetter;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.util.List;

public class SetLocalRingDialog implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener, View.OnClickListener,
		CustomProgressDialog.OnTimeoutListener {

	protected View mRingLayout;
	protected View mAlarmLayout;
	protected View mSMSLayout;
	protected View mContactLayout;
	protected View mCancelView; /* 取消按钮View */
	protected RingResItem mRingItem;
	protected String mRingPath;
	protected String mRingName;
	protected String mWorkId;
	protected String mWorkType;
	protected CustomProgressDialog mWaitDlg;
	protected Activity mActivity;
	protected StatInfo mStatInfo;
	protected Dialog mDialog;
	protected Handler mUIHandler;
	private ContactFetcher mFetcher;
	private SetLocalRingListener mListener;
	/**
	 * When false, neither request nor updateDownlondTimes sends anything to the server.
	 */
	private boolean mIsNeedAnalyseSetTimes = true;
	protected long mDuration = 0;
	/**
	 * -1 means no target chosen. onDismiss switches on this value, so every cancel path resets it
	 * to -1 before or during dismissal.
	 */
	protected int mSetType = -1;
	/**
	 * Becomes true after the first reported set; every later request then calls
	 * setAddMoney(false).
	 */
	protected boolean mHasSet = false;
	protected BaseFragment mFragment;

	SetRingtoneDoubleSlotSelectDialog mSelectSoltDialog;

	/**
	 * These codes are the values held in mSetType, including those returned by the slot picker's
	 * getSelectedRingtoneSetType.
	 */
	public static final int TYPE_RING = 1;
	public static final int TYPE_RING_SOLT_TWO = 2;
	public static final int TYPE_ALARM = 3;
	public static final int TYPE_SMS = 4;
	public static final int TYPE_SMS_SOLT_TWO = 5;
	public static final int TYPE_CONTACT = 6;
	public static final int TYPE_PERMISSION_REFUSE = 7;
	private int mGotoSpecialActivityID = 0;
	protected SetRingtoneSucessDialog.DialogPlayListener mPlayListener;
	protected boolean mEnterShake = true;

	/**
	 * With every field left null, createDialog builds nothing and show() displays no dialog.
	 */
	public SetLocalRingDialog() {

	}

	public SetLocalRingDialog(Activity activity, BaseFragment f, int activityId,
							  RingResItem ringItem, String workId, String wkType,
							  String ringPath, String ringName, Handler handler,
							  SetRingtoneSucessDialog.DialogPlayListener listener) {
		this.mActivity = activity;
		this.mFragment = f;

		this.mGotoSpecialActivityID = activityId;
		this.mRingPath = ringPath;
		this.mRingName = ringName;
		this.mUIHandler = handler;
		this.mWorkId = workId;
		this.mWorkType = wkType;
		this.mPlayListener = listener;
		mRingItem = ringItem;

		// Must run after mRingItem and mRingPath are assigned, because it reads both.
		initRingItemDuration();

		MyApplication.getInstance().setLoginState(true);
	}

	/***
	 * 初始化铃声时长
	 */
	protected void initRingItemDuration() {
		// Tries the item's duration first, then the file's, and clamps the result to 0. For
		// example, an item reporting 0 and a file lookup returning -1 leave mDuration at 0.
		if (mRingItem != null) {
			mDuration = mRingItem.getRingItemDuration();
		}
		if (mDuration <= 0) {
			mDuration = FileUtil.getMediaDuration(mRingPath);
		}
		if (mDuration < 0) {
			mDuration = 0;
		}
	}

	protected void createDialog() {
		// When the activity is null or finishing, mDialog stays null and show() then skips
		// displaying.
		if (mActivity != null && !mActivity.isFinishing()) {
			final View view = LayoutInflater.from(mActivity).inflate(
					R.layout.set_local_ring_dialog, null);
			mRingLayout = view.findViewById(R.id.set_ring_layout);
			mRingLayout.setOnClickListener(this);

			mAlarmLayout = view.findViewById(R.id.set_alarm_layout);
			mAlarmLayout.setOnClickListener(this);

			// The alarm row is hidden whenever ChannelReader.isNotExcludedChannel() returns false.
			if (!ChannelReader.isNotExcludedChannel()) {
				mAlarmLayout.setVisibility(View.GONE);
			}

			mSMSLayout = view.findViewById(R.id.set_sms_layout);
			mSMSLayout.setOnClickListener(this);

			mContactLayout = view.findViewById(R.id.set_contact_layout);
			mContactLayout.setOnClickListener(this);

			mCancelView = view.findViewById(R.id.dlg_cancel);
			mCancelView.setOnClickListener(this);

			if (!AppConfig.getInstance(mActivity)
					.isSetLocalRingDialogSupportContact()) {
				mContactLayout.setVisibility(View.GONE);
			}

			// Back key and cancel both reset mSetType, so the onDismiss that follows takes the
			// default branch instead of showing a success dialog.
			mDialog = new MyDialog(mActivity) {
				@Override
				protected void onKeyBackDown() {
					mSetType = -1;
				}
			};
			mDialog.setContentView(view);
			mDialog.getWindow().setWindowAnimations(R.style.dialog_pop_anim);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mSetType = -1;
				}
			});
			// This class's onDismiss runs on every dismissal, including the one at the end of
			// onClickOK.
			mDialog.setOnDismissListener(this);

			// The file is added to the media store each time the dialog is built, before any
			// target is chosen. Only a return of 1 is logged as success.
			if (1 == RingSetter.addToMediaStore(mActivity, mRingPath, mRingName, mDuration,
					false)) {
				AppLog.logError("cyli8", "加入媒体库成功");
			} else {
				AppLog.logError("cyli8", "加入媒体库失败");
			}

		}
	}

	public void setListener(SetLocalRingListener listener) {
		this.mListener = listener;
	}

	protected ViewGroup.LayoutParams getLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * The dialog is built lazily. updateDownlondTimes runs on every call, including the re-show
	 * after a permission refusal, so each show sends one count request when analysis is enabled.
	 */
	public void show() {
		if (null == mDialog) {
			createDialog();
		}
		updateDownlondTimes();

		if (mDialog != null && mActivity != null && !mActivity.isFinishing()) {
			mDialog.show();
		}
	}

	public boolean isShowing() {
		return mDialog == null ? false : mDialog.isShowing();
	}

	public void hide() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * The slot picker is created once and reused; updateSelectType(1) switches it to ring mode. On
	 * a single-slot phone the file is set at once with TYPE_RING.
	 */
	private void onClickSetRingtone() {
		mSetType = TYPE_RING;

		// 双卡时先弹出卡槽选择框
		boolean hasDual = RingtoneSetter.isDoubleSlot(mActivity);
		if (hasDual) {
			if (null == mSelectSoltDialog) {
				mSelectSoltDialog = new SetRingtoneDoubleSlotSelectDialog(
						mActivity, 1);
				mSelectSoltDialog
						.setOnDismissListener(new SelectSoltDismissListener());
			} else {
				mSelectSoltDialog.updateSelectType(1);
			}
			if (!mSelectSoltDialog.isShowing()) {
				mSelectSoltDialog.show();
			}
		} else {
			onClickOK(mRingPath);
		}

	}

	/**
	 * Mirrors onClickSetRingtone but with picker mode 2 and TYPE_SMS as the default type.
	 */
	private void onClickSetSms() {
		//彩信、短信
		mSetType = TYPE_SMS;

		boolean hasDual = RingtoneSetter.isDoubleSlot(mActivity);
		if (hasDual) {
			if (null == mSelectSoltDialog) {
				mSelectSoltDialog = new SetRingtoneDoubleSlotSelectDialog(
						mActivity, 2);
				mSelectSoltDialog
						.setOnDismissListener(new SelectSoltDismissListener());
			} else {
				mSelectSoltDialog.updateSelectType(2);
			}
			if (!mSelectSoltDialog.isShowing()) {
				mSelectSoltDialog.show();
			}
		} else {
			onClickOK(mRingPath);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mRingLayout) {
			onClickSetRingtone();
		} else if (v == mAlarmLayout) {
			mSetType = TYPE_ALARM;
			onClickOK(mRingPath);
		} else if (v == mSMSLayout) {
			onClickSetSms();
		} else if (v == mContactLayout) {
			// A missing file shows a toast and leaves the dialog open. Otherwise contacts are read
			// in the background and reported with operation "0". TYPE_CONTACT makes a later
			// onDismiss show nothing, because the special-ring screen takes over.
			File file = new File(mRingPath);
			if (file != null && !file.exists()) {
				Toast.makeText(mActivity, R.string.no_file_insdcard,
						Toast.LENGTH_LONG).show();
			} else {
				mSetType = TYPE_CONTACT;
				readContact();
				AnalyticsUtil.onEvent(mActivity, "set_contactsring");
				AnalyticsUtil.onEvent(mActivity, "click_set_contacts");
				request("0");
				mHasSet = true;
			}
		} else if (v == mCancelView) {
			// mSetType is reset before dismiss so that onDismiss shows no success dialog.
			mSetType = -1;
			mDialog.dismiss();
			if (mListener != null) {
				mListener.onCancelSet();
			}
			AnalyticsUtil.onEvent(mActivity, "click_set_localring_cancel");
		}
	}

	private void onSetRingtone(int type, String ringfile) {
		// A type other than the two ring types counts as failure (2). Success clears the
		// ContactManager cache. A permission refusal (3) sets TYPE_PERMISSION_REFUSE, so onDismiss
		// re-shows this dialog. Any other code leaves mSetType unchanged.
		int result = 0; // 2代表设置失败， 1代表成功，3代表未授权，
		if (type == TYPE_RING) {
			result = RingSetter.setRingtone(mActivity, ringfile, mRingName,
					mDuration, false);
		} else if (type == TYPE_RING_SOLT_TWO) {
			result = RingSetter.setRingtoneSlotTwo(mActivity, ringfile, mRingName,
					mDuration, false);
		} else {
			result = 2;
		}
		if (1 == result) {
			ContactManager.getInstance().clear();
			if (null != mListener) {
				mListener.onSetSuccess(mSetType);
			}
		} else if (2 == result) {
			if (null != mListener) {
				mListener.onSetFailed(mSetType);
			}
			mSetType = -1;
		} else if (3 == result) {
			mSetType = TYPE_PERMISSION_REFUSE;
		}
		AnalyticsUtil.onEvent(mActivity, "set_phonering");
		AnalyticsUtil.onEvent(mActivity, "click_set_phonering");
		request("0");
		// Set after request("0"), so this request only calls setAddMoney(false) if an earlier
		// action already set mHasSet.
		mHasSet = true;
	}

	/**
	 * Same flow as onSetRingtone for the SMS ring, without clearing the contact cache, and
	 * reported with operation "2".
	 */
	private void onSetSmsRing(int type, String ringfile) {
		int result = 0; // 2代表设置失败， 1代表成功，3代表未授权，
		if (type == TYPE_SMS) {
			result = RingSetter.setSmsRing(mActivity, ringfile, mRingName,
					mDuration, false);
		} else if (type == TYPE_SMS_SOLT_TWO) {
			result = RingSetter.setSmsRingSlotTwo(mActivity, ringfile, mRingName,
					mDuration, false);
		} else {
			result = 2;
		}
		if (1 == result) {
			if (null != mListener) {
				mListener.onSetSuccess(mSetType);
			}
		} else if (2 == result) {
			if (null != mListener) {
				mListener.onSetFailed(mSetType);
			}
			mSetType = -1;
		} else if (3 == result) {
			mSetType = TYPE_PERMISSION_REFUSE;
		}
		AnalyticsUtil.onEvent(mActivity, "set_smsring");
		AnalyticsUtil.onEvent(mActivity, "click_set_sms");
		request("2");
		mHasSet = true;
	}

	protected void onClickOK(String ringfile) {
		File file = new File(ringfile);
		// A missing file shows a toast and skips both the set and the dismiss, so the dialog stays
		// open with mSetType still set.
		if (file != null && !file.exists()) {
			Toast.makeText(mActivity, R.string.no_file_insdcard,
					Toast.LENGTH_LONG).show();
		} else {
			int result = 0; // 2代表设置失败， 1代表成功，3代表未授权，
			// Operation types reported per target: ring "0", alarm "1", SMS "2". The alarm branch
			// applies the same result-code rules inline.
			switch (mSetType) {
				case TYPE_RING:
				case TYPE_RING_SOLT_TWO:
					onSetRingtone(mSetType, ringfile);
					break;
				case TYPE_ALARM:
					result = RingSetter.setAlarm(mActivity,
							ringfile, mRingName, mDuration, false);
					if (1 == result) {
						if (null != mListener) {
							mListener.onSetSuccess(mSetType);
						}
					} else if (2 == result) {
						if (null != mListener) {
							mListener.onSetFailed(mSetType);
						}
						mSetType = -1;
					} else if (3 == result) {
						mSetType = TYPE_PERMISSION_REFUSE;
					}
					AnalyticsUtil.onEvent(mActivity, "set_alarmring");
					AnalyticsUtil.onEvent(mActivity, "click_set_alarm");
					request("1");
					mHasSet = true;
					break;
				case TYPE_SMS:
				case TYPE_SMS_SOLT_TWO:
					onSetSmsRing(mSetType, ringfile);
					break;

				default:
					break;
			}
			// The dismiss comes after mSetType has been updated above, because onDismiss reads it
			// to choose the follow-up dialog.
			mDialog.dismiss();
		}
	}

	/**
	 * Opens the special-ring screen with request code mGotoSpecialActivityID. It prefers the
	 * fragment, then an AnimationActivity with slide animations, then a plain
	 * startActivityForResult.
	 */
	private void gotoSetSpecialActivity(List<ContactInfo> contacts) {
		Intent it = new Intent(mActivity, SetSpecialRingActivity.class);
		it.putExtra("name", mRingName);
		it.putExtra("path", mRingPath);
		it.putExtra("contacts", new ContactListHelper(contacts));

		if (mFragment != null) {
			mFragment.startActivityForResult(it, mGotoSpecialActivityID,
					R.anim.push_left_in, R.anim.push_right_out);
		} else if (mActivity != null) {
			if (mActivity instanceof AnimationActivity) {
				((AnimationActivity) mActivity).startActivityForResult(it,
						mGotoSpecialActivityID, R.anim.push_left_in,
						R.anim.push_right_out);
			} else {
				mActivity.startActivityForResult(it, mGotoSpecialActivityID);
			}
		}
	}

	private void readContact() {
		mFetcher = new ContactFetcher();
		mFetcher.fetchContacts(mActivity, false, new ContactFetcher.ContactFetcherListener() {

			@Override
			public void onFetcherContactsComplete(
					final List<ContactInfo> contacts) {
				// The result is posted to mUIHandler, so onFetchOK runs on that handler's thread.
				// mUIHandler must therefore be non-null on the contact path.
				mUIHandler.post(new Runnable() {

					@Override
					public void run() {
						onFetchOK(contacts);
					}
				});
			}

			@Override
			public void onFetcherSingleNubContactsComplete(
					List<SingleNumContactInfo> contacts) {

			}

		});

		Toast.makeText(mActivity, "正在读取通讯录", Toast.LENGTH_LONG).show();
		// A cancellable wait dialog is shown while fetching. Cancelling it reaches onCancel, which
		// stops the fetcher.
		showWaitDialog(true, -1, -1);
	}

	private void onFetchOK(List<ContactInfo> contacts) {
		dismissWaitDialog();

		// A null or empty contact list only shows a toast; the special-ring screen opens only with
		// at least one contact.
		if (contacts == null || contacts.isEmpty()) {
			Toast.makeText(mActivity, "未获取到联系人", Toast.LENGTH_LONG).show();
		} else {
			gotoSetSpecialActivity(contacts);
		}
	}

	/**
	 * Any earlier wait dialog is closed first, so at most one is held. This object is its cancel
	 * and timeout listener.
	 */
	protected void showWaitDialog(boolean cancel, int timeout, int dialogId) {
		dismissWaitDialog();

		mWaitDlg = new CustomProgressDialog(mActivity);
		mWaitDlg.setDialogId(dialogId);
		mWaitDlg.setCancelable(cancel);
		mWaitDlg.setTimeout(timeout);
		mWaitDlg.setOnCancelListener(this);
		mWaitDlg.setOnTimeoutListener(this);
		mWaitDlg.show();
	}

	protected void dismissWaitDialog() {
		if (mWaitDlg != null) {
			mWaitDlg.dismiss();
			mWaitDlg = null;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mFetcher != null) {
			mFetcher.cancel();
			mFetcher = null;
		}
		//将设置不设置区分开，如果不设置要统计数据上传服务器
		request("4");
	}

	// 上报本次设置操作
	private void request(String operType) {
		// Nothing is sent when analysis is off or there is no work id. SafeParser turns the
		// operation type into the listener's int, for example "2" to 2 and a non-number to -1.
		if (mIsNeedAnalyseSetTimes && mWorkId != null) {
			ConfigInfo info = SessionManager.getInstance().getConfigInfo();
			SetLocalRingByIdRequest req = new SetLocalRingByIdRequest(
					info.getUserId(), mWorkId, mWorkType, operType, null, null);
			if (mHasSet) {
				req.setAddMoney(false);
			}
			BackgroundRequestPool pool = MyApplication.getInstance().getRequestPool();
			if (pool != null) {
				pool.submit(req, null, null, new SetRingRequestListener(
						SafeParser.parseIntOrDefault(operType, -1)));
			}
		}
	}

	private void enterShakeActivity() {
	}

	/**
	 * A high rate always gives false. Types -1 and 0 give true. TYPE_RING needs shakeCount of at
	 * least 2 and TYPE_RING_SOLT_TWO at least 3, so a count of 2 gives true and false for these
	 * two. Any other type gives false.
	 */
	private boolean isShowRecActivity(boolean hasHightRate, int operType,
									  int shakeCount) {
		boolean isShow = true;
		if (hasHightRate) {
			isShow = false;
		} else {
			switch (operType) {
				case -1:
				case 0:
					break;
				case TYPE_RING:
					isShow = shakeCount >= 2;
					break;
				case TYPE_RING_SOLT_TWO:
					isShow = shakeCount >= 3;
					break;
				default:
					isShow = false;
					break;
			}
		}
		return isShow;
	}

	public void setIsNeedanalyseSetTimes(boolean isNeed) {
		this.mIsNeedAnalyseSetTimes = isNeed;
	}

	/**
	 * Unlike request, this does not check mWorkId, always uses operation "4" with
	 * setAddMoney(false), and sends through RequestDispatcher instead of the pool.
	 */
	private void updateDownlondTimes() {
		if (mIsNeedAnalyseSetTimes) {
			MyApplication.getInstance().incrementCount();
			String userId = SessionManager.getInstance().getConfigInfo()
					.getUserId();
			SetLocalRingByIdRequest req = new SetLocalRingByIdRequest(userId,
					mWorkId, mWorkType, "4", null,
					null);
			req.setAddMoney(false);
			RequestDispatcher.sendRequestWithContext(req, null,
					req.getPostContent(), mActivity);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Success dialog ids: ring 0, SMS 1, alarm 2, contact 3 (used in onSelectedSpecialUser),
		// ring slot two 4, SMS slot two 5.
		switch (mSetType) {
			case TYPE_RING:
				showNotifiDlg(0, null);
				break;
			case TYPE_RING_SOLT_TWO:
				showNotifiDlg(4,
						null);
				break;

			case TYPE_ALARM:
				showNotifiDlg(2, null);
				break;
			case TYPE_SMS:
				showNotifiDlg(1, null);
				break;
			case TYPE_SMS_SOLT_TWO:
				showNotifiDlg(
						5, null);
				break;
			case TYPE_CONTACT:
				break;
			case TYPE_PERMISSION_REFUSE:
				// The reset comes before show() so that the next dismissal does not re-show the
				// dialog again.
				mSetType = -1;
				show();
				break;
			default:
				// Only the main dialog's own dismissal, with mEnterShake set, reaches
				// enterShakeActivity.
				if (dialog == mDialog && mEnterShake) {
					enterShakeActivity();
				}
				break;
		}
	}

	public void resetSetType() {
		mSetType = -1;
	}

	private void showNotifiDlg(int dlgId, ContactInfo info) {
		SetRingtoneSucessDialog dlg = new SetRingtoneSucessDialog(mActivity,
				dlgId, info, mPlayListener, mEnterShake);
		dlg.show();
	}

	public void onSelectedSpecialUser(ContactInfo info) {
		// Called with the contact chosen on the special-ring screen, and shows the success dialog
		// with id 3.
		showNotifiDlg(3, info);
	}

	@Override
	public void onTimeout(CustomProgressDialog dlg, int dlgId) {
		dismissWaitDialog();
	}

	public void setAnalyseParams(StatInfo stat) {
		if (null != stat) {
			// A new StatInfo is built, so appending the location suffix leaves the caller's loc
			// unchanged. The ext object is still shared with the caller.
			mStatInfo = new StatInfo(stat.loc, stat.locId, stat.locName,
					stat.locType, stat.obj, stat.objtype, stat.pos);
			mStatInfo.ext = stat.ext;
			mStatInfo.loc = mStatInfo.loc + "|设置本地铃声框";
		}
	}

	protected void analyseUserOptStat(String code) {
		// Reports nothing until setAnalyseParams has been given a non-null StatInfo.
		if (null != mStatInfo) {
			StatEventReporter.getInstance().reportNewStatWithExt(mStatInfo.loc,
					mStatInfo.locId, mStatInfo.locName, mStatInfo.locType,
					mStatInfo.obj, mStatInfo.objtype, code, mStatInfo.pos,
					mStatInfo.ext);
		}
	}

	protected void analyseServerStat(String code, String wkchgtp,
									 String ringtype, String ringpos, ServerStat servStat) {
		if (null != mStatInfo) {
			StatEventReporter.getInstance().reportFullStat(mStatInfo.loc,
					mStatInfo.locId, mStatInfo.locName, mStatInfo.locType,
					mStatInfo.obj, mStatInfo.objtype, code, wkchgtp, ringtype,
					ringpos, servStat, mStatInfo.pos, mStatInfo.ext);
		}
	}

	public interface SetLocalRingListener {
		void onSetSuccess(int setType);

		void onSetFailed(int setType);

		void onCancelSet();
	}

	private class SelectSoltDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// A selection of -1 means no slot was chosen. Then nothing is set and the main dialog
			// stays open. Any other value replaces mSetType and runs onClickOK.
			if (dialog instanceof SetRingtoneDoubleSlotSelectDialog) {
				int type = ((SetRingtoneDoubleSlotSelectDialog) dialog)
						.getSelectedRingtoneSetType();
				if (type != -1) {
					mSetType = type;
					onClickOK(mRingPath);
				}
			}
		}

	}

}
