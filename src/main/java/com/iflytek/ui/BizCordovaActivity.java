/*
 * Runs a Cordova web page that opens a paid ring business for a phone number and maps the page's
 * result back to the caller as an activity result or a toast. The flow needs a platform token. It
 * is taken from RingStatusCache, or fetched by a login request (type 313) and handed back in
 * onVolleyResponse. Once the page is ready, whether preloaded by JsPreloadManager or loaded
 * through startLoadH5, onJsPageLoaded posts to MyHandler. The handler then calls the page's
 * orderBizAndRing with the token and charge data. The page reports back through onOpenBizResult
 * and onEventAnalyse, which also go through the handler, so handBizResult and the stat report run
 * on the thread that created it in onCreate.
 */
package com.iflytek.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.AppConfig;
import com.iflytek.bli.AppInfo;
import com.iflytek.business.compat.JsPreloadManager;
import com.iflytek.business.compat.OpenBizDialog;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.loginplatform.LoginPlatformRequest;
import com.iflytek.http.loginplatform.LoginPlatformResult;
import com.iflytek.http.loginplatform.OpenBizResult;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.stat.StatInfo;
import com.iflytek.stat.WebjsExt;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewImpl;

/**
 * Acts as its own dialog, timeout and request callback. Every failure branch ends in finish(), and
 * only the success paths of handBizResult set RESULT_OK.
 */
