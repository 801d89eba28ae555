/*
 * Base for fragment screens with a title bar that holds a back view, a title and a right-side
 * button, laid out by diy_fragment_title_activity. Subclasses give the title through getMenuTitle.
 * They may override onClickBack, which finishes by default, or onClickRightBtn, which does nothing
 * by default.
 */
package com.iflytek.ui.create;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.ui.BaseFragmentActivity;
import com.iflytek.voiceshow.R;

public abstract class BaseDiyTitleFragmentActivity extends BaseFragmentActivity implements View.OnClickListener
{

    protected View     mFragmetnContainer;
    protected View     mBackView;
    protected TextView mRightBtn;
    protected TextView mTitleTv;
    protected View     mTitleLayout;

    /**
     * Views are looked up after super.onCreate, and getMenuTitle is called here, so a subclass
     * must be able to answer it during onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleLayout = findViewById(R.id.title_layout);
        mBackView = findViewById(R.id.go_back);
        mBackView.setOnClickListener(this);
        mRightBtn = (TextView) findViewById(R.id.diy);
        mRightBtn.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.title);
        mTitleTv.setText(getMenuTitle());
        mFragmetnContainer = findViewById(R.id.fragment_container);

    }

    @Override
    protected int getLayoutID() {
        return R.layout.diy_fragment_title_activity;
    }

    protected void hideTitleLayout() {
        if (mTitleLayout != null) {
            mTitleLayout.setVisibility(View.GONE);
        }
    }

    public abstract String getMenuTitle();

    @Override
    public void onClick(View v){
        if (v == mBackView) {
            onClickBack();
        } else if( v == mRightBtn) {
            onClickRightBtn();
        }
    }

    public void onClickBack(){
        finish();
    }

    public void onClickRightBtn(){
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not shift.
     */
    public void setRightBtnVisible(boolean visible){
        if(visible)
            mRightBtn.setVisibility(View.VISIBLE);
        else
            mRightBtn.setVisibility(View.INVISIBLE);
    }
}
