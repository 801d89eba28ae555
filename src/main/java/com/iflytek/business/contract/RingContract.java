/*
 * Groups the interfaces shared by ring-ordering views and their presenter. RingView receives its
 * RingHost through onResult, and the view then starts orders or commands on that host. RingHost
 * runs each order through OptDataSource, which answers operator and status queries either
 * synchronously or through the callbacks registered on it.
 */
package com.iflytek.business.contract;

import android.content.Context;
import android.content.Intent;

import com.iflytek.business.command.Command;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.stat.StatInfo;

/**
 * 铃音订购相关操作的契约类
 */
public class RingContract
{
	/**
	 * 视图对外提供的相关接口
	 */
    public interface RingView extends ResultCallback<RingHost>
	{
		/**
		 * The presenter passes an error code and an error message into the last two parameters.
		 */
		void showSetSuccess(String operatorName, String ringName, String effectTimeTips, String effectTime);

		void showOpenRingDialog(String ringName, String ringFee, int appopt);

		void showAuthorizing(String operatorDesc, boolean isDefault, int appopt);

		void showOrderConfirm(boolean orderCRBR, String operatorDesc, String ringName, int orderBR, String orderPriceDesc, String easyUseTip);

		void showChargeState(boolean isDiySet, boolean isEnablePressed, int appopt);

		void showUnsupportedTip(int operator);

		void showErrorMessage(int errorResId, String errorStr);

		void showVipSuccess(int mode, String effectTime, int appopt);

		// 在发起异步查询前调用
		void showProgress();

		// 在查询结果返回后调用
		void dismissProgress();
	}

	public interface RingOptListener extends RingView
	{
		void showOptAsDiyOffTip();

		void showCallerDialog();
	}

	public interface TextResultListener
	{
		void onTextSuccess(String title);

		void onTextFailed(String message);
	}

	/**
	 * 铃音订购的调用方法
	 */
	public interface RingHost
	{
		Context getContext();

		void handleActivityResult(int requestCode, Intent data);

		void startRingOrder(String number, RingResItem res, Command followCommand, boolean isEasyUse);

		void startCommand(String number, Command followCommand);

		/**
		 * 判断对应的操作类型是否被支持
		 */
		boolean isOptTypeAllowed(int optType);

		void executePendingTask();

		void executePendingCommand();

		void setStatInfo(StatInfo statInfo);

		StatInfo getStatInfo();
	}

	/**
	 * 订购数据接口
	 */
	public interface OptDataSource
	{
		/**
		 * Both callbacks must be set before any request method is called, or async results have
		 * nowhere to go; the presenter sets them in its constructor.
		 */
		void setOptInfoCallback(OptQueryContract.OptInfoCallback optInfoCallback);

		void setStatusCallback(OptQueryContract.StatusCallback statusCallback);

		/**
		 * A null return means no result is at hand; the caller then uses requestOptInfo and waits
		 * for OptInfoCallback.
		 */
		OptNodeV5 queryOptInfo(String number);

		/**
		 * A null return leads the caller to requestRingStatus; the outcome arrives through
		 * StatusCallback.
		 */
		QueryUserRingStatusResultV5 queryUserRingStatus(String number);

		/**
		 * The presenter always passes "3" as the flowId.
		 */
		void requestRingStatus(String number, String flowId);

		void requestOptInfo(String number);
	}
}
