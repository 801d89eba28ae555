/*
 * Shows a full-width popup that lets the user choose where to use a piece of music: caller
 * ringback tone, phone, alarm or SMS ringtone, or a default or contact ringtone. createWindow
 * inflates the layout, makes this object the click and touch listener of the buttons and builds
 * the PopupWindow; the show methods then display it with either the selection or the download
 * section. Choices go out through SetMyWorkListener, while the caller drives the download section
 * through onProgressChanged, setControlBtnStatus and showDownloadCompleteLayout. The pause button
 * and every dismissal report to OnDownProgressControlListener, and mIsRingtone carries the
 * phone-ring choice over to the completion step.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.http.WebMusicItem;
import com.iflytek.ui.helper.ProgressFormatter;
import com.iflytek.ui.helper.ViewHelper;
import com.iflytek.voiceshow.R;

/**
 * 设我作为的弹出框
 */
public class SetMyWorkPopupWindow implements View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener {
    
    /**
     * Cast to Activity in createWindow to read the display width, so it must be an Activity
     * instance or the cast throws ClassCastException.
     */
    private Context mContext;
    
    /**
     * Receives the user's choices; every call on it is null-checked, so with null a click only
     * updates the popup's own views.
     */
    private SetMyWorkListener mListener;
    
    /**
     * Set only by setView; createWindow passes it to ViewHelper.setupRingButtons, and when
     * createWindow runs from a constructor setView has not been called yet, so it is null at that
     * point.
     */
    private View mAnchorView;
    
    /**
     * Each row has a layout and an icon; both get the same click and touch handling, so a tap on
     * either counts as the same choice.
     */
    private LinearLayout mSmsRingBtn;
    
    private ImageView mSmsRingIV;
    
    private LinearLayout mAlarmRingBtn;
    
    private ImageView mAlarmRingIV;
    
    private LinearLayout mPhoneRingBtn;
    
    private ImageView mPhoneRingIV;
    
    private LinearLayout mColorRingBtn;
    
    private ImageView mColorRingIV;
    
    private View mSetDefaultRingBtn;
    
    /**
     * Set true only when the phone-ring row is picked and not cleared anywhere in this class;
     * showDownloadCompleteLayout reads it to decide between showing the completion view and
     * closing the popup.
     */
    private boolean mIsRingtone = false;
    
    private View mSetContactRingBtn;
    
    private LinearLayout mDownloadLayout;
    
    private ProgressBar mProgressBar;
    
    private ImageView mControlDownloadBtn;
    
    private RelativeLayout mDownloadProgressLayout;
    
    private LinearLayout mDownloadCompleteLayout;
    
    private LinearLayout mSelectLayout;
    
    // 选择类型时的Icon
    private ImageView mSelectTypeIcon;
    
    // 选择类型时的Title
    private TextView mSelectTypeTitle;
    
    // 下载进度
    private TextView mProgressTv;
    
    /**
     * 实例化一个 SetMyWorkPopupWindow
     * 
     * @param context
     * @param listener
     */
    public SetMyWorkPopupWindow(Context context, SetMyWorkListener listener) {
        mContext = context;
        mListener = listener;
        createWindow(R.layout.setmywork_popupwindow_layout);
    }
    
    /**
     * The layout must contain a view for each id looked up in createWindow; all but the progress
     * text are used without a null check, so a missing one fails with NullPointerException.
     */
    public SetMyWorkPopupWindow(Context context, SetMyWorkListener listener, int layoutResId) {
        mContext = context;
        mListener = listener;
        createWindow(layoutResId);
    }
    
    /**
     * Optional; without it the pause button and dismissals notify nobody.
     */
    public void setDownLoadListener(OnDownProgressControlListener listener) {
        mDownLoadListener = listener;
    }
    
