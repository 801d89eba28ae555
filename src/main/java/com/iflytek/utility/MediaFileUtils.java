package com.iflytek.utility;

import com.iflytek.cache.CacheManager;
import com.iflytek.ui.helper.ScanThread;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the list of MP3 files found in the music folders (com.iflytek.cache.CacheManager's
 * MP3 list, shown when a local ring is picked) up to date as KuRingManagerService finds them.
 */
public class MediaFileUtils {

	private static AudioInfoData sData;

	/**
	 * Adds an existing MP3 file to the list once.
	 */
	public static synchronized void handleMp3File(String path) {
		if (path == null || !new File(path).isFile()) {
			return;
		}
		if (sData == null) {
			sData = CacheManager.loadLocalAudio(true);
			if (sData == null) {
				sData = new AudioInfoData();
			}
			if (sData.getList() == null) {
				sData.setList(new ArrayList<AudioInfo>());
			}
		}
		for (AudioInfo info : sData.getList()) {
			if (path.equals(info.mPath)) {
				return;
			}
		}
		ArrayList<AudioInfo> list = new ArrayList<AudioInfo>(sData.getList());
		list.add(ScanThread.toAudioInfo(new File(path)));
		sData.setList(list);
		AudioInfoData copy = new AudioInfoData();
		copy.setList(new ArrayList<AudioInfo>(list));
		CacheManager.saveLocalAudio(copy, true);
	}
}
