/*
 * Sends a task sync request once its parent succeeds, or at once if it has no parent, and reports
 * the outcome to taskCallback. When the sync succeeds and params are present, it starts the
 * CacheForEverHelper open tasks that the params call for. The reportable flag suppresses both the
 * progress display and every callback, while the cache tasks still start.
 */
package com.iflytek.business.task;

import android.content.Context;
import android.content.Intent;

import com.iflytek.business.contract.RingContract.RingView;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.VolleyRetryHelper;
import com.iflytek.http.protocol.s_task_sync.S_task_syncResult;
import com.iflytek.http.protocol.s_task_sync.TaskSyncRequest;
import com.iflytek.voiceshow.R;

/**
 * 同步任务
 */
public class SyncRingTask extends BaseTask implements TaskCallback, RequestBridge.RequestCallback{

	//同步参数
	private TaskSyncRequest syncParams;
	
	//同步请求接口
	private VolleyRetryHelper syncRequest;
	
	public SyncRingTask(Context context, RingView contract, BaseTask parent, TaskSyncRequest reqParams) {
		super(context, parent, contract);
		//保存同步参数
		syncParams = reqParams;
		
		// Non-blocking by default.
		setBlocking(false);
	}

	@Override
	public void execute() {
		if(parentTask != null){
			//设置回调
			parentTask.setTaskCallback(this);
			
			//执行上级任务
			parentTask.execute();
		}else{
			// Without a parent, the sync starts straight away with an empty tag.
			onSuccess(null, null, null, "");
		}
	}
	
	//上级任务执行成功回调
	@Override
	public void onSuccess(String workno, String tips, String effTime, String tag) {
		resultTag = tag;
		
		if(isReportable()){
			//显示进度条
			contract.showProgress();
		}
		
		//取消同步请求
		if(syncRequest != null)
			syncRequest.cancel();
		
		// Responses come back to onVolleyResponse on this object.
		syncRequest = new VolleyRetryHelper(syncParams, this).execute(0L);
		
	}

	//上级任务执行失败回调
	@Override
	public void onFailed(String returncode, String retdesc, boolean netError, String tag) {
		// A parent failure ends the chain here and no sync request is sent.
		resultTag = tag;
		
		contract.dismissProgress();
		if(isReportable() && taskCallback != null){
			taskCallback.onFailed(returncode, retdesc, netError, tag + "|设置彩铃失败");
		}
	}
	
	@Override
	public void onVolleyResponse(BaseResult result, int errorType, boolean isTimeout) {
		// Only errorType 271 is handled; any other value triggers no callback and does not dismiss
		// progress.
		switch(errorType){
		//同步请求
		case 271:
			handleSyncResult(result, isTimeout);
			break;
		}
	}

	//处理同步请求后返回的结果
	private void handleSyncResult(BaseResult result, boolean isTimeout) {
		//关闭进度条
		contract.dismissProgress();
		// A timeout counts as failure even when a result is present.
		boolean ret = (isTimeout == false) && (result != null) && result.requestSuccess() && (result instanceof S_task_syncResult);
		if(ret){
			if(isReportable() && taskCallback != null){
				S_task_syncResult sync = (S_task_syncResult) result;
				taskCallback.onSuccess(sync.mWkno, sync.mEffTips, sync.mEffTime, resultTag + "|设置彩铃成功");
			}
			
			// The cache tasks start even when reporting is suppressed.
			if(syncParams != null){
				applyCache(syncParams.isOpenRing(), syncParams.isOrderProduct());
			}
		} else if(isReportable() && taskCallback != null){
			// A null result is reported with code "0001" and the quert_charge_type_failed string
			// resource.
			taskCallback.onFailed(result == null ? "0001" : result.returnCode, result == null ? getContext().getString(R.string.quert_charge_type_failed) : result.getReturnDesc(), isTimeout, resultTag + "|设置彩铃失败");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, Intent data){
		if(parentTask != null)
			parentTask.onActivityResult(requestCode, data);
	}
	
	//开启缓存
	private void applyCache(boolean c, boolean diy) {
		// The first flag, from isOpenRing, starts the color ring task; the second, from
		// isOrderProduct, starts the DIY ring task.
		if(c){
		    CacheForEverHelper.startOpenColorRingTask();
		}
		if(diy){
		    CacheForEverHelper.startOpenDiyRingTask();
		}
	}
}
