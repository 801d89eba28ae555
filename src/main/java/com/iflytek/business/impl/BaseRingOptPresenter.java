/*
 * Drives either a ring order (mode 1) or a command resend (mode 2) for one number. It gets
 * operator info, checks that setting is supported, gets the user's ring status, and then hands
 * both to the subclass's applyRingSetting. Each lookup first tries the data source's synchronous
 * query. When that returns null, the presenter shows progress and sends an async request, whose
 * callback re-enters the same path. Per-run state (number, ring, command, mode, isDiy, orderType)
 * lives in fields that each start call resets, and the callbacks read those fields.
 */
package com.iflytek.business.impl;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.business.command.Command;
import com.iflytek.business.contract.OptQueryContract;
import com.iflytek.business.contract.RingContract;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.http.protocol.s_task_sync.TaskSyncRequest;
import com.iflytek.stat.ServerStat;
import com.iflytek.stat.StatInfo;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.RingHelper;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.voiceshow.R;

/**
 * 实现了基础逻辑（数据查询与提示）的Presenter
 */
abstract class BaseRingOptPresenter<T extends RingContract.RingView> implements RingContract.RingHost,
		OptQueryContract.OptInfoCallback, OptQueryContract.StatusCallback
{
	/**
	 * Set through setStatInfo; reportStatistics does nothing while it is null.
	 */
	private StatInfo statInfo;
	
	protected Context context;
	protected Fragment fragment;
	protected RingContract.OptDataSource optQuery;
	protected String number;

	protected OptNodeV5 optNode;

	protected String title;

	protected int retryCount = 0;

	// 1：铃音订购，2：命令补发
	protected int mode = 1;

	protected Command command;

	protected TaskSyncRequest syncTask;

	protected boolean needsRefresh;

	protected RingResItem ringRes;

	/**
	 * Set to "2" for a ring order and "0" for a command. buildSyncTask sends it only in mode 1,
	 * and only when putOrderType is true.
	 */
	private String orderType;

	private String resId;

	protected String extraInfo;

	/**
	 * The easy-use flag passed to applyRingSetting; startCommand forces it to true.
	 */
	private boolean isDiy = true;

	protected T view;

	/**
	 * Registers itself for both query callbacks before any request can start, then passes itself
	 * to the view so the view can call RingHost methods.
	 */
	BaseRingOptPresenter(Context context, Fragment fragment, T view)
	{
		this.context = context;
		this.fragment = fragment;
		this.optQuery = new OptInfoQueryImpl();
		this.optQuery.setOptInfoCallback(this);
		this.optQuery.setStatusCallback(this);

		this.view = view;
		this.view.onResult(this);
	}

	/**
	 * ringRes must be non-null, because its id and title are read at once.
	 */
	@Override
	public void startRingOrder(String number, RingResItem ringRes, Command command,
	                           boolean isEasyUse)
	{
		this.isDiy = isEasyUse;// 是否是简便设置
		this.resId = ringRes.getId();
		this.title = ringRes.getTitle();
		this.syncTask = null;

		this.number = number;
		needsRefresh = false;
		this.command = command;
		this.mode = 1;
		this.ringRes = ringRes;
		this.orderType = "2";

		// A cached node continues synchronously. Otherwise onQueryOptInfoSuccess or
		// onQueryOptInfoFailed resumes the flow.
		this.optNode = optQuery.queryOptInfo(number);
		if (null == optNode)
		{
			// 缓存中未获取到信息，异步查询
			view.showProgress();
			optQuery.requestOptInfo(number);
		}
		else
		{
			this.handleOptNode(optNode, number);
		}
	}

	/**
	 * Clears the ring fields, so handleOptNode skips the normal-ring check and buildSyncTask uses
	 * the two-argument constructor.
	 */
	@Override
	public void startCommand(String number, Command command)
	{
		this.isDiy = true;
		this.resId = null;
		this.title = null;
		this.syncTask = null;
		this.number = number;
		this.command = command;
		this.ringRes = null;
		this.orderType = "0";

		optNode = optQuery.queryOptInfo(number);
		// Set before handleOptNode, which reads mode.
		this.mode = 2;

		if (null == optNode)
		{
			view.showProgress();
			optQuery.requestOptInfo(number);
		}
		else
		{
			handleOptNode(optNode, number);
		}
	}

	/**
	 * The branch depends on mSetOn. An empty value gives the unsupported tip. "1" needs the user's
	 * status. Any other value is unsupported unless a command resend finds DIY already open.
	 */
	private void handleOptNode(OptNodeV5 optNode, String number)
	{
		// A plain colour ring needs operator type 1 and ring info at that operator. Otherwise the
		// progress is dismissed and only a toast is shown.
		if (null != ringRes && ringRes.isNormalCR())
		{
			// 普通彩铃仅支持移动
			if (1 != optNode.mOptType)
			{
				view.dismissProgress();
				Toast.makeText(getContext(),R.string.cannot_set_colorring_tip,Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				if(!ringRes.hasCRInfoAtOperator(optNode.mOptType))
				{
					view.dismissProgress();
					Toast.makeText(getContext(),R.string.cannot_set_colorring_tip,Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		if (TextUtils.isEmpty(optNode.mSetOn))
		{
			view.dismissProgress();
			view.showUnsupportedTip(optNode.mOptType);
		}
		else if(TextUtils.equals(optNode.mSetOn,"1"))
		{
			// 先从缓存中查找状态
			QueryUserRingStatusResultV5 result = optQuery.queryUserRingStatus(number);

			// A command resend needs only DIY open, while a ring order needs both DIY and ring
			// open. For example, cached status with DIY open but ring closed sends a ring order to
			// a fresh status request.
			if(2 == mode && null != result && result.hasOpenDiy())
			{
				view.dismissProgress();
				applyRingSetting(optNode,result, isDiy);
			}
			else if (null != result && result.hasOpenDiy() && result.hasOpenRing())
			{
				view.dismissProgress();
				applyRingSetting(optNode, result, isDiy);
			}
			else
			{
				view.showProgress();
				// The answer arrives in onQueryStatusSuccess, which uses the optNode field, so
				// that field must already hold this node.
				optQuery.requestRingStatus(number, "3");
			}
		}
		else
		{
			if(mode == 2)
			{
				QueryUserRingStatusResultV5 result = optQuery.queryUserRingStatus(number);
				if (null != result && result.hasOpenDiy())
				{
					view.dismissProgress();
					applyRingSetting(optNode,result, isDiy);
					return;
				}
			}
			view.dismissProgress();
			view.showUnsupportedTip(optNode.mOptType);
		}
	}

	/**
	 * 构建同步任务，已存在时只更新其属性
	 * 
	 * @param needRing
	 * @param needBronze
	 * @param putOrderType
	 */
	protected TaskSyncRequest buildSyncTask(boolean needRing, boolean needBronze,
			boolean putOrderType)
	{
		TaskSyncRequest task = null;
		if (null == syncTask)
		{
			if (mode == 2)
			{
				task = new TaskSyncRequest(needRing, needBronze);
			}
			else
			{
				// For example, a ring order with putOrderType false sends "0" instead of "2".
				task = new TaskSyncRequest(needRing, needBronze, resId, title,
						putOrderType ? orderType : "0");
			}
		}
		else
		{
			syncTask.setRingAndOrder(needRing, needBronze);
			task = syncTask;
		}

		return task;
	}

	/**
	 * Called only once both the operator node and the status are known, with progress already
	 * dismissed.
	 */
	protected abstract void applyRingSetting(OptNodeV5 optNode,
			QueryUserRingStatusResultV5 value, boolean easyUseDiy);

	@Override
	public Context getContext()
	{
		// Fragment存在时使用其Activity
		if(null != fragment)
		{
			return fragment.getActivity();
		}

		return context;
	}

	/**
	 * Both failure kinds give the same tip, with operator 0 because no node is available.
	 */
	@Override
	public void onQueryOptInfoFailed(boolean networkError)
	{
		view.dismissProgress();
		view.showUnsupportedTip(0);
	}

	/**
	 * The toast uses the application context, so it does not depend on the fragment being
	 * attached.
	 */
	@Override
	public void onQueryStatusFailed(boolean networkError)
	{
		view.dismissProgress();
		Toast.makeText(
				MyApplication.getInstance().getApplicationContext(),
				networkError ? R.string.player_controller_network_tip
						: R.string.quert_charge_type_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stores the node first, so that onQueryStatusSuccess and showOperatorMessage see it later.
	 */
	@Override
	public void onQueryOptInfoSuccess(OptNodeV5 optNode, String number)
	{
		this.optNode = optNode;
		handleOptNode(optNode, number);
	}

	/**
	 * Relies on the optNode and isDiy values set earlier in the same run.
	 */
	@Override
	public void onQueryStatusSuccess(QueryUserRingStatusResultV5 statusNode)
	{
		view.dismissProgress();
		applyRingSetting(optNode, statusNode, isDiy);
	}

	/**
	 * Maps mOptType 1, 2 and 3 to an operator name, and leaves the name empty for other values or
	 * when no node is stored. It saves the title as a set record before the view shows success.
	 */
	protected void showOperatorMessage(String errCode,String errorMessage)
	{
		String operatorName = "";
		if (null != optNode)
		{
			if (1 == this.optNode.mOptType)
			{
				operatorName = "移动";
			}
			else if (2 == this.optNode.mOptType)
			{
				operatorName = "联通";
			}
			else if (3 == this.optNode.mOptType)
			{
				operatorName = "电信";
			}
		}
		RingHelper.getInstance().saveSetRecord(title);
		view.showSetSuccess(operatorName, title, errCode, errorMessage);
	}

	@Override
	public void setStatInfo(StatInfo statInfo)
	{
		this.statInfo = statInfo;
	}
	
	@Override
	public StatInfo getStatInfo()
	{
		return statInfo;
	}

	// 有统计信息时上报
	protected void reportStatistics(String ax, String opId, String orderName, String orderId,
			ServerStat serverStat)
	{
		if (null != statInfo)
		{
			StatEventReporter.getInstance().reportFullStat(statInfo.loc, statInfo.locId,
					statInfo.locName, statInfo.locType,
					statInfo.obj, statInfo.objtype, ax, opId, orderName,
					orderId,serverStat, statInfo.pos, statInfo.ext);
		}
	}
}
