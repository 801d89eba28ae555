package com.iflytek.phoneshow.module.user;

import android.content.Context;

import com.iflytek.common.util.BroadcastUtils;
import com.iflytek.libdaemonprocess.CoreService;

/**
 * Run by CoreService after a login: the stored user has changed, so the screens and processes
 * that show the user's config reread it ("user_cg_update").
 */
public class SyncUserCfgPresenter implements CoreService.Presenter {

    @Override
    public void start(Context context) {
        BroadcastUtils.sendBroadcast(context, "user_cg_update");
    }
}
