/*
 * Shows a one-line notice that a ring was liked or unliked, choosing the text from mIsRingLiked,
 * and closes on any tap. updateLikeStatus lets the same instance be reused for the other state.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

/**
 * 喜欢或取消喜欢铃声成功提示框
 *
 */
public class SetOrCannelLikeRingSucessDialog extends TransparentDialog implements
        View.OnClickListener {
    
    private Context mContext;
    
    private TextView mTipTextView;
    
    // 当前是否是喜欢状态
    private boolean mIsRingLiked = false;
    
    
    public SetOrCannelLikeRingSucessDialog(Context context, boolean isRingLiked) {
        super(context);
        mContext = context;
        mIsRingLiked = isRingLiked;
        createDialog();
    }
    
    /**
     * Only changes the text, or builds the content if the text view is missing; it does not show
     * the dialog. The constructor already builds the content, so mTipTextView is normally set.
     */
    public void updateLikeStatus(boolean isRingLiked) {
        mIsRingLiked = isRingLiked;
        if (mTipTextView != null) {
            if (mIsRingLiked) {
                mTipTextView.setText(mContext.getResources().getString(
                        R.string.like_ring_sucess_tip));
            } else {
                mTipTextView.setText(mContext.getResources().getString(
                        R.string.canel_like_ring_sucess_tip));
            }
        } else {
            createDialog();
        }
    }
    
    private void createDialog() {
        // 加载布局文件
        View view = LayoutInflater.from(mContext).inflate(R.layout.like_ring_sucess_layout2, null);
        mTipTextView = (TextView)view.findViewById(R.id.sucess_text);
        
        // 设置监听器
        view.setOnClickListener(this);
        mTipTextView.setOnClickListener(this);
        
        // 把view设置为对话框的整个布局
        setContentView(view);
        if (mIsRingLiked) {
            // 显示喜欢铃声成功
            mTipTextView.setText(mContext.getResources().getString(R.string.like_ring_sucess_tip));
        } else {
            // 显示取消喜欢铃声成功
            mTipTextView.setText(mContext.getResources().getString(
                    R.string.canel_like_ring_sucess_tip));
        }
        
    }
    
    @Override
    public void onClick(View v) {
        dismiss();
    }
    
}
