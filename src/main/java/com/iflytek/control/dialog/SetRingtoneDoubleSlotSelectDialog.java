/*
 * Asks the user which SIM slot a ringtone or SMS sound should go to and records the answer as a
 * code that getSelectedRingtoneSetType returns. The constructor sets the type and window style,
 * onCreate picks the labels for that type, and each close path either stores a slot code or stores
 * -1. Callers read the result after the dialog has closed.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

/**
 * 设置铃声时的双卡选择对话框
 */
public class SetRingtoneDoubleSlotSelectDialog extends Dialog implements View.OnClickListener {
    
    private View mCancelView;
    
    private TextView mSelectOneTV;
    
    private TextView mSelectTwoTV;
    
    
    /**
     * SET_TYPE_RINGTONE and SET_TYPE_SMS are the values for mSetType; any other value gets the SMS
     * labels in onCreate, and a slot click then leaves the stored code unchanged.
     */
    public static final int SET_TYPE_RINGTONE = 1;
    
    public static final int SET_TYPE_SMS = 2;
    
    // 设置类型 默认是手机铃声
    private int mSetType = SET_TYPE_RINGTONE;
    
    // 选择类型，-1 表示用户取消
    private int mRingtoneSetType = 1;
    
    
    /**
     * Labels are chosen only in onCreate, which runs on the first show, so a type changed after
     * that changes the stored code but not the text.
     */
    public void updateSelectType(int setType) {
        mSetType = setType;
    }
    
    public SetRingtoneDoubleSlotSelectDialog(Context context, int setType) {
        super(context, R.style.ListDialog_Theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the layout's own background shows.
        getWindow().getDecorView().setBackgroundColor(0);
        getWindow().setWindowAnimations(R.style.dialog_pop_anim);
        setCancelable(true);
        // A touch outside closes the dialog through cancel() without going through onBackPressed or
        // onClick, and cancel() stores -1.
        setCanceledOnTouchOutside(true);
        mSetType = setType;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置对话框布局
        setContentView(R.layout.set_ringtone_select_solt_dialog_layout);
        
        mSelectOneTV = (TextView)findViewById(R.id.set_solt_one_ringtone);
        mSelectTwoTV = (TextView)findViewById(R.id.set_solt_two_ringtone);
        
        if (mSetType == SET_TYPE_RINGTONE) {
            mSelectOneTV.setText(R.string.set_slot_one_ringtone);
            mSelectTwoTV.setText(R.string.set_slot_two_ringtone);
        } else {
            mSelectOneTV.setText(R.string.set_slot_one_sms);
            mSelectTwoTV.setText(R.string.set_slot_two_sms);
        }
        
        mCancelView = findViewById(R.id.cancel_select_btn);
        
        // 设置监听器
        mSelectOneTV.setOnClickListener(this);
        mSelectTwoTV.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
    }
    
    @Override
    public void cancel() {
        // -1 即用户执行了取消操作
        mRingtoneSetType = -1;
        super.cancel();
    }
    
    @Override
    public void onBackPressed() {
        // -1 即用户执行了取消操作
        mRingtoneSetType = -1;
        // Dialog.onBackPressed cancels a cancelable dialog, so cancel() runs next and stores -1
        // again.
        super.onBackPressed();
        
    }
    
    @Override
    public void onClick(View view) {
        // For example, with mSetType SET_TYPE_SMS, tapping slot two stores 5; with
        // SET_TYPE_RINGTONE it stores 2.
        switch (view.getId()) {
            case R.id.set_solt_one_ringtone:
                // 卡一：来电铃声 1，短信铃声 4
                if (mSetType == SET_TYPE_RINGTONE) {
                    mRingtoneSetType = 1;
                } else if (mSetType == SET_TYPE_SMS) {
                    mRingtoneSetType = 4;
                }
                break;
            case R.id.set_solt_two_ringtone:
                // 卡二：来电铃声 2，短信铃声 5
                if (mSetType == SET_TYPE_RINGTONE) {
                    mRingtoneSetType = 2;
                } else if (mSetType == SET_TYPE_SMS) {
                    mRingtoneSetType = 5;
                }
                break;
            case R.id.cancel_select_btn:
                // 取消步骤
                mRingtoneSetType = -1;
                break;
            default:
                break;
        }
        // Every click closes the dialog, including one on an unexpected view; dismiss() does not
        // go through cancel(), so the code stored above is kept.
        dismiss();
    }
    
    /**
     *  获取当前选择的铃声设置类型
     * @return
     */
    public int getSelectedRingtoneSetType() {
        // Codes are 1 or 2 for a ringtone slot, 4 or 5 for an SMS slot and -1 for cancelled. The
        // field starts at 1 and is not reset between showings, so a dialog closed by dismiss()
        // from outside before any choice reports the previous value.
        return mRingtoneSetType;
    }
    
    
}
