/*
 * Decides which task chain to run when a ring is set for a number, based on the queried ring and
 * DIY opening status and the operation node, and reports the outcome. applyRingSetting picks one
 * of four builders according to whether ring and DIY are open. Each builder shows the matching
 * dialog on the view and returns a task, often an OpenBizTask or OpenRingTask wrapped by
 * createExecuteTask in SyncRingTask and OrderRingTask layers. Blocking tasks run at once, while
 * others stay in currentTask until executePendingTask is called. The presenter is itself the task
 * callback, so onSuccess and onFailed update the view, keep extraInfo for executePendingCommand
 * and send statistics.
 */
package com.iflytek.business.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.business.contract.RingContract;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.business.task.BaseTask;
import com.iflytek.business.task.OpenBizTask;
import com.iflytek.business.task.OpenRingTask;
import com.iflytek.business.task.OrderRingTask;
import com.iflytek.business.task.SyncRingTask;
import com.iflytek.business.task.TaskCallback;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.http.protocol.model.CommonParamsInjector;
import com.iflytek.http.protocol.ordersetring.OrderAndSetRingParams;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.UpgradeDiyringLvZuanActivity;
import com.iflytek.ui.viewentity.adapter.RingResHelper;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

/**
 * 设置移动彩铃：根据用户的彩铃和DIY开通状态创建并执行对应的任务。
 */
public class MobileSetCRPresenter extends BaseRingOptPresenter<RingContract.RingOptListener> implements TaskCallback {
    /**
     * Set only in the ring-without-DIY and neither-open branches; when mode is not 2, onSuccess
     * then reports statistic 211 in addition to 204.
     */
    private boolean needsExtraStat = false;

    /**
     * The last task built by applyRingSetting, replaced on each allowed call, including by null;
     * executePendingTask and handleActivityResult act on it.
     */
    private BaseTask currentTask;

    public MobileSetCRPresenter(Context context, Fragment fragment, RingContract.RingOptListener view) {
        super(context, fragment, view);
    }

    @Override
    public void applyRingSetting(OptNodeV5 queriedOpt, QueryUserRingStatusResultV5 queriedStatus, boolean instantSwitchable) {
        // When setting is not allowed no task is built and currentTask keeps its earlier value.
        boolean execSetCRTask = isSetAllowed(queriedOpt, queriedStatus);
        if (!execSetCRTask) {
            view.showOptAsDiyOffTip();
        } else {
            // retryCount is a bit set that the builders OR flags into, so it must be cleared
            // first, or flags from an earlier attempt would carry into the next OpenBizTask.
            retryCount = 0;
            needsExtraStat = false;
            // Exactly one builder runs, chosen by the ring and DIY open flags; a builder may
            // return null after showing a tip or starting an activity.
            if (queriedStatus.hasOpenRing() && queriedStatus.hasOpenDiy()) {
                currentTask = createTaskWithDiyAndRing(queriedOpt, queriedStatus, instantSwitchable);
            } else if (!queriedStatus.hasOpenRing() && queriedStatus.hasOpenDiy()) {
                currentTask = createTaskWithDiyOnly(queriedOpt, queriedStatus);
            } else if (queriedStatus.hasOpenRing() && !queriedStatus.hasOpenDiy()) {
                currentTask = createTaskWithRingOnly(queriedOpt, queriedStatus);
                needsExtraStat = true;
            } else {
                currentTask = createTaskFromOptions(queriedOpt, queriedStatus);
                needsExtraStat = true;
            }
            // Only blocking tasks start here; a non-blocking one is kept, without a callback, for
            // a later executePendingTask call.
            if (currentTask != null && currentTask.isBlocking()) {
                currentTask.setTaskCallback(this);
                currentTask.execute();
            }
        }
    }

