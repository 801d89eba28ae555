package com.iflytek.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.player.item.LocalFileItem;
import com.iflytek.player.item.NetUrlItem;
import com.iflytek.player.item.PcmPlayableItem;
import com.iflytek.player.streamplayer.AudioParam;
import com.iflytek.utility.PhoneNoDisturb;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's audio player, a bound and started service (MyApplication binds it). It plays one
 * PlayableItem at a time: local files and streamed URLs through MediaPlayer, raw PCM through
 * AudioTrack, and tells the pages through the com.iflytek.ringdiy.* local broadcasts. A
 * streamed URL is written into the item's cache file and played from there.
 */
public class PlayerService extends Service {

	public static final String ACTION_REQUEST_URL_START = "com.iflytek.ringdiy.requesturl.start";
	public static final String ACTION_REQUEST_URL_END = "com.iflytek.ringdiy.requesturl.end";
	public static final String ACTION_PLAY_STATE_CHANGED = "com.iflytek.ringdiy.playstatechanged";
	public static final String ACTION_PLAYBACK_PREPARE = "com.iflytek.ringdiy.playbackprepare";
	public static final String ACTION_PLAYBACK_COMPLETE = "com.iflytek.ringdiy.playbackcomplete";
	public static final String ACTION_PLAYBACK_ERROR = "com.iflytek.ringdiy.playbackerror";
	public static final String ACTION_BUFFERING = "com.iflytek.ringdiy.buffering";
	public static final String ACTION_STREAMDATA_END = "com.iflytek.ringdiy.streamdata_end";
	public static final String ACTION_VOLUME_CHANGED = "com.iflytek.ringdiy.volchenged";
	/** String extra of playbackerror that the pages show; absent means the default message. */
	public static final String EXTRA_ERROR_DESC = "playerrordesc";

	private static final String SYSTEM_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;

	private static PlayerService sRunning;

	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private Handler mHandler;
	private PlayState mState = PlayState.UNINIT;
	private PlayableItem mCurrentItem;
	/** Raised by every play and stop; callbacks of an older playback see a different value. */
	private int mSession;
	private MediaPlayer mMediaPlayer;
	private boolean mPrepared;
	private StreamTask mStreamTask;
	private File mStreamTempFile;
	private PcmTask mPcmTask;
	private MediaPlayer mClientAudioPlayer;
	private boolean mPausedForCall;
	private PhoneNoDisturb mNoDisturb;

