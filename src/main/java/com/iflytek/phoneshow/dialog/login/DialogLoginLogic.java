/*
 * Drives a phone-number login dialog: bindView wires the number field, code field and buttons, the
 * code button requests an SMS code and starts a 60-second countdown, and the confirm button sends
 * the login request. Both requests report back to onRequestResponse, which tells them apart by
 * comparing the response's request with the two stored request fields. A progress dialog is shown
 * while a request runs, and closing it cancels and clears both requests. The countdown runs on a
 * Timer thread but changes the button only through mHandler, and mCancelTime lets an update that
 * is already posted see that the timer was stopped.
 */
package com.iflytek.phoneshow.dialog.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.utility.NetworkUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.framework.http.HttpRequest;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.framework.http.HttpResponseListener;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.libdaemonprocess.CoreService;
import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.dialog.IDialogLogic;
import com.iflytek.http.protocol.model.BaseSmartCallResult;
import com.iflytek.http.protocol.model.CommonParamsInjector;
import com.iflytek.http.protocol.model.SmartCallRequest;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.MatrixUserResult;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.SyncUserCfgPresenter;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.module.user.l_m;
import com.iflytek.phoneshow.module.user.q_mrc;
import com.iflytek.phresanduser.R;
import com.iflytek.control.CustomProgressDialog;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <strong>简要描述功能：</strong><br/>
 * <ul>
 * <li>1.获取验证码<li/>
 * <li>2.调用登录接口<li/>
 * <li>3.处理网络回调结果<li/>
 * <ul/>
 */
