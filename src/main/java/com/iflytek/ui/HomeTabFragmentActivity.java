/*
 * Builds and runs the app's home screen, which has a header fragment, an optional bottom tab bar
 * and up to five tab fragments that share one container and are shown or hidden rather than
 * replaced. AppConfig decides between a fixed default tab set and a configured list of TabConfig
 * entries. That choice drives fragment creation, icons, titles and statistics. onCreate builds the
 * header and bottom bar, then the fragments, then posts the activity itself as a Runnable for
 * deferred startup requests. ActivityHandler delivers delayed messages for tab refresh, upgrade
 * checks and caller preloading. mCurrentTab and mPreviousTab are shared by tab switching, UI
 * updates, animation-end callbacks and lifecycle page statistics.
 */
package com.iflytek.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.business.compat.JsPreloadManager;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.config.TabConfig;
import com.iflytek.control.dialog.CustomAskDialog;
import com.iflytek.gg.AdController;
import com.iflytek.gg.BaseAdProvider;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsRequest;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsResult;
import com.iflytek.http.protocol.update.CheckVersionResult;
import com.iflytek.phoneshow.fragments.SquareFragmet;
import com.iflytek.player.PlayerService;
import com.iflytek.playnotification.RingPlayAtNotificationManager;
import com.iflytek.push.PushManager;
import com.iflytek.slidingmenu.listener.SlidingMenuListener;
import com.iflytek.stat.NewStat;
import com.iflytek.ui.create.CreateFragment;
import com.iflytek.ui.create.LocalMusicEditFragment;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.ConductivityFragment;
import com.iflytek.ui.fragment.GoodAppFragment;
import com.iflytek.ui.fragment.GoodAppFragment1;
import com.iflytek.ui.fragment.MineTabFragment;
import com.iflytek.ui.fragment.TaoRingTabFragment;
import com.iflytek.ui.helper.EventStatHelper;
import com.iflytek.ui.helper.HelperManager;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.ui.login.LoginHelper;
import com.iflytek.upgrade.AppUpdateManager;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.BackgroundRequestPool;
import com.iflytek.utility.ImageLoader;
import com.iflytek.utility.SafeParser;
import com.iflytek.utility.ShortcutUtil;
import com.iflytek.utility.ThirdPartySdkBridge;
import com.iflytek.voiceshow.R;
import com.evnelia.util.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 首页Activity
 */