    /**
     * The third argument arrives as instantSwitchable. In mode 1 a true value shows the
     * authorizing view and leaves the task non-blocking, so it waits for executePendingTask; a
     * false value first requires the ring to be settable and then lets the task run at once. Mode
     * 2 opens the upgrade activity and returns null, and any other mode logs and returns null.
     */
    private BaseTask createTaskWithDiyAndRing(OptNodeV5 optNode, QueryUserRingStatusResultV5 status, boolean onlySyncSongMoney) {
        BaseTask taskToBeExec = null;
        if (mode == 1) {
            if (onlySyncSongMoney) {
                view.showAuthorizing(title, needsRefresh, optNode.mOptType);
            } else {
                if (!isRingCacheAvailable()) {
                    view.showOptAsDiyOffTip();
                    return null;
                }
            }
            taskToBeExec = createExecuteTask(false, false, null, status.isCRPayMonthlyUser());
            taskToBeExec.setBlocking(!onlySyncSongMoney);
        } else if (mode == 2) {
            Context context = getContext();
            if (context == null) {
                return null;
            }
            // The context must be an AnimationActivity, because it is cast to one to start the
            // screen with slide animations; tag_loc carries the stat location, or an empty string
            // without stat info.
            Intent intent = new Intent(context, UpgradeDiyringLvZuanActivity.class);
            String statInfo = getStatInfo() != null ? getStatInfo().loc : "";
            intent.putExtra("tag_loc", statInfo);
            ((AnimationActivity) context).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            AppLog.logError("MobileSetCRPresenter", "checkUserBizStatus: order type error...");
        }
        return taskToBeExec;
    }

    /**
     * With no ring resource there is nothing to check, so the ring counts as settable.
     */
    private boolean isRingCacheAvailable() {
        if (ringRes == null) {
            return true;
        }
        //判定该铃声本身是否能够用来直接设置
        return RingResHelper.getInstance().isColorRingSettable(ringRes);
    }

    /**
     * 供外部二次执行使用的流程的初始化方法；
     */
    @Override
    public void executePendingTask() {
        // Registers the callback here because a non-blocking task was stored by applyRingSetting
        // without one.
        if (currentTask != null) {
            currentTask.setTaskCallback(this);
            currentTask.execute();
        }
    }

    /**
     * 执行保存的命令，执行后清空；
     */
    @Override
    public void executePendingCommand() {
        // Runs the command with the extraInfo saved by the last onSuccess, then clears it so one
        // stored command runs at most once here.
        if (command != null) {
            command.execute(extraInfo);
        }
        command = null;
    }

