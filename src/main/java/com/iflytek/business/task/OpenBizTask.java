/*
 * Opens a business in BizCordovaActivity, either directly or after a parent task succeeds. A
 * parent's failure is forwarded without launching. The outcome arrives only through
 * onActivityResult, which the hosting screen has to call, and is reported to taskCallback with
 * bizCode appended to the tag.
 */
package com.iflytek.business.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.iflytek.business.contract.RingContract.RingView;
import com.iflytek.ui.BizCordovaActivity;
import com.iflytek.utility.AppLog;

/**
 * 打开业务
 */
public class OpenBizTask extends BaseTask implements TaskCallback {

	/**
	 * These values are passed unchanged to BizCordovaActivity as intent extras.
	 */
	private int bizCode;
	private String chargeId;
	private String chargeCode;
	private String chargeType;
	private String phoneNumber;
	private String feeTip;
	
	public OpenBizTask(Context context, Fragment fragment, RingView contract, BaseTask parent, int bizCode, String chargeCode, String chargeId, String chargeType, String phone, String feetip) {
		super(context, fragment, parent, contract);
		
		this.bizCode = bizCode;
		this.chargeId = chargeId;
		this.chargeCode = chargeCode;
		this.chargeType = chargeType;
		this.phoneNumber = phone;
		this.feeTip = feetip;
		// Blocking by default, unlike OpenRingTask and SyncRingTask.
		setBlocking(true);
	}

	@Override
	public void execute() {
		if(parentTask != null){
			parentTask.setTaskCallback(this);
			parentTask.execute();
		}else{
			// Without a parent, the launch starts with an empty tag.
			launchBizActivity("");
		}
		
	}

	@Override
	public void onSuccess(String workno, String tips, String effTime, String tag) {
		launchBizActivity(tag);
	}

	private void launchBizActivity(String tag){
		// Kept so that onActivityResult can prefix the result it reports.
		resultTag = tag;
		
		// Closes any progress shown by the parent before the new screen opens.
		contract.dismissProgress();
        Intent intent = new Intent(getContext(), BizCordovaActivity.class);
        intent.putExtra("com.iflytek.phone_number", phoneNumber);
        intent.putExtra("com.iflytek.charge_id", chargeId);
        intent.putExtra("com.iflytek.charge_code", chargeCode);
        intent.putExtra("com.iflytek.biz_code", bizCode);
        intent.putExtra("com.iflytek.charge_type", chargeType);
        intent.putExtra("com.iflytek.biz_fee_tip", feeTip);
        intent.putExtra("com.iflytek.stat", statInfo);
        
        if(fragment != null){
        	// The request code must match the case in onActivityResult, or the result is never
        	// reported.
        	fragment.startActivityForResult(intent, BizCordovaActivity.REQUEST_CODE_OPEN_BIZ);
        }else{
        	((Activity) context).startActivityForResult(intent, BizCordovaActivity.REQUEST_CODE_OPEN_BIZ);
        }
	}
	
	@Override
	public void onFailed(String returnCode, String returnDesc, boolean netError, String tag) {
		resultTag = tag;
		
		contract.dismissProgress();
		
		AppLog.logError(OpenBizTask.this.getTAG(), "onExecuteFailed: ");
		//打开业务失败通知
		if(taskCallback != null){
			// The bizCode is appended to the tag: for example, tag "X" with bizCode 5 gives
			// "X|JS开业务失败，bizCode = 5".
			taskCallback.onFailed(returnCode, returnDesc, netError, tag + "|JS开业务失败，bizCode = " + bizCode);
		}
		
	}

	/**
	 * Not forwarded to the parent. For REQUEST_CODE_OPEN_BIZ, data must be non-null or reading the extra throws.
	 */
	@Override
	public void onActivityResult(int requestCode, Intent data){
		switch(requestCode){
		case BizCordovaActivity.REQUEST_CODE_OPEN_BIZ:
			// Any other value, including a missing extra, is reported as a failure with returnCode
			// "".
			if("open_biz_result_complete".equals(data.getStringExtra("extra_params_open_biz_result"))){
				if(isReportable() && taskCallback != null){
					taskCallback.onSuccess(null, null, null, resultTag + "|JS开业务成功，bizCode = " + bizCode);
				}
			}else{
				if(isReportable() && taskCallback != null){
					taskCallback.onFailed("", null, false, resultTag + "|JS开业务失败，bizCode = " + bizCode);
				}
			}
			break;
		}
	}
	
	private String getTAG(){
		return "OpenBizTask";
	}
}