@SuppressLint("NewApi")
public class HomeTabFragmentActivity extends AnimationActivity implements View.OnClickListener, HttpRequestListener, SlidingMenuListener,
        BottomTabFragment.TabActionListener, BaseFragment.OnFragmentSwitchListener, BackgroundRequestPool.Callback, Runnable {
    public static boolean sDebugMode = false;
    /**
     * Static flag set to true in onCreate and onResume; because it is static, every instance of
     * the activity shares it.
     */
    public static boolean isForeground = false;

    /**
     * Stays -1 until a tab is chosen. The configured-tab path sets it to 0 in initFragments, while
     * the default path leaves it at -1 until selectTab or switchTab sets it, so readers
     * range-check it first.
     */
    private int mCurrentTab = -1;
    /**
     * Slot index equals tab position. The default path fills slots 0 to 3, and the configured path
     * fills slots below mTabCount, leaving a slot null when TabConfig.createFragment returns null.
     */
    private Fragment[] mTabsFragment = new Fragment[5];// 5 个Fragment
    private FragmentManager mFragmentManager;
    /**
     * Written just before mCurrentTab changes, so onSwitchEnd can find the outgoing fragment after
     * the transaction.
     */
    private int mPreviousTab;

    /**
     * Stored by setTabsEnabled and only applied to the bottom bar on the next onResume.
     */
    private boolean mTabsEnabled;
    /**
     * Time of the back press that last showed the exit hint. Because the initial value is -1, the
     * first press always gives a gap above 3000 ms and shows the hint.
     */
    private long mLastBackPressTime = -1;
    
    /**
     * Set only when the keyword request bypasses the background pool, so cancelRequest has
     * something to cancel; pooled requests are not kept here.
     */
    private AbstractHttpRequest mHttpRequest;

    /**
     * reportTabSelection reads these as indices 0, 1, 4, 2, 3, so its title array runs tab_1,
     * tab_2, tab_4, tab_5, tab_3; for example, stat index 2 reports the tab_4 string.
     */
    private static int[] sTabTitlesResID = new int[] { R.string.tab_1, R.string.tab_2, R.string.tab_5, R.string.tab_3, R.string.tab_4, }; // Fragment名称
    private HeaderFragment mHeaderFragment;
    private BottomTabFragment mBottomTabFragment;
    private View mBottomView;
    private FrameLayout mHeaderView;
    private ImageView mPhoneshowFloat;
    /**
     * Mirrors !AppConfig.hasTabs(). When true, the fixed fragment classes and built-in icon arrays
     * are used instead of mTabsConfigs.
     */
    private boolean mUseDefaultTabs = true;
    /**
     * Read once in onCreate and used as the bound for fragment creation, listener setup, icon
     * arrays and title arrays.
     */
    private int mTabCount;
    private List<TabConfig> mTabsConfigs;
    /**
     * Loaded lazily in updateTabUi; 0 means not yet loaded.
     */
    private int mSelectedTextColor;// 首页tab选中字体颜色
    /**
     * Message codes handled by ActivityHandler: a delayed tab refresh, push registration, the
     * upgrade prompt and caller preloading.
     */
    private static final int MSG_SET_COLOR = 4;
    private static final int MSG_REG_CALLER = 1;
    private static final int MSG_STARTUP_CHECK = 8;
    private static final int MSG_CHECK_CALLER = 10;

    /**
     * Created during field initialization on the thread that builds the activity, so its messages
     * and the post in onCreate run on that thread's looper.
     */
    private ActivityHandler mActivityHandler = new ActivityHandler(this);

    /**
     * 是否首次resume
     */
    private boolean mIsResumeFirst = true;

    private ColorStateList mTextColorStateList = null; // 缓存首页tab文字未选中的颜色，避免重复加载，提升效率
    /**
     * Used as the name, page and object fields of the shortcut-dialog statistics in onKeyDown.
     */
    private String mShortcutName = "快捷方式弹框";

    /**
     * Set after registerReceiver so unregisterActionReceiver only unregisters a receiver that was
     * actually registered.
     */
    private boolean mHasRegisterReceiver = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isForeground = true;
        if (!AppConfig.getInstance(this).hasTabs()) {
            mUseDefaultTabs = true;
        } else {
            mUseDefaultTabs = false;
        }
        // The tab count and configs are read once here; later config changes do not reach this
        // instance.
        mTabCount = AppConfig.getInstance(this).getTabCount();
        mTabsConfigs = AppConfig.getInstance(this).getTabs();
        
        // The layout must be in place before initHeaderAndBottom looks up the header, float button
        // and bottom container views.
        setContentView(R.layout.home_tab_activity_layout);
        mFragmentManager = getSupportFragmentManager();
        // Runs before initFragments so mBottomTabFragment and mHeaderFragment already exist when
        // tab UI updates arrive.
        initHeaderAndBottom();
        initFragments();
        showStartupAd();
        // Posting rather than calling run() directly defers the keyword request and service
        // queries until after onCreate returns and the first layout is queued.
        mActivityHandler.post(this);
        registerActionReceiver();
        // 初始化多功能TabHelper;
        HelperManager.getInstance().init(this);
        // Runtime permission requests are made only in the partner edition and only on Marshmallow
        // or later, using request code 100.
        if (AppConfig.getInstance(this).isPartnerEdition()) {
            if (PermissionUtils.isMarshmallowOrAbove() && PermissionUtils.hasMissingPermission(this)) {// 动态获取权限
                PermissionUtils.requestMissingPermissions(this,100);
            }
        }
    }

    /**
     * The default path adds four fragments tagged "0" to "3" and leaves tab 0 visible without
     * setting mCurrentTab. The configured path hides every fragment, then shows slot 0 and sets
     * mCurrentTab to 0.
     */
    private void initFragments() {
        if (mUseDefaultTabs) {
            mTabsFragment[3] = new MineTabFragment();
            mTabsFragment[0] = new TaoRingTabFragment();
            // The creation slot holds either the local-music edit screen or the plain create
            // screen. switchTab checks for the former before leaving this tab.
            if (AppConfig.getInstance(this).isEditTabStyleOne()) {
            	mTabsFragment[1] = new LocalMusicEditFragment();
            }else {
            	mTabsFragment[1] = new CreateFragment();
            }
            // The discovery slot takes one of three fragment classes, chosen by two config flags
            // in order of priority.
            if (AppConfig.getInstance(this).isFindTabStyleTwo()) {
                mTabsFragment[2] = new ConductivityFragment();
            }else {
                if(AppConfig.getInstance(this).isOldGoodFragment()){
                    mTabsFragment[2] = new GoodAppFragment1();
                }else {
                    mTabsFragment[2] = new GoodAppFragment();
                }
            }

            // All four fragments are added in one transaction. commitAllowingStateLoss keeps the
            // commit from throwing if the activity state has already been saved.
            FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
            mTransaction.add(R.id.fragment_container, mTabsFragment[0],String.valueOf(0));
            mTransaction.add(R.id.fragment_container, mTabsFragment[1],String.valueOf(1));
            mTransaction.add(R.id.fragment_container, mTabsFragment[2],String.valueOf(2));
            mTransaction.add(R.id.fragment_container, mTabsFragment[3],String.valueOf(3));

            // 初始化隐藏创作，酷铃好货，个人中心3个tab
            mTransaction.hide(mTabsFragment[1]);
            mTransaction.hide(mTabsFragment[2]);
            mTransaction.hide(mTabsFragment[3]);
            mTransaction.commitAllowingStateLoss();

        }else {
            // Configured tabs are tagged with their tabId instead of their index.
            FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
            for (int i = 0; i < mTabCount; i++) {
                TabConfig config = mTabsConfigs.get(i);
                Fragment fragment = TabConfig.createFragment(this, config.tabId);
                // A tao-ring fragment gets this activity as its slide interface only when column
                // names are shown.
                if (fragment instanceof TaoRingTabFragment
                        && AppConfig.getInstance(this).isShowTaoRingColumnName()) {
                    ((TaoRingTabFragment)fragment).setmSlidInterface(this);
                }
                // A null fragment is skipped, so its slot stays null and that tab has nothing to
                // show.
                if (fragment != null) {
                    mTabsFragment[i] = fragment;
                    mTransaction.add(R.id.fragment_container, mTabsFragment[i],config.tabId);
                    mTransaction.hide(mTabsFragment[i]);
                }
            }
            mTransaction.show(mTabsFragment[0]);// 显示第一个Tab
            mCurrentTab = 0;
            mTransaction.commitAllowingStateLoss();
        }
        // After 500 ms, MSG_SET_COLOR calls refreshCurrentTab, which maps the then-current index
        // to its select method.
        mActivityHandler.sendEmptyMessageDelayed(MSG_SET_COLOR, 500);

        // 设置TAB切换监听器
        for (int i = 0; i < mTabCount; i++) {
            Fragment fragment = mTabsFragment[i];
            if (fragment != null) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment)fragment).setFragmentSwitchListener(this);
                }
            }
        }
    }

    /**
     * 获取关键字请求
     */
    private void requestQueryKeywords() {
        // 获取关键字
        QueryKeywordsRequest queryRequest = new QueryKeywordsRequest();
        // Asks for up to 1000 keywords in one page; the result is stored permanently in
        // onHttpRequestCompleted.
        queryRequest.setPageSize("1000");

        // The pool reports back through onBackgroundPoolRequestCompleted or
        // onBackgroundPoolRequestError. The direct path reports to this activity as
        // HttpRequestListener and keeps the request for cancellation.
        BackgroundRequestPool mHttpPool = MyApplication.getInstance().getRequestPool();
        if (mHttpPool != null) {
            mHttpPool.submit(queryRequest, null, null, this);
        } else {
            queryRequest.setPageSize("1000");
            mHttpRequest = RequestDispatcher.sendRequestWithContext(queryRequest, this, queryRequest.getPostContent(), this);
        }
    }

    /**
     * Clears the field after cancelling, so a second call does nothing.
     */
    private void cancelRequest() {
        if (mHttpRequest != null) {
            mHttpRequest.cancel();
            mHttpRequest = null;
        }
    }

    /**
     * 初始化头和底栏模块
     */
    private void initHeaderAndBottom() {
        mHeaderView = (FrameLayout)findViewById(R.id.header_container);

        mPhoneshowFloat = (ImageView)findViewById(R.id.phoneshow_float);
        mPhoneshowFloat.setOnClickListener(this);

        // The header gets the configured header style under the key "header_type" and uses this
        // activity as its tab listener.
        mHeaderFragment = new HeaderFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("header_type", AppConfig.getInstance(this).getHomeHeaderStyle());
        mHeaderFragment.setArguments(bundle);
        mHeaderFragment.setTabListener(this);
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        mTransaction.add(R.id.header_container, mHeaderFragment, "header");
        // With tab style 2, the bottom container is hidden and no BottomTabFragment is created, so
        // mBottomTabFragment stays null and its users check for null.
        if(AppConfig.getInstance(this).getTabStyle() == 2){
            mBottomView = findViewById(R.id.bottom_container);
            mBottomView.setVisibility(View.GONE);
        }else	{			
        	mBottomTabFragment = new BottomTabFragment();
        	mBottomTabFragment.setListener(this);
        	mTransaction.add(R.id.bottom_container, mBottomTabFragment, "bottom");
        }
        // The float button is made visible only when config asks for it; otherwise it keeps the
        // visibility given by the layout.
        if (AppConfig.getInstance(this).isHomeFloatBtnShow()) {
            mPhoneshowFloat = (ImageView)findViewById(R.id.phoneshow_float);
            mPhoneshowFloat.setOnClickListener(this);
            mPhoneshowFloat.setVisibility(View.VISIBLE);
        }
        // The header and the bottom bar are committed together in one transaction.
        mTransaction.commitAllowingStateLoss();
    }

    public void setTabsEnabled(boolean enabled) {
        mTabsEnabled = enabled;
    }

    /**
     * Forwards the flag to the bottom bar's news indicator; it does nothing when there is no
     * bottom bar.
     */
    public void applyTabsEnabled(boolean enabled) {
    	if (mBottomTabFragment != null) {
    		mBottomTabFragment.setNewsVisible(enabled);
    	}

    }

    @Override
    protected void onResume() {
        super.onResume();
        ThirdPartySdkBridge.registerGioneeVersionCallback(this);
        isForeground = true;

        // 当前fragment页面开始统计
        if (0 <= mCurrentTab && mCurrentTab < mTabsFragment.length && mTabsFragment[mCurrentTab] != null
                && mTabsFragment[mCurrentTab] instanceof BaseFragment) {
            ((BaseFragment)(mTabsFragment[mCurrentTab])).onPageStart();
        }

        applyTabsEnabled(mTabsEnabled);
        ThirdPartySdkBridge.resumeStatistics(this);

        // Removing any pending check before re-sending means repeated resumes within a second lead
        // to a single upgrade check.
        mActivityHandler.removeMessages(MSG_STARTUP_CHECK);
        mActivityHandler.sendEmptyMessageDelayed(MSG_STARTUP_CHECK, 1000);//延迟展示升级弹窗1秒
        // After 1.5 s, checkCallerState runs; the first run only clears mIsResumeFirst, because
        // run() already preloads at startup.
        mActivityHandler.sendEmptyMessageDelayed(MSG_CHECK_CALLER, 1500);//延迟加载WebView
    }

    /**
     * 非首次resume时，预加载当前用户的彩铃数据
     */
    private void checkCallerState() {
        // Example: the first resume sets mIsResumeFirst to false and returns. A later resume by a
        // logged-in user with a caller preloads that caller, but only when reinitIfDestroyed
        // returns true.
        if (!mIsResumeFirst) {
            ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
            if (configInfo.isLogin() && configInfo.hasCaller()) {
                if (JsPreloadManager.getInstance().reinitIfDestroyed(this)) {
                    JsPreloadManager.getInstance().preload(configInfo.getCaller());
                }
            }
        } else {
            mIsResumeFirst = false;
        }
    }

    @Override
    protected void onPause() {
        // The version callback registered in onResume is removed before super.onPause(), so each
        // resume and pause pair stays balanced.
        ThirdPartySdkBridge.unregisterGioneeVersionCallback(this);
        super.onPause();

        // 当前fragment页面结束统计
        if (0 <= mCurrentTab && mCurrentTab < mTabsFragment.length && mTabsFragment[mCurrentTab] != null
                && mTabsFragment[mCurrentTab] instanceof BaseFragment) {
            ((BaseFragment)(mTabsFragment[mCurrentTab])).onPageEnd();
        }
        ThirdPartySdkBridge.pauseStatistics(this);
    }

    @Override
    protected void onDestroy() {
        // 注销铃音服务
        Intent service = new Intent(this, KuRingManagerService.class);
        // Stops the ring manager service before the receiver, pending request, helpers and caches
        // are released.
        stopService(service);

        unregisterActionReceiver();
        cancelRequest();
        HelperManager.getInstance().release();
        MyApplication.getInstance().releaseSoundFile();
        ImageLoader.clearCache();
        JsPreloadManager.getInstance().destroy();
        RingStatusCache.getInstance().clear();
        super.onDestroy();
        AppLog.logError("HomeTabFragmentActivity", "android.os.Process.killProcess()");
        // Kills this app's own process after super.onDestroy(), so all in-memory state, including
        // static fields, ends with the activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onClick(View view) {
        // Only the float button is handled, and it opens PhoneShowActivity.
        if (view.getId() == mPhoneshowFloat.getId()) {
            Intent intent = new Intent(this, PhoneShowActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 切换界面(动画效果)
     * 
     * @param oldIndex
     * @param nextIndex
     */
    private void switchFragment(int oldIndex, int nextIndex, boolean isAnimation) {
        // Both indices must point to non-null slots, because hide and show are called on them
        // without checks.
        Fragment oldFragment = mTabsFragment[oldIndex];
        Fragment nextFragment = mTabsFragment[nextIndex];


        // 切换动画效果
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        if (isAnimation) {
            int in;
            int out;
            // Moving to a higher index uses the push-left animations and moving to a lower one
            // uses push-right; for example, 0 to 2 slides left and 3 to 1 slides right.
            if (oldIndex < nextIndex) {
                // 左切动画
                in = R.anim.push_left_in;
                out = R.anim.push_left_out;
            } else {
                // 右切动画
                in = R.anim.push_right_in;
                out = R.anim.push_right_out;
            }
            // Custom animations must be set before the hide and show operations in the same
            // transaction for them to apply.
            mTransaction.setCustomAnimations(in, out);
        }
        // A fragment that is not yet added is added here without a tag; fragments created in
        // initFragments are already added and are just shown.
        if (!nextFragment.isAdded()) {
            mTransaction.hide(oldFragment).add(R.id.fragment_container, nextFragment).commitAllowingStateLoss();
        } else {
             mTransaction.hide(oldFragment).show(nextFragment).commitAllowingStateLoss();
        }
        
        // Opening the square fragment stops the shared player, if one exists.
        if (nextFragment instanceof SquareFragmet) {
        	if(MyApplication.getPlayer() != null) {
        		MyApplication.getPlayer().stopPlay();
        	}
        }
    }

    /**
     * 选择tab
     *
     * @param index
     *            要选择的Tab序号
     */
    public boolean switchTab(final int index) {

        // Returns true for any index different from the current one, including when the switch is
        // waiting for the dialog's OK.
        boolean isSwitch = false;
        if (mCurrentTab != index) {
            // Leaving tab 1, or a configured tab whose id TabConfig.isJianji accepts, goes through
            // the edit check. mTabsConfigs is read only when config has tabs, so the default path
            // never indexes it.
            if (mCurrentTab == 1
                    || (AppConfig.getInstance(this).hasTabs() && TabConfig.isJianji(mTabsConfigs.get(mCurrentTab).tabId))) {
            	if (null != mTabsFragment[mCurrentTab]) {
            		// Only a LocalMusicEditFragment, and only with edit tab style one, can hold
            		// unsaved work; other fragments on this tab switch directly.
            		if (AppConfig.getInstance(this).isEditTabStyleOne()&&mTabsFragment[mCurrentTab] instanceof LocalMusicEditFragment) {
                    	final LocalMusicEditFragment musicEditFragment = (LocalMusicEditFragment)mTabsFragment[mCurrentTab];
                    	if (musicEditFragment.needSaveData()) {
                    		// The dialog has only an OK label; cancelling keeps the current tab
                    		// and leaves the edit data intact.
                    		CustomAskDialog askDialog = new CustomAskDialog(this, getString(R.string.create_work_exit_tip),null, "确定", null, false);
                    		askDialog.setListener(new CustomAskDialog.OnAskDlgListener() {

                                @Override
                                public void onClickOk() {
                                    // Clears the edit state before switching, so returning to the
                                    // tab starts empty.
                                    musicEditFragment.resetData();
                                    // mPreviousTab must be saved before mCurrentTab is
                                    // overwritten, because switchFragment and onSwitchEnd read
                                    // both values.
                                    mPreviousTab = mCurrentTab;
                                    mCurrentTab = index;
                                    switchFragment(mPreviousTab, mCurrentTab, true);
                                    updateTabUi(index);
                                    reportTabSelection(index, "1");
                                }

                                @Override
                                public void onClickCancel() {
                                }
                            });
                            // 避免重复显示对话框
                            if (!askDialog.isShowing()) {
                                askDialog.show();
                            }
                    	}else {
                    		// With nothing to save, the edit data is reset without asking and the
                    		// switch goes ahead.
                    		musicEditFragment.resetData();
                    		mPreviousTab = mCurrentTab;
                            mCurrentTab = index;
                            switchFragment(mPreviousTab, mCurrentTab, true);
                            updateTabUi(index);
                            reportTabSelection(index, "1");
						}
                    }else {
                    	mPreviousTab = mCurrentTab;
                        mCurrentTab = index;
                        switchFragment(mPreviousTab, mCurrentTab, true);
                        updateTabUi(index);
                        reportTabSelection(index, "1");
					}
				}
                
            } else {
                // Tabs without editing state switch at once. updateTabUi and reportTabSelection
                // follow the fragment transaction in every branch.
                mPreviousTab = mCurrentTab;
                mCurrentTab = index;
                switchFragment(mPreviousTab, mCurrentTab, true);
                updateTabUi(index);
                reportTabSelection(index, "1");
            }
            isSwitch = true;
        }
        return isSwitch;
    }

    @Override
    public void onHttpRequestCompleted(BaseResult httpResult, int type) {
        // A null result is handled as an error with errorType -1, so type 172 still re-triggers
        // the push account update.
        if (httpResult != null) {
            // The type 159 result is cast to QueryKeywordsResult and saved through
            // CacheForEverHelper only when the request succeeded.
            if (type == 159) {
                if (httpResult != null && httpResult.requestSuccess()) {
                    QueryKeywordsResult result = (QueryKeywordsResult)httpResult;
                    CacheForEverHelper.saveKeyWords(result);
                }
            } else if (type == 172) {// 如果用户未成功注册push，则发起注册
                if (!httpResult.requestSuccess())
                    KuRingManagerService.updateBaiduPushAccount(this);
                else {
                    ConfigInfo config = SessionManager.getInstance().getConfigInfo();
                    if(config != null && config.isLogin()){
                        PushManager.bindAccount(this, config.getUserId());// 绑定账户，以便使用消息推送功能
                    }
                }
                    

            }
        } else {
            onHttpRequestError(-1, type, null);
        }
    }

    @Override
    public void onHttpRequestError(int errorType, int type, String errorReasoning) {

        // Only type 172 has error handling; errors for any other type, including the keyword
        // request, are ignored.
        if (type == 172)
            KuRingManagerService.updateBaiduPushAccount(this);

    }

    /**
     * 更新tab 位置的ui样式
     * 
     * @param position
     */
    public void updateTabUi(int position) {
        // The selected color is loaded once; 0 means it has not been read yet.
        if(mSelectedTextColor == 0){
            mSelectedTextColor = getResources().getColor(R.color.bottom_tab_textcolor_select);
        }
        int tabIconID[];
        int tabSelectedIconID[];// 选中时的图片
        // Default tabs always use five icon pairs, so the bottom bar must expose at least five
        // icon and text views.
        if (mUseDefaultTabs) {
            tabIconID = new int[] { 
                    R.drawable.tab_1, 
                    R.drawable.tab_2, 
                    R.drawable.tab_7,
                    R.drawable.tab_3, 
                    R.drawable.tab_4, };
            tabSelectedIconID = new int[] { 
                    R.drawable.tab_1_select,  
                    R.drawable.tab_2_select, 
                    R.drawable.tab_7_select,
                    R.drawable.tab_3_select,
                    R.drawable.tab_4_select, };
        } else {
            // Configured tabs get one icon pair per TabConfig, resolved through
            // TabConfig.getTabIconRes with the selected flag.
            tabIconID = new int[mTabCount];
            tabSelectedIconID = new int[mTabCount];
            for (int i = 0; i < mTabCount; i++) {
                tabIconID[i] = TabConfig.getTabIconRes(false, mTabsConfigs.get(i).tabId);
                tabSelectedIconID[i] = TabConfig.getTabIconRes(true, mTabsConfigs.get(i).tabId);
            }
        }
        if (mTextColorStateList == null) {
            mTextColorStateList = getResources().getColorStateList(R.color.tab_text_color);
        }
        // Without a bottom bar (tab style 2), only the header part of the update runs.
        if (mBottomTabFragment != null) {
        TextView[] tabs = mBottomTabFragment.getTabTexts();
        ImageView[] tabsIv = mBottomTabFragment.getTabIcons();
        // Example: position 2 gives view 2 its selected icon and color, and every other index gets
        // its normal icon and the tab_text_color state list.
        for (int i = 0; i < tabIconID.length; i++) {
            if (position == i) {
                tabsIv[i].setImageResource(tabSelectedIconID[i]);
                tabs[i].setTextColor(mSelectedTextColor);
            } else {
                tabsIv[i].setImageResource(tabIconID[i]);
                tabs[i].setTextColor(mTextColorStateList);
            }
        }
        }
        // Header styles 1 and 2 take the index directly. Styles 4 to 6 go through
        // setMenuTitle(null), which reads mCurrentTab rather than position.
        if (AppConfig.getInstance(this).getHomeHeaderStyle() == 1) {
            if(mHeaderFragment != null){
                mHeaderFragment.updateTitle(position);
            }
        }else if(AppConfig.getInstance(this).getHomeHeaderStyle() == 2){
            if(mHeaderFragment != null){
                mHeaderFragment.updateSingleTitle(position);
            }
        }else if(AppConfig.getInstance(this).getHomeHeaderStyle() == 4 ||
                AppConfig.getInstance(this).getHomeHeaderStyle() == 5 ||
                AppConfig.getInstance(this).getHomeHeaderStyle() == 6){
            setMenuTitle(null);
        }
        // Default tabs give an empty id, so the header stays visible. A configured tab with id
        // "phoneshow" (any case) hides the header, and the visibility is changed only when it
        // differs.
        String tabid = mUseDefaultTabs ? "" : AppConfig.getInstance(this).getTabs().get(position).tabId;
        if (tabid.equalsIgnoreCase("phoneshow")){ //手机秀模块header
            if(mHeaderView.getVisibility() != View.GONE)
                mHeaderView.setVisibility(View.GONE);
        }else {
            if(mHeaderView.getVisibility() != View.VISIBLE)
                mHeaderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按下
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// The current fragment sees the key first and consumes it by returning true. This reads
    	// mTabsFragment[mCurrentTab] directly.
    	if (mTabsFragment[mCurrentTab] instanceof BaseFragment) {
    		if (((BaseFragment)mTabsFragment[mCurrentTab]).onKeyDown(keyCode, event)) {
                return true;
            }
    	}
    	
        // Back is always consumed here; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the feature flag is on and no shortcut exists, a dialog replaces the
            // double-press exit. Both buttons exit, and OK creates the shortcut first.
            if (com.iflytek.AppConfig.isFeatureOne && !ShortcutUtil.isShortcutCreated(this)) {
                CustomAskDialog askDialog = new CustomAskDialog(this, getString(R.string.app_name),
                        getResources().getString(R.string.shortcut_msg), "退出并创建", "直接退出", false);
                askDialog.setCanceledOnTouchOutside(false);
                askDialog.setCancelColor(Color.BLACK);
                askDialog.setListener(new CustomAskDialog.OnAskDlgListener() {

                    @Override
                    public void onClickOk() {
                        /**
                         * 创建快捷方式
                         */
                        ShortcutUtil.createShortcut(HomeTabFragmentActivity.this);

                        // Code "16" records the create-and-exit choice and "15" records a plain
                        // exit.
                        StatEventReporter.getInstance().reportNewStat(mShortcutName, "", mShortcutName,
                                NewStat.LOCTYPE_SHORTCUT, NewStat.OBJTYPE_SHORTCUT, NewStat.LOCTYPE_SHORTCUT,
                                "16",0,(ProtocolParams)null);// 快捷按钮点击统计
                        exitApp();
                    }

                    @Override
                    public void onClickCancel() {
                        // 直接退出
                        StatEventReporter.getInstance().reportNewStat(mShortcutName, "", mShortcutName,
                                NewStat.LOCTYPE_SHORTCUT, NewStat.OBJTYPE_SHORTCUT, NewStat.LOCTYPE_SHORTCUT,
                                "15",0,(ProtocolParams)null);// 快捷按钮点击统计
                        exitApp();
                    }
                });
                askDialog.show();
            } else if (AdController.getAdProvider(this, "008") == null || !AdController.getAdProvider(this, "008").isAdReady(this)) {
                handleBackPress();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void handleBackPress() {
        long now = System.currentTimeMillis();
        // Example: a press at 10000 ms with the last time at -1 shows the hint. A second press at
        // 12000 ms (a 2000 ms gap) exits, while one at 14000 ms (a 4000 ms gap) shows the hint
        // again.
        if (now - mLastBackPressTime > 3000) {
            mLastBackPressTime = now;
            toast(R.string.press_back_exit);
        } else {
            exitApp();
        }
    }
    
    /**
     * Notifies the service, stops playback, reports client end and exit statistics, cancels play
     * notifications, then finishes; onDestroy then kills the process.
     */
    private void exitApp(){
        KuRingManagerService.onAppExit(this);
        PlayerService player = MyApplication.getPlayer();
        if(player != null){
            player.stopPlay();
        }
        
        // 上传客户端结束日志
        StatEventReporter.getInstance().reportClientEnd();
        EventStatHelper.getInstance().onAppExit();
        RingPlayAtNotificationManager.cancelAll();
        finish();
    }
    
    @Override
    public void run() {
        // Runs from the post in onCreate: the keyword request, login-based service queries and
        // startup queries, then JS preload setup.
        requestQueryKeywords();
        checkKuRingService();
        onStartupTasks();
        // JsPreloadManager is initialized before any preload, and only a logged-in user with a
        // caller gets one; checkCallerState repeats this on later resumes.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JsPreloadManager.getInstance().init(HomeTabFragmentActivity.this);
                ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
                if (configInfo.isLogin() && configInfo.hasCaller()) {
                    JsPreloadManager.getInstance().preload(configInfo.getCaller());
                }
            }
        });
    }
    
    /**
     * 请求铃音管理服务
     */
    private void checkKuRingService() {
        // Nothing happens without a logged-in config. The BLI status query also needs a caller,
        // but the login state is synced for every logged-in user.
        ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
        if (configInfo != null && configInfo.isLogin()) {
            if (configInfo.hasCaller()) {
                KuRingManagerService.queryBliStatus(this);
            }
            KuRingManagerService.syncLoginState(this);
        }
    }

    /**
     * 后加初始化任务
     */
    private void onStartupTasks() {
        KuRingManagerService.queryVoiceModel(this);
        KuRingManagerService.queryRecordExamples(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackgroundPoolRequestCompleted(BaseResult result, int reqeustCallId, String listId, Object obj) {
        // The pool's request call id is passed as the request type, so pooled and direct results
        // share the same type-based handling.
        onHttpRequestCompleted(result, reqeustCallId);
    }

    @Override
    public void onBackgroundPoolRequestError(int errNo, int requestCallId, String error, Object obj) {
        onHttpRequestError(errNo, requestCallId, error);
    }

    private void onLoginChanged() {
    }

    /**
     * Login triggers a BLI status query. An update broadcast reschedules the upgrade check one
     * second later, replacing any pending one.
     */
    private BroadcastReceiver mActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LoginHelper.LOGIN_ACTION.equals(action)) {
                KuRingManagerService.queryBliStatus(HomeTabFragmentActivity.this);
                onLoginChanged();
            } else if (LoginHelper.LOGOUT_ACTION.equals(action)) {
            } else if (AppUpdateManager.UPDATE_BROADCAST_ACTION.equals(action)) {
                mActivityHandler.removeMessages(MSG_STARTUP_CHECK);
                mActivityHandler.sendEmptyMessageDelayed(MSG_STARTUP_CHECK, 1000);//延迟展示升级弹窗1秒
            }
        }
    };

    /**
     * Registered once in onCreate and unregistered in onDestroy through unregisterActionReceiver.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginHelper.LOGIN_ACTION);
        filter.addAction(LoginHelper.LOGOUT_ACTION);
        filter.addAction("destroy_activity");
        filter.addAction(AppUpdateManager.UPDATE_BROADCAST_ACTION);
        filter.addAction("diy_status_changed");

        registerReceiver(mActionReceiver, filter);
        mHasRegisterReceiver = true;
    }

    private void unregisterActionReceiver() {
        if (mHasRegisterReceiver) {
        	unregisterReceiver(mActionReceiver);
        }
    }
    
    /**
     * Runs from MSG_REG_CALLER and asks the service to update the push account when push is not
     * registered.
     */
    public void checkPushRegistration() {
        if (!PushManager.isRegistered(this)) {
            KuRingManagerService.updateBaiduPushAccount(this);
        }
    }

    @Override
    public void onSwitchEnd(BaseFragment fragment) {
        // Fires when a fragment reports the end of its switch. Only the fragment now current
        // causes work: the old one is paused and ends page stats, and the new one runs init logic,
        // resumes and starts page stats.
        Fragment oldFragment = mTabsFragment[mPreviousTab];
        Fragment nextFragment = mTabsFragment[mCurrentTab];
        if (fragment == nextFragment && fragment != null) {
        	if (oldFragment instanceof BaseFragment) {
        		((BaseFragment)(oldFragment)).onPause();
        		((BaseFragment)(oldFragment)).onPageEnd();
            }
        	
        	if (nextFragment instanceof BaseFragment) {
        		((BaseFragment)nextFragment).handleInitLogic();
        		((BaseFragment)(nextFragment)).onResume();
                ((BaseFragment)(nextFragment)).onPageStart();
            }
        }
    }

    @Override
    public void onSwitchStart(BaseFragment fragment) {

    }

    public void refreshCurrentTab(){
        // Maps the current index to its select method with refresh set to true, and index 3 to
        // resetTabState; -1 or any value above 4 matches no case.
        switch (mCurrentTab){
            case 0:
                selectTaoRingTab(true);
                break;
            case 1:
                selectCreateTab(true);
                break;
            case 2:
                selectGoodAppTab(true);
                break;
            case 3:
                resetTabState();
                break;
            case 4:
                selectMineTab(true);
                break;
        }
    }
    public void resetTabState() {
    }

    public void selectTaoRingTab(boolean isRefresh) {
    }

    public void selectCreateTab(boolean isRefresh) {
    }

    public void selectGoodAppTab(boolean isRefresh) {
    }

    public void selectMineTab(boolean isRefresh) {
    }

    @Override
    public void selectTab(int tabId) {
        // Only records the index; no transaction or UI update happens here.
        mCurrentTab = tabId;
    }

    @Override
    public void setTabShown(int tabId) {
        // Callers of the listener's setTabShown get a full updateTabUi for that index.
        updateTabUi(tabId);
    }
    
    @Override
    public void setTabBadge(final int tabId, final String content) {
        // The content string is passed through as the statistics content for that tab index.
        reportTabSelection(tabId, content);
    }

    @Override
    public boolean isTabChecked(int tabId) {
        // Performs the switch itself and returns whether the index differed from the current tab.
        return switchTab(tabId);
    }

    @Override
    public void onTab0Click() {
        resetTabState();
    }
    
    @Override
    public void setTab1Active(boolean active) {
    	selectTaoRingTab(active);
    }
    
    @Override
    public void setTab2Active(boolean active) {
    	selectCreateTab(active);
    }
    
    @Override
    public void setTab3Active(boolean active) {
        selectGoodAppTab(active);
    }

    @Override
    public void setTab4Active(boolean active) {
    	selectMineTab(active);
    }

    @Override
    public void setMenuTitle(String menuTitle) {
        // Needs a header and an in-range current index.
        if (mHeaderFragment != null && mCurrentTab >= 0 && mCurrentTab < mTabsFragment.length ) {//检查有效性
            // For a non-tao-ring tab, null means use the tab's configured or default title. A
            // tao-ring tab always shows its own mCurTitle, and a non-null title for other tabs
            // changes nothing.
            if (menuTitle == null && !(mTabsFragment[mCurrentTab] instanceof TaoRingTabFragment)) {
                //正常情况进入该状态
                String tabTitle = getTabTitle(mCurrentTab);
                mHeaderFragment.setMenuTitle(tabTitle);
            }else if (mTabsFragment[mCurrentTab] instanceof TaoRingTabFragment) {
                TaoRingTabFragment fragment = (TaoRingTabFragment)mTabsFragment[mCurrentTab];
                mHeaderFragment.setMenuTitle(fragment.mCurTitle);
            }
        }
    }
    
    /**
     * 展示tab选中情况，同时进行统计
     * @param index
     * @param content
     */
    public void reportTabSelection(int index, String content) {
    	// Index must be 0 to 4 for this array; statistics are sent only for default tabs.
    	String[] tabTitles = new String[] {getResources().getString(sTabTitlesResID[0]),
                getResources().getString(sTabTitlesResID[1]),
                getResources().getString(sTabTitlesResID[4]),
                getResources().getString(sTabTitlesResID[2]),
                getResources().getString(sTabTitlesResID[3]) };
        if (mUseDefaultTabs) {
            sendTabStat(tabTitles[index], index, content);
        }
    }

    public void sendTabStat(String fragTitle, int menuIndex, String content) {
        // The tab title fills the name, page and object fields, and the index and content go with
        // them.
        StatEventReporter.getInstance().reportNewStat(fragTitle, "",fragTitle, "", fragTitle, "",content,menuIndex, (ProtocolParams)null);// 点击Tab统计
    }

    private String getTabTitle(int index) {
        String title = null;
        try {
            if (AppConfig.getInstance(this).hasTabs()) {
                // The titles array has mTabCount slots filled from mTabsConfigs. Any exception,
                // such as an index outside the array, makes the method return null.
                String[] titles = new String[mTabCount];
                for (int i = 0; i < this.mTabsConfigs.size(); i++) {
                    titles[i] = this.mTabsConfigs.get(i).tabLabel;
                }
                title = titles[index];
            } else {
                // Default tabs take their titles from HeaderFragment.tabTitles by index.
                title = getString(HeaderFragment.tabTitles[index]);
            }
        } catch (Exception e) {
            title = null;
        }

        return title;
    }
    
    /**
     * Holds the activity through a WeakReference so queued delayed messages do not keep it alive;
     * a message that arrives after the activity is collected is dropped.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<HomeTabFragmentActivity> mActivityRef = null;
        
        public ActivityHandler(HomeTabFragmentActivity activity) {
            mActivityRef = new WeakReference<HomeTabFragmentActivity>(activity);
        }
        
		@Override
        public void handleMessage(Message msg) {
            final HomeTabFragmentActivity activity = mActivityRef.get();
            if (activity != null) {
                super.handleMessage(msg);
                
                switch (msg.what) {
                case MSG_REG_CALLER:
                    activity.checkPushRegistration();
                    break;
                case MSG_SET_COLOR:
                	activity.refreshCurrentTab();
                	
                    break;
                case MSG_STARTUP_CHECK:
                    activity.checkUpgrade();
                    break;
                case MSG_CHECK_CALLER:
                    activity.checkCallerState();
                    break;
                }
            }
        }
    }

    private void checkUpgrade() {
        // The partner edition never shows the upgrade prompt from here.
        if (AppConfig.getInstance(this).isPartnerEdition()) {
            return;
        }
        final CheckVersionResult checkVersionResult = MyApplication.getInstance().getVersionResult();
        // Each version result prompts at most once. hasShow is set after the check even when
        // needUpdate is neither 1 nor 2.
        if (checkVersionResult != null && !checkVersionResult.hasShow()) {
            int needUpdate = SafeParser.parseInt(checkVersionResult.getNeedUpdate());
            // Only needUpdate values 1 and 2 start AppUpdateManager, and value 2 passes true to
            // handleVersionResult.
            if (needUpdate == 1 || needUpdate == 2) {
                AppUpdateManager updateManager = new AppUpdateManager(this, getString(R.string.apk_name),
                        checkVersionResult.getUpdateVersion(), needUpdate, "启动检测");
                updateManager.handleVersionResult(checkVersionResult, needUpdate == 2);
            }
            // 消除提示,如果用户不更新,不在提行升级
            checkVersionResult.setHasShow(true);
        }
    }

    /**
     * Returns true only when an "008" provider exists and loadAd2 returns without
     * IllegalArgumentException; a missing provider or that exception returns false.
     */
    protected boolean showStartupAd() {
        try {
            BaseAdProvider adProvider = AdController.getAdProvider(this, "008");
            if (adProvider != null) {
                adProvider.loadAd2(this, null);
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }

        return true;
    }
    
}
