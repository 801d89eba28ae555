/*
 * Records microphone audio into a raw 16 kHz mono PCM file and draws its waveform live. The user
 * can replay the take with one of several voice effects, then encode the chosen version for
 * saving, setting as a ringtone or sharing. A press on the record button plays a start tone, then
 * starts a Recorder whose data callback appends bytes to the file and reduces each 20 ms frame to
 * a gain for the waveform, while a TimerHandler tracks elapsed time up to a limit. Voice effects
 * run as background tasks whose output files are cached per voice position, and their results
 * return through onRunComplete and onRunError on the handler. RecordStatus drives most visibility
 * and clickability changes through updateCurStatusUI, and player broadcasts, phone calls and media
 * ejection feed into the same state.
 */
package com.iflytek.ui.create;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.DateUtils;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.IoUtils;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomHorizontalScrollView;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.WaveformRecordView;
import com.iflytek.control.WaveformView;
import com.iflytek.control.dialog.SelectAnchorDialog;
import com.iflytek.control.dialog.CustomAskDialog;
import com.iflytek.control.dialog.SaveAndSetDialog;
import com.iflytek.control.dialog.SaveWorkDialog;
import com.iflytek.control.dialog.SetLocalRingDialog;
import com.iflytek.control.dialog.SetRingtoneSucessDialog;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.queryrecordexamples.QueryRecordExamplesResult;
import com.iflytek.http.protocol.queryrecordexamples.Record;
import com.iflytek.http.protocol.s_work_sh.SaveWorkShareResult;
import com.iflytek.http.protocol.s_work_sh.VoiceShareRequest;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.PcmPlayableItem;
import com.iflytek.player.streamplayer.AudioParam;
import com.iflytek.recoder.Recorder;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.create.runnable.AacEncodeTask;
import com.iflytek.ui.create.runnable.AudioTask;
import com.iflytek.ui.create.runnable.Mp3ConvertTask;
import com.iflytek.ui.create.runnable.TaskExecutor;
import com.iflytek.ui.create.runnable.VoiceChangeTask;
import com.iflytek.ui.create.voiceclip.VoiceChangerAdapter;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.voicechange.VoicerInfo;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is the listener for its own buttons, the waveform view, the dialogs, the recorder
 * and the background audio tasks. Callbacks from all of them meet on the shared fields below, and
 * the timer task runs on its own Timer thread, so it hands UI work to mHandler.
 */
