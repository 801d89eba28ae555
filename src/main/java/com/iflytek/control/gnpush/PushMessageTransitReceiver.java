/*
 * Receives push-notification click and delete broadcasts and reads the serialized message's fields
 * by name through ThirdPartySdkBridge. On a click it records statistics and can open a linked
 * page. Both action strings end with the app code, so only actions carrying this app's code match.
 * A click stops playback, cancels notification id 4, reports open statistics and clears system
 * messages. When the sub-type is "10" and a URL is present, it opens KuRingCordovaActivity over
 * the running client or cold-starts the splash activity with the message as extras. A delete
 * reports close statistics for type "1" messages.
 */
package com.iflytek.control.gnpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.iflytek.bli.AppInfo;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.player.PlayerService;
import com.iflytek.playnotification.NotificationStartClientActivity;
import com.iflytek.ui.KuRingCordovaActivity;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.data.NotificationHelper;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.ServiceChecker;
import com.iflytek.utility.ThirdPartySdkBridge;
import com.iflytek.voiceshow.R;

import java.io.Serializable;
import java.util.HashMap;

public class PushMessageTransitReceiver extends BroadcastReceiver{
	/**
	 * The app-code suffix is read from AppInfo once, at class initialization, so a later change to
	 * the app code does not alter these action strings.
	 */
	public static final String BROADCAST_ATION = "com.iflytek.android.pushservice.action.notification.CLICK_" + AppInfo.getInstance().getAppCode();
	public static final String BROADCAST_DELETE_ATION = "com.iflytek.android.pushservice.action.notification.DELETE_" + AppInfo.getInstance().getAppCode();
	public static final String KEY_MESSAGE = "msg";

	/**
	 * Compared with the clicked message's sub-type: only sub-type "10" together with a non-blank
	 * URL leads to opening a page.
	 */
	public static String MST_ACT_MESSAGE = "10";
	/**
	 * Compared with the deleted message's type: only type "1" messages are counted as closed.
	 */
	public static String MT_SYSTEM_NOTIFICATION = "1";

	private void addDownloadTask(AppItem item, Context context) {
		KuRingManagerService.addDownloadTask(context, item);
		Toast.makeText(context, context.getString(R.string.app_download_tips), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BROADCAST_ATION.equals(action)) {
			// The null-message and blank-id check below guards the whole click path, so a missing
			// extra or id does nothing.
			Serializable msg = intent.getSerializableExtra(KEY_MESSAGE);
			String msgId  =  ThirdPartySdkBridge.getStringField(msg, "mID");
			String message = ThirdPartySdkBridge.getStringField(msg, "mDescription");
			String msgSubType = ThirdPartySdkBridge.getStringField(msg, "mMsgSubType");
			String actLinkUrl = ThirdPartySdkBridge.getStringField(msg, "mUrl");
			String title = ThirdPartySdkBridge.getStringField(msg, "mTitle");
			String msgType = ThirdPartySdkBridge.getStringField(msg, "mMsgType");
			// 跳转处理
			if (msg != null && StringUtils.isNotBlank(msgId)) {

				// 如果有语音播放的话，进行停止
				PlayerService.stopPlayback(context);
				NotificationHelper.cancel2(context, 4);
				// Location tag for the web activity is a fixed prefix, a pipe and the description,
				// e.g. description "Sale" gives 消息|Sale.
				final String tabtype = "消息|" +  message;
				// Only messages the bridge classifies as push notifications are counted and
				// navigated; the rest are just logged.
				if (ThirdPartySdkBridge.isPushNotification(msg)) {
					// 汇总消息的打开数
					StatEventReporter.getInstance().reportMsgStat(msgId, message, "3", "3");
					analyseMsg("msg_open", msgId ,  message );
					// 清空消息
					PushMessageHelper.onGotoTargetActivity(context, msgId);
					// 判断是否有链接
					if (MST_ACT_MESSAGE.equals(msgSubType) && msg != null && !StringUtils.isBlank(actLinkUrl)) {
						// A running manager service counts as a live client.
						// NotificationStartClientActivity is started first, then the web activity
						// with link, title, description, id and tag. NEW_TASK is needed because a
						// receiver's context is not an activity.
						if(isClientRunning(context)) {
							startClientFromBg(context);
							Intent intent2 = new Intent(context,KuRingCordovaActivity.class);
							intent2.putExtra("link_url", actLinkUrl);
							intent2.putExtra("title", title);
							intent2.putExtra("sub_title", message);
							intent2.putExtra("actid", msgId);
							intent2.putExtra("tag_loc", tabtype);
							intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent2);
						} else {
							// Without a live client, the splash activity is started with the raw
							// message fields, so the message travels with the cold start.
							startClientWithMsg(context, msgId, message, msgSubType, title, actLinkUrl, msgType);
						}
					}
				}
				 else {
					 AppLog.logError("pushdev", "不支持的类型");
				}
			}
			
			
		} else if (BROADCAST_DELETE_ATION.equals(action)) {
			Serializable msg = intent.getSerializableExtra(KEY_MESSAGE);
			
			String msgId  =  ThirdPartySdkBridge.getStringField(msg, "mID");
			String message = ThirdPartySdkBridge.getStringField(msg, "mDescription");
			ThirdPartySdkBridge.getStringField(msg, "mMsgSubType");
			ThirdPartySdkBridge.getStringField(msg, "mUrl");
			ThirdPartySdkBridge.getStringField(msg, "mTitle");
			String msgType = ThirdPartySdkBridge.getStringField(msg, "mMsgType");
			
			// Close statistics pass "8" where opens pass "3"; both use "3" as the last argument.
			if (msgId != null && MT_SYSTEM_NOTIFICATION.equals(msgType)) {
				// 汇总消息的关闭数
				StatEventReporter.getInstance().reportMsgStat(msgId, message, "8", "3");
				analyseMsg("msg_clear", msgId ,  message );
			}
		}
	}

	/**
	 * Starts NotificationStartClientActivity in a new task, as a non-activity context requires.
	 */
	public void startClientFromBg(Context context) {
		Intent intent = new Intent(context, NotificationStartClientActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Builds an explicit launcher intent for the splash activity by class name. The id is stored
	 * twice, as from_msg_start_msg and mid, and the other keys mostly mirror the push field names.
	 */
	public void startClientWithMsg(Context context, final String messageId, 
			final String message, final String msgSubType, final String title,  final String link, final String msgType){
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setClassName(context.getPackageName(), "com.iflytek.ui.SplashActivity");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("from_msg_start_msg", messageId);
		i.putExtra("mid", messageId);
		i.putExtra("mDescription", message);
		i.putExtra("mMsgSubType", msgSubType);
		i.putExtra("mtitle", title);
		i.putExtra("mUrl", link);
		i.putExtra("mMsgType", msgType);
		context.startActivity(i);
	}

	/**
	 * Treats the manager service running in this package as the test for a running client.
	 */
	private boolean isClientRunning(Context context) {
		return ServiceChecker.isServiceRunning(context.getApplicationContext(),
				"com.iflytek.ui.KuRingManagerService", context.getPackageName());
	}

	/**
	 * Static, so it needs no receiver instance. It sends the event with id and name, using the
	 * application instance as context.
	 */
	public static void analyseMsg(String event, String id, String title) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("name", title);
		AnalyticsUtil.onEvent(MyApplication.getInstance(), event, map);
	}
	
}
