/*
 * Base for chained tasks. A task may wrap a parent: it passes itself to parent.setTaskCallback,
 * runs parent.execute(), and continues or fails in its own TaskCallback methods. The class holds
 * the UI host (a context or a fragment), the RingView contract, stat info and the tag that
 * accumulates result text along the chain.
 */
package com.iflytek.business.task;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.iflytek.business.contract.RingContract;
import com.iflytek.stat.StatInfo;

/**
 * 任务基类
 */
public abstract class BaseTask {

	//回调
	protected TaskCallback taskCallback;
	
	//从这个activity或者fragment中启动
	protected Context context;
	protected Fragment fragment;
	
	protected BaseTask parentTask;
	
	//合同
	protected RingContract.RingView contract;
	
	//统计信息
	protected StatInfo statInfo;
	
	//是否阻断流程
	private boolean blocking = false;
	
	//是否上报执行结果
	private boolean reportable = true;
	
	//结果tag
	protected String resultTag = "";
	
	public BaseTask(Context context, Fragment fragment, BaseTask parent, RingContract.RingView contract){
		this.context = context;
		this.fragment = fragment;
		this.parentTask = parent;
		this.contract = contract;
	}
	
	public BaseTask(Context context, BaseTask parent, RingContract.RingView contract){
		this(context, null, parent, contract);
	}
	
	//执行
	public abstract void execute();
	
	//设置回调
	public void setTaskCallback(TaskCallback callback){
		taskCallback = callback;
	}
	
	//得到当前欲启动界面的上下文
	protected Context getContext() {
		// A fragment host wins; its getActivity() is null while the fragment is detached.
		return fragment != null ? fragment.getActivity() : context;
	}
	
	//是否需要阻断
	public boolean isBlocking() {
		return blocking;
	}

	//设置是否阻断
	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}
	
	//是否上报结果
	public boolean isReportable() {
		return reportable;
	}

	//设置是否上报执行结果
	public void setReportable(boolean reportable) {
		this.reportable = reportable;
	}
	
	//处理从界面返回的数据
	public void onActivityResult(int requestCode, Intent data){
		
	}
	
	//设置统计信息
	public void setStatInfo(StatInfo info){
		if(info != null){
			// A null argument leaves any earlier statInfo in place; otherwise a clone is stored.
			statInfo = (StatInfo) info.clone();
		}
	}
}
