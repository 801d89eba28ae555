/*
 * Title-bar shell around the fragment kept in the inherited mFragment. It supplies
 * fragment_title_activity as the layout, takes the title from the fragment, and sets the
 * fragment's result intent when back is tapped. It also exposes a right button that subclasses
 * drive through setRightBtnImg, hideRightView and onClickRightBtn.
 */
package com.iflytek.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.voiceshow.R;

public abstract class BaseTitleFragmentActivity extends BaseFragmentActivity implements View.OnClickListener{
    private View mBackView;
    private TextView mTitleTv;
    private ImageView mRightBtn;
    protected View mTitleLayout;
    protected View mFragmetnContainer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {       
        super.onCreate(savedInstanceState);
        
        // The views are looked up right after super.onCreate, so the layout from getLayoutID must
        // be in place by then.
        mTitleLayout = findViewById(R.id.title_layout);
        mBackView = findViewById(R.id.go_back);
        mBackView.setOnClickListener(this);
        mRightBtn = (ImageView)findViewById(R.id.right_btn);
        mRightBtn.setOnClickListener(this);
        mTitleTv = (TextView)findViewById(R.id.title);
        mFragmetnContainer = findViewById(R.id.fragment_container);
        //set fragment title after layout inflated 
        mTitleTv.post(new Runnable() {
            @Override
            public void run() {
                // Runs from the main thread's queue after onCreate returns, so getMenuTitle sees
                // whatever mFragment holds at that point.
                mTitleTv.setText(getMenuTitle());
            }
        });
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.fragment_title_activity;
    }
    
    protected void hideTitleLayout(){
        if (mTitleLayout!=null) {
            mTitleLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == mBackView) {
            onClickBack();
        } else if (v == mRightBtn) {
            onClickRightBtn();
        }
    }
    
    /**
     * 返回标题TextView的内容
     */
    public String getMenuTitle(){
        // Returns null when there is no fragment, it is not attached to an activity, or its title
        // is null; setText(null) then shows an empty title.
        if (mFragment!=null && mFragment.getActivity() != null) {
            CharSequence msg = mFragment.getTitle();
            if (msg != null) {
                return msg.toString();
            }
        }
        return null;
    }

    /**
     * 刷新标题数据
     */
    public void refreshTitle(){
        if (mFragment!=null && mTitleTv != null && mFragment.getActivity() != null) {
            CharSequence text = mFragment.getTitle();
            mTitleTv.setText(text);
        }  
    }
    
    public void onClickBack() {
        Intent data = getResultIntent();
        // Without a result intent no result is set, so the caller gets the default
        // RESULT_CANCELED.
        if (data != null) {
            this.setResult(Activity.RESULT_OK, data);
        }
        this.finish();
    }
    
    public void onClickRightBtn() {
    }

    /**
     * 隐藏标题栏右侧按钮
     */
    public void hideRightView(){
        mRightBtn.setVisibility(View.GONE);
    }
    /**
     * 设置标题右侧按钮显示效果 
     */
    public void setRightBtnImg(int res){
        mRightBtn.setImageResource(res);
        mRightBtn.setVisibility(View.VISIBLE);
    }
    
    protected Intent getResultIntent() {
        if (mFragment != null) {
            return mFragment.getResultIntent();
        }
        return null;
    }
}
