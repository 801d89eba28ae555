/*
 * Builds and posts a status-bar notification that cancels itself when tapped and plays the default
 * sound. Notification.Builder is used on API 16 and later, and the legacy Notification fields on
 * older systems.
 */
package com.iflytek.ui.data;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.iflytek.voiceshow.R;

public class NotificationHelper
{
	public static int notificationId = 2;

	@TargetApi(16) 
	private static Notification buildNotification(Context context, String firstLine, String title, String content, PendingIntent pi)
	{
		Notification notification;
		// Both branches lead to the same flag changes below; the OR keeps any flags or defaults
		// already set on the notification.
		if ( Build.VERSION.SDK_INT >= 16 )
		{
			notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.icon_small)
					.setTicker(firstLine)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(title)
					.setContentText(content)
					.setContentIntent(pi)
					.build();

		}
		else
		{
			notification = new Notification();
			notification.icon = R.drawable.icon_small;
			notification.tickerText = firstLine;
			notification.when = System.currentTimeMillis();
			notification.setLatestEventInfo(context, title, content, pi);
		}
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		
		return notification;
	}
	
	public static void show(Context context, String firstLine, String title, String content, PendingIntent pi)
	{
		NotificationManager notifcationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notifcation = buildNotification(context, firstLine, title, content, pi);
		// show always posts under id 4, whatever notificationId holds. Cancelling first removes
		// any earlier notification with that id before the new one is posted.
		int id = 4;
		notifcationManager.cancel(id);
		notifcationManager.notify(id, notifcation);
	}

	/**
	 * Removes the notification with the given id, for example 4 to clear what show posted.
	 */
	public static void cancel2(Context context,int notifyId)
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
	}
}