    /**
     * 彩铃和DIY均未开通时，根据操作节点的开通方式创建任务；
     */
    private BaseTask createTaskFromOptions(OptNodeV5 queriedOpt, QueryUserRingStatusResultV5 queriedStatus) {
        BaseTask taskToExec = null;
        // Both charge type and DIY ring status must be known; otherwise a toast reports the failed
        // charge type query and null is returned.
        if (!TextUtils.isEmpty(queriedStatus.mChargeType) && !TextUtils.isEmpty(queriedStatus.mDiyRingStatus)) {
            String ringOpt = queriedOpt.mRingOn;
            if (TextUtils.equals(ringOpt, "1")) {
                switch (queriedOpt.mDiyOn) {
                    case "1":{
                        // Charge types 1 and 8 are refused for DIY mode 1; any other type gets a
                        // sync task wrapping an OpenRingTask.
                        if (TextUtils.equals(queriedStatus.mChargeType, "1") || TextUtils.equals(queriedStatus.mChargeType, "8")) {
                            view.showUnsupportedTip(queriedOpt.mOptType);
                        } else {
                            // If the open-DIY-ring task is reported active, only the ring fee
                            // dialog is shown; otherwise the order confirmation with both DIY and
                            // ring fees is shown.
                            boolean canDiyRingTaskExist = CacheForEverHelper.isOpenDiyRingTaskActive();
                            taskToExec = createExecuteTask(false, true,
                                    new OpenRingTask(context, view, null, this.number), false);
                            if (canDiyRingTaskExist) {
                                view.showOpenRingDialog(title, queriedOpt.getRingFee(), queriedOpt.mOptType);
                            } else {
                                view.showOrderConfirm(true, queriedOpt.getDiyFee(queriedStatus.mChargeType), queriedOpt.getRingFee(), queriedOpt.mOptType, queriedOpt
                                        .mOrderDiyConfirm, queriedOpt.mOptName);
                            }
                        }
                    }
                    break;
                    case "4": {
                        if (TextUtils.equals(queriedStatus.mChargeType, "1")) {
                            // Charge type 1 adds bit 4 and charge type 8 below adds bit 2; since
                            // applyRingSetting cleared retryCount, the OpenBizTask receives 4 or 2
                            // here.
                            retryCount |= 4;
                            view.showOrderConfirm(true, queriedOpt.getDiyFee(queriedStatus.mChargeType), queriedOpt.getRingFee(), queriedOpt.mOptType, queriedOpt
                                    .mOrderDiyConfirm, queriedOpt.mOptName);
                            OpenRingTask openRingTask = new OpenRingTask(context, view, null, this.number);
                            taskToExec = new OpenBizTask(context, fragment, view, openRingTask, retryCount, queriedStatus.mChargeCode, queriedStatus.mChargeID, queriedStatus.mChargeType, this.number, null);
                            taskToExec.setStatInfo(getStatInfo());
                            // In mode 1 the business task is wrapped by createExecuteTask; in
                            // other modes it is returned bare and non-blocking, so it waits for
                            // executePendingTask.
                            if (mode == 1) {
                                taskToExec = createExecuteTask(false, false, taskToExec, false);
                            } else {
                                taskToExec.setBlocking(false);
                            }
                        } else if (TextUtils.equals(queriedStatus.mChargeType, "8")) {
                            retryCount |= 2;
                            view.showOrderConfirm(true, queriedOpt.getDiyFee(queriedStatus.mChargeType), queriedOpt.getRingFee(), queriedOpt.mOptType, queriedOpt
                                    .mOrderDiyConfirm, queriedOpt.mOptName);
                            OpenRingTask openRingTask = new OpenRingTask(context, view, null, this.number);
                            taskToExec = new OpenBizTask(context, fragment, view, openRingTask, retryCount, queriedStatus.mChargeCode, queriedStatus.mChargeID, queriedStatus.mChargeType, this.number, null);
                            taskToExec.setStatInfo(getStatInfo());
                            if (mode == 1) {
                                // Passing true means a normal CR ring gains an outer
                                // OrderRingTask, unlike the charge type 1 branch above.
                                taskToExec = createExecuteTask(false, false, taskToExec, true);
                            } else {
                                taskToExec.setBlocking(false);
                            }
                        } else {
                            view.showUnsupportedTip(queriedOpt.mOptType);
                        }
                    }
                    break;
                    case "0":
                    default: {
                        view.showUnsupportedTip(queriedOpt.mOptType);
                    }
                    break;
                }
            } else if (TextUtils.equals(ringOpt, "2")) {
                switch (queriedOpt.mDiyOn) {
                    case "1":{
                        if (TextUtils.equals(queriedStatus.mChargeType, "1") ||
                                TextUtils.equals(queriedStatus.mChargeType, "8")) {
                            view.showUnsupportedTip(queriedOpt.mOptType);
                        } else {
                            // Adds bit 1 and builds an OpenBizTask whose tip names both fees,
                            // wrapped and forced blocking so applyRingSetting runs it at once.
                            retryCount |= 1;
                            BaseTask openBizTask = new OpenBizTask(context, fragment, view, null, retryCount, queriedStatus.mChargeCode, queriedStatus.mChargeID, queriedStatus.mChargeType, number,
                                    buildChargeTip(true, true, queriedStatus.mChargeType, queriedOpt.mDiyFee, queriedOpt.mRingFee));
                            openBizTask.setStatInfo(getStatInfo());
                            taskToExec = createExecuteTask(false, true, openBizTask, false);
                            taskToExec.setBlocking(true);
                        }
                    }
                    break;
                    case "4": {
                        if (TextUtils.equals(queriedStatus.mChargeType, "1")) {
                            // Worked value: charge type 1 gives 1 | 4 = 5, and charge type 8 below
                            // gives 1 | 2 = 3. Outside mode 1 the OpenBizTask is returned
                            // unwrapped, with its blocking state unchanged.
                            retryCount |= 1;
                            retryCount |= 4;
                            taskToExec = new OpenBizTask(context, fragment,view,null,retryCount,queriedStatus.mChargeCode,queriedStatus.mChargeID,queriedStatus.mChargeType,number,
                                    buildChargeTip(true, true, queriedStatus.mChargeType, queriedOpt.mDiyFee, queriedOpt.mRingFee));
                            taskToExec.setStatInfo(getStatInfo());
                            if (mode == 1) {
                                taskToExec = createExecuteTask(false,false,taskToExec, false);
                                taskToExec.setBlocking(true);
                            }
                        } else if (TextUtils.equals(queriedStatus.mChargeType, "8")) {
                            retryCount |= 1;
                            retryCount |= 2;
                            taskToExec = new OpenBizTask(context, fragment,view,null,retryCount,queriedStatus.mChargeCode,queriedStatus.mChargeID,queriedStatus.mChargeType,number,
                                    buildChargeTip(true, true, queriedStatus.mChargeType, queriedOpt.mDiyFee, queriedOpt.mRingFee));
                            taskToExec.setStatInfo(getStatInfo());
                            if (mode == 1) {
                                taskToExec = createExecuteTask(false,false,taskToExec, true);
                                taskToExec.setBlocking(true);
                            }
                        } else {
                            view.showUnsupportedTip(queriedOpt.mOptType);
                        }
                    }
                    break;
                    case "0":
                    default: {
                        view.showUnsupportedTip(queriedOpt.mOptType);
                    }
                    break;
                }
            } else {
                // For any other ring opening value no task is built; only an unsupported tip or an
                // error message is shown, chosen by DIY mode and charge type.
                switch (queriedOpt.mDiyOn) {
                    case "1":{
                        if (TextUtils.equals(queriedStatus.mChargeType, "1") || TextUtils.equals(queriedStatus.mChargeType, "8")) {
                            view.showUnsupportedTip(queriedOpt.mOptType);
                        } else {
                            view.showErrorMessage(queriedOpt.mOptType, title);
                        }
                    }
                    break;
                    case "4": {
                        if (TextUtils.equals(queriedStatus.mChargeType, "1") || TextUtils.equals(queriedStatus.mChargeType, "8")) {
                            view.showErrorMessage(queriedOpt.mOptType, title);
                        } else {
                            view.showUnsupportedTip(queriedOpt.mOptType);
                        }
                    }
                    break;
                    case "0":
                    default: {
                        view.showUnsupportedTip(queriedOpt.mOptType);
                    }
                    break;
                }
            }
        } else {
            taskToExec = null;
            Toast.makeText(MyApplication.getInstance().getApplicationContext(), R.string.quert_charge_type_failed, Toast.LENGTH_SHORT).show();
        }
        return taskToExec;
    }

