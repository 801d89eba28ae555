/*
 * Builds the dialogs the ring-setting presenter asks for through the ring option listener
 * callbacks: a plain notice when a ring cannot be set as requested, and a dial prompt that names
 * caller numbers from the app configs. Both methods read the context from the inherited presenter,
 * so it must be attached before either runs. The caller dialog derives the text it shows and the
 * number it dials separately, from the same config list.
 */
package com.iflytek.business.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import com.iflytek.business.compat.OpenBizDialog;
import com.iflytek.business.contract.RingContract;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.dialog.CustomAskDialog;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.ui.MyApplication;
import com.iflytek.voiceshow.R;

import java.util.ArrayList;

public class CallerDialogPresenter extends DiyDialogView implements RingContract.RingOptListener {
    @Override
    public void showOptAsDiyOffTip() {
        // A one-button notice dialog with opt_as_diy_off_tip.
        Context context = presenter.getContext();
        String hint = context.getString(R.string.opt_as_diy_off_tip);
        OpenBizDialog dlg = new OpenBizDialog(context, null, hint, Gravity.CENTER);
        dlg.setButtonText("我知道了");
        dlg.show();
    }

    @Override
    public void showCallerDialog() {
        final Context context = presenter.getContext();
        final String callerNumbers = getCallerNumbers(context);
        QueryConfigsResult configs = MyApplication.getInstance().getConfigs();
        // The shown text may join two numbers, so only the first configured number is dialled;
        // when the config list is null or empty the dial target falls back to the shown text,
        // which is then the fallback string resource.
        final String dialNumber = (configs == null || configs.mCallerList == null || configs.mCallerList.isEmpty())
                ? callerNumbers : configs.mCallerList.get(0);
        String hint = context.getString(R.string.ring_database_full_hint_tip, callerNumbers);
        // Colours the last occurrence of the inserted number text, so the span still lands on the
        // numbers if the same text also appears earlier in the template.
        int position = hint.lastIndexOf(callerNumbers);
        SpannableString strSpanRing = new SpannableString(hint);
        //设置颜色
        strSpanRing.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.set_colorring_effecttime_color)), position, position + callerNumbers.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CustomAskDialog dlg = new CustomAskDialog(context, null, strSpanRing, "拨打", "取消", true);
        dlg.setListener(new CustomAskDialog.OnAskDlgListener() {
            @Override
            public void onClickOk() {
                Intent phoneIntent = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in and the user still
                // places the call; the number is URI-encoded so symbols in it cannot break the
                // tel: URI.
                phoneIntent.setAction(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:" + Uri.encode(dialNumber)));
                presenter.getContext().startActivity(phoneIntent);
            }

            @Override
            public void onClickCancel() {

            }
        });
        dlg.show();
    }

    /**
     * Returns the first configured number, or the first two joined by the configured separator,
     * with a default separator when that one is blank; for example a list of A, B and C gives A,
     * the separator, then B, and C is dropped.
     */
    private String getCallerNumbers(Context context) {
        String result;
        QueryConfigsResult configs = MyApplication.getInstance().getConfigs();
        if (configs == null || configs.mCallerList == null || configs.mCallerList.isEmpty()) {
            result = context.getString(R.string.ring_database_full_hand_phone_number);
        } else {
            ArrayList<String> list = configs.mCallerList;
            if (list.size() >= 2) {
                String sep = configs.mCallerSep;
                if(StringUtils.isBlank(sep)){
                    sep = "、";
                }
                result = list.get(0) + sep + list.get(1);
            } else {
                result = list.get(0);
            }
        }
        return result;
    }
}
