package com.iflytek.utility;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A local audio list as it is cached by com.iflytek.cache.CacheManager.saveLocalAudio.
 */
public class AudioInfoData implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<AudioInfo> list;

	public ArrayList<AudioInfo> getList() {
		return list;
	}

	public void setList(ArrayList<AudioInfo> list) {
		this.list = list;
	}

	public boolean hasData() {
		return list != null && !list.isEmpty();
	}
}
