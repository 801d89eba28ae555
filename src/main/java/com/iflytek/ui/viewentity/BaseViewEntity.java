/*
 * Base for screen controllers that build a view lazily and track an active flag across onCreate,
 * onPause, onResume and onDestroy. It also shares helpers for wait dialogs, toasts, timers, list
 * footers, stopping the player and page statistics. getView creates the view once and queues an
 * async-action message, so onAsyncAction runs after creation. Other messages go through UIHandler
 * to postWeibo or handleOtherUIMessage, and delayed timer messages come back through onTimeout.
 * Both handlers hold the entity weakly, and onPause and onDestroy clear pending timers.
 */
package com.iflytek.ui.viewentity;

import activity.iflytek.com.commonlib.android.ClientSettings;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.iflytek.common.utils.StoragePaths;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.AutoLoadListener;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.http.protocol.setcolorringbyidv3.ShareResult;
import com.iflytek.player.PlayerService;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.utility.AppLog;
import com.iflytek.common.utils.DateUtils;
import com.iflytek.voiceshow.R;

import java.lang.ref.WeakReference;

/**
 * Fragment基类
 */
public abstract class BaseViewEntity implements DialogInterface.OnCancelListener,
        CustomProgressDialog.OnTimeoutListener {
    /**
     * 更多循环列表查询的最大项
     */
    protected static final int                      QUERY_MAX_ID              = 1500;
    /**
     * Timer messages use the timer id as their what value, so each id has at most one pending
     * message.
     */
    private final TimerHandler                      mTimer                    = new TimerHandler(this);
    /**
     * Created with the constructing thread's looper, so entity messages are handled on that
     * thread.
     */
    protected final UIHandler                       mUIHandler                = new UIHandler(this);

    protected final Context                         mContext;
    protected final Application                     mApplication;
    protected final AnimationActivity               mActivity;

    protected CustomProgressDialog                  mWaitDialog               = null;
    /**
     * Stays -1 until setEntityId assigns an id.
     */
    private int                                     mEntityId                 = -1;
    private View mGetMoreView;

    /**
     * Gates the toast helpers: true after onCreate and onResume, false after onPause and
     * onDestroy.
     */
    protected boolean mIsActive;

    protected View                                  mView;

    public static final int                         MSGID_LOVE_RING_TOAST     = 1510;
    public static final int                    MSGID_DISMISS_DLG           = 1515;

    public BaseViewEntity(Context context, Application app, AnimationActivity activity) {
        this.mContext = context;
        this.mApplication = app;
        this.mActivity = activity;
    }

    public void setEntityId(int id) {
        this.mEntityId = id;

    }

    public int getEntityId() {
        return mEntityId;
    }

    public final View getView() {
        // The first call creates the view, marks the entity active and queues MSGID_ASYNC_ACTION;
        // later calls return the same view without repeating any of this.
        if (mView == null) {
            mView = createView();
            onCreate();
            // Queued rather than called directly, so onAsyncAction runs on a later handler turn,
            // after getView has returned the view.
            mUIHandler.sendEmptyMessage(UIHandler.MSGID_ASYNC_ACTION);
        }
        return mView;
    }

    /**
     * 创建View
     * 
     * @return
     */
    protected abstract View createView();

    protected void onCreate() {
        mIsActive = true;
    }

    protected void onAsyncAction() {

    }

    public void onPause() {
        mIsActive = false;
        stopAllTimer();
    }

    public void onResume() {
        mIsActive = true;
    }

    public void onDestroy() {
        mIsActive = false;
        stopAllTimer();
        // Drops queued async-action, post and subclass messages so none run on a destroyed entity.
        mUIHandler.removeCallbacksAndMessages(null);
        dismissWaitDialog();
    }

    public final boolean isActive() {
        return mIsActive;
    }


    public static final String getFormatTime(FriendsDymInfo dymInfo) {

        if (dymInfo == null || StringUtils.isBlank(dymInfo.mTime)) {

            return null;

        }

        String text = dymInfo.mTime;

        // The last three characters are cut before the try, so the fallback text omits them, and
        // input shorter than three characters throws here.
        text = dymInfo.mTime.substring(0, dymInfo.mTime.length() - 3);

        try {

            // The full untrimmed time is parsed with the seconds pattern. One minute or less gives
            // "刚刚", 45 gives "45分钟前", and 125 gives "2小时前" by integer division. Over 600 minutes,
            // or a parse failure, keeps the trimmed string.
            long time = DateUtils.getElapsedMinutes("yyyy-MM-dd HH:mm:ss", dymInfo.mTime);

            if (time <= 1) {

                text = "刚刚";

            } else if (time < 60) {

                text = String.format("%s分钟前", "" + time / 1);

            } else if (time <= 10 * 60) {

                text = String.format("%s小时前", "" + time / 60);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return text;

    }

    public static final String getFormatTime(String timeValue) {

        if (StringUtils.isBlank(timeValue)) {

            return null;

        }

        String text = timeValue;

        // Here the trimmed text itself is parsed, so it matches the minute pattern only when the
        // input had three trailing characters beyond the minutes; the thresholds are the same as
        // in the overload above.
        text = timeValue.substring(0, timeValue.length() - 3);

        try {

            long time = DateUtils.getElapsedMinutes("yyyy-MM-dd HH:mm", text);

            if (time <= 1) {

                text = "刚刚";

            } else if (time < 60) {

                text = String.format("%s分钟前", "" + time / 1);

            } else if (time <= 10 * 60) {

                text = String.format("%s小时前", "" + time / 60);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return text;

    }

    /**
     * 子类继承，返回在menu上显示的内容
     * 
     * @return
     */
    public String getMenuTip() {
        return null;
    }

    /**
     * 子类继承，返回title上显示的内容
     * 
     * @return
     */
    public abstract CharSequence getTitle();

    /**
     * 子类继承，返回在tab里的位置
     * 
     * @return
     */
    public int getTitlePos() {
        return 0;
    }

    public final void showWaitDialog(int length, boolean cancel, int id) {
        // A dialog that is already showing is kept as it is, so a second call changes neither its
        // length, cancelability nor id.
        if (mWaitDialog == null || !mWaitDialog.isShowing()) {
            mWaitDialog = new CustomProgressDialog(mContext, length);
            mWaitDialog.setCancelable(cancel);
            mWaitDialog.setDialogId(id);
            mWaitDialog.setOnCancelListener(this);
            mWaitDialog.setOnTimeoutListener(this);
            mWaitDialog.show();
        }
    }

    public boolean showTipMenu() {
        return false;
    }

    public final void dismissWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            // Nulled so the next showWaitDialog always builds a new dialog.
            mWaitDialog = null;
        }
    }

    public final void startTimer(int timerId, int time) {
        // 0 selects the default 30000 ms delay; any other value is used as milliseconds.
        if (time == 0) {
            // 默认值
            time = 30000;
        }
        // Removing first means restarting a timer resets its deadline instead of adding a second
        // firing.
        mTimer.removeMessages(timerId);
        mTimer.sendEmptyMessageDelayed(timerId, time);
        AppLog.logError("toast", "添加TIMER" + timerId);
    }

    public final void stopTimer(int timerId) {
        mTimer.removeMessages(timerId);
        AppLog.logError("toast", "删除TIMER" + timerId);
    }

    public final void stopAllTimer() {
        // Clears only this entity's timers; UI handler messages are left in place.
        mTimer.removeCallbacksAndMessages(null);
    }


    /**
     * 异步发送微博通知
     * 
     * @param content 发送的内容
     */
    protected final void postWeiBoAsync(String content) {

        // The setting is checked here and again in postWeibo when the message is handled.
        if (ClientSettings.loadSettings(mContext).isPostWeiBoOpen()) {
            // The content travels in obj and is read back as a String in UIHandler.handleMessage.
            Message msg = mUIHandler.obtainMessage();
            msg.what = UIHandler.MSGID_POST_WEIBO_MESSAGE;
            msg.obj = content;
            mUIHandler.sendMessage(msg);
        }
    }

    protected final void postWeiBo(ShareResult info, int strId) {

        if (ClientSettings.loadSettings(mContext).isPostWeiBoOpen()) {
            ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();

            // Returns quietly when the config, the account or a non-blank share URL is missing.
            if (configInfo == null) {
                return;
            }
            AccountInfo accountInfo = configInfo.getAccountInfo();
            if (accountInfo == null) {
                return;
            }
            String description = formatWeiBoContent(info);

            if (description == null) {
                return;
            }

            if (accountInfo.isTencentExist()) {
                String.format(mContext.getString(R.string.share_wbcontent_addtencaccount), description);
            }
            if (accountInfo.isSinaExist()) {
                String.format(mContext.getString(R.string.share_wbcontent_addsinaaccount), description);
            }

        }
    }

    /**
     * 重载不需要上报分享信息的方法
     * 
     * @param description 上报的内容
     */
    public final void postWeibo(String description) {
        if (ClientSettings.loadSettings(mContext).isPostWeiBoOpen()) {
            ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
            if (configInfo == null) {

                return;
            }
            AccountInfo accountInfo = configInfo.getAccountInfo();
            if (accountInfo == null || description == null) {
                return;
            }

            if (accountInfo.isTencentExist()) {
                String.format(mContext.getString(R.string.share_wbcontent_addtencaccount), description);
            }
            if (accountInfo.isSinaExist()) {
                String.format(
                        mContext.getString(R.string.share_wbcontent_addsinaaccount), description);
            }
        }
    }

    /**
     * 格式化需要发送微博的内容
     * 
     * @return
     */
    public final String formatWeiBoContent(ShareResult info) {
        // Returns the share URL when it is non-blank after trimming, otherwise null; for example,
        // a whitespace-only URL gives null.
        if (info != null && info.mShareUrl != null
                && info.mShareUrl.trim().length() > 0) {
            return info.mShareUrl;
        }
        return null;
    }

    /**
     * 是否允许滑动打开手势
     * 
     * @return 是否响应菜单打开
     */
    public boolean onFlingOpen() {
        return true;

    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 详情页返回结果
     * 
     * @return
     */
    public Intent getResultIntent() {
        return null;
    }

    protected final void toast(String info) {
        if (mIsActive) {
            mActivity.toast(info);
        }
    }

    protected final void toast(String info, int length) {
        if (mIsActive) {
            mActivity.toast(info, length);
        }
    }

    protected final void toast(int strId) {
        if (mIsActive) {
            mActivity.toast(strId);
        }
    }

    protected final void toast(int strId, int len) {
        if (mIsActive) {
            mActivity.toast(strId, len);
        }
    }

    /**
     * The toast depends on the active flag, but msg is logged either way; toastNoMore passes an
     * empty message.
     */
    protected final void toast(int strId, String msg) {
        if (mIsActive) {
            mActivity.toast(strId);
        }
        AppLog.logError("toast", msg);
    }

    /**
     * 提示用户刷新没有数据
     */
    protected final void toastNoMore() {
        toast(R.string.toast_no_more, "");
    }

    /**
     * Unlike toast, customToast is not gated by the active flag.
     */
    protected final void customToast(String info) {
        mActivity.customToast(info);
    }

    protected final void customToast(int info) {
        mActivity.customToast(info);
    }

    /**
     * 处理按键事件
     * 
     * @return - true: 事件已被消费 - false： 事件没有被消费
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public static class UIHandler extends Handler {
        private final WeakReference<BaseViewEntity> mEntityRef;
        /**
         * These ids are routed here, so a subclass message using what 0 or 50 lands in these
         * branches instead of handleOtherUIMessage.
         */
        private static final int MSGID_ASYNC_ACTION = 50;
        private static final int MSGID_POST_WEIBO_MESSAGE =  0;

        public UIHandler(BaseViewEntity entity) {
            mEntityRef = new WeakReference<BaseViewEntity>(entity);
        }

        /**
         * Posts only while the entity is still reachable; once the entity is collected, the
         * runnable is dropped.
         */
        public final void postEvent(Runnable r) {
            BaseViewEntity ett = mEntityRef.get();
            if (ett != null) {
                post(r);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            BaseViewEntity entity = mEntityRef.get();
            // The weak reference lets a queued message outlive the entity without keeping it in
            // memory; such messages are then dropped.
            if (entity != null) {
                switch (msg.what) {
                    case MSGID_ASYNC_ACTION:
                        entity.onAsyncAction();
                        break;
                    case MSGID_POST_WEIBO_MESSAGE:
                        String description = (String) msg.obj;
                        entity.postWeibo(description);
                        break;
                    default:
                        entity.handleOtherUIMessage(msg);
                        break;
                }

            }
        }

    }

    public static class TimerHandler extends Handler {
        private WeakReference<BaseViewEntity> mEntityRef;

        public TimerHandler(BaseViewEntity host) {
            mEntityRef = new WeakReference<BaseViewEntity>(host);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseViewEntity entity = mEntityRef.get();
            if (entity != null) {
                // Delivered through the dialog-timeout callback with a null dialog and the timer
                // id, so onTimeout receives dialog timeouts and timer expiry alike.
                entity.onTimeout(null, msg.what);
            }
        }
    }

    protected void handleOtherUIMessage(Message msg) {
    }

    /**
     * 获取铃声保存路径
     * 
     * @param audioname 音频名称
     * @param artname 歌手名称
     * @return
     */
    public static final String getRingPath(String audioname, String artname) {
        if (audioname == null || artname == null) {

            return null;
        }
        // A '*' in the audio name becomes 'x', and the artist goes through formatFileName; for
        // example, audio "a*b" yields ring dir + "axb_" + app name + "_" + formatted artist.
        audioname = audioname.replaceAll("[*]", "x");
        String app_name = MyApplication.getInstance().getString(R.string.app_name);
        String artname2 = StringUtils.formatFileName(artname);

        return StoragePaths.getInstance().getRingDir() + audioname + "_" + app_name + "_" + artname2;
    }

    /**
     * 初始化停止加载更多
     */
    protected final void initLoadingLayout(ListView listview, AutoLoadListener.AutoLoadCallback loadCallback) {
        // The footer starts hidden; addLoadingLayout and removeLoadingLayout only toggle its
        // visibility and do nothing before this call.
        mGetMoreView = LayoutInflater.from(mContext).inflate(R.layout.getmore_progressbar, null);
        mGetMoreView.setVisibility(View.GONE);
        listview.addFooterView(mGetMoreView);
        // Replaces any scroll listener the list already had.
        listview.setOnScrollListener(new AutoLoadListener(loadCallback));
    }

    /**
     * 显示正在自动加载
     */
    protected final void addLoadingLayout() {
        if (mGetMoreView != null) {
            mGetMoreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 取消更多加载
     */
    protected final void removeLoadingLayout() {
        if (mGetMoreView != null) {
            mGetMoreView.setVisibility(View.GONE);
        }
    }

    protected final void stopPlayerForce() {
        // Does nothing when no player service is available.
        PlayerService s = PlayerHelper.getPlayerService(mActivity);
        if (s != null) {
            s.stopPlayer();
        }
    }

    public String getClassName() {
        // Uses the runtime class name, so each subclass reports its own page.
        return this.getClass().getName();
    }

    // 页面统计信息
    public void flowerCollectorPageStart() {
        // Session resume precedes page start, and page end precedes session pause, so the two
        // methods mirror each other.
        FlowerCollector.onResume(mActivity);
        FlowerCollector.onPageStart(getClassName());
    }

    // 页面统计信息
    public void flowerCollectorPageEnd() {
        FlowerCollector.onPageEnd(getClassName());
        FlowerCollector.onPause(mActivity);
    }
}