@SuppressLint({"InflateParams", "UseSparseArrays", "ClickableViewAccessibility"})
public class RecordRingFragment extends CreateWorkBaseFragment implements View.OnClickListener, View.OnTouchListener,
	AdapterView.OnItemClickListener, CustomHorizontalScrollView.OnScrollConditionListner, WaveformView.WaveformListener,
	SaveAndSetDialog.OnSaveAndSetWorkListener, SaveWorkDialog.OnSaveWorkListener, SetLocalRingDialog.SetLocalRingListener,
	SetRingtoneSucessDialog.DialogPlayListener, RequestBridge.RequestCallback, Recorder.RecordListener,
	SaveCommentRingDlg.OnSaveEventListener, AudioTask.Listener {

	public RecordRingFragment() {
		super();
	}

	// VOICER_TYPE_ORIGINAL is compared with VoicerInfo.id, where id 0 is the unprocessed
	// recording. The other two constants only pick a branch inside play().
	private static final int VOICER_TYPE_ORIGINAL = 0;
	private static final int VOICER_TYPE_CHANGER = 1;// 变声
	private static final int VOICER_TYPE_MODEL = 2;// 变腔
	// Message codes handled in handleMessage. Each one is sent delayed or from a callback, and
	// clearData and onDestroy drop any that are still pending.
	private static final int MSG_STARTRECORD = 100001;
	private static final int MSG_STOPRECORD = 100002;
	private static final int MSG_WAVETOUCH_PLAY = 100003;
	private static final int MSG_STOPRECORD_UPDATEWAVE = 100004;
	private static final int MSG_CLEAR_DATA = 100005;
	private static final int MSG_PLAY_LOADING = 100006;
	// Both limits are in seconds and are compared with the rounded duration the timer computes. At
	// 270 a countdown toast appears once, and at 300 recording stops and the record button is
	// disabled for good.
	private static final int RECORD_MAX_DURATION = 300;// 5分钟
	private static final int RECORD_CUT_DOWN = 270;// 4分30秒
	// Base name passed to StoragePaths for both the timestamped PCM recording path and the AAC
	// output path.
	private static final String RECORD_FILE_NAME = "record";

	private View mContentView;

	private WaveformRecordView mWaveformView;
	private FrameLayout mChangerLayout;
	private View mChangerBottomLine;
	private TextView mDefaultTipsTv;
	/**
	 * 重新录制按钮
	 */
	private View mRestartRecordBtn;

	private View mSetLayout;
	private View mSetBtn;
	private ImageView mRecordBtn;
	private View mSaveLayout;
	private View mSaveBtn;
	private TextView mTimeTv;

	private LayoutInflater mInflater;
	private GridView mGridView;
	private LinearLayout mContainerLayout;
	private VoiceChangerAdapter mAdapter;
	private CustomHorizontalScrollView mScrollView;
	private View mChangeLayoutCoverView;
	private TextView mStartRecordTip;
	// INIT means nothing has been recorded yet. STARTRING covers the start tone before capture,
	// RECORDING covers capture itself, PLAYING is set while this fragment's PCM item plays, and
	// IDLE means a take exists and nothing is running.
	private enum RecordStatus {
		INIT, STARTRING, RECORDING, PLAYING, IDLE
	}

	private CustomAskDialog mExitDlg;
	private CustomAskDialog mRestartRecordDlg;
	private SaveWorkDialog mSaveDlg;
	private SaveAndSetDialog mSaveAndSetdlg;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * 录音文件
	 */
	private String mRecordFilePath = null;
	// AAC output path from getAacPath. AacEncodeTask writes to it and SaveAndSetDialog receives
	// it.
	private String mMP3FilePath;
	/**
	 * 录音标志
	 */
	private boolean mIsFirstRecord = true;
	/**
	 * 录音保存输出流
	 */
	private FileOutputStream mRecordFileIs;

	// Created anew for every take in startRecord and dropped in stopRecord. The sample rate and
	// channel count it is configured with come from initRecordWaveData.
	private Recorder mRecorder;
	private int mSampleRate;
	private int mChannelCount;
	private RecordStatus mCurRecordStatus;
	// Holds one gain per 20 ms frame of the raw recording and keeps growing across takes until
	// clear(). Its size is used both as the frame count the timer turns into seconds and as a
	// pixel count on the waveform.
	private ArrayList<Integer> mFrameGains = new ArrayList<Integer>();
	// Waveform gains for each voice-changed file, keyed by voice position. They are filled when
	// ComputeWaveHelper succeeds, so replaying the same effect skips the computation. The map is
	// cleared whenever a new take starts.
	private HashMap<Integer, ArrayList<Integer>> mPcmFrameGains = new HashMap<Integer, ArrayList<Integer>>();
	// Bytes per 20 ms frame: 16000 samples per second × 1 channel / 50 × 2 bytes = 640.
	private int mFrameBytes;
	// mDuration holds whole seconds rounded by the timer and gates the record button against the
	// 300-second limit. mOptDuration holds the fractional seconds last shown in mTimeTv.
	private double mDuration, mOptDuration;

	private List<VoicerInfo> mVoicers;
	private TimerHandler mTimer;

	// 变声后pcm存放在本地
	private SparseArray<String> mArray;
	// Index into mVoicers of the selected effect. It is also the key into mArray and
	// mPcmFrameGains.
	private int mSelectVoicePos = 0;

	// Only one voice change task is kept. A new request cancels the previous one before the new
	// task is submitted.
	VoiceChangeTask changeRunnable;

	private MediaPlayer mStartRecordTonePlayer;
	private PcmPlayableItem mPcmPlayableItem;
	// Progress dialog ids that onCancel matches to decide what to abort.
	private final int CLIPID = -1;
	private final int COMPUTEWAVEID = -2;
	private String mPcmFilePath = null;
	// Decides what happens when a voice change task completes. True plays the result; false hands
	// it to AAC encoding for save or set.
	private boolean mVoiceChangForPlay = false;
	// 作品是否已保存
	private boolean mIsWorkSaved = false;
	private boolean mIsWorkOnlySaved=false;
	private String mWorkName;
	private String mWorkNo;

	// Millisecond offset where the next PcmPlayableItem starts. A waveform tap sets it, and
	// picking a voice resets it to 0.
	private int mPlayStartTime = 0;
	// Works together with mLastSelectVoicePos. The existing AAC file is reused only when the voice
	// has not changed since the last encode and no new take has started; onRecordStart and clear
	// set this back to true.
	private boolean mNeedEncode = true;
	private int mLastSelectVoicePos = -1;
	private boolean mIsFirstVisible = true;
	// True between stopping playback for a waveform tap and restarting it 100 ms later. While it
	// is true, onPlayerStopped does not reset the screen to IDLE.
	boolean mTouchPlay = false;
	// mPullDown is true while a finger is on the record button. If the delayed start message fires
	// while it is still down, mIsLongTouch becomes true, and lifting the finger then stops
	// recording.
	private boolean mPullDown = false;
	private boolean mIsLongTouch = false;

	// Dialog id used by startSave while the mp3 conversion task runs.
	private static final int DIALOG_ID_COPY = 12;

	/**
	 * 保持屏幕常亮
	 */
	private void forbidAutoLock() {
		mPowerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "CreateAcitivty");
		// The lock is not reference counted, so the single release in releaseWakeLock frees it
		// however many times acquire ran.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();
	}

	private void releaseWakeLock() {
		// Nulling both fields makes a repeated call, for example from a second onPause, do
		// nothing.
		if (mWakeLock != null) {
			mWakeLock.release();
			mPowerManager = null;
			mWakeLock = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listeners are registered here and removed only in onDestroy. Phone calls and media
		// ejection can therefore stop a take for the whole life of the fragment.
		registerListenerEvent(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseWakeLock();
		// A running take ends when the screen is left. The full waveform is drawn at once instead
		// of waiting for the delayed redraw message.
		if (mCurRecordStatus == RecordStatus.RECORDING) {
			onStopRecord();
			mWaveformView.updateWave(mFrameGains, true);
		}
		flowerCollectorPageEnd();
	}

	@Override
	public void onDestroy() {
		// The output stream is closed before clear() deletes the recording file. Removing the
		// handler messages last drops any delayed start, stop or clear message that was posted
		// during teardown.
		recycleTimerHandler();
		if (mStartRecordTonePlayer != null) {
			mStartRecordTonePlayer.release();
			mStartRecordTonePlayer = null;
		}
		closeRecordFileInStream();
		clear();
		unRegisterListenerEvent();
		stopRecord();
		stopPlay();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent; the base class receives the returned root view.
		mInflater = LayoutInflater.from(mActivity);
		mContentView = mInflater.inflate(R.layout.recordring_layout, null);
		mTimeTv = (TextView) mContentView.findViewById(R.id.time);
		mWaveformView = (WaveformRecordView) mContentView.findViewById(R.id.waveform);
		mWaveformView.setListener(this);
		mDefaultTipsTv = (TextView) mContentView.findViewById(R.id.record_tips);
		mRestartRecordBtn = mContentView.findViewById(R.id.restart_record);
		mSetLayout = mContentView.findViewById(R.id.set_layout);
		mSetBtn = mContentView.findViewById(R.id.set);
		mRecordBtn = (ImageView) mContentView.findViewById(R.id.record);
		mSaveLayout = mContentView.findViewById(R.id.save_layout);
		mSaveBtn = mContentView.findViewById(R.id.save);
		mStartRecordTip = (TextView) mContentView.findViewById(R.id.start_tips);
		
		mRestartRecordBtn.setOnClickListener(this);
		mSetBtn.setOnClickListener(this);
		mRecordBtn.setOnTouchListener(this);
		mSaveBtn.setOnClickListener(this);

		mChangeLayoutCoverView = mContentView.findViewById(R.id.voice_change_layout_cover);
		mChangeLayoutCoverView.setOnClickListener(this);
		mChangerLayout = (FrameLayout) mContentView.findViewById(R.id.voice_change_layout);
		mChangerBottomLine = mContentView.findViewById(R.id.line);
		mScrollView = (CustomHorizontalScrollView) mContentView.findViewById(R.id.voice_change_scroller);
		mScrollView.setOnScrollConditionListner(this);
		// When a drag on the voice strip ends, the scroll view's scroller task starts. Returning
		// false leaves normal scrolling to the scroll view itself.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mScrollView.startScrollerTask();
				}
				return false;
			}
		});
		mScrollView.setTrackMode(CustomHorizontalScrollView.TRACK_MODE_RIGHT);
		getArguments();
		return mContentView;
	}

	// Ignores broadcasts unless mPcmPlayableItem is set. If the player's current item is a
	// different object, the screen is treated as stopped. Otherwise completion and error clear
	// mPcmPlayableItem, and a PLAYING state switches the screen to PLAYING.
	public class PlayerEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			PlayerService player = getPlayer();
			if (player == null || action == null || mPcmPlayableItem == null) {
				return;
			}
			PlayableItem ichaticItem = player.getCurrentItem();
			if (ichaticItem == null || !(ichaticItem == mPcmPlayableItem)) {
				onPlayerStopped();
				return;
			}
			if ("com.iflytek.ringdiy.playbackcomplete".equalsIgnoreCase(action)) {
				if (ichaticItem.isSameItem(mPcmPlayableItem)) {
					onPlayerStopped();
					mPcmPlayableItem = null;
				}
			} else if ("com.iflytek.ringdiy.playbackerror".equalsIgnoreCase(action)) {
				if (ichaticItem.isSameItem(mPcmPlayableItem)) {
					onPlayerError(null);
					mPcmPlayableItem = null;
				}
			} else if ("com.iflytek.ringdiy.playstatechanged".equalsIgnoreCase(action)) {
				if (ichaticItem.isSameItem(mPcmPlayableItem)) {
					PlayState playingState = player.getState();
					if (playingState == null) {
						onPlayerStopped();
					} else {
						switch (playingState) {
						case PLAYING:
							onPlayerStarted();
							break;
						default:
							break;
						}
					}
				}
			} else if ("com.iflytek.ringdiy.streamdata_end".equals(action)) {
			}
		}
	}

	private PlayerEventReceiver mPlayerEventListener;
	private CallStateListener mCallStateListener;
	// Stops a running take when external storage is ejected, because the recording is written to a
	// file there.
	private BroadcastReceiver _mediaStateChangeRec = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.logError("fgtian", "SD卡被拔出" + intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
				if (mCurRecordStatus == RecordStatus.RECORDING) {
					onStopRecord();
				}
			}
		}
	};

	// 监听手机呼叫状态
	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and off-hook both stop a running take; idle needs no action.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // 空闲状态--初始状态
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 摘机状态
			case TelephonyManager.CALL_STATE_RINGING: // 响铃状态
				if (mCurRecordStatus == RecordStatus.RECORDING) {
					onStopRecord();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	private void registerListenerEvent(Context context) {
		// The player receiver is created only once; the guard keeps a second call from registering
		// a duplicate with LocalBroadcastManager.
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
			LocalBroadcastManager.getInstance(context).registerReceiver(mPlayerEventListener, intentFilter);
		}
		// Media eject intents carry a file URI, so the filter needs the file data scheme to match
		// them.
		IntentFilter ift = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		ift.addDataScheme("file");
		mActivity.registerReceiver(_mediaStateChangeRec, ift);

		mCallStateListener = new CallStateListener();
		TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void unRegisterListenerEvent() {
		// Each listener is nulled after removal, so a repeated call skips it.
		if (mPlayerEventListener != null) {
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mPlayerEventListener);
			mPlayerEventListener = null;
		}
		if (_mediaStateChangeRec != null) {
			mActivity.unregisterReceiver(_mediaStateChangeRec);
			_mediaStateChangeRec = null;
		}
		if (mCallStateListener != null) {
			TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			manager.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
			mCallStateListener = null;
		}
	}

	@Override
	protected void onAsyncAction() {
		// Builds the session state after the view exists, because initUiData touches the waveform
		// and the voice strip.
		initUiData();
	}

	private void initUiData() {
		// The order of this list fixes the positions used as keys in mArray and mPcmFrameGains.
		// The id is what VoiceChangeTask receives. The original voice must stay at position 0,
		// because waveformTouchEnd tests mSelectVoicePos == 0 while other code tests id 0.
		mCurRecordStatus = RecordStatus.INIT;
		updateCurStatusUI();
		initFileData();
		mVoicers = new ArrayList<VoicerInfo>();
		mVoicers.add(new VoicerInfo(0, "原声", R.drawable.origin));
		mVoicers.add(new VoicerInfo(7, "回声", R.drawable.echo));
		mVoicers.add(new VoicerInfo(2, "娃娃音", R.drawable.kid));
		mVoicers.add(new VoicerInfo(8, "机器人", R.drawable.robot));
		mVoicers.add(new VoicerInfo(5, "加快速度", R.drawable.faster));
		mVoicers.add(new VoicerInfo(6, "慢吞吞", R.drawable.slower));
		mVoicers.add(new VoicerInfo(4, "青春期", R.drawable.male));
		mVoicers.add(new VoicerInfo(1, "小贱猫", R.drawable.tomcat));

		// Cache of voice-changed PCM file paths, one slot per voicer position.
		mArray = new SparseArray<String>(mVoicers.size());
		mSelectVoicePos = 0;
		buildVoicerChangeView(false, true);
	}

	private void initFileData() {
		// A fresh work name and fresh file paths are made for each session. Leftover recording and
		// AAC files are deleted so that startRecord sees no file and treats the next take as the
		// first one.
		mWorkName = "新铃声" + DateUtils.formatTime("yyyyMMddHHmm", System.currentTimeMillis());
		mRecordFilePath = StoragePaths.getInstance().getTimestampedPcmPath(RECORD_FILE_NAME);
		mMP3FilePath = StoragePaths.getInstance().getAacPath(RECORD_FILE_NAME);
		File file = new File(mRecordFilePath);
		if (file.exists()) {
			file.delete();
		}
		File file2 = new File(mMP3FilePath);
		if (file2.exists()) {
			file2.delete();
		}
		// Base path for voice-changed output; each effect appends its voice name to it.
		String suffix = "mywork" + DateUtils.formatTime("yyyyMMddHHmmss");
		mPcmFilePath = StoragePaths.getInstance().getPcmPath(suffix);
		initRecordWaveData();
	}

	@Override
	public void resetData() {
		// Stops capture and playback now, and defers the full reset by 500 ms through
		// MSG_CLEAR_DATA.
		stopRecord();
		stopPlay();
		mHandler.sendEmptyMessageDelayed(MSG_CLEAR_DATA, 500);
	}

	private void clearData() {
		// Full reset to a new session: state, files, selection, duration, timer, tone player,
		// output stream, waveform and pending messages all return to their initial values.
		mCurRecordStatus = RecordStatus.INIT;
		updateCurStatusUI();
		clear();
		initFileData();
		mSelectVoicePos = 0;
		mLastSelectVoicePos = -1;
		mDuration = 0;
		recycleTimerHandler();
		if (mStartRecordTonePlayer != null) {
			mStartRecordTonePlayer.release();
			mStartRecordTonePlayer = null;
		}
		closeRecordFileInStream();
		mWaveformView.updateWave(null, true);
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private void clear() {
		// Resets save and share results and deletes every derived file, including the raw
		// recording. It keeps the status and file paths, so callers decide whether a new session
		// or a restarted take follows.
		mNeedEncode = true;
		mIsWorkSaved = false;
		mIsWorkOnlySaved=false;
		mWorkNo = null;
		mShareWorkNo = null;
		mShareUrl = null;
		mServerAudioUrl = null;
		if (mArray != null) {
			int size = mArray.size();
			for (int i = 0; i < size; i++) {
				// Deletes every cached voice-effect file before emptying the map, so no orphaned
				// PCM stays on storage.
				IoUtils.deleteFile(mArray.valueAt(i));
			}
			mArray.clear();
		}
		if (mAdapter != null) {
			mAdapter.setLoading(false);
			mAdapter.setSelectedPosition(mSelectVoicePos);
		}
		if (mFrameGains != null) {
			mFrameGains.clear();
		}
		if (mPcmFrameGains != null) {
			mPcmFrameGains.clear();
		}
		if (StringUtils.isNotBlank(mRecordFilePath)) {
			File file = new File(mRecordFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	// Example: with 8 voicers, countSize is 9 (one extra cell for the anchor dialog). totalWidth
	// is then 9 × 10 dp + 9 × 60 dp = 630 dp, converted to pixels. forceGridView rebuilds the grid
	// and adapter; otherwise only the column count and container width are updated.
	private void buildVoicerChangeView(boolean scrollLeft, boolean forceGridView) {
		int itemWidth = DensityUtils.dipToPixels(60, mActivity);
		int countSize = mVoicers.size() + 1;// 加一个反馈按钮
		int marginWidth = DensityUtils.dipToPixels(10, mActivity);
		int totalWidth = countSize * marginWidth + countSize * itemWidth;
		if (forceGridView) {
			mGridView = (GridView) mInflater.inflate(R.layout.single_line_anchor_gridview, null);
			mGridView.setNumColumns(countSize);
			mAdapter = new VoiceChangerAdapter(mActivity, mVoicers, itemWidth);
			mGridView.setFadingEdgeLength(0);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(this);
			mScrollView.checkTotalWidthForce();
			mContainerLayout = new LinearLayout(mActivity);
			mContainerLayout.setLayoutParams(new ViewGroup.LayoutParams(totalWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			mContainerLayout.addView(mGridView);
			LinearLayout container = (LinearLayout) mContentView.findViewById(R.id.voice_change_container_layout);
			container.removeAllViews();
			LinearLayout headLayout = new LinearLayout(mActivity);
			// Spacers one margin wide and one pixel high pad the strip before and after the grid.
			headLayout.setLayoutParams(new ViewGroup.LayoutParams(marginWidth, 1));
			LinearLayout tailLayout = new LinearLayout(mActivity);
			tailLayout.setLayoutParams(new ViewGroup.LayoutParams(marginWidth, 1));
			container.addView(headLayout);
			
			container.addView(mContainerLayout);
			container.addView(tailLayout);
			mScrollView.smoothScrollTo(0, 0);
		} else {
			if (mGridView != null) {
				mGridView.setNumColumns(countSize);
			}
			mScrollView.checkTotalWidthForce();
			if (mContainerLayout != null) {
				mContainerLayout.getLayoutParams().width = totalWidth;
			}
		}

		if (scrollLeft) {
			// Shifts the strip by half an item width when the caller asks for it.
			mScrollView.scrollBy(itemWidth / 2, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mSetBtn) {
			onClickSet();
		} else if (v == mSaveBtn) {
			onClickSave();
		} else if (v == mRestartRecordBtn) {
			AnalyticsUtil.onEvent(mActivity, "click_record_restart");
			clickRestartRecord();
		}
	}

	private void onStartCreateWork(int operateType) {
		// The operation type is stored first, because startOperateAfterEncode and the task
		// callbacks read it later. Our playback is stopped before the clip is built.
		mOperateType = operateType;
		if (NetworkUtils.isStorageReady(mActivity)) {
			if (getPlayer() != null) {
				getPlayer().stop();
				onPlayerStopped();
			}
			createPCMVoiceClip();
		}
	}

	private void createPCMVoiceClip() {
		// Checks that a non-empty recording exists and that storage can hold another file of its
		// size. It then reuses a cached effect file, encodes the original, or runs the voice
		// change; mVoiceChangForPlay is false here so the result goes on to encoding.
		if (!checkRecordFile()) {
			return;
		}
		PlayerService player = getPlayer();
		player.stop();
		VoicerInfo voiceInfo = mVoicers.get(mSelectVoicePos);
		long availabelStorage = NetworkUtils.getAvailableStorage();
		File file = new File(mRecordFilePath);
		// When free space is below the recording's size, cached effect files are deleted from
		// position 0 upward. Free space is rechecked after each delete until there is enough or
		// every position has been tried.
		if (availabelStorage < file.length()) {
			int size = mVoicers.size();
			int i = 0;
			do {
				IoUtils.deleteFile(mArray.get(i));
				i++;
				availabelStorage = NetworkUtils.getAvailableStorage();
			} while (availabelStorage < file.length() && i < size);
		}
		if (availabelStorage < file.length()) {
			toast(getString(R.string.sd_no_storage_tips));
			return;
		}
		showWaitDialog(true, 60 * 1000, CLIPID);
		String pcmPath = mArray.get(mSelectVoicePos);
		boolean hasBuild = false;
		// A cached effect counts as built only if its file exists and is non-empty. A new path is
		// registered for non-original voices before the task runs, so later cleanup finds it.
		if (pcmPath != null) {
			File tempFile = new File(pcmPath);
			if (tempFile.exists() && tempFile.length() > 0) {
				hasBuild = true;
			}
		} else {
			if (mSelectVoicePos != 0) {
				pcmPath = mPcmFilePath + voiceInfo.name;
				if (mArray.get(mSelectVoicePos) == null) {
					mArray.put(mSelectVoicePos, pcmPath);
				}
			}
		}
		if (voiceInfo instanceof VoicerInfo) {
			VoicerInfo info = voiceInfo;
			int type = info.id;
			if (hasBuild) {
				encodePcm(pcmPath);
			} else {
				if (type == VOICER_TYPE_ORIGINAL) {
					encodePcm(mRecordFilePath);
				} else {
					mVoiceChangForPlay = false;
					if (changeRunnable != null) {
						changeRunnable.cancel();
						changeRunnable = null;
					}
				
					changeRunnable = new VoiceChangeTask(mRecordFilePath, pcmPath, this, type);
					TaskExecutor.getInstance().submit(changeRunnable);
				}
			}
		}
	}

	private void encodePcm(String filePath) {
		File file = new File(mMP3FilePath);
		boolean hasBuild = file.exists();
		// Re-encoding is skipped when the same voice was encoded last time, no new take has begun
		// and the AAC file is still there. Otherwise the old file is replaced, mWorkNo is cleared
		// because the work changes, and an AacEncodeTask is submitted.
		if (mLastSelectVoicePos == mSelectVoicePos && !mNeedEncode && hasBuild) {
			startOperateAfterEncode();
		} else {
			mWorkNo = null;
			if (hasBuild) {
				file.delete();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			AacEncodeTask task = new AacEncodeTask(filePath, mMP3FilePath, RecordRingFragment.this);
			TaskExecutor.getInstance().submit(task);
		}
	}

	private void startOperateAfterEncode() {
		// Share only marks the AAC as current. Set opens the save-and-set dialog. Save starts the
		// mp3 conversion and reuses the uploaded audio URL when the encode state shows nothing
		// changed.
		if (mOperateType == OPERATE_TYPE_SHARE) {
			dismissWaitDialog();
			mNeedEncode = false;
			mLastSelectVoicePos = mSelectVoicePos;
		} else if (mOperateType == OPERATE_TYPE_SET) {
			startSet();
		} else if (mOperateType == OPERATE_TYPE_SAVE) {
			dismissWaitDialog();
			String serverUrl = null;
			if (mLastSelectVoicePos == mSelectVoicePos && !mNeedEncode && StringUtils.isNotBlank(mServerAudioUrl)) {
				serverUrl = mServerAudioUrl;
			}
			startSave(serverUrl, true);
			mNeedEncode = false;
			mLastSelectVoicePos = mSelectVoicePos;
		}
	}

	private void startSave(String serverUrl, boolean isSucceModeleData) {
		// The type part of the name falls back to a fixed label if the voice lookup throws. The
		// name joins the type, the app name and getTimeStr().
		String type = "录音";
		try {
			type = mVoicers.get(mSelectVoicePos).name + DateUtils.formatTime("yyyyMMddHHmm", System.currentTimeMillis());
		} catch (Exception e) {
		}
		String saveName = String.format(mActivity.getString(R.string.creatework_edit_ring_save_name), type,
				mActivity.getString(R.string.app_name), getTimeStr());
		Mp3ConvertTask mp3Task = new Mp3ConvertTask(serverUrl, saveName, ".mp3", RecordRingFragment.this);
		TaskExecutor.getInstance().submit(mp3Task);
		if (isSucceModeleData) {
			showWaitDialog(true, -1, DIALOG_ID_COPY);
		}
	}

	private void startSet() {
		// mServerAudioUrl is passed only when the same voice was already uploaded and nothing has
		// been re-encoded. mSaveDlg is nulled so onActivityResult forwards results to this dialog.
		dismissWaitDialog();
		String newAudioPath = null;// 已经编码
		if (mLastSelectVoicePos == mSelectVoicePos && !mNeedEncode && StringUtils.isNotBlank(mServerAudioUrl)) {
			newAudioPath = mServerAudioUrl;
		}
		mSaveDlg = null;
		String saveName = String.format(mActivity.getString(R.string.creatework_edit_ring_save_name), mWorkName,
				mActivity.getString(R.string.app_name), getTimeStr());
		mSaveAndSetdlg = new SaveAndSetDialog(mActivity, this, 1, newAudioPath, "", "5", mMP3FilePath, saveName, mWorkName,
				mHandler, this, this, false, this);
		mSaveAndSetdlg.setListener(this);
		mSaveAndSetdlg.show();
		mNeedEncode = false;
		mLastSelectVoicePos = mSelectVoicePos;

	}

	// A missing file shows a toast, while an empty file is deleted without one; either way the
	// caller gives up.
	private synchronized boolean checkRecordFile() {
		File file = new File(mRecordFilePath);
		if (!file.exists()) {
			toast(getString(R.string.norecordfile));
			return false;
		}
		if (file.length() <= 0) {
			file.delete();
			return false;
		}
		return true;
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// If the finger is still on the record button when the delayed start arrives, the press
		// counts as a hold, and lifting the finger will stop recording.
		case MSG_STARTRECORD:
			if (mPullDown) {
				mIsLongTouch = true;
			}
			startRecord();
			break;
		case MSG_STOPRECORD:
			stopRecord();
			mCurRecordStatus = RecordStatus.IDLE;
			updateCurStatusUI();
			break;
		case MSG_STOPRECORD_UPDATEWAVE:
			mWaveformView.updateWave(mFrameGains, true);
			break;
		case MSG_WAVETOUCH_PLAY:
			mTouchPlay = false;
			prepareVoiceChange();
			break;
		case MSG_CLEAR_DATA:
			clearData();
			break;
		// The loading timeout shows an error and clears the adapter's loading spinner.
		case MSG_PLAY_LOADING:
			toast("播放出错");
			if (mAdapter != null) {
				mAdapter.setLoading(false);
				mAdapter.notifyDataSetChanged();
			}
		default:
			break;
		}
	}

	public PlayerService getPlayer() {
		// Can return null when the player service is not available; some callers check for that
		// and others do not.
		PlayerService playerService = PlayerHelper.getPlayerService();
		return playerService;
	}
	protected final void stopPlay() {
		// Stops the player only when it is playing this fragment's item, so playback started
		// elsewhere is left alone.
		PlayerService player = PlayerHelper.getPlayerService();
		if (player != null) {
			PlayableItem item = player.getCurrentItem();
			if (item != null && item.isSameItem(mPcmPlayableItem)) {
				player.stop();
			}
		}
	}

	private void onStartRecord() {
		// Does nothing if storage is not ready. Otherwise our own active playback is stopped and
		// the start tone begins; actual capture starts after the tone.
		if (NetworkUtils.isStorageReady(mActivity)) {
			PlayerService player;
			player = getPlayer();
			PlayableItem item = null;
			if (player != null) {
				item = player.getCurrentItem();

			}
			if (item != null) {
				switch (getPlayer().getState()) {
				case PLAYING:
				case PREPARE:
				case OPENING:
					stopPlay();
					break;
				default:
					break;
				}
			}
			startPlayRecordTone();
		}
	}

	public void startPlayRecordTone() {
		// The tone player is created once and reused. Recording begins at the tone's duration plus
		// 200 ms, for example 1000 ms for an 800 ms tone. If the player cannot be created,
		// recording starts at once.
		if (mStartRecordTonePlayer == null) {
			mStartRecordTonePlayer = MediaPlayer.create(mActivity, R.raw.start_record_tone);
		}
		if (mStartRecordTonePlayer != null) {
			mStartRecordTonePlayer.start();
			mCurRecordStatus = RecordStatus.STARTRING;
			updateCurStatusUI();
			int duration = mStartRecordTonePlayer.getDuration();
			mHandler.sendEmptyMessageDelayed(MSG_STARTRECORD, duration + 200);
		} else {
			startRecord();
		}
	}

	private void startRecord() {
		// The output stream is opened only when the recording file does not exist. Later takes
		// keep writing to the still-open stream, so their audio is appended. The cut-down tip is
		// re-armed only for a first take.
		try {
			StoragePaths.getInstance().getMyWorksDir();
			File ownDir = new File(mRecordFilePath);
			if (!ownDir.exists()) {
				ownDir.createNewFile();
				closeRecordFileInStream();
				mRecordFileIs = new FileOutputStream(ownDir);
				mIsFirstRecord = true;
			} else {
				mIsFirstRecord = false;
			}
			mRecorder = new Recorder();
			mRecorder.configure(mChannelCount, mSampleRate, 16);
			mRecorder.setRecordListener(this);
			if (!mRecorder.start()) {
				recordError();
			} else {
				mCurRecordStatus = RecordStatus.RECORDING;
				updateCurStatusUI();
				if (mTimer == null) {
					mTimer = new TimerHandler();
				}
				mTimer.start();
				if (mIsFirstRecord) {
					mTimer.setHasCutDownTip(false);
				}
			}
		} catch (IOException e) {
			recordError();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			recordError();
			e.printStackTrace();
		}
	}

	private void closeRecordFileInStream() {
		if (mRecordFileIs != null) {
			try {
				mRecordFileIs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRecordFileIs = null;
		}
	}

	private void recordError() {
		// A failed first take returns to INIT and deletes its file. A failed resume keeps the
		// existing take as IDLE.
		if (mIsFirstRecord) {
			mCurRecordStatus = RecordStatus.INIT;
			mDuration = 0;
			File file = new File(mRecordFilePath);
			if (file.exists()) {
				file.delete();
			}
		} else {
			mCurRecordStatus = RecordStatus.IDLE;
		}
		updateCurStatusUI();
		toast(R.string.start_rec_err_try_later);
	}

	private void onStopRecord() {
		// On one device model the stop is delayed by 1 s through MSG_STOPRECORD; every other
		// device stops at once.
		if ("GT-S6352".equalsIgnoreCase(Build.MODEL)) {
			mHandler.sendEmptyMessageDelayed(MSG_STOPRECORD, 1000);
		} else {
			stopRecord();
			mCurRecordStatus = RecordStatus.IDLE;
			updateCurStatusUI();
		}
	}

	public void stopRecord() {
		// Stops capture and the timer, then redraws the complete waveform 100 ms later through
		// MSG_STOPRECORD_UPDATEWAVE.
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder = null;
		}
		recycleTimerHandler();
		mHandler.sendEmptyMessageDelayed(MSG_STOPRECORD_UPDATEWAVE, 100);
	}

	private void updateCurStatusUI() {
		// Each view is null-checked because this can run before createView has bound the views.
		switch (mCurRecordStatus) {
		case INIT:
			if (mWaveformView != null) {
				mWaveformView.updateWave(null, true);
			}
			if (mTimeTv != null) {
				mTimeTv.setText("");
			}
			if (mRecordBtn != null) {
				mRecordBtn.setImageResource(R.drawable.create_record_src_start);
			}
			if (mDefaultTipsTv != null) {
				mDefaultTipsTv.setVisibility(View.VISIBLE);
			}
			updateTips();
			if (mChangerLayout != null) {
				mChangerLayout.setVisibility(View.INVISIBLE);
			}
			if (mChangerBottomLine != null) {
				mChangerBottomLine.setVisibility(View.INVISIBLE);
			}
			if (mSetLayout != null) {
				mSetLayout.setVisibility(View.GONE);
			}
			if (mSaveLayout != null) {
				mSaveLayout.setVisibility(View.GONE);
			}
			if (mRecordBtn != null) {
				mRecordBtn.setClickable(true);
			}
			if (mRestartRecordBtn != null) {
				mRestartRecordBtn.setVisibility(View.GONE);
			}
			if(mStartRecordTip!=null){
				mStartRecordTip.setText(MyApplication.getInstance().getString(R.string.create_work_start_record_tip));
			}
			break;
		case STARTRING:
		case RECORDING:
			if (mDefaultTipsTv != null) {
				mDefaultTipsTv.setVisibility(View.GONE);
			}
			if (mRecordBtn != null) {
				mRecordBtn.setImageResource(R.drawable.create_record_src_pause);
				mRecordBtn.setClickable(true);
			}
			if (mSetBtn != null) {
				mSetBtn.setClickable(false);
			}
			if (mSaveBtn != null) {
				mSaveBtn.setClickable(false);
			}
			// A cover is laid over the voice strip during the tone and recording, so voices cannot
			// be picked mid-take.
			if (mChangeLayoutCoverView != null) {
				mChangeLayoutCoverView.setVisibility(View.VISIBLE);
			}
			if (mRestartRecordBtn != null) {
				mRestartRecordBtn.setVisibility(View.VISIBLE);
			}
			if(mStartRecordTip!=null){
				mStartRecordTip.setText(MyApplication.getInstance().getString(R.string.create_work_stop_record_tip));
			}
			break;
		case PLAYING:
			if (mDefaultTipsTv != null) {
				mDefaultTipsTv.setVisibility(View.GONE);
			}
			if (mRecordBtn != null) {
				mRecordBtn.setImageResource(R.drawable.create_record_src_noclick);
				mRecordBtn.setClickable(false);
			}
			if (mChangerLayout != null) {
				mChangerLayout.setVisibility(View.VISIBLE);
			}
			if (mChangerBottomLine != null) {
				mChangerBottomLine.setVisibility(View.VISIBLE);
			}
			if (mSetLayout != null) {
				mSetLayout.setVisibility(View.VISIBLE);
			}
			if (mSaveLayout != null) {
				mSaveLayout.setVisibility(View.VISIBLE);
			}
			if (mSetBtn != null) {
				mSetBtn.setClickable(true);
			}
			if (mSaveBtn != null) {
				mSaveBtn.setClickable(true);
			}
			if (mChangeLayoutCoverView != null) {
				mChangeLayoutCoverView.setVisibility(View.GONE);
			}
			if (mRestartRecordBtn != null) {
				mRestartRecordBtn.setVisibility(View.VISIBLE);
			}
			if(mStartRecordTip!=null){
				mStartRecordTip.setText(MyApplication.getInstance().getString(R.string.create_work_start_record_tip));
			}
			break;
		case IDLE:
			if (mDefaultTipsTv != null) {
				mDefaultTipsTv.setVisibility(View.GONE);
			}
			if (mRecordBtn != null) {
				// Once 300 seconds are reached, the button stays disabled, so the take can no
				// longer be extended.
				if (mDuration >= RECORD_MAX_DURATION) {
					mRecordBtn.setImageResource(R.drawable.create_record_src_noclick);
					mRecordBtn.setClickable(false);
				} else {
					mRecordBtn.setImageResource(R.drawable.create_record_src_start);
					mRecordBtn.setClickable(true);
				}
			}
			if (mChangerLayout != null) {
				mChangerLayout.setVisibility(View.VISIBLE);
			}
			if (mChangerBottomLine != null) {
				mChangerBottomLine.setVisibility(View.VISIBLE);
			}
			if (mSetLayout != null) {
				mSetLayout.setVisibility(View.VISIBLE);
			}
			if (mSaveLayout != null) {
				mSaveLayout.setVisibility(View.VISIBLE);
			}
			if (mSetBtn != null) {
				mSetBtn.setClickable(true);
			}
			if (mSaveBtn != null) {
				mSaveBtn.setClickable(true);
			}
			if (mChangeLayoutCoverView != null) {
				mChangeLayoutCoverView.setVisibility(View.GONE);
			}
			if (mRestartRecordBtn != null) {
				mRestartRecordBtn.setVisibility(View.VISIBLE);
			}
			if(mStartRecordTip!=null){
				mStartRecordTip.setText(MyApplication.getInstance().getString(R.string.create_work_start_record_tip));
			}
			break;

		default:
			break;
		}
	}

	private void updateTips() {
		// Shows a random cached example text. A null or empty cache leaves the tip text unchanged.
		QueryRecordExamplesResult result = CacheForEverHelper.loadRecordExamples();
		if (result != null && result.getSize() > 0) {
			int randomPos = new Random().nextInt(result.getSize());
			Record recordTip = result.getList().get(randomPos);
			if (recordTip != null) {
				mDefaultTipsTv.setText(recordTip.mContent);
			}
		}
	}

	protected void onPlayerStarted() {
		mCurRecordStatus = RecordStatus.PLAYING;
		updateCurStatusUI();
		mWaveformView.setPlayback(mPlayStartTime);
		mWaveformView.invalidate();
		if (mAdapter != null) {
			mAdapter.setLoading(false);
			mAdapter.notifyDataSetChanged();
		}
		// Removing MSG_PLAY_LOADING stops the 40-second loading timeout from firing after playback
		// has begun.
		mHandler.removeMessages(MSG_PLAY_LOADING);
	}

	protected void onPlayerStopped() {
		// Skipped while a tap-to-seek restart is pending, so the screen does not flash back to
		// IDLE.
		if (!mTouchPlay) {
			mCurRecordStatus = RecordStatus.IDLE;
			updateCurStatusUI();
			mWaveformView.setPlayback(-1);
			mWaveformView.invalidate();
			if (mAdapter != null) {
				mAdapter.setLoading(false);
				mAdapter.notifyDataSetChanged();
			}
			mHandler.removeMessages(MSG_PLAY_LOADING);
		}
	}

	protected void onPlayerError(String msg) {
		mCurRecordStatus = RecordStatus.IDLE;
		updateCurStatusUI();
		mWaveformView.setPlayback(-1);
		mWaveformView.invalidate();
		if (mAdapter != null) {
			mAdapter.setLoading(false);
			mAdapter.notifyDataSetChanged();
		}
		mHandler.removeMessages(MSG_PLAY_LOADING);
	}

	private float mTouchStart;
	private long mWaveformTouchStartMsec;

	@Override
	public void waveformTouchStart(float x) {
		if (mCurRecordStatus == RecordStatus.IDLE || mCurRecordStatus == RecordStatus.PLAYING) {
			mTouchStart = x;
			mWaveformTouchStartMsec = System.currentTimeMillis();
		}
	}

	@Override
	public void waveformTouchMove(float x) {
	}

	@Override
	public void waveformTouchEnd() {
		// Only a tap shorter than 300 ms seeks. A touch at an x beyond the current wave's frame
		// count is ignored. If our item is active, playback stops and MSG_WAVETOUCH_PLAY restarts
		// it from the new offset 100 ms later; otherwise playback starts at once.
		if ((mCurRecordStatus == RecordStatus.IDLE || mCurRecordStatus == RecordStatus.PLAYING)
				&& System.currentTimeMillis() - mWaveformTouchStartMsec < 300) {
			PlayerService player = getPlayer();
			if (player != null) {
				mVoiceChangForPlay = true;
				boolean startWaveData = true;
				if (mSelectVoicePos == 0) {
					if (mTouchStart > mFrameGains.size()) {
						startWaveData = false;
					}
				} else {
					if (mPcmFrameGains.get(mSelectVoicePos) != null && mTouchStart > mPcmFrameGains.get(mSelectVoicePos).size()) {
						startWaveData = false;
					}
				}
				if (!startWaveData) {
					return;
				}
				mPlayStartTime = mWaveformView.pixelsToMillisecs((int) mTouchStart);
				PlayableItem item = player.getCurrentItem();
				if (item != null && item.isSameItem(mPcmPlayableItem)) {
					switch (player.getState()) {
					case PLAYING:
					case PREPARE:
					case OPENING:
						mTouchPlay = true;
						stopPlay();
						mHandler.sendEmptyMessageDelayed(MSG_WAVETOUCH_PLAY, 100);
						break;
					default:
						prepareVoiceChange();
						break;
					}
				} else {
					prepareVoiceChange();
				}
			}
		}
	}

	@Override
	public void waveformFling(float x) {
	}

	@Override
	public void waveformDraw() {
		if (mCurRecordStatus == RecordStatus.PLAYING) {
			PlayerService player = getPlayer();
			int pos = player.getPosition();
			int px = mWaveformView.millisecsToPixels(pos);
			mWaveformView.setPlayback(px);
			mWaveformView.invalidate();
		}
	}

	@Override
	public void onRecordStart(Recorder recorder) {
		// 重置状态
		mNeedEncode = true;
		mIsWorkSaved = false;
		mIsWorkOnlySaved=false;
		int size = mArray.size();
		for (int i = 0; i < size; i++) {
			IoUtils.deleteFile(mArray.valueAt(i));
		}
		mArray.clear();
		mPcmFrameGains.clear();
	}

	private void initRecordWaveData() {
		// 16 kHz mono gives 320 samples per 20 ms frame, which is what the waveform is told.
		// mFrameBytes is 640 because each sample takes two bytes.
		mSampleRate = 16000;
		mChannelCount = 1;
		mFrameBytes = mSampleRate * mChannelCount / 50 * 2;
		mWaveformView.setParam(mSampleRate, mSampleRate / 50);
		mWaveformView.invalidate();
	}

	@Override
	public void onRecordEnd(Recorder recorder) {
	}

	@Override
	public void onRecordError(Recorder recorder, int err) {
		// Posted to the handler before touching UI state. A failed first take returns to INIT, and
		// a failed resume returns to IDLE.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				toast(R.string.record_error_tips);
				stopRecord();
				if (mIsFirstRecord) {
					mCurRecordStatus = RecordStatus.INIT;
				} else {
					mCurRecordStatus = RecordStatus.IDLE;
				}
				updateCurStatusUI();
				recycleTimerHandler();
			}
		});
	}

	@Override
	public void onRecordData(Recorder recorder, final byte[] data, final int length) {
		// Any non-zero storage state stops capture on the handler; state 1 also shows the
		// no-storage toast. The mRecorder check skips the stop if capture has already ended.
		final int storageState = NetworkUtils.getStorageState(mActivity);
		if (storageState != 0) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mRecorder != null) {
						if (storageState == 1) {
							toast(R.string.sd_no_storage_tips);
						}
						stopRecord();
						mCurRecordStatus = RecordStatus.IDLE;
						updateCurStatusUI();
						recycleTimerHandler();
					}
				}
			});
			return;
		}
		if (mRecordFileIs != null) {
			try {
				// Only an IOException is reported as a recorder error; other write failures are
				// logged and capture continues.
				mRecordFileIs.write(data, 0, length);
			} catch (IOException e) {
				e.printStackTrace();
				AppLog.logError("fgtian", "写入数据错误0");
				onRecordError(recorder, -1);
			} catch (NullPointerException e) {
				e.printStackTrace();
				AppLog.logError("fgtian", "写入数据错误1");
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.logError("fgtian", "写入数据错误2");
			} catch (Throwable e) {
				e.printStackTrace();
				AppLog.logError("fgtian", "写入数据错误3");
			}
		}
		upDataWaveformView(data, length);
	}

	private void upDataWaveformView(byte[] buffer, int length) {
		// A buffer of 640 bytes or fewer counts as one frame. Larger buffers are rounded up: 1280
		// bytes gives 2 frames, and 1300 bytes gives 3.
		int frameCount = 1;
		if (length > mFrameBytes) {
			frameCount = length / mFrameBytes;
			if (length % mFrameBytes != 0) {
				frameCount++;
			}
		}

		int startSize = mFrameGains.size(), j = startSize;
		int offset = 0;
		for (; j < startSize + frameCount; j++) {
			byte[] frame = new byte[mFrameBytes];
			System.arraycopy(buffer, offset, frame, 0, mFrameBytes);
			offset += mFrameBytes;
			int gain = 0;
			// 取每个采样的高位字节估算该帧的幅度
			for (int i = 1; i < mFrameBytes; i += (mChannelCount * 4)) {
				int valueA = Math.abs(frame[i]);
				if (valueA > gain) {
					gain = valueA;
				}
			}
			// j starts at the current size, so each frame gain is appended.
			mFrameGains.add(j, gain);
		}
		// The redraw with false is posted to the UI thread for each buffer; stopRecord later asks
		// for the full redraw.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mWaveformView.updateWave(mFrameGains, false);
			}
		});
	}

	private int tripPix(int px) {
		// Clamps a frame count used as pixels to the view width, for example 900 frames on a
		// 720-pixel view gives 720.
		if (px > mWaveformView.getWidth()) {
			px = mWaveformView.getWidth();
		}
		return px;
	}

	private void onTimer(final double duration) {
		// Posted because the value comes from the Timer thread, while mTimeTv must be changed on
		// the UI thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mOptDuration = duration;
				mTimeTv.setText(LocalMusicEditFragment.formatDecimal(duration));
			}
		});
	}

	// Holds one Timer and its task at a time; the fields stay null when the timer is idle.
	public class TimerHandler {

		private double mTime = 0;
		private int mTimeInterval = 1; // 定时间隔(以秒为单位)
		private Timer mMyTimer; // 定时器
		private TimerTask mTask; // 定时器任务
		private boolean mHasCutDownTip = false;

		public void setHasCutDownTip(boolean mHasCutDownTip) {
			this.mHasCutDownTip = mHasCutDownTip;
		}

		public void start() {
			// Any running timer is cancelled first, so resuming never leaves two tasks counting.
			cancel();
			mMyTimer = new Timer();
			mTask = new TimerTask() {

				@Override
				public void run() {
					// Time is derived from the recorded frame count rather than the clock, so it
					// counts only captured audio across all takes.
					mTime = mWaveformView.computeCurTime(mFrameGains.size());
					onTimer(mTime);
					int second = (int) mTime;
					double tempMsec = mTime - second;
					// Rounds to the nearest second: 12.47 gives (int)(47 + 0.5) = 47, which stays
					// 12. 12.50 gives 50 and becomes 13.
					if ((int) (100 * tempMsec + 0.5) >= 50) {
						second++;
					}
					mDuration = second;
					if (second >= RECORD_MAX_DURATION) {
						cancel();
						mMyTimer.cancel();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								toast(R.string.record_limit_time_tip);
								mRecordBtn.setImageResource(R.drawable.create_record_src_noclick);
								mRecordBtn.setClickable(false);
								onStopRecord();
							}
						});
					} else if (second >= RECORD_CUT_DOWN && !mHasCutDownTip) {
						mHasCutDownTip = true;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								toast(R.string.record_count_down_tip);
							}
						});
					}
				}
			};
			// Runs at once and then every second.
			mMyTimer.schedule(mTask, 0, mTimeInterval * 1000);
		}

		public void cancel() {
			// mTask being set implies mMyTimer is set as well, because both are assigned in start
			// and cleared together here.
			if (mTask != null) {
				mMyTimer.cancel();
				mTask.cancel();
				mTask = null;
				mMyTimer = null;
			}
		}
	}

	private void recycleTimerHandler() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	private ComputeWaveHelper mComputeWaveHelper;

	// Plays the selected voice. The original plays the raw file; other effects play a cached file
	// if one exists, or else start a voice change. The path is registered in mArray before the
	// file exists so cleanup covers partial output.
	private synchronized void prepareVoiceChange() {
		if (mVoicers != null && mVoicers.size() > 0 && mSelectVoicePos >= 0 && mSelectVoicePos < mVoicers.size()) {
			if (mCurRecordStatus == RecordStatus.RECORDING) {
				return;
			}
			File file = new File(mRecordFilePath);
			if (!file.exists()) {
				toast(R.string.norecordfile);
				return;
			}
			if (file.length() <= 0) {
				toast(R.string.norecordfile);
				return;
			}
			VoicerInfo info = mVoicers.get(mSelectVoicePos);
			if (info instanceof VoicerInfo) {
				VoicerInfo voicerInfo = info;
				AnalyticsUtil.onEvent(mActivity, "select_record_vc");
				int newType = voicerInfo.id;
				if (newType == VOICER_TYPE_ORIGINAL) {
					play(VOICER_TYPE_ORIGINAL, mRecordFilePath, false);
				} else {
					String filePath = mPcmFilePath + voicerInfo.name;
					if (mArray.get(mSelectVoicePos) == null) {
						mArray.put(mSelectVoicePos, filePath);
					}
					File file2 = new File(filePath);
					if (file2.exists()) {
						play(VOICER_TYPE_CHANGER, filePath, true);
					} else {
						startVoiceChange(newType, filePath);
					}

				}
			}

		}

	}

	private void play(final int type, final String path, boolean needShowWaitDialog) {
		// Each branch shows the matching gains and duration. For effects without cached gains,
		// ComputeWaveHelper builds them from the file, and playback starts in its callbacks either
		// way, even when the wave fails.
		switch (type) {
		case VOICER_TYPE_ORIGINAL:
			playPCMItem(getPlayer(), path, mSampleRate);
			mWaveformView.updateWave(mFrameGains, true);
			mOptDuration = mWaveformView.pixelsToSeconds(tripPix(mFrameGains.size()));
			mTimeTv.setText(LocalMusicEditFragment.formatDecimal(mOptDuration));
			break;
		case VOICER_TYPE_CHANGER:
		case VOICER_TYPE_MODEL:
			if (mPcmFrameGains.get(mSelectVoicePos) != null) {
				playPCMItem(getPlayer(), path, mSampleRate);
				mWaveformView.updateWave(mPcmFrameGains.get(mSelectVoicePos), true);
				mOptDuration = mWaveformView.pixelsToSeconds(tripPix(mPcmFrameGains.get(mSelectVoicePos).size()));
				mTimeTv.setText(LocalMusicEditFragment.formatDecimal(mOptDuration));
				return;
			}
			if (needShowWaitDialog) {
				showWaitDialog(true, -1, COMPUTEWAVEID);
			}
			mComputeWaveHelper = new ComputeWaveHelper(mFrameBytes, mChannelCount, new ComputeWaveHelper.OnComputeWaveListener() {

				@Override
				public void onComputeWaveSuccess(final ArrayList<Integer> frameGains) {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissWaitDialog();
							playPCMItem(getPlayer(), path, mSampleRate);
							mWaveformView.updateWave(frameGains, true);
							mOptDuration = mWaveformView.pixelsToSeconds(tripPix(frameGains.size()));
							mTimeTv.setText(LocalMusicEditFragment.formatDecimal(mOptDuration));
							// Cached under the selection current when the callback runs, which is
							// the key play() later checks.
							mPcmFrameGains.put(mSelectVoicePos, frameGains);
						}
					});
				}

				@Override
				public void onComputeWaveError() {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissWaitDialog();
							toast("波形没有画出来哦~");
							playPCMItem(getPlayer(), path, mSampleRate);
						}
					});
				}
			});
			mComputeWaveHelper.computePcmWave(path);
			break;
		default:
			break;
		}

	}

	// Builds a new PcmPlayableItem each time with the fragment's sample rate, channels, 16 bits
	// and mPlayStartTime. Whatever the player is doing is stopped first. Nothing happens without
	// available storage or a path.
	private void playPCMItem(PlayerService player, String filePath, int samplerate) {
		if (NetworkUtils.isStorageAvailable(mActivity) && filePath != null) {
			if (player == null) {
				player = getPlayer();
			}
			mPcmPlayableItem = new PcmPlayableItem(1, new String[] { filePath }, mSampleRate, mChannelCount, 16);
			mPcmPlayableItem.setStartTime(mPlayStartTime);
			if (player != null) {
				player.stop();
				player.play(mPcmPlayableItem);
				if (mAdapter != null) {
					mAdapter.setPlayableItem(mPcmPlayableItem);
				}
			}
		}
	}

	private void startVoiceChange(int newType, String filePath) {
		if (NetworkUtils.isStorageReady(mActivity)) {
			long availabelStorage = NetworkUtils.getAvailableStorage();
			File file = new File(mRecordFilePath);
			// The only space check here is whether free space covers one copy of the recording. An
			// earlier change task is cancelled, and the adapter shows loading until completion or
			// the 40-second timeout.
			if (availabelStorage < file.length()) {
				toast(getString(R.string.sd_no_storage_tips));
				return;
			}
			IoUtils.deleteFile(mPcmFilePath);
			if (changeRunnable != null) {
				changeRunnable.cancel();
				changeRunnable = null;
			}
			changeRunnable = new VoiceChangeTask(mRecordFilePath, filePath, this, newType);
			TaskExecutor.getInstance().submit(changeRunnable);
			showPlayLoading();
		}
	}

	private void showPlayLoading() {
		if (mAdapter != null) {
			mAdapter.setLoading(true);
			mAdapter.notifyDataSetChanged();
		}
		mHandler.sendEmptyMessageDelayed(MSG_PLAY_LOADING, 40 * 1000);
	}

	@Override
	public void onRunProgress(int taskId, int progress, int total) {
	}

	@Override
	public void onRunComplete(final String encodedFilePath, final int operateType) {
		// Posted to the handler, since task callbacks may come from the executor. operateType 3
		// either plays or encodes the result depending on mVoiceChangForPlay. Type 8 either starts
		// the save with the output or updates the name and continues. Type 9 marks the work saved.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				switch (operateType) {
				case 3:
					if (mVoiceChangForPlay) {
						mHandler.removeMessages(MSG_PLAY_LOADING);
						play(VOICER_TYPE_CHANGER, encodedFilePath, false);
					} else {
						encodePcm(encodedFilePath);
					}
					break;
				case 8:
					if (mOperateType == OPERATE_TYPE_SAVE) {
						startSave(encodedFilePath, true);
					} else {
						updateWorkName();
						startOperateAfterEncode();
					}
					break;

				case 9:
					mIsWorkSaved = true;
					dismissWaitDialog();
					mLastSelectVoicePos = mSelectVoicePos;
					toast(String.format(mActivity.getString(R.string.save_complete_tips), StoragePaths.getInstance().getRingDir(),
							mActivity.getString(R.string.mypage_local_ring)));
					break;
				default:
					break;
				}
			}
		});
	}

	private void updateWorkName() {
		// 按所选音色生成作品名称，并更新名称序号缓存
		if (mVoicers != null) {
			String type = mVoicers.get(mSelectVoicePos).name;
			CacheForEverHelper.RecordWorkNameIndexData data = CacheForEverHelper.loadRecordNameIndex();
			List<VoiceChangeAdapter.VoicerNameIndex> list = null;
			if (data != null && data.list != null) {
				list = data.list;
			} else {
				list = new ArrayList<VoiceChangeAdapter.VoicerNameIndex>();
				for (int k = 0; k < mVoicers.size(); k++) {
					list.add(new VoiceChangeAdapter.VoicerNameIndex(mVoicers.get(k).id, 0));
				}
				data = new CacheForEverHelper.RecordWorkNameIndexData();
			}
			int id = mVoicers.get(mSelectVoicePos).id;
			int suffixIndex = 0;
			for (VoiceChangeAdapter.VoicerNameIndex vni : list) {
				if (id == vni.id) {
					suffixIndex = vni.index;
					list.remove(vni);
					break;
				}
			}
			if (suffixIndex != 0) {
				mWorkName = type + suffixIndex;
			} else {
				mWorkName = type;
			}
			list.add(new VoiceChangeAdapter.VoicerNameIndex(id, suffixIndex));
			data.list = list;
			CacheForEverHelper.saveRecordNameIndex(data);
		}
	}

	@Override
	public void onRunError(final int errCode, final int operateType) {
		// The selected voice's cached file is deleted, so a partial output is not mistaken for a
		// finished one by the exists checks in prepareVoiceChange.
		if (mArray.get(mSelectVoicePos) != null) {
			IoUtils.deleteFile(mArray.get(mSelectVoicePos));
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				dismissWaitDialog();
				toast(R.string.audio_process_err);
				switch (operateType) {
				case 3:
					mHandler.removeMessages(MSG_PLAY_LOADING);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onUpdateAudioParam(AudioParam audioTrackParam) {
	}

	@Override
	public void onUpdateDuration(int duration) {
	}

	public void onAudioWaveBuffer(byte[] buffer) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
		// The extra last cell opens the anchor dialog instead of selecting a voice. Tapping the
		// voice that is already playing just stops it. Tapping another voice during playback stops
		// it and plays the new one 100 ms later through MSG_WAVETOUCH_PLAY.
		if (pos == mVoicers.size()) {
			new SelectAnchorDialog(mActivity, "2").show();
			return;
		}
		if (pos != mSelectVoicePos) {
			AnalyticsUtil.onEvent(mActivity, "switch_vc_on_record");
		}
		mPlayStartTime = 0;
		mVoiceChangForPlay = true;
		mAdapter.setSelectedPosition(pos);
		PlayableItem item = getPlayer().getCurrentItem();
		if (item != null && item.isSameItem(mPcmPlayableItem)) {
			switch (getPlayer().getState()) {
			case PLAYING:
			case PREPARE:
			case OPENING:
				stopPlay();
				onPlayerStopped();
				if (mSelectVoicePos != pos) {
					mSelectVoicePos = pos;
					mHandler.sendEmptyMessageDelayed(MSG_WAVETOUCH_PLAY, 100);
				}
				break;
			default:
				mSelectVoicePos = pos;
				prepareVoiceChange();
				break;
			}
		} else {
			mSelectVoicePos = pos;
			prepareVoiceChange();
		}
	}

	@Override
	public void onScrollStoped() {
	}

	@Override
	public void onScrollToLeftEdge() {
	}

	@Override
	public void onScrollToRightEdge() {
	}

	@Override
	public void onScrollToMiddle() {
	}

	public boolean showExitDialog() {
		// Shown only when needSaveData reports unsaved work. The dialog is created once, but its
		// listener is reset each time. OK stops everything, deletes cached effect files and closes
		// the activity; the return value tells the caller whether the back press was consumed.
		boolean showDlg = needSaveData();
		if (showDlg) {
			if (mExitDlg == null)
				mExitDlg = new CustomAskDialog(mActivity, getString(R.string.create_work_exit_tip), null, "确定", null, false);
			mExitDlg.setListener(new CustomAskDialog.OnAskDlgListener() {

				@Override
				public void onClickOk() {
					stopRecord();
					stopPlay();
					int size = mArray.size();
					for (int i = 0; i < size; i++) {
						IoUtils.deleteFile(mArray.valueAt(i));
					}
					mActivity.finish();
				}

				@Override
				public void onClickCancel() {
				}
			});
			if (!mExitDlg.isShowing())
				mExitDlg.show();
		}
		return showDlg;
	}

	private void clickRestartRecord() {
		// Has no effect in INIT, since there is no take to discard; otherwise the user confirms
		// first.
		if (mCurRecordStatus != RecordStatus.INIT) {
			if (mRestartRecordDlg == null) {
				mRestartRecordDlg = new CustomAskDialog(mActivity, "确认重新录音？", null, "确定", null, false);
			}
			mRestartRecordDlg.setListener(new CustomAskDialog.OnAskDlgListener() {

				@Override
				public void onClickOk() {
					reStartRecord();
				}

				@Override
				public void onClickCancel() {
				}
			});
			if (!mRestartRecordDlg.isShowing())
				mRestartRecordDlg.show();
		}
	}

	private void reStartRecord() {
		// The file is deleted and the stream closed, so startRecord treats the next take as the
		// first one. Recording resumes after 500 ms without the start tone.
		stopRecord();
		stopPlay();
		clear();
		closeRecordFileInStream();
		mWaveformView.updateWave(null, true);
		mHandler.sendEmptyMessageDelayed(MSG_STARTRECORD, 500);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// CLIPID aborts all executor tasks and the selected voice's partial file. COMPUTEWAVEID
		// stops the wave computation. Id 246 cancels the matching HTTP requests.
		if (dialog instanceof CustomProgressDialog) {
			CustomProgressDialog wd = ((CustomProgressDialog) dialog);
			switch (wd.getDialogId()) {
			case CLIPID:
				TaskExecutor.getInstance().cancelAll();
				IoUtils.deleteFile(mArray.get(mSelectVoicePos));
				HttpCancelHelper.cancelRequests(246);
				break;
			case COMPUTEWAVEID:
				if (mComputeWaveHelper != null) {
					mComputeWaveHelper.cancel();
					mComputeWaveHelper = null;
				}
				break;
			case 246:
				HttpCancelHelper.cancelRequests(246);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSaveError() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				toast("作品上传失败，请稍后再试");

			}
		});
	}

	@Override
	public void onSaveComplte(String audioUrl, String name) {
	}

	@Override
	public void onSaveCannel(String audioUrl) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result that carries data is passed up and finishes the activity. Request 1003 is
		// also forwarded to whichever dialog is live, with the save dialog checked first.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				mActivity.setResult(Activity.RESULT_OK, data);
				mActivity.finish();
			}
		}
		if (requestCode == 1003) {
			if (mSaveDlg != null) {
				mSaveDlg.onActivityResult(requestCode, resultCode, data);
			} else if (mSaveAndSetdlg != null) {
				mSaveAndSetdlg.onActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Ignored while playing or after the limit. A press stops a running take, or starts one
		// unless the tone is already playing. Lifting the finger stops only takes that began while
		// the finger was held down, so a tap toggles recording and a hold records until release.
		if (v == mRecordBtn) {
			if (mCurRecordStatus == RecordStatus.PLAYING) {
				return true;
			}
			if (mDuration >= RECORD_MAX_DURATION) {
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (mCurRecordStatus) {
				case INIT:
				case IDLE:
					mRecordBtn.setImageResource(R.drawable.create_record_src_start_sel);
					break;
				case STARTRING:
				case RECORDING:
					mRecordBtn.setImageResource(R.drawable.create_record_src_pause_sel);
					break;
				default:
					break;
				}
				mPullDown = true;
				mIsLongTouch = false;
				if (mCurRecordStatus == RecordStatus.RECORDING) {
					onStopRecord();
				} else if (mCurRecordStatus != RecordStatus.STARTRING) {
					onStartRecord();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPullDown = false;
				if (mIsLongTouch && mCurRecordStatus == RecordStatus.RECORDING) {
					onStopRecord();
				}
				mIsLongTouch = false;
				break;
			default:
				break;
			}
		}
		return true;
	}

	private void onClickSet() {
		onStartCreateWork(OPERATE_TYPE_SET);
	}

	private void onClickSave() {
		onStartCreateWork(OPERATE_TYPE_SAVE);
	}


	private void requestShare(String workAudioUrl, boolean needShowDialog) {
		// Sends the share request with the work number, the selected voice id, audio URL and
		// names. When asked, a wait dialog keyed by the request type id is shown for 30 s.
		VoiceShareRequest shareRequest = new VoiceShareRequest(mWorkNo, getTplId(), workAudioUrl, mShareTitle, mWorkName);
		RequestBridge.createRequest(shareRequest, this).send();
		if (needShowDialog) {
			showWaitDialog(true, 30 * 1000, shareRequest.getRequestTypeId());
		}
	}

	private String getTplId() {
		// The selected voice's id, as text, is sent as the template id.
		if (mVoicers != null && (mSelectVoicePos >= 0 && mSelectVoicePos <= mVoicers.size())) {
			return String.valueOf(mVoicers.get(mSelectVoicePos).id);
		}
		return null;
	}

	private void onVoiceSH(BaseResult result, boolean needDlg) {
		// The share number and URL are kept only when both are present; every other outcome shows
		// a failure toast.
		if (result != null && result.requestSuccess()) {
			SaveWorkShareResult shResult = (SaveWorkShareResult) result;
			if (StringUtils.isNotBlank(shResult.shrno) && StringUtils.isNotBlank(shResult.shrurl)) {
				mShareWorkNo = shResult.shrno;
				mShareUrl = shResult.shrurl;
			} else {
				toast("分享失败，稍后再试");
			}
		} else {
			toast("分享失败，稍后再试");
		}
	}

	private void updateVoicerNameIndex() {
		// Increments the stored name index for the selected voice id. When no cache exists,
		// nothing is written.
		if (mVoicers != null) {
			VoicerInfo info = mVoicers.get(mSelectVoicePos);
			CacheForEverHelper.RecordWorkNameIndexData data = CacheForEverHelper.loadRecordNameIndex();
			if (data != null && data.list != null) {
				List<VoiceChangeAdapter.VoicerNameIndex> list = data.list;
				int id = info.id;
				for (VoiceChangeAdapter.VoicerNameIndex vni : list) {
					if (id == vni.id) {
						vni.index++;
						break;
					}
				}
				data.list = list;
				CacheForEverHelper.saveRecordNameIndex(data);
			}
		}
	}

	@Override
	public void onSaveWorkSucess(String workNo, String audioUrl, int type, boolean needShowDlg) {
		// Keeps the server's work number, then shares the uploaded audio.
		mWorkNo = workNo;
		requestShare(audioUrl, needShowDlg);
	}

	@Override
	public void onSaveWorkFailed() {
	}

	@Override
	public void onSaveWorkCancel() {
	}

	@Override
	public void onWorkSaveAndSetSuccess(String workNo, String audioUrl) {
		// Storing the server URL lets a later set or save reuse the upload while the voice and
		// encoding are unchanged.
		mWorkNo = workNo;
		mServerAudioUrl = audioUrl;
		mIsWorkSaved = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when the exit dialog is shown; saved work or no take falls through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mIsWorkSaved
				) {
			return showExitDialog();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean needSaveData() {
		// Example: after saving with voice 2 and then selecting voice 4, this returns true again,
		// because the saved work no longer matches the selection.
		return mCurRecordStatus != RecordStatus.INIT && !(mIsWorkSaved && mLastSelectVoicePos == mSelectVoicePos);
	}

	@Override
	public void onNeedDownload(String audioPlayUrl) {
	}

	@Override
	public void onDialogPlayStart() {
	}

	/**
	 * 生成带当前时间戳后六位的名称
	 */
	private String getTimeStr() {
		// Appends the last six digits of the current millisecond time, for example a time ending
		// in 987654 gives that suffix.
		String time = String.valueOf(System.currentTimeMillis());
		return "铃声录制" + time.substring(time.length() - 6);
	}

	@Override
	public void onVolleyResponse(BaseResult result, int requestID, boolean fromCache) {
		// Request 247 closes the wait dialog and processes the share result; other request ids are
		// ignored.
		switch (requestID) {
		case 247:
			dismissWaitDialog();
			onVoiceSH(result, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSetSuccess(int setType) {
		// Set results decide the saved flag that onKeyDown and needSaveData consult.
		mIsWorkSaved = true;
	}

	@Override
	public void onCancelSet() {
		mIsWorkSaved = false;
	}

	@Override
	public void onSetFailed(int setType) {
		mIsWorkSaved = false;
	}
}