    /**
     * 彩铃已开通、DIY未开通时创建任务；
     */
    private BaseTask createTaskWithRingOnly(OptNodeV5 optNode, QueryUserRingStatusResultV5 statusResult) {
    	BaseTask executeTask = null;
        // Same precondition as createTaskFromOptions: an empty charge type or DIY ring status ends
        // with a toast and null.
        if (TextUtils.isEmpty(statusResult.mChargeType) || TextUtils.isEmpty(statusResult.mDiyRingStatus)) {
            executeTask = null;
            Toast.makeText(MyApplication.getInstance().getApplicationContext(), R.string.quert_charge_type_failed, Toast.LENGTH_SHORT).show();
        } else {
            switch (optNode.mDiyOn){
                case "4":{
                    if (TextUtils.equals("1",statusResult.mChargeType)) {
                        retryCount |= 4;
                        // The tip is built with hasDiy false and hasRing true, so it uses the
                        // ring-only monthly text with no fee arguments.
                        executeTask = new OpenBizTask(context, fragment, view, null,retryCount,statusResult.mChargeCode,statusResult.mChargeID,statusResult.mChargeType,number,
                                buildChargeTip(false, true, statusResult.mChargeType, optNode.mDiyFee, optNode.mRingFee));
                        executeTask.setStatInfo(getStatInfo());
                        if (mode == 1) {
                            executeTask = createExecuteTask(false,false,executeTask,false);
                            executeTask.setBlocking(true);
                        }
                    } else if (TextUtils.equals("8", statusResult.mChargeType)) {
                        retryCount |= 2;
                        executeTask = new OpenBizTask(context, fragment, view, null,retryCount,statusResult.mChargeCode,statusResult.mChargeID,statusResult.mChargeType,number,
                                buildChargeTip(false, true, statusResult.mChargeType, optNode.mDiyFee, optNode.mRingFee));
                        executeTask.setStatInfo(getStatInfo());
                        if (mode == 1) {
                            executeTask = createExecuteTask(false,false,executeTask,true);
                            executeTask.setBlocking(true);
                        }
                    } else {
                        view.showUnsupportedTip(optNode.mOptType);
                    }
                }
                break;
                case "1":{
                    if (TextUtils.equals(statusResult.mChargeType, "1") || TextUtils.equals(statusResult.mChargeType, "8")) {
                        view.showUnsupportedTip(optNode.mOptType);
                    } else {
                        // When the open task is active, mode 1 shows the authorizing view and
                        // keeps the task's own blocking state; other modes show the charge state
                        // and make the task blocking and non-reportable.
                        boolean canDiyRingTaskExist = CacheForEverHelper.isOpenDiyRingTaskActive();
                        executeTask = createExecuteTask(false,true,null,false);
                        if (canDiyRingTaskExist) {
                            if (mode == 1) {
                                view.showAuthorizing(title, needsRefresh, optNode.mOptType);
                            } else {
                                view.showChargeState(false, true, optNode.mOptType);
                                executeTask.setReportable(false);
                                executeTask.setBlocking(true);
                            }
                        } else {
                            view.showOrderConfirm(false, optNode.getDiyFee(statusResult.mChargeType), optNode.getRingFee(), optNode.mOptType, optNode.mOrderDiyConfirm, optNode.mOptName);
                        }
                    }
                }
                break;
                case "0":
                default:{
                    view.showUnsupportedTip(optNode.mOptType);
                }
                break;
            }
        }

        return executeTask;
    }

