package com.iflytek.phoneshow.ipc.callshow;

import android.content.Context;

import com.iflytek.phoneshow.module.display.DisplayNetShowFetcher;
import com.iflytek.phoneshow.module.display.NetPhoneShowStatus;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;

/**
 * Chooses the show for a call in this process: the other party's net show when the lookup finds
 * one, else the user's own local show when its files are there, else none.
 */
public class CallShowLocalManager {
    private static CallShowLocalManager sInstance;

    public static synchronized CallShowLocalManager getInstance() {
        if (sInstance == null) {
            sInstance = new CallShowLocalManager();
        }
        return sInstance;
    }

    public NetShowBean chooseShow(Context context, String number) {
        NetPhoneShowStatus netShow = DisplayNetShowFetcher.queryNetShow(context, number);
        if (netShow.status == 0 && netShow.show != null) {
            return netShow.show;
        }
        NetShowBean localShow = UserManager.getInstance(context).getLocalShow();
        return localShow != null && localShow.isLocalShowExists() ? localShow : null;
    }
}