public class DialogLoginLogic implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
		View.OnClickListener, HttpResponseListener,IDialogLogic {

	// 控件
	private View mClearBtn;
	private AutoCompleteTextView mNumEditer;// 电话号码
	private EditText mCodeEditer;// 验证码
	private TextView mCodeBtn;// 验证码按钮
	private View mConfirmBtn;// 登录按钮

	/**
	 * Told about a successful login only; failures are shown as toasts here and not passed on.
	 */
	private OnLoginListener mLoginListener;

	// 网络
	private SmartCallRequest mQuerySmsCodeRequest;// 获取短信请求验证码
	/**
	 * Kept so onRequestResponse can match a response to its request by identity; set back to null
	 * by onCancel and onDismiss.
	 */
	private SmartCallRequest mUserLoginRequest;// 验证登录

	// 定时器
	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * Seconds left before the code button is enabled again; reset to 60 on each code request and
	 * decremented once per tick on the handler's thread.
	 */
	private int mTimeCount = 60;// 倒计时
	private boolean mCancelTime;
	/**
	 * Created on the thread that constructs this object, so countdown steps run on that thread's
	 * Looper rather than on the Timer thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * At most one progress dialog is kept; showWaitDlg reuses it while it is showing.
	 */
	private CustomProgressDialog mWaitDlg;

	/**
	 * 登录回调接口
	 */
	public interface OnLoginListener {
		public void onLoginSuc(MatrixUser userdata, boolean isNewUser);
	}

	/**
	 * 弹框引用
	 */
	private BaseDialog mDialog;// 弹框引用，为了关闭弹框


	private Context mContext;

	private String mLoc;
	private String mLocN;



	public DialogLoginLogic(Context context, OnLoginListener listener, String loc) {
		mContext = context;
		mLoginListener = listener;

		// Appends this dialog's own location code, so a loc of "1003" becomes "1003|4004" in every
		// statistics report sent from here.
		mLoc = loc+"|4004";
		mLocN = "登录弹框";

	}

	@Override
	public void bindView(View root, BaseDialog dialog) {
		mDialog = dialog;
		// Closing the login dialog in any way stops the countdown, so no later tick touches its
		// views.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				cancleTimer();
			}
		});

		mClearBtn = root.findViewById(R.id.pnum_clear);
		mNumEditer = (AutoCompleteTextView) root.findViewById(R.id.et_phonenum);
		mCodeEditer = (EditText) root.findViewById(R.id.et_code);
		mCodeBtn = (TextView) root.findViewById(R.id.get_code);
		mConfirmBtn = root.findViewById(R.id.confirm);

		mCodeBtn.setOnClickListener(this);
		mClearBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);

		mNumEditer.setThreshold(1);

		AnalyseEventPlatformManager.reportStat(mContext, mLoc, null, mLocN, null, null, null, "1", 0, null);
	}

	@Override
	public void onClick(View view) {
		if (view == mCodeBtn) {
			getSmscode();
		} else if (view == mClearBtn) {
			mNumEditer.setText("");
		} else if (view == mConfirmBtn) {
			login();
		}
	}


	/**
	 * 登录请求
	 */
	private void login() {

		String num = mNumEditer.getText().toString().trim();
		// The number must be exactly 11 characters after trimming and start with 1; a 10-character
		// input, or one starting with 2, only shows a toast and sends nothing.
		if (num == null || num.length() != 11 || !num.startsWith("1")) {
			Toast.makeText(mContext, R.string.psres_please_input_correct_phonenum, Toast.LENGTH_LONG)
					.show();
		} else {
			String code = mCodeEditer.getText().toString().trim();
			if (StringUtils.isEmpty(code)) {
				Toast.makeText(mContext,
						R.string.psres_please_input_correct_randomcode,
						Toast.LENGTH_LONG).show();
			} else {

				AnalyseEventPlatformManager.reportStat(mContext, mLoc, null, mLocN, null, null, null, "21", 0, null);

				l_m params = new l_m();
				CommonParamsInjector.injectFields(params, mContext);
				params.phone = num;
				params.rc = code;
				params.type = "1";
				// A new request is built for each attempt and stored, so a late response to an
				// earlier attempt matches neither field and is ignored.
				mUserLoginRequest = new SmartCallRequest<l_m>(
						SIDManager.getSID(mContext), this, params);

				mUserLoginRequest.startRequest(mContext);

				showWaitDlg(true);
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private void getSmscode() {
		// Clearing the code field first drops a code typed for an earlier request.
		mCodeEditer.setText("");
		String num = mNumEditer.getText().toString().trim();
		if (num == null || num.length() != 11 || !num.startsWith("1")) {
			Toast.makeText(mContext, R.string.psres_please_input_correct_phonenum, Toast.LENGTH_LONG)
					.show();
		} else {

			AnalyseEventPlatformManager.reportStat(mContext, mLoc, null, mLocN, null, null, null, "20", 0, null);


			// Ticks start at once and repeat every second: the first shows 60, the sixtieth shows
			// 1 and leaves the count at 0, and the next, about 60 seconds in, restores the button.
			mTimeCount = 60;
			mTimer = new Timer();
			mCancelTime = false;
			mTask = new TimerTask() {
				@Override
				public void run() {
					// Checked here and again inside the posted runnable, since cancleTimer may run
					// between the two.
					if (!mCancelTime) {
						handleTime();
					}
				}
			};
			mTimer.schedule(mTask, 0l, 1000l);

			// 获取验证码
			q_mrc params = new q_mrc();
			CommonParamsInjector.injectFields(params, mContext);
			params.phone = num;
			mQuerySmsCodeRequest = new SmartCallRequest<q_mrc>(
					SIDManager.getSID(mContext), this, params);
			mQuerySmsCodeRequest.startRequest(mContext);
			showWaitDlg(true);
		}
	}

	/**
	 * 重复获取短信验证码时,倒计时
	 */
	private void handleTime() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mCancelTime) {
					return;
				}
				// From the first tick on the button is disabled, so a second countdown can't be
				// started while one is running.
				mCodeBtn.setTextColor(mContext.getResources().getColor(
						R.color.ps_guide_color));
				mCodeBtn.setEnabled(false);
				if (mTimeCount > 0) {
					mCodeBtn.setText(String.valueOf(mTimeCount));
					mTimeCount--;
				} else if (mTimeCount == 0) {
					resetCodeBtn();
				}

			}
		});
	}

	/**
	 * 时间结束时,重置获取短信编码按钮状态
	 */
	protected void resetCodeBtn() {
		// Stops the timer before enabling the button; this also sets mCancelTime, so a tick that
		// is already posted does nothing.
		cancleTimer();
		mCodeBtn.setEnabled(true);
		mCodeBtn.setText("重新获取");
		mCodeBtn.setTextColor(mContext.getResources().getColor(
				R.color.ps_guide_color));
	}

	/**
	 * 倒计时定时器
	 */
	private void cancleTimer() {
		// The flag is set before cancelling; runnables already posted to mHandler see it and do
		// nothing.
		mCancelTime = true;
		if (mTask != null) {
			mTask.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	// flag: 0 成功, 1 失败, 2 超时
	@Override
	public void onRequestResponse(HttpResponse response, int flag) {
		if (null != response) {
			HttpRequest request = response.getHttpRequest();
			// A response for a request that onCancel or onDismiss has cleared matches neither
			// branch and is dropped.
			if (request == mQuerySmsCodeRequest) {// 获取短信验证码
				dismissWaitDlg();
				if (0 == flag) {
					BaseSmartCallResult result = (BaseSmartCallResult) response;
					if (result != null) {
						// On any failure of the code request the countdown stops and the button is
						// restored at once, so the user can ask again without waiting.
						if (!result.requestSuc()) {// 获取验证码失败
							resetCodeBtn();
							cancleTimer();
							Toast.makeText(mContext, result.retdesc,
									Toast.LENGTH_SHORT).show();
						} else {// 获取验证码成功
							AnalyseEventPlatformManager.reportStat(mContext, mLoc, null, mLocN, null, null, null, "22", 0, null);
							Toast.makeText(mContext,
									R.string.psres_get_randomcode_success,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						resetCodeBtn();
						cancleTimer();
						Toast.makeText(mContext, "验证码获取失败，请重新获取",
								Toast.LENGTH_SHORT).show();
					}
				} else if (2 == flag) {
					resetCodeBtn();
					cancleTimer();
					Toast.makeText(mContext, R.string.network_time_out,
							Toast.LENGTH_SHORT).show();
				} else if (1 == flag) {
					resetCodeBtn();
					cancleTimer();
					Toast.makeText(mContext, "验证码获取失败，请重新获取",
							Toast.LENGTH_SHORT).show();
				}
			} else if (request == mUserLoginRequest) {// 登录
				dismissWaitDlg();
				if (flag == 0) {
					MatrixUserResult result = (MatrixUserResult) response;
					if (null != result) {

						if (!result.requestSuc()) {
							Toast.makeText(mContext, result.retdesc,
									Toast.LENGTH_SHORT).show();
							// statistics ，，登录失败
							AnalyseEventPlatformManager.reportStat(mContext, mLoc, null, mLocN, null, null, null, "79", 0, null);
						} else {

							// The success path runs only after bindView has set mDialog.
							if (mDialog != null) {
								Set<String> logined = UserManager.getInstance(
										mContext).getLoginedUserIds();
								// A user counts as new unless their id is already in the set of
								// logged-in users, read before saveUserInfo stores this user.
								boolean isnew = true;
								if (logined != null && logined.size() > 0
										&& logined.contains(result.data.userid)) {
									isnew = false;
								}

								UserManager.getInstance(
										mContext.getApplicationContext())
										.saveUserInfo(result.data);

								if (mLoginListener != null) {
									mLoginListener
											.onLoginSuc(result.data, isnew);
								}

								// The timer is stopped before dismissing; the dismiss listener set
								// in bindView would stop it as well.
								cancleTimer();
								mDialog.dismiss();

								// 通知进程同步用户配置
								CoreService.startPresenter(
										mContext,
										SyncUserCfgPresenter.class);

								// statistics ，，登录成功
								AnalyseEventPlatformManager.reportStat(mContext, mLoc, null, mLocN, null, null, null, "78", 0, null);
							}
						}
					} else {
						Toast.makeText(mContext, R.string.network_err_please_retry,
								Toast.LENGTH_SHORT).show();
						// statistics ，，登录失败
						AnalyseEventPlatformManager.reportStat(mContext, mLoc, null, mLocN, null, null, null, "79", 0, null);
					}
				} else if (flag == 2) {
					Toast.makeText(mContext, R.string.network_time_out,
							Toast.LENGTH_SHORT).show();

					// statistics ，，登录失败
					AnalyseEventPlatformManager.reportStat(mContext, mLoc, null, mLocN, null, null, null, "79", 0, null);

				} else if (flag == 1) {
					// statistics ，，登录失败
					AnalyseEventPlatformManager.reportStat(mContext, mLoc, null, mLocN, null, null, null, "79", 0, null);
					// A generic failure shows a retry message when connected and a check-network
					// message when offline.
					if (NetworkUtils.isNetworkConnected(mContext)) {
						Toast.makeText(mContext,
								R.string.network_err_please_retry, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mContext,
								R.string.check_internet_and_reload, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}

	private void showWaitDlg(boolean cancelable) {
		// A new dialog is made only when none exists or the old one is no longer showing, so two
		// overlapping requests share one dialog.
		if (mWaitDlg == null || (mWaitDlg != null && !mWaitDlg.isShowing())) {
			mWaitDlg = new CustomProgressDialog(mContext, -1);
			mWaitDlg.setCancelable(cancelable);
			mWaitDlg.setOnCancelListener(this);
			mWaitDlg.setOnDismissListener(this);
			mWaitDlg.show();
		}
	}

	/**
	 * Dismissing here also fires onDismiss below, which cancels and clears both stored requests.
	 */
	private void dismissWaitDlg() {
		if (mWaitDlg != null) {
			mWaitDlg.dismiss();
			mWaitDlg = null;
		}
	}

	/**
	 * Back-press cancel is possible because both callers pass true to showWaitDlg; the SMS request
	 * is stopped with cancelReq and the login request with cancel.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// 取消处理
		if (mQuerySmsCodeRequest != null) {
			mQuerySmsCodeRequest.cancelReq();
			mQuerySmsCodeRequest = null;
		}
		if (mUserLoginRequest != null) {
			mUserLoginRequest.cancel();
			mUserLoginRequest = null;
		}

	}

	/**
	 * Runs whenever the progress dialog closes, including through dismissWaitDlg, and clears both
	 * requests so that later responses are ignored.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismiss，停止请求
		if (mQuerySmsCodeRequest != null) {
			mQuerySmsCodeRequest.cancelReq();
			mQuerySmsCodeRequest = null;
		}
		if (mUserLoginRequest != null) {
			mUserLoginRequest.cancel();
			mUserLoginRequest = null;
		}

	}

}
