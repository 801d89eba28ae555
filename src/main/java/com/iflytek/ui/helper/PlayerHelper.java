package com.iflytek.ui.helper;

import android.app.Activity;

import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;

/**
 * Static access to the app's PlayerService for pages, adapters and dialogs. The service is the
 * one MyApplication starts and binds; the activity arguments are not needed and may be null.
 */
public class PlayerHelper {

	private PlayerHelper() {
	}

	/**
	 * The player service, or null while it is not running yet.
	 */
	public static PlayerService getPlayerService() {
		return PlayerService.getRunningService();
	}

	public static PlayerService getPlayerService(Activity activity) {
		return getPlayerService();
	}

	public static PlayerService get(Activity activity) {
		return getPlayerService();
	}

	public static PlayerService getInstance() {
		return getPlayerService();
	}

	public static PlayerService getInstance(Activity activity) {
		return getPlayerService();
	}

	/**
	 * True while the player opens, buffers or plays something.
	 */
	public static boolean isPlayerBusy() {
		PlayerService player = getPlayerService();
		if (player == null) {
			return false;
		}
		PlayState state = player.getPlayState();
		return state == PlayState.OPENING || state == PlayState.PREPARE || state == PlayState.PLAYING;
	}
}
