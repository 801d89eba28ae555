package com.iflytek.ui.helper;

/**
 * Body of KuRingManagerService's background thread: runs the queued download tasks of
 * DownloadTaskQueue one after another until the queue is empty.
 */
public class BackgroundTask implements Runnable {

	private static BackgroundTask instance;

	public static synchronized Runnable getInstance() {
		if (instance == null) {
			instance = new BackgroundTask();
		}
		return instance;
	}

	private BackgroundTask() {
	}

	@Override
	public void run() {
		Runnable task;
		while ((task = DownloadTaskQueue.getInstance().pollTask()) != null) {
			try {
				task.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
