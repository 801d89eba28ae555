/*
 * An abstract fragment base that plays ring audio through the shared player service, tracks which
 * list row is playing, and runs the flow for ordering a color ring. Playback goes through
 * playOrStop: it plays a cached local file if one exists. Otherwise it streams an item built by
 * the subclass into a ".tmp" file, and the streamdata_end broadcast renames that file into the
 * cache. Setting a color ring stores the item, then routes to a login dialog, a bind-number dialog
 * or orderColorring, depending on the session's ConfigInfo. orderColorring uses the cached
 * operator node or queries for one, then starts a RingContract presenter; a successful login or
 * bind re-enters the same routing. onCreate registers the broadcast receivers, and onDestroy
 * unregisters them and stops this fragment's item.
 */
package com.iflytek.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.BaseAdapter;

import com.iflytek.business.DialogFactory;
import com.iflytek.business.command.Command;
import com.iflytek.business.compat.JsPreloadManager;
import com.iflytek.business.contract.OptQueryContract;
import com.iflytek.business.contract.RingContract;
import com.iflytek.business.model.DataRequestHelper;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.cache.CacheFileUtils;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.gg.AdController;
import com.iflytek.gg.BaseAdProvider;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryhomeres.SuitItem;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalFileItem;
import com.iflytek.player.item.NetUrlItem;
import com.iflytek.playnotification.RingPlayAtNotificationManager;
import com.iflytek.stat.NewStat;
import com.iflytek.stat.RingResExt;
import com.iflytek.stat.StatInfo;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.NameEncoder;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.ui.login.contract.LoginContract;
import com.iflytek.ui.login.impl.InputCallerDialog;
import com.iflytek.ui.login.impl.PhoneLoginPresenter;
import com.iflytek.ui.viewentity.adapter.RingResHelper;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.voiceshow.R;

import java.io.File;

/**
 * Subclasses supply the list-specific parts: deciding whether two playable items are the same row,
 * naming the cache file, building the playable item and refreshing the set-color-ring adapter.
 * Note that ON_PLAY_START, CMD_SET_COLORRING and REQUEST_CODE_LOGIN all equal 1, so these
 * constants are only distinct within their own group.
 */
public abstract class BaseBLIVFragment extends BaseFragment {
	/** 开始播放 */
	public static final int ON_PLAY_START = 1;
	/** 准备播放 */
	public static final int ON_PLAY_PREPARE = 2;
	/** 显示确认设置铃音对话框 */
	public static final int CMD_SHOW_SET_RINTONE_DIALOG = 8;
	/** 绑定腾讯微博用户 */
	public static final int CMD_SHOW_GET_TENCENTUSER_DIALOG = 10;
	/** 分享 */
	public static final int CMD_SHARE2 = 13;
	/** 点赞或取消点赞,带区域 */
	public static final int CMD_ENJOY_OR_CANCEL_RING2 = 14;
	/** 用户登录 */
	public static final int CMD_LOGIN_GET_USERINFO1 = 15;
	/** 点赞主题 */
	public static final int CMD_ENJOY_THEME = 16;
	/** 添加活动评论 */
	public static final int CMD_ADD_EVENT_COMMENT = 17;
	/** 分享主题 */
	public static final int CMD_SHARE_THEME = 18;
	/** 用户登录 */
	public static final int CMD_LOGIN_GET_USERINFO2 = 19;
	/** 去制作 */
	public static final int CMD_LOGIN_REQUEST_MAKEWORK = 20;
	/** 去点赞 */
	public static final int CMD_LOGIN_REQUEST_LIKEWORK = 21;
	/** 去下载 */
	public static final int CMD_LOGIN_REQUEST_DOWNLOADWORK = 22;
	/** 去评论 */
	public static final int CMD_LOGIN_REQUEST_ADD_COMMENT = 23;
	/** 去萌主题 */
	public static final int CMD_LOGIN_SEEKRING_ABOUTME = 24;
	/**登录成功---去萌主题---去答题*/
	public static final int CMD_LOGIN_ANSWER_SEEKRING=25;
	/**打开Ringdiy界面，设置彩铃*/
	public static final int CMD_SET_NEW_DIY_COLORRING=26;
	/**打开旧的Ringdiy界面*/
	public static final int CMD_OPEN_DIYRING=27;
	/** 设置彩铃 */
	public static final int CMD_SET_COLORRING = 1;
	/** 设置本地铃声 */
	public static final int CMD_SET_LOCAL_RING = 2;
	/** 添加评论 */
	public static final int CMD_ADD_COMMENT = 4;
	/** 绑定手机号 */
	public static final int CMD_BIND_CALLER = 6;
	/** 登录请求码 */
	public static final int REQUEST_CODE_LOGIN = 1;
	/** 进入详情页请求码 */
	public static final int REQUEST_CODE_ACTIVITYRESULT_QUERY_DETAIL = 101;
	/** 从详情页设置彩铃 */
	public static final int REQUEST_CODE_SET_SPECIAL = 102;

	/** 正在播放的Item */
	protected PlayableItem mCurPlayItem = null;
	/** 正在播放的Item分类 */
	protected int mCurPlayCategory = -1;
	/** 正在播放的Item下标 */
	protected int mCurPlayIndex = -1;

	/**
	 * Null means the player receiver is not registered; registerReceiver and unRegisterReceiver
	 * use it as their registration flag.
	 */
	private PlayerEventReceiver	mPlayerEventListener = null;

	/** 点击的类型 需要做一些后续操作，比如登录 */
	protected int mBLIType = -1;

	/** 设置彩铃信息 */
	protected RingResItem mSetColoRingInfo = null;
	/** 是否是用户作品 */
	protected boolean mIsUserWork = false;
	/** 设置本地铃声信息 */
	protected RingResItem mSetLocalRing = null;
	/** 设置本地铃声的名称 */
	protected String mLocalRingName;
	protected String mName;
	/** 网络请求 */
	private HttpReqListener mReqListener = new HttpReqListener();
	/**
	 * cancelReq and cancelAllRequest cancel this request and null the field whenever it is
	 * non-null.
	 */
	private AbstractHttpRequest mReqHandler = null;
	/**是否正请求更多数据*/
	public boolean mRequestMoreIng=false;

	/** Set when the user taps play; the next player start counts that play (ad, play index). */
	protected boolean mIsClickPlay = false;

	/**
	 * Command given to the private setColorRing, kept so that onPhoneLoginSuccess and
	 * bindCallerSuccess can resume the same order after the dialog.
	 */
	private Command mCommend;
	/**
	 * Set in orderColorring so that optInfoListener, which runs after the asynchronous operator
	 * query, passes the same command to startRingOrder.
	 */
	private Command mSetCRCommand;

	/**
	 * Replaced by a new PhoneLoginPresenter on every login or bind call; its results arrive in
	 * phoneLoginListener.
	 */
	private LoginContract.LoginPresenter loginPresenter;