	private final BroadcastReceiver mVolumeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcast(ACTION_VOLUME_CHANGED);
		}
	};

	/**
	 * The service of this process while it exists, else null.
	 */
	public static PlayerService getRunningService() {
		return sRunning;
	}

	/**
	 * Stops whatever the running player plays; does nothing when the service is not running.
	 */
	public static void stopPlayback(Context context) {
		PlayerService player = sRunning;
		if (player != null) {
			player.stop();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper());
		IntentFilter filter = new IntentFilter(SYSTEM_VOLUME_CHANGED);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mVolumeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mVolumeReceiver, filter);
		}
		sRunning = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			sendAction(intent.getAction());
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		release();
		unregisterReceiver(mVolumeReceiver);
		if (sRunning == this) {
			sRunning = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs a named player action. The action of R.string.START_CLIENT_AUDIO plays the welcome
	 * audio.
	 */
	public void sendAction(String action) {
		if (getString(R.string.START_CLIENT_AUDIO).equals(action)) {
			playClientAudio();
		}
	}

	public void play(String action) {
		sendAction(action);
	}

	/**
	 * Stops the current playback and plays item. States and events follow as local broadcasts.
	 */
	public void play(PlayableItem item) {
		if (item == null) {
			return;
		}
		releaseClientAudio();
		stopCurrent();
		mCurrentItem = item;
		int session = mSession;
		if (item instanceof PcmPlayableItem) {
			startPcm((PcmPlayableItem) item, session);
		} else if (item instanceof NetUrlItem) {
			String cachePath = item.getCacheFilePath();
			File cache = cachePath != null ? new File(cachePath) : null;
			if (cache != null && cache.isFile() && cache.length() > 0) {
				startFile(cachePath);
			} else {
				startStream((NetUrlItem) item, cache, session);
			}
		} else if (item instanceof LocalFileItem) {
			startFile(((LocalFileItem) item).getPath());
		} else {
			onError(null);
		}
	}

	public void stop() {
		boolean active = mState != PlayState.UNINIT;
		stopCurrent();
		if (active) {
			setState(PlayState.UNINIT);
		}
	}

	public void stopPlay() {
		stop();
	}

	public void stopPlayer() {
		stop();
	}

	/**
	 * Stops playback and frees the players, the welcome audio included.
	 */
	public void release() {
		releaseClientAudio();
		stop();
	}

	/**
	 * Sends the current state again, so that a page that comes back shows it.
	 */
	public void refresh() {
		broadcast(ACTION_PLAY_STATE_CHANGED);
	}

	/**
	 * Holds the playback while a call rings or is taken.
	 */
	public void pauseForCall() {
		if (mState != PlayState.PLAYING) {
			return;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		} else if (mPcmTask != null) {
			mPcmTask.setPaused(true);
		}
		mPausedForCall = true;
		setState(PlayState.PAUSED);
	}

	/**
	 * Continues a playback that pauseForCall held.
	 */
	public void resumeAfterCall() {
		if (!mPausedForCall || mState != PlayState.PAUSED) {
			return;
		}
		mPausedForCall = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		} else if (mPcmTask != null) {
			mPcmTask.setPaused(false);
		}
		setState(PlayState.PLAYING);
	}

	public PlayState getPlayState() {
		return mState;
	}

	public PlayState getState() {
		return mState;
	}

	/**
	 * The item of the last play call; it stays after a stop, completion or error.
	 */
	public PlayableItem getCurrentItem() {
		return mCurrentItem;
	}

	public PlayableItem getCurrentPlayableItem() {
		return mCurrentItem;
	}

	public PlayableItem getPlayingItem() {
		return mCurrentItem;
	}

	public PlayableItem getPlayableItem() {
		return mCurrentItem;
	}

	/**
	 * Length of the current audio in milliseconds, 0 until it is known.
	 */
	public int getDuration() {
		if (mMediaPlayer != null && mPrepared) {
			return Math.max(mMediaPlayer.getDuration(), 0);
		}
		if (mPcmTask != null) {
			return mPcmTask.getDuration();
		}
		return 0;
	}

	/**
	 * Position of the current audio in milliseconds.
	 */
	public int getCurrentPosition() {
		if (mMediaPlayer != null && mPrepared) {
			return mMediaPlayer.getCurrentPosition();
		}
		if (mPcmTask != null) {
			return mPcmTask.getPosition();
		}
		return 0;
	}

	public int getPosition() {
		return getCurrentPosition();
	}

	/**
	 * The time the play buttons' progress circles run for: the duration in milliseconds.
	 */
	public int getPlayProgress() {
		return getDuration();
	}

	public int getProAnimTime() {
		return getDuration();
	}

	public int getProAnimValue() {
		return getDuration();
	}

	/**
	 * Keeps the quiet-hours settings that MyApplication hands over.
	 */
	public void setNoDisturb(PhoneNoDisturb noDisturb) {
		mNoDisturb = noDisturb;
	}

	private void setState(PlayState state) {
		mState = state;
		broadcast(ACTION_PLAY_STATE_CHANGED);
	}

	private void broadcast(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}

	private void onError(String desc) {
		stopCurrent();
		setState(PlayState.UNINIT);
		Intent intent = new Intent(ACTION_PLAYBACK_ERROR);
		if (desc != null) {
			intent.putExtra(EXTRA_ERROR_DESC, desc);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Ends the running playback without any broadcast and invalidates its pending callbacks.
	 */
	private void stopCurrent() {
		mSession++;
		mPausedForCall = false;
		if (mStreamTask != null) {
			mStreamTask.cancel();
			mStreamTask = null;
		}
		if (mPcmTask != null) {
			mPcmTask.cancel();
			mPcmTask = null;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
		if (mStreamTempFile != null) {
			mStreamTempFile.delete();
			mStreamTempFile = null;
		}
	}

	private void startFile(String path) {
		setState(PlayState.PREPARE);
		broadcast(ACTION_PLAYBACK_PREPARE);
		openMediaPlayer(path);
	}

	private void openMediaPlayer(String path) {
		final MediaPlayer mp = new MediaPlayer();
		mMediaPlayer = mp;
		mPrepared = false;
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				if (player == mMediaPlayer) {
					mPrepared = true;
					player.start();
					setState(PlayState.PLAYING);
				}
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				if (player == mMediaPlayer) {
					onComplete();
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				if (player == mMediaPlayer) {
					PlayerService.this.onError(null);
				}
				return true;
			}
		});
		try {
			// For a file path MediaPlayer opens the file here, so a page may rename it afterwards.
			mp.setDataSource(path);
			mp.prepareAsync();
		} catch (IOException e) {
			onError(null);
		} catch (RuntimeException e) {
			onError(null);
		}
	}

	private void onComplete() {
		stopCurrent();
		setState(PlayState.UNINIT);
		broadcast(ACTION_PLAYBACK_COMPLETE);
	}

	private void startStream(NetUrlItem item, File cache, int session) {
		File target = cache;
		if (target == null) {
			// Without a cache path the stream goes to a private file dropped after playback.
			target = new File(getCacheDir(), "stream.tmp");
			mStreamTempFile = target;
		}
		setState(PlayState.OPENING);
		broadcast(ACTION_REQUEST_URL_START);
		mStreamTask = new StreamTask(item.getUrl(), target, session);
		mStreamTask.start();
	}

	/**
	 * Runs fn on the main thread if the playback of session is still the current one.
	 */
	private void postIfCurrent(final int session, final Runnable fn) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (session == mSession) {
					fn.run();
				}
			}
		});
	}

	/**
	 * Downloads one URL into a file, reporting to the service on the main thread. The data goes
	 * to a part file of its own that becomes the target file only when it is complete.
	 */
	private class StreamTask extends Thread {
		private final String mUrl;
		private final File mTarget;
		private final File mPart;
		private final int mTaskSession;
		private volatile boolean mCancelled;

		StreamTask(String url, File target, int session) {
			super("PlayerStream");
			mUrl = url;
			mTarget = target;
			mPart = new File(target.getPath() + "." + session + ".part");
			mTaskSession = session;
		}

		void cancel() {
			mCancelled = true;
			interrupt();
		}

		@Override
		public void run() {
			boolean complete = false;
			boolean requestEnded = false;
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				conn = (HttpURLConnection) new URL(mUrl).openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				int code = conn.getResponseCode();
				requestEnded = true;
				postIfCurrent(mTaskSession, new Runnable() {
					@Override
					public void run() {
						broadcast(ACTION_REQUEST_URL_END);
					}
				});
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code);
				}
				postIfCurrent(mTaskSession, new Runnable() {
					@Override
					public void run() {
						setState(PlayState.PREPARE);
						broadcast(ACTION_PLAYBACK_PREPARE);
						broadcast(ACTION_BUFFERING);
					}
				});
				File dir = mTarget.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				in = conn.getInputStream();
				out = new FileOutputStream(mPart);
				byte[] buf = new byte[8192];
				int n;
				while (!mCancelled && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				out.close();
				out = null;
				complete = !mCancelled && (!mTarget.exists() || mTarget.delete())
						&& mPart.renameTo(mTarget);
			} catch (IOException e) {
				complete = false;
			} catch (RuntimeException e) {
				complete = false;
			} finally {
				close(in);
				close(out);
				if (conn != null) {
					conn.disconnect();
				}
				mPart.delete();
			}
			if (mCancelled) {
				return;
			}
			if (!complete) {
				final boolean sendEnd = !requestEnded;
				postIfCurrent(mTaskSession, new Runnable() {
					@Override
					public void run() {
						mStreamTask = null;
						if (sendEnd) {
							broadcast(ACTION_REQUEST_URL_END);
						}
						onError(null);
					}
				});
				return;
			}
			postIfCurrent(mTaskSession, new Runnable() {
				@Override
				public void run() {
					mStreamTask = null;
					openMediaPlayer(mTarget.getPath());
					if (mMediaPlayer != null) {
						broadcast(ACTION_STREAMDATA_END);
					}
				}
			});
		}
	}

	private void startPcm(PcmPlayableItem item, int session) {
		setState(PlayState.PREPARE);
		broadcast(ACTION_PLAYBACK_PREPARE);
		PcmTask task;
		try {
			task = new PcmTask(item, session);
		} catch (RuntimeException e) {
			onError(null);
			return;
		}
		mPcmTask = task;
		task.start();
		setState(PlayState.PLAYING);
	}

	/**
	 * Writes the PCM files of one item into an AudioTrack.
	 */
	private class PcmTask extends Thread {
		private final PcmPlayableItem mItem;
		private final int mTaskSession;
		private final AudioTrack mTrack;
		private final int mRate;
		private final int mFrameSize;
		private final long mTotalBytes;
		private volatile boolean mCancelled;
		private volatile boolean mPaused;
		private boolean mReleased;

		PcmTask(PcmPlayableItem item, int session) {
			super("PlayerPcm");
			mItem = item;
			mTaskSession = session;
			AudioParam param = item.getAudioParam();
			mRate = param.getSampleRate();
			int channelConfig = param.getChannels() == 2 ? AudioFormat.CHANNEL_OUT_STEREO
					: AudioFormat.CHANNEL_OUT_MONO;
			int encoding = param.getSampleBit() == 8 ? AudioFormat.ENCODING_PCM_8BIT
					: AudioFormat.ENCODING_PCM_16BIT;
			mFrameSize = (param.getChannels() == 2 ? 2 : 1) * (param.getSampleBit() == 8 ? 1 : 2);
			int bufferSize = AudioTrack.getMinBufferSize(mRate, channelConfig, encoding);
			if (bufferSize <= 0) {
				throw new IllegalArgumentException("unsupported PCM format");
			}
			long total = 0;
			for (String f : item.getFiles()) {
				total += new File(f).length();
			}
			mTotalBytes = total;
			mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mRate, channelConfig, encoding,
					bufferSize, AudioTrack.MODE_STREAM);
			mTrack.play();
		}

		synchronized void setPaused(boolean paused) {
			mPaused = paused;
			if (!mReleased) {
				if (paused) {
					mTrack.pause();
				} else {
					mTrack.play();
				}
			}
		}

		synchronized void cancel() {
			mCancelled = true;
			interrupt();
			if (!mReleased) {
				// Stopping also ends a write that waits for room in the track.
				mTrack.stop();
			}
		}

		int getDuration() {
			return (int) (mTotalBytes / mFrameSize * 1000 / mRate);
		}

		synchronized int getPosition() {
			long frames = mReleased ? 0 : (mTrack.getPlaybackHeadPosition() & 0xffffffffL);
			return mItem.getStartTime() + (int) (frames * 1000 / mRate);
		}

		@Override
		public void run() {
			boolean ok = true;
			long skip = (long) mItem.getStartTime() * mRate / 1000 * mFrameSize;
			long written = 0;
			byte[] buf = new byte[4096];
			try {
				for (String f : mItem.getFiles()) {
					InputStream in = new FileInputStream(f);
					try {
						int n;
						while (!mCancelled && (n = in.read(buf)) > 0) {
							int off = (int) Math.min(skip, n);
							skip -= off;
							while (mPaused && !mCancelled) {
								Thread.sleep(50);
							}
							if (n > off && !mCancelled) {
								mTrack.write(buf, off, n - off);
								written += n - off;
							}
						}
					} finally {
						in.close();
					}
				}
				// Lets the track play out what it holds before completion is reported.
				long frames = written / mFrameSize;
				for (int i = 0; i < 100 && !mCancelled
						&& (mTrack.getPlaybackHeadPosition() & 0xffffffffL) < frames;
						i = mPaused ? 0 : i + 1) {
					Thread.sleep(50);
				}
			} catch (IOException e) {
				ok = false;
			} catch (InterruptedException e) {
				// cancelled
			} finally {
				synchronized (this) {
					mReleased = true;
					mTrack.release();
				}
			}
			if (mCancelled) {
				return;
			}
			final boolean success = ok;
			postIfCurrent(mTaskSession, new Runnable() {
				@Override
				public void run() {
					if (success) {
						onComplete();
					} else {
						onError(null);
					}
				}
			});
		}
	}

	private void playClientAudio() {
		releaseClientAudio();
		MediaPlayer mp = MediaPlayer.create(this, R.raw.start_client_audio);
		if (mp == null) {
			return;
		}
		mClientAudioPlayer = mp;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				if (player == mClientAudioPlayer) {
					releaseClientAudio();
				}
			}
		});
		mp.start();
	}

	private void releaseClientAudio() {
		if (mClientAudioPlayer != null) {
			mClientAudioPlayer.release();
			mClientAudioPlayer = null;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
