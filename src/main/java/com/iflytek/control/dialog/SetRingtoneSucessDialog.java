/*
 * Shows a confirmation dialog after a ring of one of six setting types has been set. The dialog
 * has a title and icon chosen by that type, plus the name of the ring now in effect, which the
 * user can preview. show() builds the view, then loads the current default ring off the UI thread
 * and posts the result back to fill the name row. The play button toggles playback through the
 * shared PlayerService. Playback state comes back as local broadcasts, registered in the
 * constructor and unregistered on dismiss; these drive the button icon and progress animation.
 * Dismissing stops this dialog's preview and may request an ad.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.business.model.RingStatusCache;
import com.iflytek.cache.CacheFileUtils;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.PlayButton;
import com.iflytek.gg.AdController;
import com.iflytek.gg.BaseAdProvider;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalFileItem;
import com.iflytek.player.item.NetUrlItem;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.DefaultRingProvider;
import com.evnelia.util.RingtoneSetter;
import com.iflytek.voiceshow.R;

import java.io.File;

public class SetRingtoneSucessDialog implements DialogInterface.OnDismissListener,
		android.view.View.OnClickListener {
	/**
	 * Setting types passed to the constructor; they pick the title, the icon, which default ring
	 * is read back and where the preview file comes from.
	 */
	public static final int SETTING_TYPE_RINGTONE = 0;
	public static final int SETTING_TYPE_SMS = 1;
	public static final int SETTING_TYPE_NOTIFICATION = 2;
	public static final int SETTING_TYPE_SPECIALCONTACT = 3;

	/**
	 * Second-SIM variants; initIcon has no case for them, so the layout's own icon stays.
	 */
	public static final int SETTING_TYPE_SLOT_2_RINGTONE = 4;
	public static final int SETTING_TYPE_SLOT_2_SMS = 5;

	private TextView mSettingRingTV;
	private PlayButton mSettingRingBTN;
	private View mOkLayout;

	private TextView mTitleTV;
	private ImageView mIconIV;

	private MyDialog mDialog;
	private Activity mActivity;
	private AudioInfo mAudioInfo;

	/**
	 * Preview kinds; the play button always requests PLAY_TYPE_ALARM, and onPlayerStarted only
	 * updates the button for these three values.
	 */
	private static final int PLAY_TYPE_DEFAULT_RING = 1;
	private static final int PLAY_TYPE_SMS = 2;
	private static final int PLAY_TYPE_ALARM = 3;
	/**
	 * Type of the preview that actually started; compared with mWantPlayType to decide whether the
	 * player's current item is still this dialog's preview.
	 */
	private int mCurPlayType = -1;
	private int mWantPlayType = -1;
	/**
	 * Request tag of the latest play request, which is the negated button id, or -1 once stopped.
	 */
	private int mCurPlayIndex = -1;
	/**
	 * Final cache path and its .tmp sibling for a streaming request; both are cleared when the
	 * stream ends or a new request starts.
	 */
	private String mAudioFilePath;
	private String mTempFilePath;
	private PlayableItem mCurPlayItem;
	/**
	 * Result of the last playOrStop call, one of the PLAYOPT_RESULT values.
	 */
	private int mPlayRet = -1;

	private int mSettingType = -1;
	private ContactInfo mInfo;

	private DialogPlayListener mListener;
	/**
	 * Starts as the constructor flag and is cleared by any preview click; onDismiss reads it
	 * together with the ad result.
	 */
	private boolean mEnterShake = true;

	/**
	 * Runs on a background thread from initDataAsync: reads the system's current ring for the
	 * setting type into mAudioInfo, then hands over to the UI thread. For
	 * SETTING_TYPE_SPECIALCONTACT no case matches and mAudioInfo is left unchanged.
	 */
	private Runnable mLoadLocalRingRunnable = new Runnable() {

		@Override
		public void run() {

			DefaultRingProvider mDefaultProvider = new DefaultRingProvider();
			switch (mSettingType) {
			case SETTING_TYPE_RINGTONE:
				mAudioInfo = new AudioInfo(
						mDefaultProvider.getRingtone(mActivity));
				break;
			case SETTING_TYPE_SMS:
				mAudioInfo = new AudioInfo(
						mDefaultProvider.getNotification(mActivity));
				break;
			case SETTING_TYPE_SLOT_2_SMS:
				mAudioInfo = new AudioInfo(
						mDefaultProvider.getSlot2SmsPath(mActivity));
				break;
			case SETTING_TYPE_NOTIFICATION:
				mAudioInfo = new AudioInfo(
						mDefaultProvider.getAlarm(mActivity));
				break;
			case SETTING_TYPE_SLOT_2_RINGTONE:
				mAudioInfo = new AudioInfo(
						mDefaultProvider.getSlot2RingtonePath(mActivity));
				break;
			default:
				break;
			}

			// Views may only be touched on the UI thread, so the label update is posted back to
			// the activity.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onLoadLocalRingComplete();
				}
			});
		}
	};

	public SetRingtoneSucessDialog(Activity activity, int settingType,
			ContactInfo info, DialogPlayListener listener, boolean isEnterSake) {
		this.mActivity = activity;
		this.mListener = listener;
		this.mSettingType = settingType;
		this.mInfo = info;
		// Registers for player broadcasts immediately; unRegisterReceiver runs only from
		// onDismiss.
		registerReceiver();
		mEnterShake = isEnterSake;
	}

	/**
	 * Inflates the layout, routes the root view, name, play button and OK button to onClick, and
	 * wraps it in a MyDialog whose dismissal calls onDismiss. Must run before initDataAsync, whose
	 * callback writes into mSettingRingTV and mSettingRingBTN.
	 */
	private void createDialog() {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.set_local_ring_sucess_layout, null, false);
		view.setOnClickListener(this);
		mSettingRingTV = (TextView) view
				.findViewById(R.id.ringtone_setting_true_name);
		mSettingRingBTN = (PlayButton) view
				.findViewById(R.id.ringtone_setting_true_playbutton);

		mOkLayout = view.findViewById(R.id.ok_btn);

		mTitleTV = (TextView) view.findViewById(R.id.sucess_title);
		mTitleTV.setText(formatTitle());
		mIconIV = (ImageView) view.findViewById(R.id.ringtone_setting_true_icon);
		initIcon();

		mOkLayout.setOnClickListener(this);
		mSettingRingTV.setOnClickListener(this);
		mSettingRingBTN.setOnClickListener(this);

		mDialog = new MyDialog(mActivity);
		mDialog.setOnDismissListener(this);
		mDialog.getWindow().setWindowAnimations(R.style.dialog_pop_anim);
		mDialog.setContentView(view);
	}

	/**
	 * Fills the name row on the UI thread. A contact ring shows mInfo's name; otherwise the loaded
	 * default ring is shown only when both its path and name are non-blank, and the play button is
	 * hidden when they are not.
	 */
	private void onLoadLocalRingComplete() {
		if (mSettingType == SETTING_TYPE_SPECIALCONTACT) {
			mSettingRingTV.setText(formatTitleShow(mInfo.mRingName));
			mSettingRingBTN.setVisibility(View.VISIBLE);
		} else {
			if (mAudioInfo != null && StringUtils.isNotBlank(mAudioInfo.mPath)
					&& StringUtils.isNotBlank(mAudioInfo.mName)) {
				mSettingRingTV.setText(formatTitleShow(mAudioInfo.mName));
				mSettingRingBTN.setVisibility(View.VISIBLE);
			} else {
				mSettingRingTV.setText("未知");
				mSettingRingBTN.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Strips an underscore-plus-app-name suffix from a ring name; null or blank input gives an
	 * empty string.
	 */
	private String formatTitleShow(String string) {
		if (StringUtils.isBlank(string)) {
			string = "";
		}
		int index = string.indexOf("_" + mActivity.getString(R.string.app_name));
		// If the app name were Show, "Rain_Show" becomes "Rain", while "_ShowRain" stays whole
		// because the match is at index 0.
		return index > 0 ? string.substring(0, index) : string;
	}

	private void initDataAsync() {
		CacheForEverHelper.runAsync(mLoadLocalRingRunnable);
	}

	/**
	 * Order matters: the views must exist before the async load posts its result into them.
	 */
	public void show() {
		createDialog();
		initDataAsync();
		mDialog.show();
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		switch (id) {
		case R.id.ringtone_setting_true_playbutton: {
			loadAd = false;// 点击播放试听，不展现广告
			// A preview click also keeps onDismiss from calling enterShakeActivity.
			mEnterShake = false;
			mWantPlayType = PLAY_TYPE_ALARM;

			PlayableItem item = getPlayItem();
			if (item != null) {
				// The negated button id is the request tag; onPlayerStarted negates mCurPlayIndex
				// again to get the button id back, so id N gives tag -N and -(-N) = N.
				mPlayRet = playOrStop(item, -id);
				// Only a newly started preview notifies the listener; a stop does not.
				if (mPlayRet == PLAYOPT_RESULT_PLAY_NEW) {
					if (mListener != null) {
						mListener.onDialogPlayStart();
					}
				}
			}
			break;
		}
		// The OK button, the root view and the name label all close the dialog.
		case R.id.ok_btn:
		default:
			dismiss();
			break;
		}
	}

	/**
	 * Builds a local-file item from the contact's ring path for a contact, or from the loaded
	 * default ring path for the other types; returns null for a contact without a path or an
	 * unknown type.
	 */
	private PlayableItem getPlayItem() {
		PlayableItem item = null;
		switch (mSettingType) {
		case SETTING_TYPE_SPECIALCONTACT: {
			if (mInfo != null && !StringUtils.isBlank(mInfo.mRingPath)) {

				item = new LocalFileItem(mInfo.mRingPath);
			}
		}
			break;
		case SETTING_TYPE_RINGTONE:
		case SETTING_TYPE_SMS:
		case SETTING_TYPE_NOTIFICATION:
		case SETTING_TYPE_SLOT_2_RINGTONE:
		case SETTING_TYPE_SLOT_2_SMS:
			// Relies on the background load having already set mAudioInfo.
			String path = mAudioInfo.mPath;
			item = new LocalFileItem(path);
			break;
		default:
			break;
		}
		return item;
	}

	private static final int PLAYOPT_RESULT_ERROR = -1;
	private static final int PLAYOPT_RESULT_STOP = 0;
	private static final int PLAYOPT_RESULT_PLAY_NEW = 1;

	/**
	 * Toggles playback of targetItem. If the player's current item is this dialog's last item with
	 * the same tag and type, and it is preparing or playing, it is stopped. Otherwise a new
	 * playback starts, either from an existing cache file or by streaming into a .tmp file that
	 * the streamdata_end broadcast later moves to the cache path. Returns PLAYOPT_RESULT_ERROR for
	 * a null item, no player or a null playable item.
	 */
	protected int playOrStop(Object targetItem, int requestTag) {
		if (targetItem == null) {
			return PLAYOPT_RESULT_ERROR;
		}

		PlayerService player = getPlayer();
		if (player == null) {
			return PLAYOPT_RESULT_ERROR;
		}

		int playResult = PLAYOPT_RESULT_ERROR;
		PlayState state = player.getPlayState();
		if (isTheSamePlayableItem(player.getCurrentItem(), mCurPlayItem,
				requestTag)
				&& (state == PlayState.PREPARE || state == PlayState.PLAYING)) {
			player.stop();
			onPlayerStopped();
			playResult = PLAYOPT_RESULT_STOP;
		} else {
			// Cleared so that in the cache branch a later streamdata_end broadcast renames
			// nothing.
			mAudioFilePath = null;
			mTempFilePath = null;
			// For a LocalFileItem this is its own path, so a local ring that exists on disk takes
			// the cache branch; a NetUrlItem maps its URL to a storage path.
			String cacheFilePath = formatAudioCacheFileName(targetItem);
			boolean cacheExists = false;
			if (cacheFilePath != null) {
				File localFile = new File(cacheFilePath);
				cacheExists = localFile.exists();
			}
			mCurPlayIndex = requestTag;
			if (cacheExists) {
				mCurPlayItem = new LocalFileItem(cacheFilePath);
				CacheFileUtils.registerCacheFile(cacheFilePath);
				player.play(mCurPlayItem);
			} else {
				// Example: cache path /a/b.mp3 gives temp path /a/b.mp3.tmp; a leftover temp file
				// is deleted first so the stream starts from empty.
				String tempFilePath = formatAudioTempFileName(cacheFilePath);
				mAudioFilePath = cacheFilePath;
				mTempFilePath = tempFilePath;
				if (mTempFilePath != null) {
					File tempFile = new File(mTempFilePath);
					if (tempFile.exists()) {
						tempFile.delete();
					}
				}
				// createPlayableItem only casts, so the target item itself is played with its
				// output redirected to the temp path.
				mCurPlayItem = createPlayableItem(targetItem, tempFilePath);
				if (mCurPlayItem != null) {
					String targetLocalPath = mTempFilePath;
					mCurPlayItem.setTargetPath(targetLocalPath);

					player.play(mCurPlayItem);
					if (mCurPlayItem.needsBuffering()) {
						this.onPlayerBufferStarted(targetItem, requestTag,
								mCurPlayItem);
					}
				} else {
					return PLAYOPT_RESULT_ERROR;
				}
			}
			// Both play branches report PLAY_NEW; the button icon changes later, when the prepare
			// or playing broadcast arrives.
			playResult = PLAYOPT_RESULT_PLAY_NEW;
		}
		return playResult;
	}

	protected final PlayerService getPlayer() {
		return PlayerHelper.getInstance();
	}

	/**
	 * Uses reference identity for the items, not isSameAs, so a different instance for the same
	 * path counts as a different item.
	 */
	protected boolean isTheSamePlayableItem(PlayableItem item1,
			PlayableItem item2, int requestTag) {
		return this.mCurPlayType == this.mWantPlayType && item1 == item2
				&& this.mCurPlayIndex == requestTag;
	}

	/**
	 * Returns null for any other item type, which leaves cacheExists false and the temp path null.
	 */
	protected String formatAudioCacheFileName(Object targetItem) {
		String cacheFileName = null;
		if (targetItem instanceof NetUrlItem) {
			NetUrlItem netAudioItem = (NetUrlItem) targetItem;
			String fileUrl = netAudioItem.getUrl();
			cacheFileName = StoragePaths.getInstance().getAudioFilePath(fileUrl);
		} else if (targetItem instanceof LocalFileItem) {
			LocalFileItem localFileItem = (LocalFileItem) targetItem;
			cacheFileName = localFileItem.getPath();
		}

		return cacheFileName;
	}

	protected final PlayableItem createPlayableItem(Object targetItem,
			String tempFilePath) {
		return (PlayableItem) targetItem;
	}

	protected String formatAudioTempFileName(String cacheFileName) {
		return cacheFileName != null ? cacheFileName + ".tmp" : null;
	}

	/**
	 * Empty hook called after play when the item needs buffering.
	 */
	protected void onPlayerBufferStarted(Object targetItem, int requestTag,
			PlayableItem playItem) {
	}

	/**
	 * Clears the request tag and passes -1 so setPlayStatusOnWindow takes its default branch and
	 * shows the start icon.
	 */
	protected void onPlayerStopped() {
		if (mCurPlayIndex != -1) {
			mCurPlayIndex = -1;
		}
		setPlayStatusOnWindow(-1);
	}

	/**
	 * Given the button id, shows the stop icon and starts the progress animation over the current
	 * track duration; any other tag shows the play icon.
	 */
	private void setPlayStatusOnWindow(int requestTag) {
		switch (requestTag) {
		case R.id.ringtone_setting_true_playbutton: {
			// 播放中
			mSettingRingBTN.setPlayStatusIcon(R.drawable.btn_play_stop);
			int totalDuration = PlayerHelper.getInstance(null).getDuration();
			mSettingRingBTN.startProAnim(totalDuration);
			break;
		}
		default:
			// 停止播放
			mSettingRingBTN.setPlayStatusIcon(R.drawable.btn_play_start);
			break;
		}
	}

	/**
	 * Listens to local broadcasts only, for the player's URL request, state, completion, prepare,
	 * error, volume, buffering and stream-end actions; the null check prevents a second
	 * registration.
	 */
	private void registerReceiver() {
		if (mPlayerEventListener == null) {
			mPlayerEventListener = new PlayerEventReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.iflytek.ringdiy.requesturl.start");
			filter.addAction("com.iflytek.ringdiy.requesturl.end");
			filter.addAction("com.iflytek.ringdiy.playstatechanged");
			filter.addAction("com.iflytek.ringdiy.playbackcomplete");
			filter.addAction("com.iflytek.ringdiy.playbackprepare");
			filter.addAction("com.iflytek.ringdiy.playbackerror");
			filter.addAction("com.iflytek.ringdiy.volchenged");
			filter.addAction("com.iflytek.ringdiy.buffering");
			filter.addAction("com.iflytek.ringdiy.streamdata_end");
			LocalBroadcastManager.getInstance(mActivity).registerReceiver(
					mPlayerEventListener, filter);
		}
	}

	/**
	 * Any event while the player's current item is not this dialog's item (by reference) resets
	 * the button, so another screen taking over the player shows here as a stop. Otherwise the
	 * action decides: playing or prepared shows the stop icon, completion resets, error shows a
	 * toast and drops the item, and stream end moves the finished temp download to the cache path.
	 */
	protected void onReceivePlayerEvent(Context context, Intent intent) {
		String action = intent.getAction();
		PlayerService player = getPlayer();
		if (player == null || action == null) {
			return;
		}
		PlayableItem curItem = player.getCurrentItem();
		if (mCurPlayItem == null || curItem == null
				|| mCurPlayItem != curItem) {
			onPlayerStopped();
		} else {
			// URL request and buffering events need no UI change.
			if ("com.iflytek.ringdiy.requesturl.start".equals(action)
					|| "com.iflytek.ringdiy.requesturl.end".equals(action)
					|| "com.iflytek.ringdiy.buffering".equals(action)) {
			} else if ("com.iflytek.ringdiy.playstatechanged".equals(action)) {
				PlayState playState = player.getPlayState();
				if (playState == null) {
					onPlayerStopped();
				} else {
					switch (playState) {
					case PLAYING:
						if (mCurPlayItem.isSameAs(curItem)) {
							onPlayerStarted();
						}
						break;
					default:
						break;
					}
				}
			} else if ("com.iflytek.ringdiy.playbackcomplete".equals(action)) {
				onPlayerStopped();
			} else if ("com.iflytek.ringdiy.playbackprepare".equals(action)) {
				if (mCurPlayItem.isSameAs(curItem)) {
					onPlayerStarted();
				}
			} else if ("com.iflytek.ringdiy.playbackerror".equals(action)) {
				AppLog.logError("tester", "播放出错");
				if (mCurPlayItem.isSameAs(curItem)) {
					String errorDesc = intent
							.getStringExtra("playerrordesc");
					onPlayerError(errorDesc);
					// Dropping the item sends every later event through the reset branch above.
					mCurPlayItem = null;
				}
			} else if ("com.iflytek.ringdiy.streamdata_end".equals(action)) {
				// Both paths are set only by a streaming request; the old cache file is deleted
				// before the rename so the temp file takes its place.
				if (mAudioFilePath != null && mTempFilePath != null) {
					File cacheFile = new File(mAudioFilePath);
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
					File tempFile = new File(mTempFilePath);
					if (tempFile.exists()) {
						tempFile.renameTo(cacheFile);
						CacheFileUtils.registerCacheFile(mAudioFilePath);
					}
					mAudioFilePath = null;
					mTempFilePath = null;
				}
			}
		}
	}

	/**
	 * Commits the requested type as current, which isTheSamePlayableItem and onDismiss need in
	 * order to recognise this preview.
	 */
	protected void onPlayerStarted() {
		mCurPlayType = mWantPlayType;
		switch (mCurPlayType) {
		case PLAY_TYPE_DEFAULT_RING:
		case PLAY_TYPE_SMS:
		case PLAY_TYPE_ALARM:
			// Negating the tag recovers the button id, so the stop icon and progress animation
			// show.
			setPlayStatusOnWindow(-mCurPlayIndex);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the button and shows the player's error text, or the generic playback error string
	 * when none was sent.
	 */
	protected void onPlayerError(String errorDesc) {
		setPlayStatusOnWindow(-1);
		if (errorDesc != null) {
			Toast.makeText(this.mActivity, errorDesc, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(
					this.mActivity,
					this.mActivity.getResources().getString(
							R.string.playback_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void unRegisterReceiver() {
		if (mPlayerEventListener != null) {
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(
					mPlayerEventListener);
			mPlayerEventListener = null;
		}
	}

	/**
	 * Non-null exactly while registered with LocalBroadcastManager.
	 */
	private PlayerEventReceiver mPlayerEventListener = null;

	/**
	 * Forwards every broadcast to onReceivePlayerEvent on the enclosing dialog.
	 */
	public class PlayerEventReceiver extends BroadcastReceiver {
		public PlayerEventReceiver() {

		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			onReceivePlayerEvent(context, intent);
		}
	}

	private void enterShakeActivity() {
	}

	/**
	 * Cleared by a preview click; loadSetringAD requests an ad only while it is true.
	 */
	private boolean loadAd = true;
	private BaseAdProvider manager;

	/**
	 * Returns false inside the DIY bag; otherwise status -1 or 0 gives true, 1 needs at least 2
	 * recent changes, 2 needs at least 3, and other values give false, so status 2 with 2 changes
	 * gives false.
	 */
	private boolean isShowRecActivity(boolean isInDiyBag, int autoSwitchStatus,
			int recentlyModifyCount) {
		if (isInDiyBag) {
			return false;
		}
		boolean result = false;
		switch (autoSwitchStatus) {
		case -1:
		case 0:
			result = true;
			break;
		case 1:
			result = recentlyModifyCount >= 2;
			break;
		case 2:
			result = recentlyModifyCount >= 3;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Unregisters the player receiver, then stops the preview only if it is still this
		// dialog's and preparing or playing.
		unRegisterReceiver();
		PlayerService player = getPlayer();
		boolean needEnterShakeActivity = true;
		if (player != null) {
			PlayState state = player.getPlayState();
			PlayableItem curItem = player.getCurrentItem();
			boolean isCurPlay = mCurPlayType == mWantPlayType
					&& curItem == mCurPlayItem;
			if (isCurPlay && (state == PlayState.PREPARE || state == PlayState.PLAYING)) {
				player.stop();
				onPlayerStopped();
				// A preview that was still playing at dismissal also skips enterShakeActivity.
				needEnterShakeActivity = false;
			}
		}
		// 判断是否要展现广告
		boolean loadSucess = loadSetringAD();
		// enterShakeActivity is reached only when no ad was requested, mEnterShake is still set
		// and no preview was stopped here.
		if (!loadSucess) {
			if (mEnterShake) {
				if (needEnterShakeActivity) {
					enterShakeActivity();
				}
			}
		}
	}

	/**
	 * Returns true once an ad status request has been made. The provider is fetched once and
	 * cached in manager, and the request needs loadAd set and no open DIY state in
	 * RingStatusCache. An IllegalArgumentException from the ad code counts as no ad.
	 */
	private boolean loadSetringAD() {
		try {
			if (manager == null) {
				manager = AdController.getAdProvider(mActivity, "006");
			}
			if (manager != null && loadAd
					&& !RingStatusCache.getInstance().hasOpenDiy()) {
				manager.getAdStatus(mActivity, "006");
				return true;
			} else {
				return false;
			}
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Builds the success title from a type label; dual-SIM phones get a card-1 label for ringtone
	 * and SMS, and an unknown type gives an empty title.
	 */
	private String formatTitle() {
		String format = "";
		String prefix = "";
		switch (mSettingType) {
		case SETTING_TYPE_RINGTONE:
			prefix = RingtoneSetter.isDoubleSlot(mActivity) ? "卡1来电铃声"
					: "来电铃声";
			format = " %s 设置成功!";
			format = String.format(format, prefix);
			break;
		case SETTING_TYPE_SMS:
			prefix = RingtoneSetter.isDoubleSlot(mActivity) ? "卡1短信铃声"
					: "短信铃声";
			format = " %s 设置成功!";
			format = String.format(format, prefix);
			break;
		case SETTING_TYPE_NOTIFICATION:
			prefix = "闹钟铃声";
			format = " %s 设置成功!";
			format = String.format(format, prefix);
			break;
		case SETTING_TYPE_SPECIALCONTACT:
			prefix = "联系人铃声";
			format = " %s 设置成功!";
			format = String.format(format, prefix);
			break;

		case SETTING_TYPE_SLOT_2_RINGTONE:
			prefix = "卡2来电铃声";
			format = " %s 设置成功!";
			format = String.format(format, prefix);
			break;
		case SETTING_TYPE_SLOT_2_SMS:
			prefix = "卡2短信铃声";
			format = " %s 设置成功!";
			format = String.format(format, prefix);
			break;
		default:
			break;
		}
		return format;
	}

	/**
	 * Sets the icon for the four single-slot types only.
	 */
	private void initIcon() {
		switch (mSettingType) {
		case SETTING_TYPE_RINGTONE:
			mIconIV.setImageResource(R.drawable.set_localring_dialog_ring_48);
			break;
		case SETTING_TYPE_SMS:
			mIconIV.setImageResource(R.drawable.set_localring_dialog_sms_48);
			break;
		case SETTING_TYPE_NOTIFICATION:
			mIconIV.setImageResource(R.drawable.set_localring_dialog_alarm_48);
			break;
		case SETTING_TYPE_SPECIALCONTACT:
			mIconIV.setImageResource(R.drawable.set_localring_dialog_contact_48);
			break;
		default:
			break;
		}
	}

	/**
	 * Told when a preview click starts new playback.
	 */
	public interface DialogPlayListener {
		public void onDialogPlayStart();
	}
}
