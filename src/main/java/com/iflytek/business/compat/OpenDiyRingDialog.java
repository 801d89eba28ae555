/*
 * Confirmation dialog for opening a personalized ring service. Its texts come from the ring type,
 * ring name, song name and app-wide configs (hotline numbers, captcha level). For ring type 1 it
 * can demand an image captcha before the open button works. Confirming logs stats and then either
 * finishes at once or shows a second confirmation, depending on the confirm flag. The first close
 * or back press shows a retention dialog; a second one reports failure. Results reach the listener
 * from setCallback under the id "dialog_id_open_vip", so it must be set before the user acts or no
 * result is delivered.
 */
package com.iflytek.business.compat;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.business.contract.RingContract;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.dialog.BaseDialog;
import com.iflytek.control.dialog.CustomAskDialog;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.stat.StatInfo;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.IconHelper;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.utility.ImageCodeGenerator;
import com.iflytek.voiceshow.R;

import java.util.ArrayList;

public class OpenDiyRingDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * Kept for string lookups and analytics calls made outside onCreate, such as in
	 * buildCallerText and the cancel path.
	 */
	private Context context;
	/**
	 * Selects the extra fee line, which stat codes are sent, and whether the second confirmation
	 * carries a description.
	 */
	private boolean colorRing = false;
	private String songName;
	private String ringName;
	private TextView  openButton;
	private View closeButton;
	private RingContract.TextResultListener callback;
	/**
	 * Makes cancelling two-step: false means the next cancel shows the retention dialog, true
	 * means the next cancel really closes.
	 */
	private boolean cancelShown = false;
	/**
	 * Empty, null or "1" makes confirmOpen show a second confirmation; any other value skips it.
	 */
	private String secondConfirmFlag;

	private EditText picCodeInput;
	private ImageView picCodeImage;
	private ImageCodeGenerator picCodeGenerator;
	/**
	 * Answer for the image currently shown; compared with user input ignoring case.
	 */
	private String picCodeAnswer;
	/**
	 * A null key disables the captcha whatever the config says.
	 */
	private String picCodeOptKey;
	private boolean needPicCode = false;
	private int picWidth;  // 图片宽度
	private int picHeight;  // 图片高度

	// 铃声类型，用于显示文字用，2为炫铃
	private int ringType = 0;
	private String ringTypeName;

	public OpenDiyRingDialog(Context context, boolean isCr, String mringName, String songName, int ringType,
			String confirmFlag, String picCodeOptKey) {
		super(context, 26, 0);
		this.context = context;
		this.colorRing = isCr;
		this.ringName = mringName;
		this.songName = songName;
		this.ringType = ringType;
		// Only ringType 2 gets the "炫铃" label; every other value, including 0, falls back to "彩铃".
		if (ringType == 2)
			ringTypeName = "炫铃";
		else 
			ringTypeName = "彩铃";

		secondConfirmFlag = confirmFlag;
		this.picCodeOptKey = picCodeOptKey;
	}

	@Override
	public void setAnalyseParam(StatInfo statInfo) {
		super.setAnalyseParam(statInfo);
		// Appends this dialog's location segment so its stats can be told apart from the caller's
		// location.
		if(mStatInfo != null){
			mStatInfo.loc = mStatInfo.loc + "|开通个彩框";
			
		}
	}

	public void setCallback(RingContract.TextResultListener callback) {
		this.callback = callback;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_diyring_layout_new);

		TextView titleText = (TextView) findViewById(R.id.title);
		TextView desc1Text = (TextView) findViewById(R.id.desc1);
		TextView desc2Text = (TextView) findViewById(R.id.desc2);
		TextView desc3Text = (TextView) findViewById(R.id.desc3);
		openButton = (TextView) findViewById(R.id.open);
		TextView feeText = (TextView) findViewById(R.id.fee);
		closeButton = (View) findViewById(R.id.close);

		closeButton.setOnClickListener(this);
		openButton.setOnClickListener(this);

		// The title is built by appending three pieces in order: a prefix string, the icon text,
		// then the type-specific suffix.
		titleText.append(getContext().getString(R.string.open_diyring_title1));
		titleText.append(IconHelper.getInstance().getIconText(getContext()));
		titleText.append(String.format(getContext().getString(R.string.open_diyring_title2), ringTypeName));
		desc1Text.setText(String.format(
				getContext().getString(R.string.open_diyring_desc1), ringTypeName));
		desc2Text.setText(String.format(
				getContext().getString(R.string.open_diyring_desc2), ringTypeName));
		desc3Text.setText(String.format(
				getContext().getString(R.string.open_diyring_desc3), ringTypeName));
		String ringFeeText = String.format(getContext().getString(R.string.open_diyring_fee), ringName);
		String callerText = buildCallerText();



		// Colour-ring mode adds a third line with the operator name derived from ringType and the
		// song name.
		if (colorRing) {
			feeText.setText(ringFeeText + "\n" + callerText + "\n" +
			context.getString(R.string.open_colorring_only_fee, ringTypeName,
			OptNodeV5.getOperateName(ringType), songName));
		} else {
			feeText.setText(ringFeeText + "\n" + callerText);
		}
		// Overrides whatever label the layout gives the button.
		openButton.setText("确认开通");

		picCodeInput = (EditText) findViewById(R.id.pic_code_et);
		picCodeImage = (ImageView) findViewById(R.id.ran_code_pic);

		// 设置键盘类型
		int level = 0;
		// With no configs, level stays 0, which means a numeric keyboard; any other level allows
		// caps text. The generator is built with level+1, so level 0 becomes 1.
		QueryConfigsResult configs = MyApplication.getInstance().getConfigs();
		if (configs != null) {
			level = configs.mPicCodeLvl;
		}
		switch (level) {
		case 0:	// 数字
			picCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		default:
			picCodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			break;
		}

		// 是否需要输入图片验证码
		checkPicCodeRequired();
		if (needPicCode) {
			// Pixel sizes are kept in fields because tapping the image regenerates a bitmap of the
			// same size.
			picWidth = DensityUtils.dipToPixels(68,MyApplication.getInstance());
			picHeight = DensityUtils.dipToPixels(32,MyApplication.getInstance());
			picCodeGenerator = new ImageCodeGenerator(level+1);
			picCodeImage.setImageBitmap(picCodeGenerator.createBitmap(picWidth, picHeight));
			// The answer is read after each createBitmap so it matches the image shown.
			picCodeAnswer = picCodeGenerator.getCode();
			picCodeImage.setOnClickListener(this);
		} else {
			// Without a captcha the input row is hidden and the image gets no click listener, so
			// picCodeGenerator is never needed.
			findViewById(R.id.pic_code_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows at most two hotline numbers. Example: ["A","B","C"] with a blank separator gives
	 * "客服电话：A、B", and ["A"] gives "客服电话：A". A missing config or an empty or null list falls back
	 * to the string resource.
	 */
	private String buildCallerText() {
		ArrayList<String> callerList = null;
		String callerSep = null;
		QueryConfigsResult configs = MyApplication.getInstance().getConfigs();
		if (configs != null) {
			callerList = configs.mCallerList;
			if (callerList != null && !callerList.isEmpty()) {
				if (callerList.size() >= 2) {
					callerSep = configs.mCallerSep;
					if (StringUtils.isBlank(callerSep)) {
						callerSep = "、";
					}
					return String.format("客服电话：%s",
							callerList.get(0) + callerSep + callerList.get(1));
				} else {
					return String.format("客服电话：%s", callerList.get(0));
				}
			}
		}

		return String.format("客服电话：%s", context.getString(R.string.open_kuyin_server_caller_num));
	}

	/**
	 * 是否需要输入图片验证码，仅铃声类型为1时按配置判断
	 */
	private void checkPicCodeRequired() {
		// If either condition fails, needPicCode keeps its false default.
		if (picCodeOptKey == null || ringType != 1) {
			return;
		}
		QueryConfigsResult mQueryConfigsResult = MyApplication.getInstance().getConfigs();
		if (mQueryConfigsResult != null && mQueryConfigsResult.mOrderDiyRandomPicCodeOpt != null
				&& mQueryConfigsResult.mOrderDiyRandomPicCodeOpt.size() > 0) {
			// "0" in the list acts as a match-all. Example: ["0"] requires a captcha for any
			// non-null key, while ["x"] requires one only when the key equals "x".
			needPicCode = mQueryConfigsResult.mOrderDiyRandomPicCodeOpt.contains("0")
					|| mQueryConfigsResult.mOrderDiyRandomPicCodeOpt.contains(picCodeOptKey);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == openButton) {
			// Captcha gate: blank input and wrong input each show a hint and stop here. Because
			// the match ignores case, "ab12" matches "AB12".
			if (needPicCode) {
				String code = picCodeInput.getText().toString();
				if (StringUtils.isBlank(code)) {
					toast(R.string.hint_empty_pic_code);
					return;
				} else {
					if (!code.equalsIgnoreCase(picCodeAnswer)) {
						toast(R.string.hint_error_pic_code);
						return;
					}
				}
			}
			
			if (colorRing) {
				AnalyticsUtil.logEvent(getContext(), "click_open_al_biz");
				analyseUserOptStatSafe(mStatInfo, "215");
			} else {
				AnalyticsUtil.logEvent(getContext(), "click_open_diy_biz");
				analyseUserOptStatSafe(mStatInfo, "209");
			}
			AnalyticsUtil.logEvent(getContext(), "set_vipring_open_ok");
			confirmOpen();
		} else if (v == closeButton) {
			handleCancel();
		} else if (v == picCodeImage) {
			// Tapping the image draws a new code and replaces the answer, so anything typed for
			// the old image no longer matches.
			picCodeImage.setImageBitmap(picCodeGenerator.createBitmap(picWidth, picHeight));
			picCodeAnswer = picCodeGenerator.getCode();
			analyseUserOptStatSafe(mStatInfo, "246");
		}
	}

	private void handleCancel() {
		if (!cancelShown) {
			cancelShown = true;
			// Retention dialog content is formatted with the ring name and song name.
			String content = getContext().getString(R.string.retained_content, ringName, songName);
			String title = getContext().getString(R.string.retained_tip);
			CustomAskDialog dlg = new CustomAskDialog(getContext(), title, content, "立即开通",
					"残忍拒绝", false) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
				};
			};
			dlg.setCanceledOnTouchOutside(false);
			dlg.setListener(new CustomAskDialog.OnAskDlgListener() {
				@Override
				public void onClickOk() {
					// Choosing to open from the retention dialog goes through the same success
					// path as a normal confirm.
					finishOpen();
					if (colorRing) {
						analyseUserOptStatSafe(mStatInfo, "232");
					} else {
						analyseUserOptStatSafe(mStatInfo, "233");
					}
				}

				@Override
				public void onClickCancel() {
					// Refusing here dismisses this dialog without notifying the callback.
					dismiss();
					if (colorRing) {
						analyseUserOptStatSafe(mStatInfo, "230");
					} else {
						analyseUserOptStatSafe(mStatInfo, "231");
					}
				}
			});
			dlg.show();
			analyseUserOptStatSafe(mStatInfo, "229");
		} else {
			// Second cancel: logs stats, reports failure to the callback, then dismisses.
			if (colorRing) {
				analyseUserOptStatSafe(mStatInfo, "216");
			} else {
				analyseUserOptStatSafe(mStatInfo, "210");
			}
			AnalyticsUtil.logEvent(context, "click_back_in_biz_open");
			AnalyticsUtil.logEvent(context, "set_vipring_open_cancel");
			if (callback != null) {
				callback.onTextFailed("dialog_id_open_vip");
			}
			dismiss();
		}
	}

	// 个彩确认框点确定
	private void confirmOpen() {
		// Example: flag "0" finishes straight away, while null, "" or "1" shows the second dialog.
		if (!TextUtils.isEmpty(secondConfirmFlag)
				&& !TextUtils.equals(secondConfirmFlag, "1")) {
			finishOpen();
		} else {
			String title = String.format(getContext().getString(
					R.string.open_diyring_second_confirm), ringName);
			String content = null;

			// 仅彩铃业务显示二次确认说明
			if (colorRing) {
				content = getContext()
						.getString(
								R.string.open_diyring_colorring_second_confirm_desc_formobile,
								ringTypeName, songName,
								OptNodeV5.getOperateName(ringType));
			}
			CustomAskDialog dlg = new CustomAskDialog(getContext(), title, content, false);
			dlg.setListener(new CustomAskDialog.OnAskDlgListener() {

				@Override
				public void onClickOk() {
					finishOpen();
					analyseUserOptStatSafe(mStatInfo, "218");
				}

				@Override
				public void onClickCancel() {
					dismiss();
					analyseUserOptStatSafe(mStatInfo, "219");
				}
			});
			dlg.show();
			// Logged after show, whatever the user later picks.
			analyseUserOptStatSafe(mStatInfo, "223");
		}
	}

	/**
	 * Shared by the normal confirm, the second confirmation and the retention dialog. It notifies
	 * the callback before dismissing.
	 */
	private void finishOpen() {
		if (callback != null) {
			callback.onTextSuccess("dialog_id_open_vip");
		}
		dismiss();
	}
	
	@Override
	public void show() {
		super.show();
		analyseUserOptStatSafe(mStatInfo, "224");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Routes back into handleCancel so back behaves like the close button; the key is always
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleCancel();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

}