public class BizCordovaActivity extends CordovaActivity implements
		DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
		CustomProgressDialog.OnTimeoutListener, RequestBridge.RequestCallback {
	private static final String TAG = "BizCordovaActivity";
	/** 开通业务来源业务码 */
	public static final String EXTRA_BIZ_CODE = "com.iflytek.biz_code";
	/** 开通业务请求码 */
	public static final int REQUEST_CODE_OPEN_BIZ = 2001;
	/**
	 * 手机号码
	 */
	public static final String EXTRA_PHONE_NUMBER = "com.iflytek.phone_number";
	/**
	 * 开通计费点id
	 */
	public static final String EXTRA_CHARGE_ID = "com.iflytek.charge_id";
	/**
	 * 开通计费点码
	 */
	public static final String EXTRA_CHARGE_CODE = "com.iflytek.charge_code";

	/**
	 * 要开通业务的展示
	 */
	public static final String EXTRA_BIZ_FEE_TIP = "com.iflytek.biz_fee_tip";

	/**
	 * 计费点类型
	 */
	public static final String EXTRA_CHARGE_TYPE = "com.iflytek.charge_type";
	/** 统计信息 */
	public static final String EXTRA_STAT = "com.iflytek.stat";
	/** 等待框ID - 打开h5的windows */
	private static final int WATTING_ID_LOAD_H5 = 1000;

	/**
	 * Created in onCreate only on the branch where a web view exists. The public onJsPageLoaded,
	 * onOpenBizResult and onEventAnalyse all post through it.
	 */
	private Handler mHandler;
	/** 手机号码 */
	private String mPhoneNumber;
	/** token */
	private String mToken;
	/** 计费点id */
	private String mChargeID;
	/** 计费点码 */
	private String mChargeCode;

	/** 计费点类型 */
	private String mChargeType;

	/** 等待框 */
	private CustomProgressDialog mWaitDialog;
	/** 获取token次数 */
	private int mGetTokenTimes = 0;

	/** 业务编号 */
	private int mBizCode;
	/** 开通结果提示框 */
	private OpenBizDialog mTipDialog;
	/** js是否加载完成 */
	private boolean mHasLoadedH5 = false;

	/**
	 * Stays null when the intent carries no stat extra. In that case analyseUserOptStat reports
	 * nothing.
	 */
	private StatInfo mStatInfo;
	/** 是否使用了预先加载的webView */
	private boolean mHasPreloaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A preloaded web view is reused only when the manager says it is ready and was built for
		// this charge type. Otherwise the activity builds its own view after super.onCreate.
		JsPreloadManager preloader = JsPreloadManager.getInstance();
		Intent intent = getIntent();
		//判断是否已经预加载过了
		mChargeType = intent.getStringExtra(BizCordovaActivity.EXTRA_CHARGE_TYPE);
		if (preloader.isReady() && preloader.isChargeTypeMatch(mChargeType)) {
			AppLog.logError(TAG, "onCreate: 使用预加载的webView");
			mHasPreloaded = true;
			// With a reused view this flag is false and onDestroy detaches the view through the
			// preloader. An own view keeps the flag true.
			this.destroyAppView = false;
			// super init
			init(preloader.getWebView(), preloader.getCordovaInterface(), preloader.getConfigParser());
			preloader.attachActivity(this);
		} else {
			mHasPreloaded = false;
			this.destroyAppView = true;
		}

		// The preloaded branch calls init with the shared view before this super call. The
		// fallback init below runs only when appView is still null afterwards.
		super.onCreate(savedInstanceState);
		preferences.set("AppendUserAgent",getString(R.string.h5_useragent) + " appcode:" + AppInfo.getInstance().getAppCode() + " kyversion:" + AppInfo.getInstance().getKyVersion());
		if (appView == null) {
			preferences.set("BackgroundColor", Color.parseColor("#00000000"));
			init();
		}
		// If no web view could be created at all, the activity closes before reading any other
		// extra.
		if (appView == null) {
			finish();
		} else {
			mBizCode = intent.getIntExtra(EXTRA_BIZ_CODE, 0);
			String tipText = intent.getStringExtra(EXTRA_BIZ_FEE_TIP);
			View chargeFeeTipView = appView.getView();
			View feeTipView = getChargeFeeTipView(tipText);
			if (feeTipView != null) {
				FrameLayout layout = new FrameLayout(this);
				layout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				layout.addView(feeTipView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				layout.addView(chargeFeeTipView);
				setContentView(layout);
			} else {
				setContentView(chargeFeeTipView);
			}

			mHandler = new MyHandler(this);
			mPhoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
			mChargeID = intent.getStringExtra(EXTRA_CHARGE_ID);
			mChargeCode = intent.getStringExtra(EXTRA_CHARGE_CODE);
			// A cached token for this number and charge type lets the flow skip the login request.
			// An empty result sends it to loginToCRPlatform.
			mToken = RingStatusCache.getInstance().getCompatValue(mPhoneNumber,
					mChargeType);
			setStatInfo((StatInfo) intent
					.getSerializableExtra(EXTRA_STAT));

			// A missing or non-positive business code ends the screen at once. The token check
			// comes only after this.
			if (mBizCode <= 0) {
				finish();
			} else if (!TextUtils.isEmpty(mToken)) {
				// A preloaded page is already loaded, so ordering can start right away. A fresh
				// view must first load the page, and the page side then calls onJsPageLoaded.
				if (mHasPreloaded) {
					onJsPageLoaded();
				} else {
					startLoadH5();
				}
			} else {
				loginToCRPlatform();
			}
		}
	}

	private void startLoadH5() {
		// 显示加载进度框
		showWaitDialog(WATTING_ID_LOAD_H5);
		// The charge type is appended to the query unescaped, and a null type becomes the text
		// "null".
		String url = "http://ringtone.example/app?ct="
				+ mChargeType;
		AppLog.logError(TAG, "开始加载js页面:" + url);
		loadUrl(url);
		if (StringUtils.isNotBlank(url) && url.contains("webtype=cdv")) {
			CordovaWebViewImpl app = (CordovaWebViewImpl) appView;
			app.setKeyBackFinish(false);
		}
	}

	/**
	 * 登录云音乐平台
	 */
	private void loginToCRPlatform() {
		AppLog.logError(TAG, "获取token: ");
		// The dialog id is the request's type id, so a timeout on this dialog reaches the 313
		// branch of onTimeout.
		LoginPlatformRequest request = new LoginPlatformRequest(mPhoneNumber, mChargeType);
		RequestBridge.createRequest(request, this).send();
		// 显示加载进度框
		showWaitDialog(request.getRequestTypeId());
	}

	/**
	 * 加载完成
	 */
	public void onJsPageLoaded() {
		// The flag lets a later token reply call startOpenBizByJS directly instead of loading the
		// page again. Posting through the handler keeps the JS call off the caller's thread.
		mHasLoadedH5 = true;
		mHandler.sendEmptyMessage(MSG_LOAD_JS_METHOD);
	}

	private static final int MSG_LOAD_JS_METHOD = 1024;

	private static final int MSG_ON_BIZ_RESULT = 1025;

	private static final int MSG_ON_EVENT_ANALYSE = 1026;

	/**
	 * 通过js开通业务
	 */
	private void startOpenBizByJS() {
		/** 关闭等待框 */
		dismissWaitDialog();
		/**
		 * orderBizAndRing(phoneNumber,token,cpid,feeId,feeCode,ringId,
		 * optionCode,chargeType)
		 */
		if (appView != null) {
			// Every argument except the business code goes through escapeJsString, because each is
			// placed inside a single-quoted JS literal. The literal 'ringNo' and the business code
			// fill the ring id and option code slots.
			String jsUrl = "javascript:KuYin.ine.orderBizAndRing('"
					+ escapeJsString(mPhoneNumber) + "','" + escapeJsString(mToken) + "','"
					+ escapeJsString(AppConfig.sourceId) + "','" + escapeJsString(mChargeID) + "','"
					+ escapeJsString(mChargeCode) + "','ringNo','" + String.valueOf(mBizCode)
					+ "','" + escapeJsString(mChargeType) + "')";
			appView.loadUrl(jsUrl);
			AppLog.logError(TAG, "开始开通业务 ");
		}
	}

	/**
	 * 转义为js单引号字符串内容
	 */
	private static String escapeJsString(Object value) {
		// A null argument becomes the four letters "null", not an empty string.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<'
					|| c == '>' || c == '&' || c < 0x20 || c == 0x2028
					|| c == 0x2029) {
				// Locale.US keeps the hex digits ASCII whatever the device locale.
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 开通结果
	 * 
	 * @param result
	 */
	private void handBizResult(final OpenBizResult result) {
		// Code 0 is success. Any code not listed in these branches just finishes the screen with
		// no result set.
		if (result.mOpenResultCode == 0) {// 开通
			/** 保存开通结果 */
			RingStatusCache.getInstance().saveCompatValue(mPhoneNumber, mToken,
					mChargeType);
			// The operate code is a bit set: 1 marks the colour ring open, 2 and 4 mark the DIY
			// ring with true and false. Example: 5 = 1|4 sets the ring status and
			// setDiyRingStatus("1", false).
			if ((result.mOperateCode & 1) == 1) {
				RingStatusCache.getInstance().setCRingStatus("1");
			}
			if ((result.mOperateCode & 2) == 2) {
				RingStatusCache.getInstance().setDiyRingStatus("1", true);
			}
			if ((result.mOperateCode & 4) == 4) {
				RingStatusCache.getInstance().setDiyRingStatus("1", false);
			}

			// 开通筋斗云预加载
			JsPreloadManager preloader = JsPreloadManager.getInstance();
			Boolean openCr = RingStatusCache.getInstance().hasOpenRing();
			Boolean openDiy = RingStatusCache.getInstance().hasOpenDiy();
			preloader.maybePreload(openCr, openDiy, mChargeType);
			// 设置结果，并退出界面。
			Intent intent = new Intent();
			intent.putExtra("extra_params_open_biz_result",
					"open_biz_result_complete");
			setResult(RESULT_OK, intent);
			finish();
		} else if (result.mOpenResultCode == -8) {
			Toast.makeText(MyApplication.getInstance(),
					R.string.open_base_cr_failed, Toast.LENGTH_SHORT).show();
			finish();
		} else if ((result.mOpenResultCode == -16)
				|| (result.mOpenResultCode == -32)) {

			// For codes -16 and -32, H1000 shows a dialog instead of finishing. The screen then
			// closes from onDismiss when that dialog goes away.
			if ("H1000".equals(result.mCmmRetCode)) {
				// 未彩铃，开通套餐
				if (mTipDialog != null && mTipDialog.isShowing()) {
					mTipDialog.dismiss();
					mTipDialog = null;
				}
				// Any tip dialog still showing is dismissed first, so at most one is kept in
				// mTipDialog.
				mTipDialog = new OpenBizDialog(this,
						getString(R.string.submit_cr_set_success),
						getString(R.string.submit_cr_set_detail),
						Gravity.CENTER);
				mTipDialog.setOnDismissListener(this);
				mTipDialog.show();
			} else if ((result.mOperateCode & 1) == 1) {
				// 已彩铃，开通套餐
				RingStatusCache.getInstance().setCRingStatus("1");
				Intent intent = new Intent();
				intent.putExtra("extra_params_open_biz_result",
						"open_biz_result_interrupt");
				setResult(RESULT_OK, intent);
				// 套餐开通失败
				Toast.makeText(MyApplication.getInstance(),
						R.string.open_pay_monthly_failed, Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				// 套餐开通失败
				Toast.makeText(MyApplication.getInstance(),
						R.string.open_pay_monthly_failed, Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		} else if (result.mOpenResultCode == -64) {
			Toast.makeText(MyApplication.getInstance(),
					R.string.order_cr_failed, Toast.LENGTH_SHORT).show();
			finish();
		} else if (result.mOpenResultCode == -2) {
			Toast.makeText(MyApplication.getInstance(),
					R.string.login_migu_failed, Toast.LENGTH_SHORT).show();
			finish();
		} else if (result.mOpenResultCode == -1) {
			Toast.makeText(MyApplication.getInstance(), R.string.error_params,
					Toast.LENGTH_SHORT).show();
			finish();
		} else if (result.mOpenResultCode == -4) {
			// token失效，重新获取一次token
			if (mGetTokenTimes < 1) {
				// Code -4 retries the login once. The counter goes from 0 to 1, so a second -4
				// shows the server text and finishes. After a fresh token the page is already
				// loaded, so onLoginCRPlatformSuccess calls orderBizAndRing again.
				loginToCRPlatform();
				mGetTokenTimes++;
			} else {
				Toast.makeText(MyApplication.getInstance(), result.mCmmRetDesc,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			// 其他错误
			finish();
		}
	}

	/**
	 * 用户操作结果
	 * 
	 * @param result
	 */
	public void onOpenBizResult(OpenBizResult result) {
		// Posting hands the result to MyHandler, so handBizResult, which touches dialogs and
		// finishes the activity, runs on the handler's thread and not the caller's.
		mHandler.obtainMessage(MSG_ON_BIZ_RESULT, result).sendToTarget();
	}

	private void analyseEvent(WebjsExt ext) {
		if (mStatInfo != null) {
			// The page's extension data replaces any earlier one on the shared stat object before
			// the 131 operation is reported.
			mStatInfo.ext = ext;
		}
		analyseUserOptStat("131");
	}

	/**
	 * 点击事件
	 * 
	 * @param ext
	 */
	public void onEventAnalyse(WebjsExt ext) {
		mHandler.obtainMessage(MSG_ON_EVENT_ANALYSE, ext).sendToTarget();
	}

	/**
	 * 设置统计信息
	 * 
	 * @param statInfo
	 */
	public void setStatInfo(StatInfo statInfo) {
		if (statInfo != null) {
			mStatInfo = statInfo;
			// The passed object itself is changed, so each call appends the suffix again.
			mStatInfo.loc += "|web-js页面";
		}
	}

	/**
	 * 用户操作统计
	 * 
	 * @param operationtype
	 */
	private void analyseUserOptStat(String operationtype) {
		if (mStatInfo != null) {
			StatEventReporter.getInstance().reportNewStatWithExt(mStatInfo.loc,
					mStatInfo.locId, mStatInfo.locName, mStatInfo.locType,
					mStatInfo.obj, mStatInfo.objtype, operationtype,
					mStatInfo.pos, mStatInfo.ext);
		}
	}

	/**
	 * 显示进度框
	 * 
	 * @param id
	 */
	protected void showWaitDialog(int id) {
		// 重复生成，需要先关闭
		dismissWaitDialog();
		mWaitDialog = new CustomProgressDialog(this);
		mWaitDialog.setDialogId(id);
		mWaitDialog.setCancelable(true);
		mWaitDialog.setCanceledOnTouchOutside(false);
		// Waits up to 30000 ms. Back cancels the dialog, which finishes the screen through
		// onCancel, but a touch outside does not.
		mWaitDialog.setTimeout(30000);
		mWaitDialog.setOnCancelListener(this);
		mWaitDialog.setOnTimeoutListener(this);
		mWaitDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	protected void dismissWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	@Override
	public void onVolleyResponse(BaseResult response, int requestType,
			boolean response_error) {
		// Only the login reply, type 313, is handled. Other request types are ignored.
		switch (requestType) {
		case 313:
			dismissWaitDialog();
			if (response_error
					|| response == null
					|| !response.requestSuccess()) {
				// A failed reply may still carry a result object. Its return text is then shown,
				// and only a null response falls back to the timeout text.
				onLoginCRPlatformFailed(response_error,(LoginPlatformResult) response);
			} else {
				// 获取token成功
				onLoginCRPlatformSuccess((LoginPlatformResult) response);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取云音乐平台token
	 */
	private void onLoginCRPlatformSuccess(LoginPlatformResult response) {
		// An empty token counts as a failure and shows the network timeout text, because null is
		// passed as the result.
		if (TextUtils.isEmpty(response.mPlatformToken)) {
			// 返回TOKEN为空
			onLoginCRPlatformFailed(false,null);
		} else {
			/** 保留结果 */
			mToken = response.mPlatformToken;
			/** 加载页面 */
			if (!mHasPreloaded && !mHasLoadedH5) {
				// With no preloaded and no loaded page the page is loaded now, and ordering waits
				// for onJsPageLoaded.
				startLoadH5();
			} else {
				/** 页面加载完成后，开始开通业务 */
				startOpenBizByJS();
			}
		}
	}

	/**
	 * 获取token失败
	 */
	private void onLoginCRPlatformFailed(boolean responseError, final LoginPlatformResult result) {
		AppLog.logError(TAG, "获取token失败: ");
		// A null result means a network error, a missing reply or an empty token.
		if (result != null) {
			Toast.makeText(MyApplication.getInstance(), result.getReturnDesc(), Toast.LENGTH_SHORT)
					.show();
		}else{
			Toast.makeText(MyApplication.getInstance(), R.string.network_timeout, Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling any wait dialog, even the page-load one, cancels pending 313 requests and
		// leaves the screen.
		HttpCancelHelper.cancelRequests(Integer.valueOf(313));
		finish();
	}

	@Override
	public void onTimeout(CustomProgressDialog dialog, int what) {
		// 313 is the login wait dialog and WATTING_ID_LOAD_H5 the page-load one. Both show a
		// timeout toast and finish.
		switch (what) {
		case 313:
			Toast.makeText(MyApplication.getInstance(), R.string.network_timeout, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case WATTING_ID_LOAD_H5:
			Toast.makeText(MyApplication.getInstance(), R.string.network_timeout, Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		dismissWaitDialog();
		if (mHasPreloaded) {
			// A reused web view is handed back to the preloader instead of being torn down with
			// this activity.
			JsPreloadManager.getInstance().detachWebView();
		}
		// Runs on every destroy.
		clearCookies();
		super.onDestroy();
	}

	private void clearCookies() {
		// The cookie manager is process-wide, so this removes every WebView cookie in the app, not
		// only this page's.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	private View getChargeFeeTipView(String tipText) {
		View result = null;
		// An empty or null tip gives null, and onCreate then shows the web view alone.
		if (!TextUtils.isEmpty(tipText)) {
			int padding = DensityUtils.dipToPixels(12f, this);
			TextView textView = new TextView(this);
			textView.setBackgroundColor(Color.parseColor("#99000000"));
			// Padding is 12 dp on left, top and bottom, and none on the right.
			textView.setPadding(padding, padding, 0, padding);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setTextColor(Color.WHITE);
			textView.setText(tipText);
			result = textView;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void test() {
		OpenBizResult result = new OpenBizResult();
		result.mOperateCode = mBizCode;
		result.mOpenResultCode = 0;
		handBizResult(result);
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity in memory.
	 */
	private static class MyHandler extends Handler {
		WeakReference<BizCordovaActivity> weakReference;

		private MyHandler(BizCordovaActivity activity) {
			weakReference = new WeakReference<BizCordovaActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are dropped.
			if (weakReference == null || weakReference.get() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_LOAD_JS_METHOD:
				weakReference.get().startOpenBizByJS();
				break;
			case MSG_ON_BIZ_RESULT:
				weakReference.get().handBizResult((OpenBizResult) msg.obj);
				break;
			case MSG_ON_EVENT_ANALYSE:
				weakReference.get().analyseEvent((WebjsExt) msg.obj);
				break;
			default:
				break;
			}
		}
	}
}
