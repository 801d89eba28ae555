/*
 * Holds transient audio focus exactly while the PlayerService is PLAYING, so music from other apps
 * pauses meanwhile. init registers a local receiver once; each play-state broadcast re-reads the
 * player's current state rather than the intent, and mHasFocus keeps each request paired with one
 * abandon.
 */
package com.iflytek.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.PlayerHelper;

/**
 * Pauses the music that other apps play in the background while a ring plays here: takes
 * transient audio focus when the PlayerService starts playing and gives it back when it stops.
 */
public class BackgroundMusicHelper {

	private static BackgroundMusicHelper sInstance;

	private AudioManager mAudioManager;
	private boolean mHasFocus;

	/**
	 * Focus changes are ignored: losing focus neither pauses playback here nor clears mHasFocus.
	 */
	private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PlayerService player = PlayerHelper.getPlayerService();
			// PREPARE and OPENING count as not playing, so a broadcast in those states gives focus
			// back.
			boolean playing = player != null && player.getPlayState() == PlayState.PLAYING;
			if (playing && !mHasFocus) {
				// If the request is denied mHasFocus stays false, so the next broadcast while
				// playing asks again.
				mHasFocus = mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
			} else if (!playing && mHasFocus) {
				mAudioManager.abandonAudioFocus(mFocusListener);
				mHasFocus = false;
			}
		}
	};

	public static synchronized BackgroundMusicHelper getInstance() {
		if (sInstance == null) {
			sInstance = new BackgroundMusicHelper();
		}
		return sInstance;
	}

	/**
	 * Starts following the player; later calls do nothing.
	 */
	public void init() {
		// mAudioManager doubles as the initialised flag.
		if (mAudioManager != null) {
			return;
		}
		Context context = MyApplication.getInstance();
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		LocalBroadcastManager.getInstance(context).registerReceiver(mStateReceiver,
				new IntentFilter(PlayerService.ACTION_PLAY_STATE_CHANGED));
	}
}
