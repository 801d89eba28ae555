package com.iflytek.utility;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the music folders for MP3 files that are written or moved in, and hands each to
 * MediaFileUtils. Folders that do not exist are skipped.
 */
public class DirectoryMonitor {

	private final String[] dirs;
	private final List<FileObserver> observers = new ArrayList<FileObserver>();

	public DirectoryMonitor(String[] dirs) {
		this.dirs = dirs;
	}

	public synchronized void start() {
		if (!observers.isEmpty() || dirs == null) {
			return;
		}
		for (final String dir : dirs) {
			if (dir == null || !new File(dir).isDirectory()) {
				continue;
			}
			FileObserver observer = new FileObserver(dir, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO) {
				@Override
				public void onEvent(int event, String name) {
					if (name != null && name.toLowerCase().endsWith(".mp3")) {
						MediaFileUtils.handleMp3File(new File(dir, name).getAbsolutePath());
					}
				}
			};
			observer.startWatching();
			observers.add(observer);
		}
	}

	public synchronized void stop() {
		for (FileObserver observer : observers) {
			observer.stopWatching();
		}
		observers.clear();
	}
}
