/*
 * Shows a feedback form with a contact field and a content field, and fills the contact field with
 * the logged-in user's phone when one is stored. The commit button hands both texts to a
 * FeedbackPresenter, which calls onComitSuc to close the screen, and the presenter is destroyed
 * along with the activity.
 */
package com.iflytek.phoneshow.feedback;

import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iflytek.utility.ActivityUtils;
import com.iflytek.common.util.LengthLimitFilter;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.common.util.WindowUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phresanduser.R;

/**
 * 用户反馈
 * 
 */
public class FeedbackActivity extends PhoneShowBaseTitleActivity implements
		FeedbackPresenter.OnComitListener {
	// 控件
	private EditText mAddressText; // 联系方式
	private EditText mFeedContent; // 反馈内容
	private View mCommit;

	// 提交反馈类
	private FeedbackPresenter mPresenter;

	@Override
	protected String getActivtyTitle() {
		return "意见反馈";
	}

	@Override
	protected View getContentView() {
		// mLoc and mLocN are set here, while the content view is built, so they are in place
		// before the commit report uses them.
		mLoc = "1003|2009|4002";
		mLocN = "意见反馈";

		View root = LayoutInflater.from(this).inflate(R.layout.psres_feedback, null);
		mPresenter = new FeedbackPresenter(this, this);
		mAddressText = (EditText) root.findViewById(R.id.editfeedbackaddress);

		mFeedContent = (EditText) root.findViewById(R.id.editfeedbackcontent);
		// The filter is built with the bounds 1 and 500 and told not to show a toast; setFilters
		// below replaces any filters the field already had.
		LengthLimitFilter filter = new LengthLimitFilter(mFeedContent, this, 1,
				500);
		filter.setShowToast(false);
		mFeedContent.requestFocus();

		mFeedContent.setFilters(new InputFilter[] { filter });

		mCommit = root.findViewById(R.id.feedbackcommit);
		mCommit.setOnClickListener(this);

		MatrixUser user = UserManager.getInstance(this).getUserInfo();
		if (null != user) {
			if(StringUtils.isNotEmpty(user.phone)){
				mAddressText.setText(user.phone);
			}
		}
		WindowUtils.setStatusBar(this);

		return root;
	}

	@Override
	public void onComitSuc() {
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// 提交按钮
		if (v == mCommit) {
			String address = mAddressText.getText().toString();
			String content = mFeedContent.getText().toString();
			// Empty content only hides the keyboard and sends nothing; the contact field may be
			// empty.
			if (StringUtils.isEmpty(content)) {
				ActivityUtils.hideSoftInput(mFeedContent);
			} else {
				mPresenter.comit(content, address);

				AnalyseEventPlatformManager.reportStat(FeedbackActivity.this, mLoc, null, mLocN, null, null, null, "30", 0, null);
			}
		}
	}

	@Override
	protected void onClickRightBtn() {

	}

	@Override
	protected boolean isRightVisible() {
		return false;
	}

	@Override
	protected String getCurLoc() {
		return "4002";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter exists only if getContentView ran, hence the null check.
		if (mPresenter != null) {
			mPresenter.destory();
		}
	}
}