    /**
     * 设置彩铃时，用户的彩铃开通情况为： 彩铃未开通，CRBT开通的情况；
     * @param optNode 操作指令信息；
     * @param status 用户的彩铃开通状态信息；
     * @return 真正要执行的任务信息；
     */
    private BaseTask createTaskWithDiyOnly(OptNodeV5 optNode, QueryUserRingStatusResultV5 status) {
        BaseTask executeTask;
        // Mode 2 never builds a task here: it opens the upgrade activity and returns null, and
        // also returns null when the context is gone.
        if (mode == 2) {
            Context context = getContext();
            if (context == null) {
                return null;
            }
            Intent intent = new Intent(context, UpgradeDiyringLvZuanActivity.class);
            String statInfo = getStatInfo() != null ? getStatInfo().loc : "";
            intent.putExtra("tag_loc", statInfo);
            ((AnimationActivity) context).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
            executeTask = null;
        } else {
            switch (optNode.mRingOn) {
                case "1": {
                    view.showOpenRingDialog(title, optNode.getRingFee(), optNode.mOptType);
                    // isCRPayMonthlyUser decides whether a normal CR ring is ordered as well as
                    // synced; see createExecuteTask.
                    executeTask = createExecuteTask(false, false, new OpenRingTask(context, view, null, this.number), status.isCRPayMonthlyUser());
                }
                break;
                case "2": {
                    if (TextUtils.isEmpty(status.mChargeType)) {//失败提示
                        executeTask = null;
                        Toast.makeText(MyApplication.getInstance().getApplicationContext(), R.string.quert_charge_type_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        // Assigned rather than OR-ed, so retryCount is exactly 1 here whatever
                        // bits it held before.
                        retryCount = 1;
                        executeTask = new OpenBizTask(context, fragment, view, null, retryCount, status.mChargeCode, status.mChargeID, status.mChargeType, number,
                                buildChargeTip(true, false, status.mChargeType, optNode.mDiyFee, optNode.mRingFee));
                        executeTask.setStatInfo(getStatInfo());
                        // In modes other than 1 the OpenBizTask is returned bare, with its
                        // blocking state unchanged.
                        if (mode == 1) {
                            executeTask = createExecuteTask(false, false, executeTask, status.isCRPayMonthlyUser());
                            executeTask.setBlocking(true);
                        }
                    }
                }
                break;
                case "0":
                default: {
                    view.showErrorMessage(optNode.mOptType, title);
                    executeTask = null;
                }
                break;
            }
        }
        return executeTask;
    }

    @Override
    public boolean isOptTypeAllowed(int queriedOptType) {
        // Only operation type 1 is handled by this presenter.
        return queriedOptType == 1;
    }

    @Override
    public void handleActivityResult(int requestCode, Intent data) {
        // Activity results go only to the last built task; with none they are dropped.
        if (currentTask != null) {
            currentTask.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onSuccess(String extraInfo, String defaultHint, String preciseHint, String statInfo) {
        view.dismissProgress();
        AppLog.logError("MobileSetCRPresenter", "onExecuteSuccess: 任务执行成功...");
        // Kept for executePendingCommand, which hands it to the stored command.
        this.extraInfo = extraInfo;
        if (mode == 1) {
            AppLog.logError("MobileSetCRPresenter", "onExecuteSuccess: 显示彩铃设置成功提示...");
            showOperatorMessage(defaultHint, preciseHint);
        } else if (mode == 2) {
            AppLog.logError("MobileSetCRPresenter", "onExecuteSuccess: 显示vip开通成功提示");
            // In mode 2 the cached status for this number decides optType: 1 when DIY is open,
            // otherwise 2, which also covers a missing cache entry; optName falls back to 1
            // without an operation node.
            QueryUserRingStatusResultV5 status = RingStatusCache.getInstance().getRingStatusByTag(this.number);
            int optType = 1;
            if (status == null || !status.hasOpenDiy()) {
                optType = 2;
            }

            int optName = (optNode == null) ? 1 : optNode.mOptType;
            view.showVipSuccess(optType, preciseHint, optName);
        }

        // Mode 2 reports only statistic 211; other modes always report 204, preceded by 211 when
        // needsExtraStat is set, so a ring-only user in mode 1 sends 211 and then 204.
        if (mode == 2) {
            reportStatistics("211", "1", statInfo, "", null);
        } else {
            if (needsExtraStat) {
                reportStatistics("211", "1", statInfo, "", null);
            }
            reportStatistics("204", "1", statInfo, "", null);
        }
    }

    @Override
    public void onFailed(String errorCode, String errorMessage, boolean isNetError, String statInfo) {
        view.dismissProgress();
        AppLog.logError("MobileSetCRPresenter", "onExecuteFailed: 任务执行失败...");
        // The branches are exclusive and checked in order: a network error only shows the network
        // toast, so in mode 2 the command does not run and code 6001 is not checked.
        if (isNetError) {
            Toast.makeText(getContext(), R.string.player_controller_network_tip, Toast.LENGTH_SHORT).show();
        } else if (mode == 2) {
            // On failure in mode 2 the pending command runs with null and is not cleared, unlike
            // in executePendingCommand.
            if (command != null) {
                command.execute(null);
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        } else if ("6001".equals(errorCode)) {
            view.showCallerDialog();
        } else if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
        // Failure statistics mirror onSuccess with result 0, but 211 is sent only in mode 2,
        // whatever needsExtraStat holds.
        if (mode == 2) {
            reportStatistics("211", "0", statInfo, "", null);
        } else {
            reportStatistics("204", "0", statInfo, "", null);
        }
    }

    //生成开通时的资费提示信息
    private String buildChargeTip(boolean hasDiy, boolean hasRing, String chargeType, String diyFee, String ringFee) {
        // Empty fees get defaults: DIY fee 6 for charge type 8 and 5 otherwise, ring fee 5. For
        // example, charge type 8 with both fees empty and both flags set gives the combined text
        // with 6 and 5; with both flags false the result is null.
        if (TextUtils.isEmpty(diyFee)) {
            diyFee = "8".equals(chargeType) ? "6" : "5";
        }
        if (TextUtils.isEmpty(ringFee)) {
            ringFee = "5";
        }
        String chargeTip = null;
        if (hasDiy && hasRing) {
            chargeTip = getContext().getString(R.string.charge_tip_monthly_ring_and_cr, diyFee, ringFee);
        } else if (hasRing) {
            chargeTip = getContext().getString(R.string.charge_tip_monthly_ring_only);
        } else if (hasDiy) {
            chargeTip = getContext().getString(R.string.charge_tip_base_cr, ringFee);
        }
        return chargeTip;
    }

    /**
     * 创建同步任务；普通彩铃且 onlySyncSongMoney 为 true 时，外层再包一个订购任务。
     * @param executeTask 后续要执行的任务；
     */
    private BaseTask createExecuteTask(boolean hasDiy, boolean hasRing, BaseTask executeTask, boolean onlySyncSongMoney) {
        // Chain shapes: for a normal CR ring with onlySyncSongMoney true, OrderRingTask wraps
        // executeTask directly when hasDiy and hasRing are both false, and otherwise wraps a
        // SyncRingTask around it; in every other case a single SyncRingTask wraps executeTask. The
        // shown callers all pass hasDiy false.
        BaseTask resultTask;
        boolean diyRingOnly;
        if (ringRes == null) {
            diyRingOnly = false;
        } else {
            diyRingOnly = ringRes.isNormalCR();
        }
        if (diyRingOnly) {
            if (onlySyncSongMoney) {
                if (!hasDiy && !hasRing) {
                    resultTask = new OrderRingTask(context, view, executeTask, buildOrderParams());
                } else {
                    // The inner sync is built with its last flag false here, and with true in the
                    // plain sync cases below.
                    SyncRingTask syncRingTask = new SyncRingTask(context, view, executeTask, buildSyncTask(hasDiy, hasRing, false));
                    resultTask = new OrderRingTask(context, view, syncRingTask, buildOrderParams());
                }
            } else {
                resultTask = new SyncRingTask(context, view, executeTask, buildSyncTask(hasDiy, hasRing, true));
            }
        } else {
            resultTask = new SyncRingTask(context, view, executeTask, buildSyncTask(hasDiy, hasRing, true));
        }
        return resultTask;
    }

    /**
     * Returns null without a ring resource, but createExecuteTask builds an OrderRingTask only
     * when a ring resource exists, so the params passed to it are never null.
     */
    private OrderAndSetRingParams buildOrderParams() {
        OrderAndSetRingParams params = null;
        if (ringRes == null) {
            params = null;
        } else {
            params = new OrderAndSetRingParams();
            CommonParamsInjector.injectFieldsWithUserId(params, this.context);
            params.phone = number;
            params.wno = ringRes.getId();
            params.userid = SessionManager.getInstance().getConfigInfo().getUserId();
            params.crno = ringRes.mMobileMusicID;
            params.wnm = ringRes.getTitle();
            params.un = ringRes.mSinger;
            // Charge type and province are filled only when an operation node is known; otherwise
            // they stay unset.
            if (optNode!= null){
                params.ct = String.valueOf(optNode.mOptType);
                params.province = optNode.mProvince;
            }

        }
        return params;
    }

    /**
     * 判定当前操作是否允许设置彩铃；普通彩铃且用户开通状态与所选方式不匹配时返回false。
     */

    private boolean isSetAllowed(OptNodeV5 opt, QueryUserRingStatusResultV5 status) {
        QueryConfigsResult configs = MyApplication.getInstance().getConfigs();
        boolean result = true;
        // Restrictions apply only to a normal CR ring while the config flag
        // mIsClientSetOptRingAsDiy is off; every other case is allowed.
        if (ringRes != null && ringRes.isNormalCR() && !configs.mIsClientSetOptRingAsDiy) {
            // With DIY open, setting is allowed only for monthly CR pay users; without DIY, DIY
            // mode 1 with charge type 4 and DIY mode 4 with charge type 1 are refused.
            if (status.hasOpenDiy()) {
                result = status.isCRPayMonthlyUser();
            } else {
                if ((TextUtils.equals(opt.mDiyOn, "1") && TextUtils.equals(status.mChargeType, "4"))
                        || (TextUtils.equals(opt.mDiyOn, "4") && TextUtils.equals(status.mChargeType, "1"))) {
                    result = false;
                }
            }
        }
        return result;
    }

}
