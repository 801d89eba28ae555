/*
 * Opens the color ring service for one phone number with a single SmartCall request. Its parent is
 * never executed; the parent only receives forwarded activity results. On success the cached CRing
 * status becomes "1" and taskCallback.onSuccess is called; on failure progress is dismissed and
 * onFailed is reported, with netError true when no response arrived.
 */
package com.iflytek.business.task;

import android.content.Context;
import android.content.Intent;

import com.iflytek.bli.AppInfo;
import com.iflytek.business.contract.RingContract.RingView;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.framework.http.HttpResponseListener;
import com.iflytek.http.protocol.model.BaseSmartCallResult;
import com.iflytek.http.protocol.model.CommonParamsInjector;
import com.iflytek.http.protocol.model.SmartCallRequest;
import com.iflytek.http.protocol.orderbiz.OrderBizResult;
import com.iflytek.http.protocol.orderbiz.OrderBziParams;

public class OpenRingTask extends BaseTask implements HttpResponseListener {

    private String phone;
    private SmartCallRequest bizRequest;

    public OpenRingTask(Context context, RingView contract,  
            BaseTask task, String phone) {
        super(context, task, contract);
        this.phone = phone;
        setBlocking(false);
    }
    
    @Override
    public void execute() {
        contract.showProgress();
    	
    	OrderBziParams params = new OrderBziParams();
    	// Common fields are injected first, and then phone is set on the params.
    	CommonParamsInjector.injectFields(params, context);
    	params.phone = phone;
    	String url = AppInfo.getInstance().getSmartCallUrl();
    	bizRequest = new SmartCallRequest<OrderBziParams>(url, this, params);
    	bizRequest.startRequest(context);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
    	if(parentTask != null)
    		parentTask.onActivityResult(requestCode, data);
    }
    
	@Override
	public void onRequestResponse(HttpResponse response, int flag) {
        // A flag of 0 with a response means the server answered; any other case is reported as a
        // network failure.
        if (flag == 0 && response != null) {
        	// A response belonging to another request object gets no callback at all.
        	if (response.getHttpRequest() == bizRequest) {
        		// A failed request still counts as success when the result reports a CR user; the
        		// cast assumes the response is an OrderBizResult.
        		if (response.requestSuc() || ((OrderBizResult) response).isCRUser()) {
        		    // Setting "1" also cancels the pending open color ring task in
        		    // CacheForEverHelper.
        		    RingStatusCache.getInstance().setCRingStatus("1");
        		    
        			if(taskCallback != null){
	            		taskCallback.onSuccess(null, null, null, resultTag + "|接口开彩铃成功");
	            	}
	            } else {
	            	contract.dismissProgress();
	            	
	            	if(taskCallback != null){
	            		taskCallback.onFailed(((BaseSmartCallResult) response).retcode, ((BaseSmartCallResult) response).retdesc, false, resultTag + "|接口开彩铃失败");
	            	}
	            }
	        }
	     }else{
	    	 contract.dismissProgress();
	    	 if(taskCallback != null)
	    		 taskCallback.onFailed("", null, true, resultTag + "|接口开彩铃失败");
	     }
    }
}
