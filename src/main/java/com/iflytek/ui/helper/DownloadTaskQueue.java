/*
 * Process-wide FIFO of download tasks handed out one at a time; pollTask removes the oldest task
 * while holding the queue's lock and returns null when none is waiting.
 */
package com.iflytek.ui.helper;

import com.iflytek.http.MusicDownloadTask;
import com.iflytek.utility.AppLog;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class DownloadTaskQueue {
	
	private static DownloadTaskQueue instance;
	
	private LinkedList<MusicDownloadTask> taskQueue;
	private Set<String> taskKeys;
	
	private DownloadTaskQueue() {
		taskQueue = new LinkedList<MusicDownloadTask>();
		taskKeys = new HashSet<String>();
	}
	
	public static synchronized DownloadTaskQueue getInstance() {
		if (instance == null) {
			instance = new DownloadTaskQueue();
		}
		
		return instance;
	}
	
	public Runnable pollTask() {
		Runnable task = null;
		synchronized (taskQueue) {
			if (taskQueue.size() > 0) {
				AppLog.logError("TaskLog", "下载管理器增加下载任务：取出任务");
				task = taskQueue.removeFirst();
			} else {
				task = null;
			}
		}
		return task;
	}
	
	public int getPendingCount() {
		// Returns 0 before the singleton exists; otherwise the current queue size.
		return (instance != null && taskQueue != null) ? taskQueue.size() : 0;
	}
}