	/**
	 * Refreshes the set-color-ring adapter on "diy_status_changed". It is registered with the
	 * activity, and it shares the null check of mPlayNotificationClickReceiver, so the two are
	 * added and removed together.
	 */
	private BroadcastReceiver mBliReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("diy_status_changed".equals(intent.getAction())) {
				notifySetColorRingAdapter();
			}
		}
	};

	private PlayNotificationClickReceiver mPlayNotificationClickReceiver;
	/**
	 * The ring this fragment last linked to the play notification; isTheCurNotifiRingItem and
	 * setPlayNotifiExitSecPgFlag compare it with the notification manager's current ring.
	 */
	protected RingPlayAtNotificationManager.NotifyRingItem mCurNotificationRingItem;

	protected  PlayDetailData mCurPlayDetailData;
	
	/**
	 * A plain holder for category, index, adapter and notification item; its fields are public and
	 * can be changed after construction.
	 */
	public static class PlayDetailData{
		public	int mCurPlayCat;
		public  int mCurPlayIndex;
		public  BaseAdapter mCurPlayAdatper;
		public RingPlayAtNotificationManager.NotifyRingItem  mPlayNotiItem;
		public PlayDetailData(int mCurPlayCat, int mCurPlayIndex, BaseAdapter mCurPlayAdatper,RingPlayAtNotificationManager.NotifyRingItem mPlayNotiItem) {
			super();
			this.mCurPlayCat = mCurPlayCat;
			this.mCurPlayIndex = mCurPlayIndex;
			this.mCurPlayAdatper = mCurPlayAdatper;
			this.mPlayNotiItem=mPlayNotiItem;
		}

	}
	/**
	 * onReceive is final and forwards to onReceivePlayerEvent, so subclasses change player
	 * handling by overriding that method.
	 */
	public class PlayerEventReceiver extends BroadcastReceiver{
		@Override
		public final void onReceive(Context context,  Intent intent) {
			onReceivePlayerEvent(context, intent);
		}
	}

	/**
	 * Every broadcast first passes an identity check. If the player's current item is not the
	 * exact object held in mCurPlayItem, the fragment reports stopped and ignores the action, for
	 * example when another screen has started its own item. Only after that check is the action
	 * dispatched.
	 */
	protected void onReceivePlayerEvent(Context context,  Intent intent) {
		String action = intent.getAction();
		PlayerService player = getPlayer();
		if (player == null || action == null) {
			return;
		}
		// 验证是否是正确的播放广播
		PlayableItem playItem = player.getCurrentItem();

		// The comparison is by reference, so an equal item created elsewhere still counts as a
		// different item.
		if (mCurPlayItem == null || playItem == null || playItem != mCurPlayItem) {
			onPlayerStopped();
			return;
		}

		/** 请求URL开始 */
		if ("com.iflytek.ringdiy.requesturl.start".equals(action)) {
		}
		/** 请求URL结束 */
		else if ("com.iflytek.ringdiy.requesturl.end".equals(action)) {
		}
		/** 播放状态改变 */
		else if ("com.iflytek.ringdiy.playstatechanged".equals(action)) {
			// A null play state is treated as stopped; among the states, only PLAYING triggers
			// onPlayerStarted.
			PlayState playState = player.getPlayState();
			if (playState == null) {
				onPlayerStopped();
			} else {
				switch (playState) {
				case PLAYING:
					if (mCurPlayItem.isSameItem(playItem)) {
						onPlayerStarted(ON_PLAY_START);
					}
					break;
				default:
					break;
				}
			}
		}
		/** 播放完成 */
		else if ("com.iflytek.ringdiy.playbackcomplete".equals(action)) {
			// Completion reports stopped but keeps mCurPlayItem, so a replay of the same object
			// still passes the identity check.
			onPlayerStopped();
		}

		/** 准备播放 */
		else if ("com.iflytek.ringdiy.playbackprepare".equals(action)) {
			if (mCurPlayItem.isSameItem(playItem)) {
				onPlayerStarted(ON_PLAY_PREPARE);
			}
		}
		/** 播放出错 */
		else if ("com.iflytek.ringdiy.playbackerror".equals(action)) {
			AppLog.logError("playtag", "播放出错");
			// Clearing mCurPlayItem after an error makes any later broadcast fail the identity
			// check and report stopped.
			if (mCurPlayItem.isSameItem(playItem)) {
				onPlayerError(intent.getStringExtra("playerrordesc"));
				mCurPlayItem = null;
			}
		}
		/** 流数据接收完成，临时文件转为缓存文件 */
		else if ("com.iflytek.ringdiy.streamdata_end".equals(action)) {
			// The stream was written to mTempFilePath and now becomes the cache file at
			// mAudioFilePath. The old file is deleted first because File.renameTo's behaviour on
			// an existing target is platform dependent. Both paths are then nulled, so a repeated
			// streamdata_end does nothing.
			if (mAudioFilePath != null && mTempFilePath != null) {
				File audioFile = new File(mAudioFilePath);
				if (audioFile.exists()) {
					audioFile.delete();
				}
				File tmpFile = new File(mTempFilePath);
				if (tmpFile.exists()) {
					tmpFile.renameTo(audioFile);
					CacheFileUtils.registerCacheFile(mAudioFilePath);
				}
				mAudioFilePath = null;
				mTempFilePath = null;
			}
		}
	}

	/**
	 * 从通知栏点击播放后的回调，在Fragment中进行相关操作，包括滑动到相应的音频条目、播放该音频
	 */
	public  void  onClickNotificationPlay(){

	}


	/**
	 * Marks the notification as having left the second page only when its current ring is the one
	 * this fragment remembered, then forgets that ring.
	 */
	public void setPlayNotifiExitSecPgFlag(){
		RingPlayAtNotificationManager.NotifyRingItem mNotification = RingPlayAtNotificationManager.getInstance().getCurrentRingItem();
		if (mNotification != null && mNotification.isSameRing(mCurNotificationRingItem)) {
			RingPlayAtNotificationManager.getInstance().markExitSecondPage();
			mCurNotificationRingItem = null;
		}
	}
	/**
	 * Returns false when the notification manager has no current ring.
	 */
	public  boolean isTheCurNotifiRingItem(){
		RingPlayAtNotificationManager.NotifyRingItem mNotification = RingPlayAtNotificationManager.getInstance().getCurrentRingItem();
		if(mNotification==null)return  false;
		return  mNotification.isSameRing(mCurNotificationRingItem);
	}
	/**
	 * Receivers are registered here rather than in onResume, so player events reach the fragment
	 * for its whole lifetime.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();



	}

	/**
	 * Stops the player only if it is still playing this fragment's exact item object.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
		stopPlayer2();
	}

	/**
	 * Both blocks are guarded by null checks, so calling this twice registers nothing extra. The
	 * volchenged and buffering actions are registered, but onReceivePlayerEvent has no branch for
	 * them; they only run the identity check.
	 */
	private void registerReceiver() {
		if (mPlayerEventListener == null) {
			mPlayerEventListener = new PlayerEventReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.iflytek.ringdiy.requesturl.start");
			intentFilter.addAction("com.iflytek.ringdiy.requesturl.end");
			intentFilter.addAction("com.iflytek.ringdiy.playstatechanged");
			intentFilter.addAction("com.iflytek.ringdiy.playbackcomplete");
			intentFilter.addAction("com.iflytek.ringdiy.playbackprepare");
			intentFilter.addAction("com.iflytek.ringdiy.playbackerror");
			intentFilter.addAction("com.iflytek.ringdiy.volchenged");
			intentFilter.addAction("com.iflytek.ringdiy.buffering");
			intentFilter.addAction("com.iflytek.ringdiy.streamdata_end");
			LocalBroadcastManager.getInstance(mActivity).registerReceiver( mPlayerEventListener, intentFilter);
		}
		if(mPlayNotificationClickReceiver==null){
			mPlayNotificationClickReceiver=new PlayNotificationClickReceiver();
			IntentFilter inlF=new IntentFilter();
			inlF.addAction("RPNReceiver.post_play");
			LocalBroadcastManager.getInstance(mActivity).registerReceiver(mPlayNotificationClickReceiver, inlF);
			// RingStatusCache sends this app-wide, not through LocalBroadcastManager.
			mActivity.registerReceiver(mBliReceiver, new IntentFilter("diy_status_changed"));
		}
	}

	/**
	 * Mirrors registerReceiver. Nulling the fields lets a later registerReceiver register again.
	 */
	protected void unRegisterReceiver() {
		if (mPlayerEventListener != null) {
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(
					mPlayerEventListener);
			mPlayerEventListener=null;
		}
		if(mPlayNotificationClickReceiver!=null){
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mPlayNotificationClickReceiver);
			mActivity.unregisterReceiver(mBliReceiver);
			mPlayNotificationClickReceiver=null;
		}
	}
	/**
	 * A post_play broadcast reaches every registered fragment, but only the one whose remembered
	 * ring matches the notification's current ring calls onClickNotificationPlay.
	 */
	private class PlayNotificationClickReceiver extends  BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("RPNReceiver.post_play".equals(intent.getAction())){
				if(isTheCurNotifiRingItem()){
					onClickNotificationPlay();
				}
			}

		}
	}

	/**
	 * 获得播放服务
	 * 
	 * @return 播放服务对象
	 */
	protected final PlayerService getPlayer() {
		// May return null; the callers in this class check for null before use.
		return PlayerHelper.getPlayerService(mActivity);
	}

	/**
	 * 播放启动
	 */
	protected  void  onPlayerStarted(int eventType){

	}

	/**
	 * 播放停止
	 */
	protected void onPlayerStopped() {

	}

	/**
	 * 播放出错
	 * 
	 * @param info
	 */
	protected void onPlayerError(String info) {
		// A null description falls back to the generic playback error string.
		if (info != null) {
			toast(info);
		}else{
			toast(R.string.playback_error, "BaseBLIFragment::2");
		}
	}

	/** 临时缓存URL名称 */
	protected String mTempFilePath;
	/** 缓存URL名称 */
	protected String mAudioFilePath;

	/**
	 * 播放或停止(默认分类为-1)
	 * 
	 * @param item
	 * @param index
	 * @return -1表示错误，1表示播放，0表示停止
	 */
	protected int playOrStop(Object item, int index) {
		return playOrStop(item, -1, index);
	}

	/**
	 * 播放或停止
	 * 
	 * @param item
	 * @param category
	 * @param index
	 * @return -1表示错误，1表示播放，0表示停止
	 */
	protected int playOrStop(Object item, int category, int index) {
		// Toggle logic: if the player holds this row (as judged by isTheSamePlayableItem) and is
		// PLAYING or PREPARE, it stops and returns 0. Otherwise it starts the row and returns 1;
		// -1 means a null item, no player, or no playable item could be built. Example: tapping
		// the row that is playing gives 0, while tapping it again when paused, or tapping another
		// row, gives 1.
		if (item == null) {
			return -1;
		}
		PlayerService player = getPlayer();
		if (player == null) {
			return -1;
		}
		PlayState playStrate = player.getPlayState();

		if (!isTheSamePlayableItem(player.getCurrentItem(), mCurPlayItem, category, index)
				|| (playStrate != PlayState.PLAYING && playStrate != PlayState.PREPARE)) {
			// Clearing both paths means the cached-file branch leaves them null, so a later
			// streamdata_end renames nothing.
			mAudioFilePath = null;
			mTempFilePath = null;
			boolean isPlayCache = false;
			// A null cache name counts as a cache miss, so the item is always streamed.
			String fileName = formatAudioCacheFileName(item);
			if (fileName != null) {
				isPlayCache = new File(fileName).exists();
			}
			// The row is recorded before playback starts, so broadcasts that arrive during play()
			// already see the new category and index.
			mCurPlayIndex = index;
			mCurPlayCategory = category;
			PlayableItem playItem = null;
			// A cache hit plays the local file directly and registers it with CacheFileUtils; no
			// temp file is involved.
			if (isPlayCache) {
				playItem = new LocalFileItem(fileName);
				CacheFileUtils.registerCacheFile(fileName);
				mCurPlayItem = playItem;
				player.play(mCurPlayItem);
			} else {
				// By default the temp name is the cache name plus ".tmp", e.g. "/c/a.mp3" becomes
				// "/c/a.mp3.tmp". Any stale temp file is deleted so the new stream starts a fresh
				// file.
				String tempFileName = formatAudioTempFileName(fileName);
				mAudioFilePath = fileName;
				mTempFilePath = tempFileName;
				if (mTempFilePath != null) {
					File tmpFile = new File(mTempFilePath);
					if (tmpFile.exists()) {
						tmpFile.delete();
					}
				}
				// mCurPlayItem is assigned even when the result is null. Later broadcasts then
				// fail the identity check and report stopped.
				playItem = createPlayableItem(item, tempFileName);
				mCurPlayItem = playItem;
				if (playItem == null) {
					player.stop();
					onPlayerStopped();
					return -1;
				}

				// This overwrites whatever cache path createPlayableItem set, so streamed data
				// always lands in the temp file.
				playItem.setCacheFilePath(mTempFilePath);
				player.play(mCurPlayItem);

				// The buffering hook runs only for streaming items, not for local files the
				// subclass may return.
				if (playItem.isStreaming()) {
					onPlayerBufferStarted(item, category, index, playItem);
				}
			}
			return 1;
		} else {
			// Stop branch: the player is stopped and the subclass is told, and mCurPlayItem is
			// kept.
			player.stop();
			onPlayerStopped();
			return 0;
		}
	}

	/**
	 * 停止播放
	 */
	protected final void stopPlayer() {
		// Matches through the subclass rule, using the stored category and index; stopPlayer2
		// instead compares the exact object.
		PlayerService player = getPlayer();
		if (player == null) {
			return;
		}
		if (isTheSamePlayableItem(player.getCurrentItem(), mCurPlayItem, mCurPlayCategory,mCurPlayIndex)) {
			player.stop();
		}
	}
	/**
	 * Does nothing if this fragment never started an item or the player has moved on to another
	 * object.
	 */
	protected void stopPlayer2(){
		if (mCurPlayItem != null) {
			PlayerService player = getPlayer();
			if (player == null) {
				return;
			}
			if (player.getCurrentItem() == mCurPlayItem) {
				player.stop();
			}
		}
	}

	/**
	 * 比较正在播放的item和需要播放的item是否是同一个item，
	 * 内容相同的对象在不同列表中展示时，通过category和index来区分是否是同一个item.
	 * 
	 * @param item1
	 * @param item2
	 * @param curPlayCat
	 * @param curPlayIndex
	 * @return true表示是同一个item
	 */
	protected abstract boolean isTheSamePlayableItem(PlayableItem item1,
			PlayableItem item2, int curPlayCat, int curPlayIndex);

	/**
	 * 通知缓冲
	 * 
	 * @param item
	 *            当前对象
	 * @param category
	 *            当前分类
	 * @param index
	 *            当前下标
	 * @param playItem
	 *            播放对象
	 */
	protected void onPlayerBufferStarted(Object item, int category, int index,
			PlayableItem playItem) {
	}

	/**
	 * 由文件名得到临时文件名
	 * 
	 * @param fileName
	 * @return
	 */
	protected String formatAudioTempFileName(String fileName) {
		// A null name gives a null temp name, and playOrStop then skips deleting any temp file.
		return fileName != null ? (fileName + ".tmp") : null;
	}

	/**
	 * 由Item对象得到音频的缓存文件名(如果找不到有效的文件名，请返回null)
	 * 
	 * @param item
	 * @return
	 */
	protected abstract String formatAudioCacheFileName(Object item);

	/**
	 * 由Item对象和缓存文件名创建可以播放的对象
	 * 
	 * @param item
	 * @param fileName
	 * @return
	 */
	protected abstract PlayableItem createPlayableItem(Object item,
			String fileName);

	/**
	 * 由RingItem对象和缓存文件名创建可以播放的对象
	 * 
	 * @param item
	 * @param fileName
	 * @return
	 */
	protected final PlayableItem createPlayableItemByRingItem(RingResItem item,
			String fileName) {
		// Requires a non-null item. Without an AAC url: it uses the ring-dir file for the audio
		// url if one exists, otherwise it streams the audio url; if both urls are blank it returns
		// null. With an AAC url: the ring-dir file for the audio url wins and returns at once,
		// then the ring-dir AAC file, and only then an AAC stream.
		PlayableItem playItem = null;
		String url = item.getAudioUrl();
		String aacUrl = item.getAACUrl();
		if (StringUtils.isBlank(aacUrl)) {
			if (!StringUtils.isBlank(url)) {
				String ringFileName = getRingPath(item, url);
				if (ringFileName != null) {
					if (new File(ringFileName).exists()) {
						playItem = new LocalFileItem(ringFileName);
					}
				}

				if (playItem == null) {
					// Only network items get the host rewrite from FreeFlowHelper; local files are
					// used as they are.
					url = FreeFlowHelper.rewriteFreeFlowHost(mActivity, url);
					playItem = new NetUrlItem(url, null);
					playItem.setCacheFilePath(fileName);
				}
			}
		} else {
			if (StringUtils.isNotBlank(url)) {
				String ringFileName = getRingPath(item, url);
				if (ringFileName != null) {
					if (new File(ringFileName).exists()) {
						playItem = new LocalFileItem(ringFileName);
						return playItem;
					}
				}
			}
			String ringFileName_AAC = getRingPath(item, aacUrl);
			if (ringFileName_AAC != null) {
				if (new File(ringFileName_AAC).exists()) {
					playItem = new LocalFileItem(ringFileName_AAC);
				}
			}

			if (playItem == null) {
				aacUrl = FreeFlowHelper.rewriteFreeFlowHost(mActivity, aacUrl);
				// AAC streams are marked with url type 4, while the plain-url stream keeps its
				// default type.
				playItem = new NetUrlItem(aacUrl, null);
				playItem.setCacheFilePath(fileName);
				((NetUrlItem) playItem).setUrlType(4);
			}
		}

		return playItem;
	}

	/**
	 * 由SuitRing对象和缓存文件名创建可以播放的对象
	 * 
	 * @param sitem
	 * @param fileName
	 * @return
	 */
	protected final PlayableItem createPlayableItemBySuitRing(SuitItem.SuitRing sitem,
			String fileName) {
		// Follows the same order as createPlayableItemByRingItem, but builds paths with the static
		// getRingPath from mResName. The file name therefore comes from name, app name and
		// extension, not from the encoded title and singer.
		PlayableItem playItem = null;
		String url = sitem.getAudioUrl();
		String aacUrl = sitem.getAACUrl();
		if (StringUtils.isBlank(aacUrl)) {
			if (!StringUtils.isBlank(url)) {
				String ringFileName = getRingPath(sitem.mResName, url);
				if (ringFileName != null) {
					if (new File(ringFileName).exists()) {
						playItem = new LocalFileItem(ringFileName);
					}
				}

				if (playItem == null) {
					url = FreeFlowHelper.rewriteFreeFlowHost(mActivity, url);
					playItem = new NetUrlItem(url, null);
					playItem.setCacheFilePath(fileName);
				}
			}
		} else {
			if (StringUtils.isNotBlank(url)) {
				String ringFileName = getRingPath(sitem.mResName, url);
				if (ringFileName != null) {
					if (new File(ringFileName).exists()) {
						playItem = new LocalFileItem(ringFileName);
						return playItem;
					}
				}
			}
			String ringFileName_AAC = getRingPath(sitem.mResName, aacUrl);
			if (ringFileName_AAC != null) {
				if (new File(ringFileName_AAC).exists()) {
					playItem = new LocalFileItem(ringFileName_AAC);
				}
			}

			if (playItem == null) {
				aacUrl = FreeFlowHelper.rewriteFreeFlowHost(mActivity, aacUrl);
				playItem = new NetUrlItem(aacUrl,  null);
				playItem.setCacheFilePath(fileName);
				((NetUrlItem) playItem).setUrlType(4);
			}
		}

		return playItem;
	}

	/**
	 * 设置彩铃铃音
	 * 
	 * @param item
	 * @param isUserWork
	 */
	protected final void setColorRing(RingResItem item, boolean isUserWork,int curIndex) {
		// Shows the free-flow tip dialog and passes no command.
		setColorRing(item, isUserWork,curIndex, null, true);
	}
	/**
	 * 设置彩铃铃音
	 * 
	 * @param item
	 * @param isUserWork
	 */
	protected final void setColorRing(RingResItem item, boolean isUserWork,int curIndex,boolean showFreeFlowTipDialog) {
		setColorRing(item, isUserWork,curIndex, null,showFreeFlowTipDialog);
	}
	protected final void setColorRing(RingResItem item, boolean isUserWork,int curIndex,Command commond,boolean showFreeFlowTipDialog) {
		// Treated as not coming from JS, so the set-color-ring statistic is reported.
		setColorRing(item, isUserWork,curIndex,false, commond,showFreeFlowTipDialog);
	}

	/** 是否 设置彩铃时弹出可点击的流量提示对话框 */
	private boolean mShowSetCRTipDialog = true;
	/**
	 * 设置彩铃铃音
	 * 
	 * @param item
	 * @param isUserWork
	 * @param commond
	 */
	protected final void setColorRing(RingResItem item, boolean isUserWork,int curIndex, boolean isFromJs, Command commond,boolean showFreeFlowTipDialog) {
		// A null item is ignored silently.
		if (item != null) {
			// Calls from JS skip the statistic. Otherwise the code is "205" for a normal color
			// ring and "201" for the other kind.
			if (!isFromJs) {

				if (item.isNormalCR()) {
					analyseRingOptStat(item, "205", curIndex);
				} else {
					analyseRingOptStat(item, "201", curIndex);
				}

			}
			// These fields carry the order across the asynchronous steps: orderColorring,
			// optInfoListener, the login and bind callbacks, and the stat info built by
			// getSetColorringStatInfo.
			mCurSetColorringIndex = curIndex;
			mSetColoRingInfo = item;
			mIsUserWork = isUserWork;
			mShowSetCRTipDialog=showFreeFlowTipDialog;
			setColorRing(item.isNormalCR(), commond);
		}
	}

	/**
	 * 设置彩铃
	 * 
	 * @param isNormalCR
	 * @param commond
	 */
	private void setColorRing(boolean isNormalCR, Command commond) {
		// Resets any pending login command. It is also re-entered from the login and bind success
		// callbacks with the stored type and command.
		mBLIType = -1;
		this.mIsNormlCR = isNormalCR;

		this.mCommend = commond;

		ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
		// A missing ConfigInfo is treated as not logged in. In both dialog branches the tip flag
		// is forced false, and the resumed call reads that same field, so an order that needed
		// login or binding proceeds without the tip dialog.
		if (configInfo == null || configInfo.isNotLogin()) {
			mShowSetCRTipDialog=false;
			loginWithCallerAtSetColorring(CMD_SET_COLORRING, -1);
		} else {
			if (!configInfo.hasCaller()) {
				mShowSetCRTipDialog=false;
				bindCallerAtSetColorring(CMD_SET_COLORRING, -1);
			} else {
				orderColorring(configInfo.getCaller(), commond,mShowSetCRTipDialog);
			}
		}
	}

	// 提交彩铃申请
	private void orderColorring(String caller, Command commond,boolean showFreeFlowTipDialog) {

		// mSetColoRingInfo must already be set, because it is dereferenced in both branches. The
		// cached node is checked first; without one, the query's callback in optInfoListener
		// continues the order.
		OptNodeV5 optNode = RingStatusCache.getInstance().getOptNode(caller);
		this.mSetCRCommand = commond;
		if (optNode != null) {
			// The existing presenter is reused only while it accepts the operator type; otherwise
			// DialogFactory builds a new one.
			if (setCRPresenter == null || !setCRPresenter.isOptTypeAllowed(optNode.mOptType)) {
				setCRPresenter = DialogFactory.create(getContext(), this, optNode.mOptType);
			}
			setCRPresenter.setStatInfo(getSetColorringStatInfo(mSetColoRingInfo.getId(), mSetColoRingInfo.getTitle(), mSetColoRingInfo.mSinger));
			setCRPresenter.startRingOrder(caller, mSetColoRingInfo, commond,showFreeFlowTipDialog);
		} else {
			DataRequestHelper.getInstance().queryOptInfo(caller, optInfoListener);
			showWaitDialog(false, 0, 316);
		}
	}

	/**
	 * 用户登录,输入号码
	 * 
	 * @param cmd
	 * @param param
	 */
	public final void loginWithCaller(int cmd, int param) {

		// mBLIType tells the success callback what to resume; onPhoneLoginSuccess resumes only
		// CMD_SET_COLORRING.
		mBLIType = cmd;

		loginPresenter = new PhoneLoginPresenter(getContext(), new InputCallerDialog(getContext(), "登录"), phoneLoginListener);
		loginPresenter.setLoginMode(1);
		if (mSetColoRingInfo != null) {
			loginPresenter.onStatInfo(getSetColorringStatInfo(mSetColoRingInfo.getId(), mSetColoRingInfo.getTitle(), mSetColoRingInfo.mSinger));
		}
		loginPresenter.onRefresh();

	}

	/**
	 * 绑定手机号
	 * 
	 * @param cmd
	 * @param param
	 */
	protected final void bindCaller(int cmd, int param) {
		// Unlike bindCallerAtSetColorring, this uses login mode 1, so a success is routed to
		// onPhoneLoginSuccess, not bindCallerSuccess.
		mBLIType = cmd;
		loginPresenter = new PhoneLoginPresenter(getContext(), new InputCallerDialog(getContext(), "绑定手机号"), phoneLoginListener);
		loginPresenter.setLoginMode(1);
		if (mSetColoRingInfo != null) {
			loginPresenter.onStatInfo(getSetColorringStatInfo(mSetColoRingInfo.getId(), mSetColoRingInfo.getTitle(), mSetColoRingInfo.mSinger));
		}
		loginPresenter.onRefresh();

	}
	public final void loginWithCallerAtSetColorring(int cmd, int param) {

		mBLIType = cmd;

		// A null dialog title, where loginWithCaller passes "登录".
		loginPresenter = new PhoneLoginPresenter(getContext(), new InputCallerDialog(getContext(),null), phoneLoginListener);
		loginPresenter.setLoginMode(1);
		if (mSetColoRingInfo != null) {
			loginPresenter.onStatInfo(getSetColorringStatInfo(mSetColoRingInfo.getId(), mSetColoRingInfo.getTitle(), mSetColoRingInfo.mSinger));
		}
		loginPresenter.onRefresh();

	}

	protected void onPhoneLoginSuccess() {
		// mBLIType is reset before retrying, so a repeated success callback does not start a
		// second order. The retry goes back through the ConfigInfo checks and, once a caller
		// exists, reaches orderColorring.
		if (mBLIType  == CMD_SET_COLORRING) {
			mBLIType = -1;
			if (mIsNormlCR == false) {
				AnalyticsUtil.onEvent(mActivity, "click_lvzuan_loginsuccess");
			}
			notifySetColorRingAdapter();
			setColorRing(mIsNormlCR, mCommend);
		}

	}
	
	/**
	 * 绑定手机号
	 * 
	 * @param cmd
	 * @param param
	 */
	protected final void bindCallerAtSetColorring(int cmd, int param) {
		mBLIType = cmd;
		loginPresenter = new PhoneLoginPresenter(getContext(), new InputCallerDialog(getContext(), null), phoneLoginListener);
		// Login mode 2 makes the presenter report back with mode 2, which routes to
		// bindCallerSuccess. The other login entries pass 1 and route to onPhoneLoginSuccess.
		loginPresenter.setLoginMode(2);
		if (mSetColoRingInfo != null) {
			loginPresenter.onStatInfo(getSetColorringStatInfo(mSetColoRingInfo.getId(), mSetColoRingInfo.getTitle(), mSetColoRingInfo.mSinger));
		}
		loginPresenter.onRefresh();

	}

	protected void bindCallerSuccess() {
		// Has the same body as onPhoneLoginSuccess; the two are separate protected methods, so
		// subclasses can override either path alone.
		if (mBLIType  == CMD_SET_COLORRING) {
			mBLIType = -1;
			if (mIsNormlCR == false) {
				AnalyticsUtil.onEvent(mActivity, "click_lvzuan_loginsuccess");
			}
			notifySetColorRingAdapter();
			setColorRing(mIsNormlCR, mCommend);
		}
	}
	
	/** 操作查询回调接口 */
	private OptQueryContract.OptInfoCallback optInfoListener = new OptQueryContract.OptInfoCallback() {

		@Override
		public void onQueryOptInfoSuccess(OptNodeV5 optNode, String callerKey) {
			// Closes the wait dialog that orderColorring opened before the query.
			dismissWaitDialog();
			if (setCRPresenter == null || !setCRPresenter.isOptTypeAllowed(optNode.mOptType)) {
				setCRPresenter = DialogFactory.create(getContext(), BaseBLIVFragment.this, optNode.mOptType);
			}
			setCRPresenter.setStatInfo(getSetColorringStatInfo(mSetColoRingInfo.getId(), mSetColoRingInfo.getTitle(), mSetColoRingInfo.mSinger));
			// Uses the command and tip flag captured before the query, since the callback runs
			// later.
			setCRPresenter.startRingOrder(callerKey, mSetColoRingInfo, mSetCRCommand,mShowSetCRTipDialog);
		}

		@Override
		public void onQueryOptInfoFailed(boolean netFailed) {
			dismissWaitDialog();
			// A network failure only shows a toast. Other failures start the presenter
			// DialogFactory makes for type 0, with no caller, ring or command.
			if (netFailed) {
				toast(R.string.player_controller_network_tip);
			} else {
				setCRPresenter = DialogFactory.create(getContext(), BaseBLIVFragment.this, 0);
				setCRPresenter.startRingOrder(null, null, null,false);

			}
		}

	};

	/** 用户登录回调接口 */
	private LoginContract.LoginResultListener phoneLoginListener = new LoginContract.LoginResultListener() {

		@Override
		public void onLoginSuccess(int loginMode) {
			// loginMode is the mode given to setLoginMode when the presenter was built; other
			// modes are ignored.
			if (loginMode == 1) {
				onPhoneLoginSuccess();
			} else if (loginMode == 2) {
				bindCallerSuccess();
			}
		}

		@Override
		public void onLoginFailed(int loginMode, String msg) {
			// Only mode 1 shows a failure toast; a failed bind in mode 2 is silent here.
			if(loginMode == 1){
				if (StringUtils.isNotBlank(msg)) {
					toast(msg);
				} else {
					toast(R.string.login_failed);
				}
			}
			
		}

		public void onCancel(int requestCode) {

		}

	};

	/**
	 * 设置本地铃音
	 * 
	 * @param setType
	 * @param localRing
	 */
	protected final void setLocalRing(String setType, RingResItem localRing) {
		// A null ring or title is ignored. Every '*' in the title becomes 'x', e.g. "a*b" becomes
		// "axb".
		if (localRing == null || localRing.getTitle() == null) {
			return;
		}
		mSetLocalRing = localRing;
		mLocalRingName = mSetLocalRing.getTitle().replaceAll("[*]", "x");
		// Passes true so the click analytics event is counted.
		setLocalRing(localRing.getId(), localRing.getType(), setType, localRing.getAudioUrl(), true);
	}

	/** 作品ID */
	private String mWorkId;
	/** 作品类型 */
	private String mWorkType;
	/** 设置类型 */
	protected String mSetType;
	/** 音频地址 */
	private String mAudioUrl;

	/**
	 * 设置本地铃音
	 * 
	 * @param workId
	 * @param workType
	 * @param audioUrl
	 */
	protected final void setLocalRing(String workId, String workType, String setType, String audioUrl, boolean flg) {
		// Callers pass false when replaying a stored request, so the click is not counted twice.
		if (flg) {
			AnalyticsUtil.onEvent(mActivity, "click_set_localring");
		}

		// Checks storage before any state is stored, so a failed attempt leaves the previous
		// request untouched.
		if (!StoragePaths.getInstance().isExternalStorageAvailable()) {
			toast(R.string.sd_inexistence_tips, "BaseBLIFragment::8");
			return;
		}

		// The request is stored so it can be replayed with the same arguments, then handed to the
		// download hook.
		mBLIType = -1;
		mWorkId = workId;
		mWorkType = workType;
		mSetType = setType;
		mAudioUrl = audioUrl;

		onDownloadRingring(audioUrl);
	}

	/** 当前设置的颜色彩铃index */
	protected int mCurSetColorringIndex;

	/**
	 * No-op by default; subclasses perform the actual download.
	 */
	protected void onDownloadRingring(String audioUrl) {
	}

	/**
	 * 根据作品名和音频地址获取作品文件路经
	 * 
	 * @param name
	 * @param audioUrl
	 * @return
	 */
	public static final String getRingPath(String name, String audioUrl) {
		String path = null;
		if (name != null && audioUrl != null) {
			// Every '*' becomes 'x'. Example: name "a*b" gives "axb_" + app name + "_" + the
			// extension StringUtils.getExtension returns for audioUrl. Returns null when either
			// argument is null.
			name = name.replaceAll("[*]", "x") + "_" + MyApplication.getInstance().getString(R.string.app_name) + "_" + StringUtils.getExtension(audioUrl);
			// The directory and the file name are joined without adding a separator.
			path = StoragePaths.getInstance().getRingDir() + name;
		}
		return path;
	}

	/**
	 * 根据作品名和音频地址获取作品文件标题
	 * 
	 * @param title
	 * @param singer
	 * @param audioUrl
	 * @return
	 */
	public static final String getRingTitle(String title, String singer, String audioUrl) {
		// Returns null when title and singer are both blank. Example: title "a*b" and singer "s"
		// give NameEncoder.encode("axb_" + app name) + "_s" + the extension. Unlike
		// getRingPath(String, String), no "_" is placed before the extension.
		String ringName = null;
		if (StringUtils.isNotBlank(title) || StringUtils.isNotBlank(singer)) {
			ringName = title;
			if (StringUtils.isNotBlank(title))
				ringName = title.replaceAll("[*]", "x");
			String newsinger = singer;
			if (StringUtils.isNotBlank(singer))
				newsinger = singer.replaceAll("[*]", "x");
			ringName = NameEncoder.encode(ringName + "_" + MyApplication.getInstance().getString(R.string.app_name)) + "_" + newsinger;
			ringName += StringUtils.getExtension(audioUrl);
		}
		return ringName;
	}

	/**
	 * 根据作品名和音频地址等获取作品文件路经
	 * 
	 * @param item
	 * @param audioUrl
	 * @return
	 */
	protected final String getRingPath(RingResItem item, String audioUrl) {
		// A null title result gives a null path, which callers in this class check before using it
		// with File.
		String ringTitle = getRingTitle(item, audioUrl);
		return ringTitle == null ? null : (StoragePaths.getInstance().getRingDir() + ringTitle);
	}

	/**
	 * 根据作品和音频地址等获取作品文件标题
	 * 
	 * @param item
	 * @param audioUrl
	 * @return
	 */
	protected final String getRingTitle(RingResItem item, String audioUrl) {
		// Requires a non-null item.
		return getRingTitle(item.getTitle(), item.mSinger, audioUrl);
	}

	/** 联系人回调 */
	private ContactFetcher mContactsFetcherHelper;

	/** 要评论的动态id */
	protected String mDymId;
	/** 要评论的作品id */
	protected String mCommentWorkId;
	/** 要评论的动态的type */
	protected String mDymType;
	/** 要评论的内容 */
	protected String mComentContent;

	protected void addComment(String dymid, String commentwordId, String workType, String content) {
	}

	protected void onAddCommentOK() {
	}

	
	/**
	 * Remembers the color ring type, so an order resumed after login or bind uses the same type.
	 */
	private boolean mIsNormlCR;

	protected void gotoRingDetailActivity(RingResItem item,int clickNum,int selection,boolean needJumpAfterLogin,String navObjName,String info,String md){

	}

	@Override
	public Context getContext() {
		return super.getContext();
	}

	/**
	 * Kept across orders and replaced only when it rejects the operator type; onActivityResult
	 * forwards results to it.
	 */
	protected RingContract.RingHost setCRPresenter;

	@Override
	public void 	onActivityResult(int	requestCode, int resultCode, Intent	data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results with request code 2001 are forwarded, and only when a presenter
		// exists.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 2001:
					if (setCRPresenter != null)
						setCRPresenter.handleActivityResult(requestCode, data);
					break;
			}
		}
	}

	private void onLoginResult() {
		int cmd = mBLIType;
		mBLIType = -1;
		ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();

		if (configInfo.isLogin()) {
			if (cmd == CMD_SET_LOCAL_RING) {
				setLocalRing(mWorkId, mWorkType, mSetType, mAudioUrl, false);
			} else if(cmd == CMD_ADD_COMMENT){
				addComment(mDymId, mCommentWorkId, mDymType, mComentContent);
			}else {
				handleOtherCommand(cmd);
			}
			if(configInfo.hasCaller()){
				JsPreloadManager.getInstance().preload(configInfo.getCaller());
			}
		}

	}

	protected void handleOtherCommand(int cmd) {

	}

	/**
	 * Called when "diy_status_changed" arrives and before an order is retried after login or bind.
	 */
	public abstract void notifySetColorRingAdapter();

	private static final int GET_CONTACTS_DIALOGID = 123;

	@Override
	public void onCancel(DialogInterface dialog) {
		// Routes by progress-dialog id: 134 cancels this fragment's own request, 229 and 234 are
		// cancelled through HttpCancelHelper, and other ids are ignored.
		if (dialog != null && dialog instanceof CustomProgressDialog) {
			CustomProgressDialog cpDialog = (CustomProgressDialog) dialog;
			int id = cpDialog.getDialogId();
			switch (id) {
			case 134:
				cancelReq();
				break;
			case GET_CONTACTS_DIALOGID:
				if (mContactsFetcherHelper != null) {
					mContactsFetcherHelper.cancel();
					mContactsFetcherHelper = null;
				}
				break;
			case 229:
			case 234:
				HttpCancelHelper.cancelRequests(Integer.valueOf(id));
				break;
			}
		}
	}

	@Override
	public void onTimeout(CustomProgressDialog dialog, int dialogId) {
		// Same routing as onCancel, plus a timeout toast; unknown ids do nothing.
		switch (dialogId) {
		case 134:
			cancelReq();
			toast(R.string.network_timeout, "BaseBLIFragment::9");
			break;
		case GET_CONTACTS_DIALOGID:
			if (mContactsFetcherHelper != null) {
				mContactsFetcherHelper.cancel();
				mContactsFetcherHelper = null;
			}
			toast(R.string.getcontacts_failed);
			break;
		case 229:
		case 234:
			HttpCancelHelper.cancelRequests(Integer.valueOf(dialogId));
			toast(R.string.network_timeout);
			break;
		
		default:
			break;
		}

	}

	private class HttpReqListener implements HttpRequestListener {

		@Override
		public void onHttpRequestCompleted(final BaseResult baseResult, final int cmd) {
			if (baseResult == null) {
				onHttpRequestError(-1, cmd, null);
				return;
			}
			mHandler.postEvent(new Runnable() {
				@Override
				public void run() {
					if (baseResult.requestSuccess()) {
						switch (cmd) {
						case 134:
							dismissWaitDialog();
							onAddCommentOK();
							break;
						default:
							break;
						}
					} else {
						toast(baseResult.getReturnDesc());
					}
				}
			});
		}

		@Override
		public void onHttpRequestError(int errorCode, final int cmd, String errorInfo) {
			mHandler.postEvent(new Runnable() {
				@Override
				public void run() {
					dismissWaitDialog();
					toast(R.string.network_exception_retry_later, "BaseBLIFragment::1");
				}
			});
		}
	}

	/**
	 * 取消所有网络请求
	 */
	@Override
	protected void cancelAllRequest() {
		// Cancels the base class's requests first, then this fragment's own handler.
		super.cancelAllRequest();
		if (mReqHandler != null) {
			mReqHandler.cancel();
			mReqHandler = null;
		}
	}

	/**
	 * 取消网络请求
	 */
	private void cancelReq() {
		if (mReqHandler != null) {
			mReqHandler.cancel();
			mReqHandler = null;
		}
	}

	/**
	 * 由Item对象得到音频的缓存文件名(如果找不到有效的文件名，请返回null)
	 * 
	 * @param item
	 * @return
	 */
	protected static final String formatPlayCacheFileByRingItem(RingResItem item) {
		// Without an AAC url, the path comes from the audio url. With an AAC url: the AAC path if
		// that file exists, else the audio path if that file exists, else the AAC path again.
		// Example: if only the audio file is cached, playback uses it and does not download the
		// AAC version.
		String url = item.getAudioUrl();
		String aacUrl = item.getAACUrl();
		String playCache = null;
		if (StringUtils.isBlank(aacUrl)) {
			playCache = StoragePaths.getInstance().getAudioFilePath(url);
		} else {
			playCache = StoragePaths.getInstance().getAudioFilePath(aacUrl);
			String macCache = StoragePaths.getInstance().getAudioFilePath(url);
			if (!(new File(playCache)).exists()) {
				if ((new File(macCache)).exists()) {
					playCache = macCache;
				} else {
					playCache = StoragePaths.getInstance().getAudioFilePath(aacUrl);
				}
			}
		}

		return playCache;
	}

	/**
	 * 由Item对象得到音频的缓存文件名(如果找不到有效的文件名，请返回null)
	 * 
	 * @param item
	 * @return
	 */
	protected static final String formatPlayCacheFileBySuitRing(SuitItem.SuitRing item) {
		// Uses the same precedence as formatPlayCacheFileByRingItem, for suit rings.
		String url = item.getAudioUrl();
		String aacUrl = item.getAACUrl();
		String playCache = null;
		if (StringUtils.isBlank(aacUrl)) {
			playCache = StoragePaths.getInstance().getAudioFilePath(url);
		} else {
			playCache = StoragePaths.getInstance().getAudioFilePath(aacUrl);
			String macCache = StoragePaths.getInstance().getAudioFilePath(url);
			if (!(new File(playCache)).exists()) {
				if ((new File(macCache)).exists()) {
					playCache = macCache;
				} else {
					playCache = StoragePaths.getInstance().getAudioFilePath(aacUrl);
				}
			}
		}

		return playCache;
	}

	/**
	 * 获取AAC格式下载地址
	 * 
	 * @param item
	 * @return
	 */
	protected final String getDownloadUrl(RingResItem item) {
		// A null item gives null. With an AAC url, an existing AAC file in either the cache or the
		// ring directory selects the AAC url. Failing that, an existing audio-url file selects the
		// audio url; if neither exists, the AAC url is used. Example: only the ring-dir file for
		// the audio url exists, so the audio url is returned.
		String downloadUrl = null;
		if (item == null )
			return downloadUrl;
		String audioUrl = item.getAudioUrl();
		downloadUrl = audioUrl;
		String aacUrl = item.getAACUrl();
		// 有AAC地址时，优先使用已缓存的文件对应的地址，都没有缓存则用AAC
		if (!StringUtils.isBlank(aacUrl)) {
			String ringPath = getRingPath(item, audioUrl);
			String ringFileNameAAC = getRingPath(item, aacUrl);
			String aacFileName = StoragePaths.getInstance().getAudioFilePath(aacUrl);
			String fileName = StoragePaths.getInstance().getAudioFilePath(audioUrl);
			if ((new File(aacFileName)).exists() || (new File(ringFileNameAAC)).exists()) {
				downloadUrl = aacUrl;
			} else if ((new File(fileName)).exists() || (new File(ringPath)).exists()) {
				downloadUrl = audioUrl;
			} else {
				downloadUrl = aacUrl;
			}
		}

		return downloadUrl;
	}

	
	protected RingResItem mCurPlayRingResItem;
	
	protected void analyseRingOptStat(RingResItem ring, String optCode,int index) {
		// Nothing is reported without a location; the ext marks color-ring settability as "1" or
		// "0".
		if (ring!=null && StringUtils.isNotBlank(mLoc)) {
			RingResExt ringext = new RingResExt();
			ringext.ringname = ring.getTitle();
			ringext.audiourl = ring.getAudioUrl();
			ringext.singername = ring.mSinger;
			ringext.desc = ring.mRingResDesc;

			ringext.cansetcolorring = RingResHelper.getInstance().isColorRingSettable(ring) ? "1" : "0";
			ringext.cansetlocal = ring.mSetLocal;
			ringext.canshare = ring.mCanShare;
			
			StatEventReporter.getInstance().reportNewStatWithExt(mLoc, mLocId, mLocName, mLocType, ring.getId(), NewStat.OBJTYPE_RING, optCode,index, ringext);

		}
	}
	
	
	protected StatInfo getSetColorringStatInfo(String ringId,String ringname,String singername){
		// Returns null when mLoc is blank, and callers pass that null on to the presenters. The
		// index is the one stored by the last setColorRing call.
		StatInfo statInfo = null;
		if(StringUtils.isNotBlank(mLoc)){
			statInfo = new StatInfo(mLoc, mLocId, mLocName, mLocType, ringId, NewStat.OBJTYPE_RING, mCurSetColorringIndex);
			RingResExt ringext = new RingResExt();
			ringext.ringname = ringname;
			ringext.singername = singername;
			statInfo.ext = ringext;
		}
		return statInfo;
	}
	
	public void toastAfterDownloadComplete(){
		// Fills the download-complete text with the ring directory and the local-ring page label.
		toast(String.format(mActivity.getString(R.string.download_complete_tips), StoragePaths.getInstance().getRingDir(),
				mActivity.getString(R.string.mypage_local_ring)));
	}



	/**
	 * 加载彩铃按钮处广告
	 * @return
	 */
	protected  boolean  loadSetringAD(){
		// The provider for "006" is looked up once and kept. No request is made while
		// RingStatusCache reports hasOpenDiy. True means a status request was made, not that an ad
		// was shown; an IllegalArgumentException yields false.
		try {
			if (setRingAdManager == null) {
				setRingAdManager = AdController.getAdProvider(mActivity, "006");
			}
			if (setRingAdManager != null && !RingStatusCache.getInstance().hasOpenDiy()) {
				setRingAdManager.getAdStatus(mActivity, "006");
				return true;
			}
		}catch (IllegalArgumentException ex){
		}
		return false;
	}

	/**
	 * 播放广告，
	 * @return
	 */
	protected  boolean  loadPlayringAD() {
		// Same pattern for provider "007", except it calls showAd2 instead of requesting status.
		try {
			if (playRingAdManager == null) {
				playRingAdManager = AdController.getAdProvider(mActivity, "007");
			}
			if (playRingAdManager != null && !RingStatusCache.getInstance().hasOpenDiy()) {
				playRingAdManager.showAd2(mActivity, null);
				return true;
			}
		}catch (IllegalArgumentException ex){
		}
		return false;
	}

	/**
	 * Both providers are created lazily by the two load methods and kept for the fragment's
	 * lifetime.
	 */
	private  BaseAdProvider setRingAdManager;  // 彩铃广告
	private BaseAdProvider playRingAdManager; //播放广告
}