    private void createWindow(int layoutId) {
        // 加载xml布局
        final View contentView = LayoutInflater.from(mContext).inflate(layoutId, null);
        
        // 获取按钮
        mColorRingBtn = (LinearLayout)contentView.findViewById(R.id.setmywork_setcolorring);
        mColorRingIV = (ImageView)contentView.findViewById(R.id.setmywork_setcolorring_iv);
        
        mPhoneRingBtn = (LinearLayout)contentView.findViewById(R.id.setmywork_setphonering);
        mPhoneRingIV = (ImageView)contentView.findViewById(R.id.setmywork_setphonering_iv);
        
        mAlarmRingBtn = (LinearLayout)contentView.findViewById(R.id.setmywork_setalarmring);
        mAlarmRingIV = (ImageView)contentView.findViewById(R.id.setmywork_setalarmring_iv);
        
        mSmsRingBtn = (LinearLayout)contentView.findViewById(R.id.setmywork_setsmsring);
        mSmsRingIV = (ImageView)contentView.findViewById(R.id.setmywork_setsmsring_iv);
        
        // 下载状态的相关控件
        mSelectLayout = (LinearLayout)contentView.findViewById(R.id.setmywork_select_layout);
        mDownloadLayout = (LinearLayout)contentView.findViewById(R.id.setmywork_download_layout);
        mProgressBar = (ProgressBar)contentView.findViewById(R.id.setmywork_download_progressdlg_pb);
        mControlDownloadBtn = (ImageView)contentView.findViewById(R.id.setmywork_download_control);
        mDownloadProgressLayout = (RelativeLayout)contentView
                .findViewById(R.id.setmywork_downloadprogress_layout);
        mDownloadCompleteLayout = (LinearLayout)contentView
                .findViewById(R.id.setmywork_downloadcomplete_layout);
        
        mSetDefaultRingBtn = contentView.findViewById(R.id.setmywork_set_defaultring);
        mSetContactRingBtn = contentView.findViewById(R.id.setmywork_set_contactring);
        
        mSelectTypeIcon = (ImageView)contentView.findViewById(R.id.setmywork_type_icon);
        mSelectTypeTitle = (TextView)contentView.findViewById(R.id.setmywork_type_title);
        mProgressTv = (TextView)contentView.findViewById(R.id.setmywork_download_progress_text);
        
        // 设置按钮监听器
        mColorRingBtn.setOnClickListener(this);
        mColorRingIV.setOnClickListener(this);
        
        mPhoneRingBtn.setOnClickListener(this);
        mPhoneRingIV.setOnClickListener(this);
        
        mAlarmRingBtn.setOnClickListener(this);
        mAlarmRingIV.setOnClickListener(this);
        
        mSmsRingBtn.setOnClickListener(this);
        mSmsRingIV.setOnClickListener(this);
        
        mColorRingBtn.setOnTouchListener(this);
        mColorRingIV.setOnTouchListener(this);
        
        mPhoneRingBtn.setOnTouchListener(this);
        mPhoneRingIV.setOnTouchListener(this);
        
        mAlarmRingBtn.setOnTouchListener(this);
        mAlarmRingIV.setOnTouchListener(this);
        
        mSmsRingBtn.setOnTouchListener(this);
        mSmsRingIV.setOnTouchListener(this);
        
        mControlDownloadBtn.setOnClickListener(this);
        mSetDefaultRingBtn.setOnClickListener(this);
        mSetContactRingBtn.setOnClickListener(this);
        
        // 创建悬浮窗口
        int width = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
        mPopupWindow = new PopupWindow(contentView, width, LayoutParams.WRAP_CONTENT);
        // PopupWindow handles outside touches and the back key through its background, so with
        // focusable and outside-touchable also set, either one closes the popup and triggers
        // onDismiss.
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.transparent_background));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(this);
        
        ViewHelper.setupRingButtons(mContext, mColorRingBtn, mAnchorView, false);
    }
    
    /**
     * Only later createWindow calls read this value; a window that is already built keeps the
     * setup it was given.
     */
    public void setView(View anchorView) {
        mAnchorView = anchorView;
    }
    
    /** 弹出窗口 */
    private PopupWindow mPopupWindow;
    
    /** 下载进度状态的监听实例 */
    private OnDownProgressControlListener mDownLoadListener;
    
    /** 音乐的实体类 */
    private WebMusicItem mMusicItem;
    
    /**
     * Stored for the default and contact ringtone buttons, which pass it on as is; if this was
     * never called they pass null.
     */
    public void setMusicItem(WebMusicItem musicItem) {
        mMusicItem = musicItem;
    }
    
    @Override
    public void onClick(View view) {
        // The ringback choice is handled at once: the popup closes without a download section.
        // dismiss still runs onDismiss, so the download listener also receives onDownLoadCancel.
        if (view == mColorRingBtn || view == mColorRingIV) {
            if (mListener != null) {
                mListener.onSetColorRing();
            }
            if (mPopupWindow != null) {
                mPopupWindow.setFocusable(false);
                mPopupWindow.dismiss();
            }
        } else if (view == mPhoneRingBtn || view == mPhoneRingIV) {
            // Only this choice marks mIsRingtone, so only a phone-ring download ends on the
            // completion view.
            mIsRingtone = true;
            if (mListener != null) {
                mListener.onSetPhoneRing();
            }
            // Phone, alarm and SMS choices keep the popup open and switch the header icon and
            // title to the picked type; switching to the download section is left to the caller.
            setSelectTypeView(R.drawable.btn_setmywork_phonering, R.string.set_phonering);
        } else if (view == mAlarmRingBtn || view == mAlarmRingIV) {
            if (mListener != null) {
                mListener.onSetAlarmRing();
            }
            setSelectTypeView(R.drawable.btn_setmywork_alarmring, R.string.set_alarmring);
        } else if (view == mSmsRingBtn || view == mSmsRingIV) {
            if (mListener != null) {
                mListener.onSetSmsRing();
            }
            setSelectTypeView(R.drawable.btn_setmywork_smsring, R.string.set_smsring);
        } else if (view == mControlDownloadBtn) {
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownLoadPause();
            }
        } else if (view == mSetDefaultRingBtn) {
            if (mListener != null) {
                mListener.onSetDefaultRing(mMusicItem);
            }
        } else if (view == mSetContactRingBtn) {
            if (mListener != null) {
                mListener.onSetContactRing(mMusicItem);
            }
        }
    }
    
    /**
     * 在锚点下方弹出，显示选择布局
     * 
     * @param parent The PopupWindow's anchor view.
     * @param xOffset A horizontal offset from the anchor in pixels.
     * @param yOffset A vertical offset from the anchor in pixels.
     */
    public void show(View parent, int xOffset, int yOffset) {
        // Both constructors build the window, so this rebuild runs only if mPopupWindow is null,
        // and it always uses the default layout.
        if (mPopupWindow == null) {
            createWindow(R.layout.setmywork_popupwindow_layout);
        }
        // The popup opens below the anchor, shifted by the offsets; the selection section is then
        // shown every time, replacing any download state left from an earlier showing.
        mPopupWindow.showAsDropDown(parent, xOffset, yOffset);
        showSelectLayout();
    }
    
    /**
     * Goes through PopupWindow.dismiss, so onDismiss and its cancel callback run as for any other
     * close.
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
    
    /**
     * 向上弹出
     * 
     * @param view The PopupWindow's anchor view.
     * @param xoff A horizontal offset from the anchor in pixels.
     * @param yoff A vertical offset from the anchor in pixels.
     */
    public void showUpside(View view, int xoff, int yoff) {
        if (mPopupWindow == null) {
            createWindow(R.layout.setmywork_popupwindow_layout);
        }
        // With LEFT|TOP gravity, xoff and yoff are measured from the top-left of the window that
        // holds view, not from view itself; for example (0, 300) puts the popup 300 pixels below
        // that window's top edge.
        mPopupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, xoff, yoff);
        showSelectLayout();
    }
    
    /**
     * 向上弹出
     * @param view The PopupWindow's anchor view.
     * @param xoff A horizontal offset from the anchor in pixels.
     * @param yoff A vertical offset from the anchor in pixels.
     * @param type 0 显示选择布局，否则显示下载布局
     */
    public void showUpside(View view, int xoff, int yoff, int type) {
        if (mPopupWindow == null) {
            createWindow(R.layout.setmywork_popupwindow_layout);
        }
        mPopupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, xoff, yoff);
        // Only 0 selects the choice section; any other value, such as 1, opens straight into the
        // download section.
        if (type == 0) {
            showSelectLayout();
        } else {
            showDownLoadLayout();
        }
    }
    
    /**
     * 设置选择类型的布局
     * @param sourceId
     * @param textId
     */
    public void setSelectTypeView(int sourceId, int textId) {
        // Fills the header of the selection section; sourceId must be a drawable resource and
        // textId a string resource.
        mSelectTypeIcon.setImageResource(sourceId);
        mSelectTypeTitle.setText(textId);
    }
    
    
    /**
     * Hides the completion view but leaves mDownloadProgressLayout as it was, so once
     * showDownloadCompleteLayout has hidden the progress row it stays hidden here.
     */
    public void showDownLoadLayout() {
        mDownloadLayout.setVisibility(View.VISIBLE);
        mSelectLayout.setVisibility(View.GONE);
        mDownloadCompleteLayout.setVisibility(View.GONE);
    }
    
    public void showDownLoadLayout(String text) {
        mDownloadLayout.setVisibility(View.VISIBLE);
        mSelectLayout.setVisibility(View.GONE);
        mDownloadCompleteLayout.setVisibility(View.GONE);
    }
    
    /**
     * Swaps only the two sections and leaves the completion view's visibility unchanged.
     */
    public void showSelectLayout() {
        mDownloadLayout.setVisibility(View.GONE);
        mSelectLayout.setVisibility(View.VISIBLE);
    }
    
    public void showDownloadCompleteLayout() {
        // 仅设置来电铃声时显示下载完成布局，否则直接关闭弹出框
        if (mIsRingtone) {
            mDownloadLayout.setVisibility(View.VISIBLE);
            mSelectLayout.setVisibility(View.GONE);
            mDownloadCompleteLayout.setVisibility(View.VISIBLE);
            // The progress row is hidden here, and nothing in this class makes it visible again.
            mDownloadProgressLayout.setVisibility(View.GONE);
        } else {
            // dismiss also runs onDismiss, so a finished non-phone download still sends
            // onDownLoadCancel to the listener.
            mPopupWindow.dismiss();
        }
    }
    
    public void onProgressChanged(int progress, int max) {
        // Max is set before progress because ProgressBar clamps progress to its current max: with
        // an old max of 100, setting 150 first would store 100 before the max rose to 200.
        mProgressBar.setMax(max);
        mProgressBar.setProgress(progress);
        
        // The text comes from ProgressFormatter, and the text view is null-checked because a
        // custom layout may not contain it.
        CharSequence p = ProgressFormatter.format(progress, max);
        if (mProgressTv != null) {
            mProgressTv.setText(p);
        }
    }
    
    /**
     * Lets the caller size the bar before the first progress update; onProgressChanged sets the
     * max again on every call.
     */
    public void setProgressBarMax(int max) {
        mProgressBar.setMax(max);
    }
    
    /**
     * 动态监听音乐下载控制接口
     */
    public interface OnDownProgressControlListener {
        
        /** 暂停下载 */
        public void onDownLoadPause();
        
        /** 取消下载 */
        public void onDownLoadCancel();
        
    }
    
    /**
     * true shows the pause icon for a running download, false the start icon; the click handler
     * does not read this state.
     */
    public void setControlBtnStatus(boolean isRunning) {
        if (isRunning) {
            mControlDownloadBtn.setImageResource(R.drawable.download_pause);
        } else {
            mControlDownloadBtn.setImageResource(R.drawable.download_start);
        }
    }
    
    /**
     * Runs on every close, including a finished download and the ringback choice, so
     * onDownLoadCancel means the popup closed, not only that the user aborted.
     */
    @Override
    public void onDismiss() {
        if (mDownLoadListener != null) {
            mDownLoadListener.onDownLoadCancel();
        }
    }
    
    /**
     * 设我作为时的监听，如设彩铃，设来电铃声等
     *
     */
    public interface SetMyWorkListener {
        
        /** 设置本机主叫彩铃 */
        public void onSetColorRing();
        
        /** 设置手机铃声 */
        public void onSetPhoneRing();
        
        /** 设置接收短信铃声 */
        public void onSetSmsRing();
        
        /** 设置闹钟铃声 */
        public void onSetAlarmRing();
        
        /** 设置默认联系人铃声 */
        public void onSetDefaultRing(WebMusicItem item);
        
        /** 设置指定联系人为的联系铃声 */
        public void onSetContactRing(WebMusicItem item);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN and MOVE call setSelect, which does nothing; UP and CANCEL restore the row's normal
        // icon.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setSelect(v);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setNormal(v);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view still produces its click and
        // onClick runs.
        return false;
    }
    
    private void setSelect(View v) {
    }
    
    /**
     * A touch on either the row or its icon resets that row's icon; any other view is ignored.
     */
    private void setNormal(View v) {
        if (v == mColorRingBtn || v == mColorRingIV) {
            mColorRingIV.setImageResource(R.drawable.btn_setmywork_colorring_enabled);
        } else if (v == mPhoneRingBtn || v == mPhoneRingIV) {
            mPhoneRingIV.setImageResource(R.drawable.btn_setmywork_phonering);
        } else if (v == mAlarmRingBtn || v == mAlarmRingIV) {
            mAlarmRingIV.setImageResource(R.drawable.btn_setmywork_alarmring);
        } else if (v == mSmsRingBtn || v == mSmsRingIV) {
            mSmsRingIV.setImageResource(R.drawable.btn_setmywork_smsring);
        }
    }
    
}
