package com.iflytek.player;

/**
 * State of the PlayerService. UNINIT: idle (nothing started, stopped, finished or failed);
 * OPENING: a streamed item is requesting its URL; PREPARE: the data is being buffered or the
 * decoder prepared; PLAYING; PAUSED: held during a phone call.
 */
public enum PlayState {
	UNINIT, OPENING, PREPARE, PLAYING, PAUSED
}
