/*
 * Shows a tip dialog whose message depends on the operation type passed in. onCreate takes the tip
 * text from the application's downloaded configs, using the key "1", "2" or "3" according to
 * mOptType. It falls back to a bundled string when the configs, the entry or its text is missing
 * or blank. Each button click sends an analytics event and records a user-operation stat on the
 * StatInfo given through setAnalyseParam.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.stat.StatInfo;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.voiceshow.R;

/**
 * 铃音dialog，交互
 * 
 */
public class UnSupportDiyRingTipDialog extends BaseDialog implements OnClickListener {

    private Context mContext;
    /**
     * Selects the config entry: 1, 2 and 3 map to the keys "1", "2" and "3", and any other value
     * keeps the bundled default text.
     */
    private int mOptType;

    public UnSupportDiyRingTipDialog(Context context, int optType) {
        super(context, 26, 0);
        mContext = context;
        mOptType = optType;
    }

    @Override
    public void setAnalyseParam(StatInfo statInfo) {
        super.setAnalyseParam(statInfo);
        if (mStatInfo != null) {
            // Appends to the location string in place, so each call adds the suffix again.
            mStatInfo.loc += "|地市不支持框";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_vip_ring_fail);

        // 关键字变色
        TextView tipTv = (TextView) findViewById(R.id.set_vip_ring_fail_tip1_tv);
        // 我知道了
        TextView cancelTv = (TextView) findViewById(R.id.set_vip_ring_fail_ok_tv);
        cancelTv.setOnClickListener(this);

        String unsupportTip = mContext.getString(R.string.open_or_set_unsupport_diy_tip);

        // 取配置信息，如果没有或者非法，则显示默认的
        QueryConfigsResult queryConfigsResult = MyApplication.getInstance().getConfigs();
        // The config text replaces the default only when it exists and is not blank, so an empty
        // config entry still shows the bundled message.
        if (queryConfigsResult != null && queryConfigsResult.mUnsupportDiyTips != null) {
            QueryConfigsResult.UnsupportDiyTip diyTips = null;
            switch (mOptType) {
                case 1:
                    diyTips = queryConfigsResult.mUnsupportDiyTips.get("1");
                    break;
                case 2:
                    diyTips = queryConfigsResult.mUnsupportDiyTips.get("2");
                    break;
                case 3:
                    diyTips = queryConfigsResult.mUnsupportDiyTips.get("3");
                    break;
                default:
                    break;
            }
            if (diyTips != null && StringUtils.isNotBlank(diyTips.mTip)) {
                unsupportTip = diyTips.mTip;
            }
        }

        // 支持内嵌特殊标签
        try {
            tipTv.setText(Html.fromHtml(unsupportTip));
        } catch (Exception e) {
            tipTv.setText(unsupportTip);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_vip_ring_fail_ok_tv:
                dismiss();
                AnalyticsUtil.onEvent(mContext, "unsupport_diyring_iknow");
                analyseUserOptStatSafe(mStatInfo, "16");
                break;

            // This branch submits the user record, then hides the dialog instead of dismissing it,
            // so the instance remains and can be shown again.
            case R.id.set_vip_ring_fail_remind_tv:
                this.comitUserCaller();
                AnalyticsUtil.onEvent(mContext, "unsupport_diyring_tellme");
                analyseUserOptStatSafe(mStatInfo, "220");
                hide();
                break;
            default:
                break;
        }
    }

    private void comitUserCaller() {
        KuRingManagerService.submitNobizUserCaller(mContext);
    }
}
