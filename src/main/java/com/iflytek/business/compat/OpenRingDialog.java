/*
 * Confirmation dialog for opening the base colour-ring service. It shows a title, a description
 * (personalized when a user name is given) and a fee line. OK reports success and cancel reports
 * failure to the listener under "dialog_id_open_base_cr"; both log stats and dismiss.
 */
package com.iflytek.business.compat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iflytek.business.contract.RingContract;
import com.iflytek.control.dialog.BaseDialog;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.stat.StatInfo;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.voiceshow.R;

public class OpenRingDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView, feeView, descView;
    private String ringName = null;
    private String userName;
    private int ringType = 0;					// 2为炫铃，其余为彩铃
    /**
     * Null or empty input is replaced by "5" in the constructor; the value fills the last slot of
     * the fee string.
     */
    private String bizType = "5";
    private Context context;
    private RingContract.TextResultListener callback;
    
    public OpenRingDialog(Context context, String userName, String bizType, int ringType, RingContract.TextResultListener pListener) {
        super(context, 26, 0);

        this.context = context;
        this.userName = userName;
        this.bizType = bizType;
        if (TextUtils.isEmpty(this.bizType))
        	 this.bizType = "5";
       
        this.ringType = ringType;
        if (ringType == 2)
           	ringName = "炫铃";
        else 
           	ringName = "彩铃";
        // The listener comes only through the constructor and may be null, in which case no result
        // is delivered.
        this.callback = pListener;
    }
    
	@Override
	public void setAnalyseParam(StatInfo statInfo) {
		super.setAnalyseParam(statInfo);
		if(mStatInfo != null){
			mStatInfo.loc = mStatInfo.loc+"|开通彩铃框";
			
		}
	}

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.open_ring_dialog);

        titleView = (TextView)findViewById(R.id.title);
        descView = (TextView)findViewById(R.id.open_ring_only_desc);
        feeView = (TextView)findViewById(R.id.open_fee1);

        findViewById(R.id.dlg_ok).setOnClickListener(this);
        findViewById(R.id.dlg_cancel).setOnClickListener(this);

        updateTexts();
    }

    /**
     * Needs the views found in onCreate. An empty user name selects the default description;
     * otherwise the ring label fills two slots around the name.
     */
    private void updateTexts() {
        String title = getContext().getString(R.string.open_ring_title, ringName);
        String text;
        
        if (TextUtils.isEmpty(userName))
        	text = getContext().getString(R.string.open_ring_desc_default);
        else
        	text = getContext().getString(R.string.open_ring_desc, ringName, userName, ringName);
        
        titleView.setText(title);

        descView.setText(text);

        // The operator name is derived from ringType, and bizType supplies the final argument.
        String fee = getContext().getString(R.string.open_colorring_only_fee,
        		ringName,
        		OptNodeV5.getOperateName(ringType),
        		bizType);

        feeView.setText(fee);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; any other id is ignored.
        switch (v.getId()) {
            case R.id.dlg_ok:
                confirmOpen();
                break;

            case R.id.dlg_cancel:
            	// The callback is invoked before the stat and dismiss calls, on both cancel and
            	// confirm.
            	if (callback != null)
            		callback.onTextFailed("dialog_id_open_base_cr");
            	analyseUserOptStatSafe(mStatInfo, "213");
            	AnalyticsUtil.logEvent(context, "open_colorring_cancel");
                dismiss();
                break;
        }
    }

    private void confirmOpen() {
    	if (callback != null)
    		callback.onTextSuccess("dialog_id_open_base_cr");
    	analyseUserOptStatSafe(mStatInfo, "212");
    	AnalyticsUtil.logEvent(context, "open_colorring_confirm");
        dismiss();
    }
    
    @Override
    public void show() {
    	super.show();
    	// The show stat is sent after the dialog is displayed.
    	analyseUserOptStatSafe(mStatInfo, "227");
    }
}
