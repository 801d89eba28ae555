/*
 * Hosts a RankTopDetailFragment for one rank list. getFragment requires a serialized "ranktop"
 * extra with a non-blank id, requests finish otherwise, and hands all intent extras to the
 * fragment as its arguments. Key presses go to that fragment first, but the activity's default
 * handling decides the return value.
 */
package com.iflytek.ui.act;

import android.content.Intent;
import android.view.KeyEvent;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.rank.RankTop;
import com.iflytek.ui.BaseFragmentActivity;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.RankTopDetailFragment;

/**
 * 榜单类型详情页
 */
public class RankTopDetailActivity extends BaseFragmentActivity
{
    private RankTopDetailFragment fragment;

    @Override
    protected BaseFragment getFragment( Intent intent )
    {
        fragment = new RankTopDetailFragment();
        if ( intent == null )
            finish();

        RankTop ranktop = (RankTop) intent.getSerializableExtra( "ranktop" );
        if ( ranktop == null || StringUtils.isBlank( ranktop.id ) )
            finish();

        fragment.setArguments( intent.getExtras() );
        return fragment;
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if ( fragment != null )
        {
            fragment.onKeyDown( keyCode, event );
        }
        return super.onKeyDown( keyCode, event );
    }

}
