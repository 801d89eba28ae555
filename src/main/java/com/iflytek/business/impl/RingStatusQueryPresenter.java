/*
 * Acts as a ring host that runs no ring-setting task: an order request only shows a query failure
 * toast, while a command request looks up the user's ring status and either opens the upgrade
 * activity or shows that toast. The status comes from a local data source when it is held there,
 * and otherwise from an asynchronous query that calls back into onQueryStatusSuccess or
 * onQueryStatusFailed. The queryType field, set by startCommand, is what lets a found status lead
 * to the upgrade screen.
 */
package com.iflytek.business.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.iflytek.business.command.Command;
import com.iflytek.business.contract.OptQueryContract;
import com.iflytek.business.contract.RingContract;
import com.iflytek.business.model.DataRequestHelper;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.stat.StatInfo;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.UpgradeDiyringLvZuanActivity;
import com.iflytek.voiceshow.R;

public class RingStatusQueryPresenter implements RingContract.RingHost, OptQueryContract.StatusCallback {
    private Fragment fragment;
    private RingContract.RingView view;
    private RingContract.OptDataSource statusRepository = new OptInfoQueryImpl();
    /**
     * Starts at 1, is set to 2 only by startCommand and is never reset; showUpgradeOrToast opens
     * the upgrade screen only when it is 2.
     */
    private int queryType = 1;

    public RingStatusQueryPresenter(Fragment fragment, RingContract.RingView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void startRingOrder(String ringId, RingResItem resource, Command command, boolean canShowAboutRingOpt) {
        // Ignores all its arguments and only shows the query failure toast.
        MyApplication application = MyApplication.getInstance();
        Toast.makeText(application.getApplicationContext(), R.string.query_opt_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startCommand(String ringId, Command command) {
        queryType = 2;
        // A locally held status is used at once; otherwise the status query starts with this
        // presenter as its callback, progress is dismissed right away, and the callbacks dismiss
        // it again when the query completes.
        QueryUserRingStatusResultV5 mStatus = statusRepository.queryUserRingStatus(ringId);
        if (mStatus != null) {
            showUpgradeOrToast(mStatus);
        } else {
            DataRequestHelper.getInstance().queryBizStatus(ringId, this);
            view.dismissProgress();
        }
    }

    @Override
    public Context getContext() {
        return fragment.getContext();
    }

    @Override
    public void executePendingTask() {

    }

    @Override
    public void executePendingCommand() {

    }

    @Override
    public boolean isOptTypeAllowed(int optType) {
        // Accepts every operation type except 1, 2 and 3.
        return optType != 1 && optType != 2
                && optType != 3;
    }

    @Override
    public void handleActivityResult(int requestCode, Intent data) {

    }

    @Override
    public void setStatInfo(StatInfo info) {

    }

    @Override
    public StatInfo getStatInfo() {
        return null;
    }

    @Override
    public void onQueryStatusFailed(boolean isNetError) {
        view.dismissProgress();
        Toast.makeText(MyApplication.getInstance().getApplicationContext(), R.string.quert_charge_type_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onQueryStatusSuccess(QueryUserRingStatusResultV5 resultV5) {
        view.dismissProgress();
        showUpgradeOrToast(resultV5);
    }

    private void showUpgradeOrToast(QueryUserRingStatusResultV5 mStatus) {
        // Needs a non-null status with DIY open; because getStatInfo returns null here, tag_loc is
        // always the empty string.
        if (mStatus != null && mStatus.hasOpenDiy() && queryType == 2) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            Intent intent = new Intent(context, UpgradeDiyringLvZuanActivity.class);
            String statInfo = getStatInfo() != null ? getStatInfo().loc : "";
            intent.putExtra("tag_loc", statInfo);
            ((AnimationActivity) context).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            Toast.makeText(MyApplication.getInstance().getApplicationContext(), R.string.query_opt_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
