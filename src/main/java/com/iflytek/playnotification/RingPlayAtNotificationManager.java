package com.iflytek.playnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.voiceshow.R;

/**
 * The notification that shows the ring a list page plays, with a play / stop button. While the
 * page that set the ring is open, the button reaches it as the local broadcast
 * RPNReceiver.post_play and the page plays or stops the ring itself; once that page is left
 * (markExitSecondPage) the button plays or stops the player's current item directly. Tapping
 * the notification brings the app to the front.
 */
public class RingPlayAtNotificationManager {

	public static final int NOTIFICATION_ID = 1001;
	private static final String CHANNEL_ID = "ring_play";

	/**
	 * A ring of a list: the list (column, keyword or work type) and the ring's id identify it.
	 */
	public static class NotifyRingItem {
		public final String workTypeId;
		public final String ringId;
		public final String title;
		public final String singer;
		public final RingResItem ring;

		public NotifyRingItem(String workTypeId, String ringId, String title, String singer, RingResItem ring) {
			this.workTypeId = workTypeId;
			this.ringId = ringId;
			this.title = title;
			this.singer = singer;
			this.ring = ring;
		}

		public boolean isSameRing(NotifyRingItem other) {
			return other != null && TextUtils.equals(workTypeId, other.workTypeId)
					&& TextUtils.equals(ringId, other.ringId);
		}
	}

	public static class NotificationRingItem extends NotifyRingItem {
		public NotificationRingItem(String columnId, String ringId, String title, String singer, RingResItem ring) {
			super(columnId, ringId, title, singer, ring);
		}
	}

	public static class NotificationData extends NotifyRingItem {
		public NotificationData(String workTypeId, String ringId, String title, String singer, RingResItem ring) {
			super(workTypeId, ringId, title, singer, ring);
		}
	}

	public static class PlayPosition extends NotifyRingItem {
		public PlayPosition(String listId, String ringId, String title, String singer, RingResItem ring) {
			super(listId, ringId, title, singer, ring);
		}
	}

	private static RingPlayAtNotificationManager sInstance;

	private NotifyRingItem mCurrentItem;
	/** Set once the page that owns the current ring is left. */
	private boolean mExitSecondPage;
	/** The context of the last notification, to remove it. */
	private Context mContext;

	/** Keeps the button's label in step with the player. */
	private final BroadcastReceiver mPlayerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mCurrentItem != null) {
				show();
			}
		}
	};

	public static synchronized RingPlayAtNotificationManager getInstance() {
		if (sInstance == null) {
			sInstance = new RingPlayAtNotificationManager();
		}
		return sInstance;
	}

	/**
	 * Removes the notification.
	 */
	public static void cancelAll() {
		getInstance().dismiss();
	}

	public void setCurrentItem(NotifyRingItem item) {
		mCurrentItem = item;
		mExitSecondPage = false;
		if (item != null) {
			show();
		} else {
			cancel();
		}
	}

	public void setPlayingItem(NotifyRingItem item) {
		setCurrentItem(item);
	}

	public NotifyRingItem getCurrentRingItem() {
		return mCurrentItem;
	}

	public boolean isSameRing(NotifyRingItem item) {
		return mCurrentItem != null && mCurrentItem.isSameRing(item);
	}

	public boolean isCurrentItem(NotifyRingItem item) {
		return isSameRing(item);
	}

	public boolean isPlayingItem(NotifyRingItem item) {
		return isSameRing(item);
	}

	/**
	 * Removes the notification when it shows item.
	 */
	public void clearRing(NotifyRingItem item) {
		if (isSameRing(item)) {
			dismiss();
		}
	}

	public void markExitSecondPage() {
		mExitSecondPage = true;
	}

	public void dismiss() {
		mCurrentItem = null;
		mExitSecondPage = false;
		cancel();
	}

	/**
	 * The notification's play button (through RPNReceiver).
	 */
	void onPlayClicked(Context context) {
		if (mCurrentItem == null) {
			return;
		}
		if (!mExitSecondPage) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(RPNReceiver.ACTION_POST_PLAY));
			return;
		}
		PlayerService player = PlayerHelper.getPlayerService();
		if (player == null) {
			return;
		}
		if (PlayerHelper.isPlayerBusy()) {
			player.stop();
		} else {
			PlayableItem item = player.getCurrentItem();
			if (item != null) {
				player.play(item);
			}
		}
	}

	private void show() {
		PlayerService player = PlayerHelper.getPlayerService();
		if (player == null) {
			return;
		}
		Context ctx = player.getApplicationContext();
		if (mContext == null) {
			IntentFilter filter = new IntentFilter(PlayerService.ACTION_PLAY_STATE_CHANGED);
			LocalBroadcastManager.getInstance(ctx).registerReceiver(mPlayerReceiver, filter);
		}
		mContext = ctx;
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					ctx.getString(R.string.player_notify_channel), NotificationManager.IMPORTANCE_LOW));
		}
		int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
		Intent playIntent = new Intent(ctx, RPNReceiver.class).setAction(RPNReceiver.ACTION_PLAY);
		PendingIntent playPi = PendingIntent.getBroadcast(ctx, 0, playIntent, flags);
		Intent openIntent = new Intent(ctx, NotificationStartClientActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent openPi = PendingIntent.getActivity(ctx, 0, openIntent, flags);
		PlayState state = player.getPlayState();
		boolean playing = state == PlayState.PLAYING || state == PlayState.PREPARE || state == PlayState.OPENING;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon_small)
				.setContentTitle(mCurrentItem.title)
				.setContentText(mCurrentItem.singer)
				.setContentIntent(openPi)
				.setOngoing(playing)
				.addAction(playing ? R.drawable.btn_play_stop : R.drawable.btn_play_start,
						ctx.getString(playing ? R.string.player_notify_stop : R.string.player_notify_play), playPi);
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	private void cancel() {
		if (mContext != null) {
			NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(NOTIFICATION_ID);
		}
	}
}
