/*
 * Sends an order-and-set ring request through SmartCall and reports the outcome to taskCallback
 * with "|0元订购成功" or "|0元订购失败" appended to the tag. With a parent, the parent runs first and the
 * order is sent only from onSuccess; a parent failure is forwarded without any request. Activity
 * results are passed up to the parent.
 */
package com.iflytek.business.task;

import android.content.Context;
import android.content.Intent;

import com.iflytek.bli.AppInfo;
import com.iflytek.business.contract.RingContract.RingView;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.framework.http.HttpResponseListener;
import com.iflytek.http.protocol.model.CommonParamsInjector;
import com.iflytek.http.protocol.model.SmartCallRequest;
import com.iflytek.http.protocol.ordersetring.OrderAndSetRingParams;
import com.iflytek.http.protocol.ordersetring.OrderAndSetRingResult;

/**
 * 订购彩铃
 */
public class OrderRingTask extends BaseTask implements TaskCallback, HttpResponseListener{

	//订购请求参数
	private OrderAndSetRingParams orderParams;
	
	//订购请求
	private SmartCallRequest orderRequest;
	
	public OrderRingTask(Context context, RingView contract, BaseTask parent, OrderAndSetRingParams reqParams) {
		super(context, parent, contract);
		
		orderParams = reqParams;
	}

	@Override
	public void execute() {
		if(parentTask != null){
			//设置回调
			parentTask.setTaskCallback(this);
			
			//执行上级任务
			parentTask.execute();
		}else{
			sendOrderRequest();
		}
	}
	
	/**
	 * Params are filled with common fields and the user id. With null params, failure is reported
	 * at once with no request sent and no progress shown.
	 */
	private void sendOrderRequest(){
		if(orderParams != null){
        	CommonParamsInjector.injectFieldsWithUserId(orderParams, context);
        	
        	String url = AppInfo.getInstance().getSmartCallUrl();
        	
        	orderRequest = new SmartCallRequest<OrderAndSetRingParams>(url, OrderRingTask.this, orderParams);
        	orderRequest.startRequest(context);

			//显示进度条
			contract.showProgress();
		}else if(taskCallback != null){
			taskCallback.onFailed(null, "客户端内部错误", false, resultTag + "|0元订购失败");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, Intent data){
		if(parentTask != null)
			parentTask.onActivityResult(requestCode, data);
	}
	
	//上级任务执行成功回调
	@Override
	public void onSuccess(String workno, String tips, String effTime, String tag) {
		// Keeps the parent's tag so that this task's result text is appended to it.
		resultTag = tag;
		sendOrderRequest();
	}

	//上级任务执行失败回调
	@Override
	public void onFailed(String returncode, String retdesc, boolean netError, String tag) {
		if(taskCallback != null){
			taskCallback.onFailed(returncode, retdesc, netError, tag + "|0元订购失败");
		}
		
	}

	//订购请求返回回调
	@Override
	public void onRequestResponse(HttpResponse response, int errorType) {
		// Progress is dismissed for every response, before the result is checked.
		contract.dismissProgress();
		if(errorType == 0 && response != null){
			// A response that belongs to another request is ignored and gets no callback.
			if(response.getHttpRequest() == orderRequest){
				if (response.requestSuc()) {
					if(taskCallback != null){
						// Passes the response's efftime on as effTime.
						taskCallback.onSuccess(null, null, ((OrderAndSetRingResult) response).efftime, resultTag + "|0元订购成功");
					}
				} else if(taskCallback != null){
					taskCallback.onFailed(((OrderAndSetRingResult) response).retcode, ((OrderAndSetRingResult) response).retdesc, false, resultTag + "|0元订购失败");
				}
			}
		}else if(taskCallback != null){
			// Only errorType 1 is reported as a network error; for example, errorType 2 gives
			// netError false.
			taskCallback.onFailed(null, null, errorType == 1, resultTag + "|0元订购失败");
		}
	}
}
