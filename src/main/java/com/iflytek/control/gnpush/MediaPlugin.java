/*
 * Exposes one Cordova action, cdv_stopPlayer, that lets the web page halt playback. execute calls
 * stopPlayer and then reports success with no payload, while any other action is rejected through
 * callBackError.
 */
package com.iflytek.control.gnpush;

import com.iflytek.phoneshow.cordova.plugin.BasePlugin;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.helper.PlayerHelper;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class MediaPlugin extends BasePlugin {
	
	private static final String ACTION_STOPPLAYER = "cdv_stopPlayer";

	@Override
	public String getVersion() {
		return "1.0.1";
	}

	@Override
	public String getFunctions() {
		return ACTION_STOPPLAYER;
	}

	@Override
	public boolean execute(String action, String rawArgs, CallbackContext callbackContext)
			throws JSONException {
		boolean result = true;
		if (ACTION_STOPPLAYER.equals(action)) {
			stopPlayer();
			callbackContext.success();
		} else {
			callBackError(callbackContext, action);
			result = false;
		}
		return result;
	}
	
	/**
	 * Calls stop only while the state is OPENING, PREPARE or PLAYING, so a player in any other
	 * state is left alone; a null service makes this a no-op.
	 */
	private void stopPlayer() {
		PlayerService service = getPlayer();
		if(service != null) {
			PlayState ps = service.getPlayState();
			if(ps == PlayState.OPENING || ps == PlayState.PLAYING || ps == PlayState.PREPARE) {
				service.stop();
			}
		}
	}
	
	private final PlayerService getPlayer() {
		return PlayerHelper.getPlayerService();
	}
}
