/*
 * The phone-show tab: it inflates a container layout and puts one UserFragment into it as a child
 * fragment.
 */
package com.iflytek.phoneshow.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.phoneshow.user.UserFragment;
import com.iflytek.phresanduser.R;

/**
 * The phone-show tab: it holds the phone-show user page (shows, friends, settings).
 */
public class SquareFragmet extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.psres_square, container, false);
        // After re-creation the child manager restores the earlier UserFragment, so adding only
        // when the slot is empty avoids two copies; commitAllowingStateLoss lets the add go
        // through even after state was saved.
        if (getChildFragmentManager().findFragmentById(R.id.ps_square_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.ps_square_container, new UserFragment())
                    .commitAllowingStateLoss();
        }
        return root;
    }
}
