/*
 * An update prompt with a title, a body text, and update-now and later buttons. The update type
 * decides whether the later button is shown. Each button dismisses the dialog first and then calls
 * the matching OnAskUpdateListener method. The listener can be given in the constructor or
 * replaced later through setListener.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.voiceshow.R;

public class AskUpdateDlg extends Dialog implements View.OnClickListener
{
    /**
     * These are the accepted update types. Only UPDATE_TYPE_FORCEUPDATE changes the layout here.
     */
    public static final int UPDATE_TYPE_USESELECT = 1;
    
    public static final int UPDATE_TYPE_FORCEUPDATE = 2;
    
    public static final int UPDATE_TYPE_ABOUTCONTENT = 3;

    private TextView mTitleTV;

    private TextView mContentTV;

    private TextView mOKTV;

    private TextView mCancelTV;
      
    private Context mContext;

    private OnAskUpdateListener mOnAskUpdateListener;
    
    /**
     * It stays -1 only until the constructor copies the caller's type in, before init reads it.
     */
    private int mUpdateType=-1;   

    public void setListener(OnAskUpdateListener listener)
    {
        this.mOnAskUpdateListener = listener;
    }
   
    public AskUpdateDlg(Context context, String title, String content, int updateType,
            OnAskUpdateListener listener)
    {
        super(context);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // A transparent window background leaves the inflated layout's own frame visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        mContext = context;
        mOnAskUpdateListener = listener;
        mUpdateType = updateType;

        // The type must already be stored, because init reads it to choose the buttons.
        init(title, content);
    }

    private void init(String title, String content)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.update_dlg_layout, null, false);
        mTitleTV = (TextView) view.findViewById(R.id.title);
        mContentTV = (TextView) view.findViewById(R.id.content);
        mOKTV = (TextView) view.findViewById(R.id.dlg_ok);
        mCancelTV = (TextView) view.findViewById(R.id.dlg_cancel);
        
        // A forced update hides the later button, which leaves the update button as the only
        // on-screen choice.
        if(mUpdateType == UPDATE_TYPE_FORCEUPDATE){
            mCancelTV.setVisibility(View.GONE);
        }
        // The button labels are fixed Chinese text and override whatever the layout defines.
        mOKTV.setText("立即更新");
        mCancelTV.setText("稍后再说");
        // A null or blank title falls back to a fixed default title.
        if(!StringUtils.isBlank(title))
        {
            mTitleTV.setText(title);
        }
        else
        {
            mTitleTV.setText("升级");
        }
        
        // A blank content leaves the layout's default text in place.
        if(!StringUtils.isBlank(content))
        {
            mContentTV.setText(content);
        }
        mOKTV.setOnClickListener(this);
        mCancelTV.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The dialog closes before the listener runs, so the listener can open another screen
            // or dialog right away.
            case R.id.dlg_ok:
                dismiss();
                if (mOnAskUpdateListener != null)
                {
                    mOnAskUpdateListener.onClickDownload();
                }
                break;
            case R.id.dlg_cancel:
                dismiss();
                if (mOnAskUpdateListener != null)
                {
                    mOnAskUpdateListener.onClickCancel();
                }
                break;
        }
    }

    public static interface OnAskUpdateListener
    {
        public void onClickDownload();

        public void onClickCancel();
        
        public void onClickUnRemind();
    }
}
