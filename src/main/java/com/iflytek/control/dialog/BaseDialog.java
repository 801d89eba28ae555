/*
 * Common base for app dialogs: a title-less themed window with a transparent decor, an optional
 * window animation, and a size given either directly in dp or as the screen width minus side
 * margins. It also carries statistics support. A StatInfo set through setAnalyseParam is copied
 * and reported with function id "33" each time the dialog is shown. Subclasses can react to the
 * back key by overriding onKeyBackDown, and a toast helper is provided.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.iflytek.business.compat.StatReporter;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.ScreenInfoHolder;
import com.iflytek.stat.StatInfo;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

/**
 * Dialog基类
 * 
 */
public class BaseDialog extends Dialog
{
    private static final String TAG = "BaseDialog";
    
    /**
     * Null until setAnalyseParam receives a non-null value. show reports whatever it holds, null
     * included.
     */
    protected StatInfo mStatInfo;
    
    /**
     * Created in both constructors, so it is non-null unless a subclass clears it.
     */
    protected StatReporter analyseHelper;

    /**
     * construct dialog with specified width, height and animation resoucre id
     * 
     * @param context
     * @param width
     *            width in dp(-1 for fill_parent, -2 for wrap_content)
     * @param height
     *            height in dp(-1 for fill_parent, -2 for wrap_content)
     * @param animRes
     */
    public BaseDialog(Context context, int width, int height, int animRes)
    {
        super(context, R.style.BaseDialog_Theme);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window win = getWindow();
        win.getDecorView().setBackgroundColor(0);
        // Zero or negative means no custom animation, and the theme's default stays in place.
        if (animRes > 0)
        {
            win.setWindowAnimations(animRes);
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Positive sizes are treated as dp and converted to pixels. Any other value is passed
        // through unchanged, so -1 becomes MATCH_PARENT and -2 becomes WRAP_CONTENT, matching
        // their values in WindowManager.LayoutParams.
        lp.width = width > 0 ? DensityUtils.dipToPixels(width, context) : width;
        lp.height = height > 0 ? DensityUtils.dipToPixels(height, context)
                : height;
        getWindow().setAttributes(lp);
        
        analyseHelper = new StatReporter();
    }

    /**
     * construct dialog with specified margin and animation resource id
     * 
     * @param context
     * @param margin
     *            left and right margin in dp
     * @param animRes
     */
    public BaseDialog(Context context, int margin, int animRes)
    {
        super(context, R.style.BaseDialog_Theme);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window win = getWindow();
        win.getDecorView().setBackgroundColor(0);
        if (animRes > 0)
        {
            win.setWindowAnimations(animRes);
        }

        // A negative margin leaves the window width as the theme sets it.
        if (margin >= 0)
        {
            int margePx = DensityUtils.dipToPixels(margin, context);
            // The width is the screen width minus both side margins. For example, a 1080 px screen
            // and a margin that converts to 40 px give 1080 - 80 = 1000 px.
            int width = ScreenInfoHolder.getScreenSize(context).width
                    - margePx
                    * 2;

            // A margin too large for the screen gives a width of zero or less, and then the width
            // is left unchanged.
            if (width > 0)
            {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = width;
                getWindow().setAttributes(lp);
            }
        }
        
        analyseHelper = new StatReporter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // The hook fires on the key-down action, and the event still goes on to super, so the
            // back key keeps its default cancel behaviour.
            if(event.getAction() == KeyEvent.ACTION_DOWN)
            {
                onKeyBackDown();
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Empty by default. Subclasses override it to act before the dialog is cancelled by back.
     */
    protected void onKeyBackDown()
    {
    }

    protected void toast(String msg)
    {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    protected void toast(int res)
    {
        Toast.makeText(getContext(), res, Toast.LENGTH_LONG).show();
    }
    
    /**
     * 设置统计参数
     */
    public void setAnalyseParam(StatInfo param)
    {
        // A null argument keeps any earlier value. The clone decouples the stored info from later
        // changes to the caller's object.
        if(param != null)
        {
            mStatInfo = (StatInfo)param.clone();
        }
    }
    
    /**
     * 进行用户操作统计，统计类未初始化时只记录日志
     */
    protected void analyseUserOptStatSafe(StatInfo stat, String functionId)
    {
        // When the reporter is missing, the event is only logged as an error and no report is
        // sent.
        if(analyseHelper != null)
        {
            analyseHelper.report(stat, functionId);
        }
        else
        {
            AppLog.logError(TAG, "analyseUserOptStatSafe: 没有初始化统计类...");
        }
    }
    
    @Override
    public void show()
    {
        // The statistic is sent only after the window has been shown.
        super.show();
        
        analyseUserOptStatSafe(mStatInfo, "33");
    }
}
