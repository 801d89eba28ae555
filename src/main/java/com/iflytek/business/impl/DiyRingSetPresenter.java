/*
 * Decides which dialog or task follows a ring-setting request, based on whether the user already
 * has the plain ring service, the DIY service, both or neither. applyRingSetting picks one of four
 * builders. Each builder may show a dialog through the view and may return a SyncRingTask, which
 * is kept as pendingTask. Blocking tasks run at once, while others wait until the view calls
 * executePendingTask. Task results come back to onSuccess or onFailed, which close the progress
 * dialog, inform the user and report statistics. needsExtraStat is set while the task is built and
 * adds an extra success report.
 */
package com.iflytek.business.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.business.contract.RingContract;
import com.iflytek.business.task.BaseTask;
import com.iflytek.business.task.SyncRingTask;
import com.iflytek.business.task.TaskCallback;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.UpgradeDiyringLvZuanActivity;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

/**
 * The detail implement of diy/normal ring setter.
 */
public class DiyRingSetPresenter extends BaseRingOptPresenter<RingContract.RingView>
        implements TaskCallback {
    /**
     * The pending task.
     */
    private BaseTask pendingTask;
    /**
     * Whether need add extra stat.
     */
    private boolean needsExtraStat = false;

    public DiyRingSetPresenter(Context context, Fragment fragment, RingContract.RingView view) {
        super(context, fragment, view);
    }

    @Override
    protected void applyRingSetting(final OptNodeV5 optNode, final QueryUserRingStatusResultV5 status, boolean confirmed) {
        // 1. builds the execute task.
        if (status.hasOpenDiy() && status.hasOpenRing()) {
            // The both-open case must be tested first because each single check below would also
            // match it. needsExtraStat is true only in the two branches where the DIY service is
            // not yet open.
            pendingTask = buildOpenTask(optNode, confirmed);
            needsExtraStat = false;
        } else if (status.hasOpenDiy()) {// 开通彩铃
            pendingTask = buildRingOnlyTask(optNode);
            needsExtraStat = false;
        } else if (status.hasOpenRing()) {// 开通个性化彩铃
            pendingTask = buildDiyOnTask(optNode, status);
            needsExtraStat = true;
        } else { // 都没有开通的情况
            pendingTask = buildRingOnTask(optNode, status);
            needsExtraStat = true;
        }
        // 2. execute directly if the task is blocking
        if (pendingTask != null && pendingTask.isBlocking()) {
            pendingTask.setTaskCallback(this);
            pendingTask.execute();
        }
    }

    /**
     * Builds the ring on task.
     *
     * @param optNode The OptNodeV5
     * @param status  The status
     * @return BaseTask The task or null.
     */
    private BaseTask buildRingOnTask(OptNodeV5 optNode, QueryUserRingStatusResultV5 status) {
        BaseTask asyncTask = null;
        // An empty DIY status means the charge-type query failed, so only the toast appears and
        // null is returned.
        if (TextUtils.isEmpty(status.mDiyRingStatus)) {  // 查询计费类型失败
            Toast.makeText(MyApplication.getInstance().getApplicationContext(), R.string.quert_charge_type_failed, Toast.LENGTH_SHORT).show();
        } else {
            switch (optNode.mRingOn) {
                case "1": // =1可以订购彩铃
                    if (TextUtils.equals(optNode.mDiyOn, "1")) {
                        // The two cache flags choose one of four outcomes. For example, with a
                        // ring order already submitted and no DIY order yet, showOrderConfirm gets
                        // includeRing false so only the DIY part is confirmed. With neither
                        // submitted, it gets includeRing true.
                        boolean hasOpenColorringTask = CacheForEverHelper.isOpenColorRingTaskActive();
                        boolean hasOpenDiyColorringTask = CacheForEverHelper.isOpenDiyRingTaskActive();
                        // The task is built before the flag checks, so it is returned in every
                        // case below, including those that only show a confirmation dialog.
                        asyncTask = new SyncRingTask(context, view, null,
                                buildSyncTask(true, true, true));

                        if (hasOpenColorringTask && hasOpenDiyColorringTask) {
                            // 彩铃和个性化彩铃已经提交订购了，tip
                            if (mode == 1) {
                                view.showAuthorizing(title, needsRefresh, optNode.mOptType);
                            } else {
                                view.showChargeState(true, true, optNode.mOptType);
                                // Only this charge-state case alters the task: it becomes
                                // non-reportable and blocking, so applyRingSetting executes it
                                // immediately while the tip is on screen.
                                asyncTask.setReportable(false);
                                asyncTask.setBlocking(true);
                            }
                        } else if (hasOpenColorringTask) {
                            // 彩铃操作任务已经提交，显示个性化彩铃的订单确认框
                            view.showOrderConfirm(false, optNode.getDiyFee(status.mChargeType),
                                    optNode.getRingFee(), optNode.mOptType, optNode.mOrderDiyConfirm, optNode.mOptName);
                        } else if (hasOpenDiyColorringTask) {
                            // 个性化彩铃操作任务已经提交，需要显示彩铃服务的订单确认框
                            view.showOpenRingDialog(title, optNode.getRingFee(), optNode.mOptType);
                        } else {
                            view.showOrderConfirm(true, optNode.getDiyFee(status.mChargeType),
                                    optNode.getRingFee(), optNode.mOptType, optNode.mOrderDiyConfirm, optNode.mOptName);
                        }
                    } else {
                        // If DIY cannot be ordered, meaning mDiyOn is anything other than "1", no
                        // task is built and null is returned.
                        view.showUnsupportedTip(optNode.mOptType);
                    }
                    break;
                case "2": // 禁止开通彩铃
                case "0": // 不处理此业务
                default:
                    // The ring cannot be ordered on this path. The DIY flag only decides which
                    // message appears, and no task is built either way.
                    if (TextUtils.equals(optNode.mDiyOn, "1")) { // =1(可以订购)
                        view.showErrorMessage(optNode.mOptType, title);
                        break;
                    }
                    view.showUnsupportedTip(optNode.mOptType);
                    break;
            }
        }
        return asyncTask;
    }

    /**
     * Builds the diy on task.
     *
     * @param optNode The OptNodeV5
     * @param status  The status
     * @return BaseTask The task or null.
     */
    private BaseTask buildDiyOnTask(OptNodeV5 optNode, QueryUserRingStatusResultV5 status) {
        BaseTask asyncTask = null;
        if (TextUtils.isEmpty(status.mDiyRingStatus)) {  // 查询计费类型失败
            Toast.makeText(MyApplication.getInstance().getApplicationContext(), R.string.quert_charge_type_failed, Toast.LENGTH_SHORT).show();
        } else {
            switch (optNode.mDiyOn) {
                case "1":// 单独开通个性化彩铃
                    // Follows the same pattern as buildRingOnTask, but only the DIY submission
                    // flag matters because the ring service is already open.
                    boolean hasOpenDiyColorringTask = CacheForEverHelper.isOpenDiyRingTaskActive();
                    asyncTask = new SyncRingTask(context, view, null,
                            buildSyncTask(false, true, true));
                    if (hasOpenDiyColorringTask) { // 个性化彩铃已经提交订购了，tip
                        if (mode == 1) {
                            view.showAuthorizing(title, needsRefresh, optNode.mOptType);
                        } else {
                            view.showChargeState(false, true, optNode.mOptType);
                            asyncTask.setReportable(false);
                            asyncTask.setBlocking(true);
                        }
                    } else {
                        view.showOrderConfirm(false, optNode.getDiyFee(status.mChargeType), optNode.getRingFee(),
                                optNode.mOptType, optNode.mOrderDiyConfirm, optNode.mOptName);
                    }
                    break;
                case "4":
                case "0": // 不提供个性化彩铃服务
                default:
                    // Any mDiyOn value other than "1" ends with the unsupported tip and a null
                    // task.
                    view.showUnsupportedTip(optNode.mOptType);
                    break;
            }
        }
        return asyncTask;
    }

    /**
     * Builds the ring on only task.
     *
     * @param optNode The OptNodeV5
     * @return BaseTask The task or null.
     */
    private BaseTask buildRingOnlyTask(OptNodeV5 optNode) {
        BaseTask asyncTask = null;
        // Mode 2 leaves this flow entirely: it opens the upgrade screen and returns null, so no
        // pending task is stored.
        if (mode == 2) {
            Context context = getContext();
            if (context == null) {
                return null;
            }
            Intent intent = new Intent(context, UpgradeDiyringLvZuanActivity.class);
            // Passes the stat location along, or an empty string when there is no stat info.
            intent.putExtra("tag_loc", getStatInfo() != null ? getStatInfo().loc : "");
            // The cast requires getContext() to be an AnimationActivity, whose startActivity
            // overload takes the enter and exit animation resources.
            AnimationActivity activity = (AnimationActivity) context;
            activity.startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            switch (optNode.mRingOn) {
                case "1":
                    boolean hasOpenColorringTask = CacheForEverHelper.isOpenColorRingTaskActive();
                    asyncTask = new SyncRingTask(context, view, null,
                            buildSyncTask(true, false, true));
                    if (hasOpenColorringTask) { // 彩铃开通操作已经提交
                        // Unlike buildRingOnTask, an already submitted ring order always shows the
                        // authorizing tip here, whatever the mode.
                        view.showAuthorizing(title, needsRefresh, optNode.mOptType);
                    } else {
                        view.showOpenRingDialog(title, optNode.getRingFee(), optNode.mOptType);
                    }
                    break;
                case "2": // 禁止开通彩铃
                case "0":
                default: // 不处理此业务
                    // Any mRingOn value other than "1" shows the error message and returns null.
                    view.showErrorMessage(optNode.mOptType, title);
                    break;
            }
        }
        return asyncTask;
    }

    /**
     * Builds the open task.
     *
     * @param optNode   The OptNodeV5
     * @param confirmed Whether confirmed already
     * @return BaseTask The task or null.
     */
    private BaseTask buildOpenTask(OptNodeV5 optNode, boolean confirmed) {
        BaseTask asyncTask = null;
        // 1. 订购vip或者彩铃
        if (mode == 1) {
            // Example in mode 1: with confirmed false the task is made blocking, so
            // applyRingSetting runs it immediately. With confirmed true the authorizing tip is
            // shown and the task stays non-blocking, waiting for executePendingTask.
            if (confirmed) {
                String strRingName = title;
                view.showAuthorizing(strRingName, needsRefresh, optNode.mOptType);
            }
            asyncTask = new SyncRingTask(context, view, null,
                    buildSyncTask(false, false, true));
            asyncTask.setBlocking(confirmed ? false : true);
        } else if (mode == 2) {
            // VIP模式，跳转至升级vip
            Context context = getContext();
            if (context == null) {
                return null;
            }
            Intent intent = new Intent(context, UpgradeDiyringLvZuanActivity.class);
            intent.putExtra("tag_loc", getStatInfo() != null ? getStatInfo().loc : "");
            AnimationActivity activity = (AnimationActivity) context;
            activity.startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else { // 未处理的订购类型
            // Any mode other than 1 or 2 only logs, and null is returned.
            AppLog.logError("NormalSetCRPresenter", "checkUserBizStatus: order type error...");
        }
        return asyncTask;
    }

    @Override
    public void executePendingTask() {
        // Sets the callback before running because applyRingSetting attaches it only to blocking
        // tasks, so a task kept for later has none yet.
        if (pendingTask != null) {
            pendingTask.setTaskCallback(this);
            pendingTask.execute();
        }
    }

    @Override
    public void executePendingCommand() {
        // Runs the stored command with the extraInfo saved by onSuccess, then clears it, so a
        // second dismissal does nothing.
        if (command != null) {
            command.execute(extraInfo);
        }
        command = null;
    }

    @Override
    public boolean isOptTypeAllowed(int optType) {
        // Only opt types 2 and 3 are handled by this presenter.
        return (optType == 2
                || optType == 3);
    }

    @Override
    public void handleActivityResult(int requestCode, Intent data) {

    }

    @Override
    public void onSuccess(String optMsg, String operatorName, String msg, String orderId) {
        // The progress dialog is closed first on both the success and the failure path.
        view.dismissProgress();
        AppLog.logError("NormalSetCRPresenter", "onExecuteSuccess: " + "任务执行成功...");
        // Saved so that executePendingCommand, which a success dialog's dismissal triggers, passes
        // optMsg to the command.
        this.extraInfo = optMsg;
        if (mode == 1) {
            AppLog.logError("NormalSetCRPresenter", "onExecuteSuccess: " + "显示彩铃设置成功提示...");
            showOperatorMessage(operatorName, msg);
        } else if (mode == 2) {
            AppLog.logError("NormalSetCRPresenter", "onExecuteSuccess: "
                    + "显示vip开通成功提示");
            // Falls back to opt type 2 when no optNode is set.
            view.showVipSuccess(2, msg,
                    optNode != null ? optNode.mOptType : 2);
        }

        // Example: if only the ring service was open before, needsExtraStat is true, so outside
        // mode 2 two reports go out, "211" then "204". Mode 2 always sends only "211".
        if (mode == 2) {
            reportStatistics("211", "1", orderId, "", null);
        } else {
            if (needsExtraStat) {
                reportStatistics("211", "1", orderId, "", null);
            }
            reportStatistics("204", "1", orderId, "", null);
        }
    }

    @Override
    public void onFailed(String operateName, String msg, boolean netError, String extra) {
        view.dismissProgress();
        AppLog.logError("NormalSetCRPresenter", "onExecuteFailed: "
                + "任务执行失败...");
        // 显示Toast提示
        if (netError) {
            // A network error replaces any server message. A null or empty msg gets the fallback
            // text.
            msg = getContext().getString(R.string.player_controller_network_tip);
        } else if (TextUtils.isEmpty(msg)) {
            msg = getContext().getString(R.string.quert_charge_type_failed);
        }
        // The toast and both message lookups use getContext(), so the presenter must still hold a
        // context when a task fails.
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

        // Failure reports mirror the success reports with "0" and pass the extra string where the
        // order id goes, but they never add the needsExtraStat entry.
        if (mode == 2) {
            reportStatistics("211", "0", extra, "", null);
        } else {
            reportStatistics("204", "0", extra, "", null);
        }
    }
}
