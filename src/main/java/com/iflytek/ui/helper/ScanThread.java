package com.iflytek.ui.helper;

import com.iflytek.common.utils.StoragePaths;
import com.iflytek.utility.AudioInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the rings the user has downloaded (the audio files of StoragePaths.getRingDir) on its own
 * thread. Setting the listener starts the scan; the listener is called on this thread, and not at
 * all after cancel().
 */
public class ScanThread extends Thread {

	public interface ScanListener {
		void onScanComplete(ArrayList<AudioInfo> infos);

		void onScanFailed();
	}

	private static final String[] AUDIO_EXTENSIONS = { ".mp3", ".aac", ".m4a", ".amr", ".wav", ".ogg", ".wma" };

	private volatile ScanListener listener;
	private volatile boolean cancelled = false;

	public ScanThread() {
		super("ScanThread");
	}

	public void setListener(ScanListener listener) {
		this.listener = listener;
		if (getState() == State.NEW) {
			start();
		}
	}

	public void cancel() {
		cancelled = true;
		interrupt();
	}

	@Override
	public void run() {
		File[] files = new File(StoragePaths.getInstance().getRingDir()).listFiles();
		ScanListener l = listener;
		if (files == null) {
			if (!cancelled && l != null) {
				l.onScanFailed();
			}
			return;
		}
		ArrayList<AudioInfo> infos = new ArrayList<AudioInfo>();
		for (File file : files) {
			if (cancelled) {
				return;
			}
			if (file.isFile() && isAudio(file.getName())) {
				infos.add(toAudioInfo(file));
			}
		}
		if (!cancelled && l != null) {
			l.onScanComplete(infos);
		}
	}

	static boolean isAudio(String name) {
		String lower = name.toLowerCase(Locale.US);
		for (String ext : AUDIO_EXTENSIONS) {
			if (lower.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The name is the file name without its extension, with its pinyin sort keys.
	 */
	public static AudioInfo toAudioInfo(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		AudioInfo info = new AudioInfo();
		info.setName(dot > 0 ? name.substring(0, dot) : name, true);
		info.mPath = file.getAbsolutePath();
		return info;
	}
}
