/*
 * Builds the user-center tab, showing login state, the phone number, and thumbnails of the local
 * and network shows, and routes taps to UserLogic, other activities or a preview dialog.
 * initLoginState applies the logged-out look when needed and then calls refreshUserInfo, which
 * reads the shows and the user from UserManager. That refresh runs from onCreateView, onResume,
 * page starts once views exist, and logout broadcasts. A receiver registered from onCreate to
 * onDestroy refreshes on login or user updates and toggles the friends update tip. The show labels
 * switch between "设置" and "更换", and that text is passed to UserLogic on change clicks.
 */
package com.iflytek.phoneshow.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.system.SystemUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.framework.http.HttpResponseListener;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.libframework.templates.tab.viewpager.ViewPagerItemFragment;
import com.iflytek.phoneshow.activity.ContactsActivity;
import com.iflytek.phoneshow.activity.MyShowActivity;
import com.iflytek.phoneshow.api.PhoneShowAPI;
import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.cordova.PhoneShowCordovaActivity;
import com.iflytek.http.protocol.model.SmartCallRequest;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.MatrixUserResult;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phresanduser.R;

public class UserFragment extends ViewPagerItemFragment implements View.OnClickListener,
        HttpResponseListener {
    /**
     * Rows of the settings list; each one opens its own screen in onClick.
     */
    private View mFriends, mSysSettings, mDisplaiHelper, mFaqNFeed, mMyShow;
    private View mBack;

    private ImageView mUserIcon;
    private TextView mLoginTv;
    private TextView mUserNameTv;
    private TextView mChangeLocalTv;
    private TextView mChangeNetTv;
    private TextView mLocalShowTv, mNetShowTv;
    /**
     * Hidden on creation, shown by the red-point broadcast, and hidden again when the friend view
     * is entered.
     */
    private TextView mFriendsUpdateTitle;

    /**
     * findViewById returns null when the inflated layout lacks the id, which the null checks in
     * onCreateView and refreshUserInfo allow for.
     */
    private SimpleDraweeView mLocalShowIv;
    private SimpleDraweeView mNetShowIv;

    private View mLocalShowLayout;
    private View mNetShowLayout;

    private UserCenterReceiver mUserReceiver;

    /**
     * Poster URLs from the last refresh; an empty or null value means the placeholder image and
     * the "设置" label.
     */
    private String mLocalShowThumbUrl;
    private String mNetShowThumbUrl;

    /**
     * Last user shown; null means nobody is logged in, and only then does tapping mLoginTv start
     * login.
     */
    private MatrixUser mUserInfo;
    private UserLogic mUserLogic;
    private boolean mIsFirst = true;
    /**
     * Responses are matched to this request by identity in onRequestResponse; the request is
     * cancelled and cleared in onDestroy.
     */
    private SmartCallRequest mUserLoginRequest;
    /**
     * Set once onCreateView has bound the views, so notifyPageStart never refreshes before they
     * exist.
     */
    private boolean mCreated = false;

    @Override
    public void onRequestResponse(HttpResponse httpResp, int flag) {
        if (httpResp == null) {
            return;
        }
        // Only the login-info request is handled, and only when flag is 0; any other response
        // reaching this listener is ignored.
        if (httpResp.getHttpRequest() == mUserLoginRequest) {
            if (flag == 0) {
                MatrixUserResult userResult = (MatrixUserResult) httpResp;
                if (userResult != null && userResult.requestSuc()) {
                    // Hands the returned user data to UserManager through the application context.
                    UserManager.getInstance(getActivity().getApplicationContext()).saveUserInfoAndNotify(userResult.data, false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBroadCast();
        // mLoc is the statistics location code and also the Key_loc extra given to screens opened
        // from here; mLocN is its display name in reports.
        mLoc = "1003";
        mLocN = "我的";
        mUserLogic = new UserLogic(getActivity(), mLoc);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBroadCast();
        if (mUserLoginRequest != null) {
            // Cancels an unfinished request so its response cannot arrive after the fragment is
            // destroyed.
            mUserLoginRequest.cancelReq();
            mUserLoginRequest = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads login and show state every time the fragment resumes.
        initLoginState();
    }

    @Override
    public void notifyPageStart() {
        super.notifyPageStart();
        // notifyPageStart can fire before onCreateView, when initLoginState would touch views that
        // are not yet bound.
        if (mCreated) {
            initLoginState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mLayout = inflater.inflate(
                PhoneShowAPI.usercenter_Thumb ? R.layout.psres_usertab : R.layout.psres_usertab_list, null);
        mUserIcon = (ImageView) mLayout.findViewById(R.id.user_header);
        mUserIcon.setOnClickListener(this);
        mBack = mLayout.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mLoginTv = (TextView) mLayout.findViewById(R.id.login_btn);
        mUserNameTv = (TextView) mLayout.findViewById(R.id.user_name);
        mLoginTv.setOnClickListener(this);
        mChangeLocalTv = (TextView) mLayout.findViewById(R.id.set_local_show);
        mChangeNetTv = (TextView) mLayout.findViewById(R.id.set_net_show);
        mChangeLocalTv.setOnClickListener(this);
        mChangeNetTv.setOnClickListener(this);
        mLocalShowIv = (SimpleDraweeView) mLayout.findViewById(R.id.local_show_thumb);
        mNetShowIv = (SimpleDraweeView) mLayout.findViewById(R.id.netshow_thumb);
        mLocalShowTv = (TextView) mLayout.findViewById(R.id.local_show_name);
        mNetShowTv = (TextView) mLayout.findViewById(R.id.net_show_name);

        if (null != mLocalShowIv) {
            mLocalShowIv.setOnClickListener(this);
        }

        if (null != mNetShowIv) {
            mNetShowIv.setOnClickListener(this);
        }

        mFriends = mLayout.findViewById(R.id.friend_layout);
        mFriendsUpdateTitle = (TextView) mLayout.findViewById(R.id.friend_update_tip);
        mFriendsUpdateTitle.setVisibility(View.GONE);
        mSysSettings = mLayout.findViewById(R.id.set_layout);
        mDisplaiHelper = mLayout.findViewById(R.id.display_layout);
        mFaqNFeed = mLayout.findViewById(R.id.faq_layout);
        mFriends.setOnClickListener(this);
        mSysSettings.setOnClickListener(this);
        mDisplaiHelper.setOnClickListener(this);
        mFaqNFeed.setOnClickListener(this);
        mMyShow = mLayout.findViewById(R.id.myshow_layout);
        mMyShow.setOnClickListener(this);
        mCreated = true;
        mLocalShowLayout = mLayout.findViewById(R.id.local_show_layout);
        mNetShowLayout = mLayout.findViewById(R.id.net_show_layout);
        if (null != mLocalShowLayout) {
            mLocalShowLayout.setOnClickListener(this);
        }

        if (null != mNetShowLayout) {
            mNetShowLayout.setOnClickListener(this);
        }

        // Fills the views once at creation; later updates come from onResume, page starts and
        // broadcasts.
        initLoginState();// 初始化用户信息
        return mLayout;
    }

    /**
     * Sets the logged-out look only when UserManager reports no login, then always refreshes; the
     * logged-in views are filled by refreshUserInfo.
     */
    private void initLoginState(){
        if(!UserManager.getInstance(getActivity()).isLogin()) {
            mLoginTv.setText(R.string.psres_not_login);
            mLoginTv.setVisibility(View.VISIBLE);
            mUserNameTv.setVisibility(View.GONE);
            mChangeNetTv.setText("设置");
            com.daimajia.slider.library.c.a.a(mNetShowIv, R.drawable.psres_local_show);
        }
        refreshUserInfo(null);
    }

    /**
     * Fills the local-show part from UserManager whatever the login state, then the user and
     * network-show part. A non-null matrixUser replaces the stored user, and every caller here
     * passes null.
     */
    private void refreshUserInfo(MatrixUser matrixUser) {
        NetShowBean localShow = UserManager.getInstance(getActivity()).getLocalShow();
        // A stored local show counts only if isLocalShowExists() holds; otherwise the placeholder
        // is shown as if no show were set.
        if(localShow != null && localShow.isLocalShowExists()) {
            mLocalShowThumbUrl = localShow.poster;
        } else {
            mLocalShowThumbUrl = null;
        }
        if(StringUtils.isEmpty(mLocalShowThumbUrl)) {
            mChangeLocalTv.setText("设置");
            if (null != mLocalShowIv) {
                com.daimajia.slider.library.c.a.a(mLocalShowIv, R.drawable.psres_local_show);
            }
            if (null != mLocalShowTv) {
                mLocalShowTv.setVisibility(View.GONE);
            }
        } else {
            mChangeLocalTv.setText("更换");
            if (null != mLocalShowIv) {
                com.daimajia.slider.library.c.a.d(mLocalShowIv, mLocalShowThumbUrl);
            }
            if (null != mLocalShowTv) {
                mLocalShowTv.setVisibility(View.VISIBLE);
                // localShow is non-null here because a non-empty URL can only have come from it.
                mLocalShowTv.setText(localShow.name);
            }
        }
        
        if (null != matrixUser) {
        	this.mUserInfo = matrixUser;
        } else {
        	this.mUserInfo = UserManager.getInstance(getActivity()).getUserInfo();
        }

        // With no user, only the network show name is hidden; the login text and placeholder are
        // left as initLoginState set them.
        if(this.mUserInfo == null) {
            if (null != mNetShowTv) {
                mNetShowTv.setVisibility(View.GONE);
            }
        } else {
            mLoginTv.setVisibility(View.GONE);
            mUserNameTv.setVisibility(View.VISIBLE);
            mUserNameTv.setText(mUserInfo.phone);

            // The network show is looked up by the current usid, not through mUserInfo.
            NetShowBean netShow = UserManager.getInstance(getActivity()).getNetShow(UserManager.getInstance(getActivity()).getUsid());
            if(netShow != null) {
                mNetShowThumbUrl = netShow.poster;
            } else {
                mNetShowThumbUrl = null;
            }
            if(StringUtils.isEmpty(mNetShowThumbUrl)) {
                mChangeNetTv.setText("设置");
                if (null != mNetShowIv) {
                    com.daimajia.slider.library.c.a.a(mNetShowIv, R.drawable.psres_local_show);
                }
                if (null != mNetShowTv) {
                    mNetShowTv.setVisibility(View.GONE);
                }
            } else {
                mChangeNetTv.setText("更换");
                if (null != mNetShowIv) {
                    com.daimajia.slider.library.c.a.d(mNetShowIv, mNetShowThumbUrl);
                }
                if (null != mNetShowTv) {
                    mNetShowTv.setVisibility(View.VISIBLE);
                    // netShow is non-null here because the URL was read from it.
                    mNetShowTv.setText(netShow.name);
                }
            }

        }
    }
    
    @Override
    public void onClick(View v) {
        if(v == mBack) {
            getActivity().finish();
        } else if(v == mUserIcon) {
            mUserLogic.onClickUserIcon();
        } else if(v == mLoginTv) {
            // Once a user is shown, tapping the login text does nothing.
            if(mUserInfo == null) {
                mUserLogic.onClickUserName();
            }
        } else if(v == mFriends) {
            Intent intent = new Intent(getActivity(), ContactsActivity.class);
            intent.putExtra("Key_loc", mLoc);
            startActivity(intent);
        } else if(v == mSysSettings) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            intent.putExtra("Key_loc", mLoc);
            startActivity(intent);
        } else if(v == mDisplaiHelper) {
            try {
                // Loaded by name, so if the class cannot be found the stack trace is printed and
                // no screen opens.
                Class clazz = Class.forName("com.iflytek.phoneshow.activity.PermissionActivity");
                Intent intent = new Intent(getActivity(), clazz);
                intent.putExtra("Key_loc", mLoc);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if(v == mChangeLocalTv) {
            AnalyseEventPlatformManager.reportStat(getActivity(),
                    mLoc, null, mLocN, null, null, null, "23", 0, null);
            // The current label text, "设置" or "更换" as set by refreshUserInfo, is passed on as the
            // argument.
            mUserLogic.changeLocalShow(mChangeLocalTv.getText().toString());
        } else if(v == mChangeNetTv) {
            mUserLogic.changeNetShow(mChangeNetTv.getText().toString());
            AnalyseEventPlatformManager.reportStat(getActivity(),
                    mLoc, null, mLocN, null, null, null, "24", 0, null);
        } else if (v == mLocalShowIv || v == mLocalShowLayout) {
            NetShowBean localshow = UserManager.getInstance(getActivity()).getLocalShow();
            // Tapping the thumbnail previews an existing show; with none, it acts like tapping the
            // change label, including the same "23" report.
            if (localshow != null && localshow.isLocalShowExists()) {
                previewShow(localshow);
            } else {
                AnalyseEventPlatformManager.reportStat(getActivity(),
                        mLoc, null, mLocN, null, null, null, "23", 0, null);
                mUserLogic.changeLocalShow(mChangeLocalTv.getText().toString());
            }
        } else if (v == mNetShowIv || v == mNetShowLayout) {
            NetShowBean netshow = UserManager.getInstance(getActivity()).getNetShow(UserManager.getInstance(getActivity()).getUsid());
            // Unlike the local show, any non-null network show is previewed without an existence
            // check.
            if (netshow != null) {
                previewShow(netshow);
            } else {
                mUserLogic.changeNetShow(mChangeNetTv.getText().toString());
                AnalyseEventPlatformManager.reportStat(getActivity(),
                        mLoc, null, mLocN, null, null, null, "24", 0, null);
            }
        } else if (v == mFaqNFeed) {
            // Opens the feedback web page at ConfigDao's URL, with mLoc plus "|2009" as the
            // location.
            PhoneShowCordovaActivity.startActivity(getActivity(), ConfigDao.getInstance().getAdvUrl(), "问题和反馈", mLoc + "|2009", "问题和反馈");
        } else if (v == mMyShow) {
            Intent intent = new Intent(getActivity(), MyShowActivity.class);
            startActivity(intent);

        }
    }

    /**
     * 弹出对话框预览指定的秀
     * @param showBean 要预览的秀
     */
    private void previewShow(NetShowBean showBean) {
        PhoneShowPreviewDialogFragment dialogFragment = new PhoneShowPreviewDialogFragment();
        Bundle bundle = new Bundle();
        // The show is passed to the dialog as a Serializable argument under "key_show_bean".
        bundle.putSerializable("key_show_bean", showBean);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getFragmentManager(), "");
    }

    private class UserCenterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                // The first three actions match case-insensitively; the last two match only
                // exactly.
                if ("loginsuc".equalsIgnoreCase(action)) {
                    refreshUserInfo(null);
                } else if("logout".equalsIgnoreCase(action)) {
                    // Logout resets the views to the logged-out look before refreshing.
                    initLoginState();
                } else if("user_cg_update".equalsIgnoreCase(action)) {
                    refreshUserInfo(null);
                } else if("download.show.red.point".equals(action)) {
                    // The tip appears only while the device is unlocked and at least one count is
                    // positive; for example, 0 updated and 2 new shows it. This branch never hides
                    // it.
                    if(!SystemUtils.isDeviceLocked(SystemUtils.getInstance(getActivity()))){
                        int updateUserCount = intent.getIntExtra("extra_updata_user_num", 0);
                        int newUserCount = intent.getIntExtra("extra_new_user_num", 0);
                        if(updateUserCount > 0 || newUserCount > 0) {
                            mFriendsUpdateTitle.setVisibility(View.VISIBLE);
                        }
                    }
                }else if("action_enter_friend_view".equals(action)){
                    mFriendsUpdateTitle.setVisibility(View.GONE);
                }
            }
        }
    }

    private void registerBroadCast(){
        // The null check stops a second call from registering the receiver twice;
        // unRegisterBroadCast clears the field so registration can happen again.
        if(mUserReceiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("loginsuc");
            filter.addAction("logout");
            filter.addAction("user_cg_update");
            filter.addAction("download.show.red.point");
            filter.addAction("action_enter_friend_view");
            mUserReceiver = new UserCenterReceiver();
            getActivity().registerReceiver(mUserReceiver, filter);
        }
    }

    private void unRegisterBroadCast(){
        if(mUserReceiver != null) {
            getActivity().unregisterReceiver(mUserReceiver);
            mUserReceiver = null;
        }
    }
}
