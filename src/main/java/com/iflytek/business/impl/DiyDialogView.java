/*
 * Turns presenter requests into Android dialogs for the plain ring and DIY ring ordering flow. The
 * presenter handed to onResult supplies the context and stat info for every dialog, so onResult
 * must run before any show method. The open and order-confirm dialogs, and the authorizing tip,
 * receive this object as their listener. Its onTextSuccess forwards to the presenter's pending
 * task. The set-success and VIP-success dialogs run the presenter's pending command when they are
 * dismissed. A single progress dialog is created lazily and reused by showProgress and
 * dismissProgress.
 */
package com.iflytek.business.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.iflytek.business.compat.OpenDiyRingDialog;
import com.iflytek.business.compat.OpenRingDialog;
import com.iflytek.business.contract.RingContract;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.dialog.CustomAskDialog;
import com.iflytek.control.dialog.OrderVipSuccessDialog;
import com.iflytek.control.dialog.PleaseCallOpenColorringDialog;
import com.iflytek.control.dialog.SetColoringOkDialog;
import com.iflytek.control.dialog.SetDiyColorringTipDialog;
import com.iflytek.control.dialog.UnSupportDiyRingTipDialog;
import com.iflytek.stat.StatInfo;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

/**
 * The default view implement.
 */
public class DiyDialogView implements RingContract.TextResultListener, RingContract.RingView {
    /**
     * The parent presenter.
     */
    protected RingContract.RingHost presenter;
    /**
     * The progress dialog.
     */
    private CustomProgressDialog progressDialog;

    @Override
    public void onResult(RingContract.RingHost p) {
        // Replaces any earlier presenter; every later show call reads its context and stat info
        // through this reference.
        presenter = p;
    }

    @Override
    public void showOpenRingDialog(String songName, String rateInfo, int optType) {
        // Passes this view, which is also the TextResultListener whose onTextSuccess runs the
        // presenter's pending task.
        OpenRingDialog openRingDialog = new OpenRingDialog(presenter.getContext(), songName,
                rateInfo, optType, this);
        openRingDialog.setAnalyseParam(presenter.getStatInfo());
        openRingDialog.show();
    }

    @Override
    public void showOrderConfirm(boolean includeRing, String diyFee, String ringFee,
                                 int optType, String orderDiyConfirm, String optName) {
        OpenDiyRingDialog openDiyRingDialog = new OpenDiyRingDialog(
                presenter.getContext(), includeRing, diyFee, ringFee, optType,
                orderDiyConfirm, optName);
        openDiyRingDialog.setAnalyseParam(presenter.getStatInfo());
        // Registers this view as the callback, the same object whose onTextSuccess starts the
        // presenter's pending task.
        openDiyRingDialog.setCallback(this);
        openDiyRingDialog.show();
    }

    @Override
    public void showAuthorizing(String title, boolean refreshFee, int optType) {
        SetDiyColorringTipDialog tipDialog = new SetDiyColorringTipDialog(presenter.getContext(),
                title, refreshFee, optType, this);
        tipDialog.setAnalyseParam(presenter.getStatInfo());
        tipDialog.show();
    }

    @Override
    public void showUnsupportedTip(int optType) {
        UnSupportDiyRingTipDialog tipDlg = new UnSupportDiyRingTipDialog(presenter.getContext(), optType);
        tipDlg.setAnalyseParam(presenter.getStatInfo());
        tipDlg.show();
    }

    @Override
    public void showErrorMessage(int optType, String title) {
        PleaseCallOpenColorringDialog pop = new PleaseCallOpenColorringDialog(presenter.getContext(), optType, title);
        pop.setAnalyseParam(presenter.getStatInfo());
        pop.show();
    }

    @Override
    public void showSetSuccess(String songName, String fee, String extraInfo, String flowId) {
        Context context = presenter.getContext();
        // 显示彩铃设置成功提示
        SetColoringOkDialog dlg = new SetColoringOkDialog(context, songName, fee, extraInfo, flowId);
        dlg.setAnalyseParam(presenter.getStatInfo());
        // The pending command runs only after the user closes the success dialog, not when the
        // dialog is shown.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.executePendingCommand();
            }
        });
        dlg.show();
    }

    @Override
    public void showVipSuccess(int type, String message, int optType) {
        OrderVipSuccessDialog dlg = new OrderVipSuccessDialog(presenter.getContext(), type, message, optType);
        dlg.setAnalyseParam(presenter.getStatInfo());
        // Uses the same ordering as showSetSuccess: the pending command waits for this dialog to
        // be dismissed.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.executePendingCommand();
            }
        });
        dlg.show();
    }

    @Override
    public void showChargeState(final boolean isInRing, final boolean isInDiy, int optType) {
        final Context context = presenter.getContext();
        final StatInfo ext = presenter.getStatInfo();
        // Stays empty when there is no stat info; otherwise the location gets a fixed suffix, and
        // the three reports below share this ext2 value.
        String extTmp = "";
        if (ext != null) {
            extTmp = ext.loc + "|VIP正在开通框";
        }
        final String ext2 = extTmp;
        // An optType of 2 picks the first label and any other value picks the second; the label
        // fills both placeholders of the tip string.
        String optTypeName = optType == 2 ? "炫铃" : "彩铃";
        CustomAskDialog ad = new CustomAskDialog(context, null, context
                .getString(R.string.opening_vip_tip, optTypeName, optTypeName), "我知道啦", "", false) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Consuming the back key here keeps it from closing this dialog; other keys go
                // through normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return super.onKeyDown(keyCode, event);
            }
        };
        ad.setListener(new CustomAskDialog.OnAskDlgListener() {
            @Override
            public void onClickOk() {
                // 统计点击ok按钮
                if (ext != null) {
                    StatEventReporter.getInstance().reportNewStatWithExt(ext2,
                            ext.locId, ext.locName, ext.locType, ext.obj, ext.objtype, "16",
                            ext.pos, ext.ext);
                }
            }

            @Override
            public void onClickCancel() {
                // 统计点击cancel按钮
                if (ext != null) {
                    StatEventReporter.getInstance().reportNewStatWithExt(ext2,
                            ext.locId, ext.locName, ext.locType, ext.obj, ext.objtype, "247",
                            ext.pos, ext.ext);
                }
            }

        });
        // With outside touches ignored and the cancel button hidden, stray input does not close
        // the tip.
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelBtnGone();
        ad.show();
        // 统计显示
        if (ext != null) {
            // Reports the display after show() is called; like the click reports, it is skipped
            // when the presenter has no stat info.
            StatEventReporter.getInstance().reportNewStatWithExt(ext2,
                    ext.locId, ext.locName, ext.locType, ext.obj, ext.objtype, "247",
                    ext.pos, ext.ext);
        }
    }

    @Override
    public void showProgress() {
        // Built once with a zero argument and made non-cancelable; later calls reuse the same
        // instance.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(presenter.getContext(), 0);
            progressDialog.setCancelable(false);
        }

        // A call while the dialog is already visible resets its timeout instead of showing it a
        // second time.
        if (progressDialog.isShowing()) {
            progressDialog.updateTimeout(0);
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void dismissProgress() {
        // Does nothing if showProgress was never called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onTextSuccess(String s) {
        // Runs whatever task the presenter stored in applyRingSetting; if none was stored, the
        // presenter's null check skips the call.
        presenter.executePendingTask();
    }

    @Override
    public void onTextFailed(String s) {
        AppLog.logError("SetCRViewImpl", "onClickCancel: " + "关闭弹框...");
    }
}
