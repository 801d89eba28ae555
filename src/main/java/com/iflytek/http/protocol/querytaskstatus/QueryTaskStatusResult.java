/*
 * Holds the outcome of a task status query: a stop flag and a list of TaskItem entries that a
 * result parser fills through setStop and addTaskItem. Each TaskItem is read from XML by its own
 * parse method and answers status checks by comparing its string fields with fixed codes, while
 * getNotifyId turns the task id into an int.
 */
package com.iflytek.http.protocol.querytaskstatus;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.BaseResult;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryTaskStatusResult extends BaseResult {

	private String mStop;
	
	/**
	 * Starts empty, and getTaskList returns this same list rather than a copy.
	 */
	private List<TaskItem> mTaskList = new ArrayList<QueryTaskStatusResult.TaskItem>();

	public String getStop() {
		return mStop;
	}

	public void setStop(String mStop) {
		this.mStop = mStop;
	}

	public void addTaskItem(TaskItem task) {
		mTaskList.add(task);
	}

	public List<TaskItem> getTaskList() {
		return mTaskList;
	}
	
	/**
	 * True only for the exact string "1"; null or any other value means the query is not stopped.
	 */
	public boolean isStopQuery() {
		return "1".equals(mStop);
	}
	
	public static class TaskItem implements Serializable {
		public static final String FINAl_STATUS_STOP = "1";

		public static final String FINAL_STATUS_CONTINUE = "0";

		public String mTaskId;

		public String mCaller;

		public String mTaskStatus;

		public String mTaskDesc;

		public String mFinalStatus;

		/**
		 * Compared ignoring case, unlike the status checks below, which use exact equals.
		 */
		public boolean isStop() {
			return FINAl_STATUS_STOP.equalsIgnoreCase(mFinalStatus);
		}

		public boolean openingRing() {
			return "1".equals(mTaskStatus);
		}

		public boolean openingDiyRing() {
			return "2".equals(mTaskStatus);
		}

		/**
		 * Accepts codes 3 to 7, 10 and 11; openDiyRingSuccess accepts the same set except 10.
		 */
		public boolean openRingSuccess() {
			return "3".equals(mTaskStatus) || "4".equals(mTaskStatus) || "5".equals(mTaskStatus)
					|| "6".equals(mTaskStatus) || "7".equals(mTaskStatus)|| "10".equals(mTaskStatus)|| "11".equals(mTaskStatus);
		}
		
		public boolean openDiyRingSuccess(){
			return "3".equals(mTaskStatus) || "4".equals(mTaskStatus) || "5".equals(mTaskStatus)
					|| "6".equals(mTaskStatus) || "7".equals(mTaskStatus) || "11".equals(mTaskStatus);
		}
		
		/**
		 * Uses the numeric task id when it parses, so "42" gives 42. A null or non-numeric id such
		 * as "abc" gives a random value from 0 to 9998, so the same task can get a different id on
		 * each call.
		 */
		public int getNotifyId() {
			int id;
			if(mTaskId != null) {
				try {
					id = Integer.parseInt(mTaskId);
				} catch(Exception e) {
					Random r = new Random();
					id = r.nextInt(9999);
				}
			} else {
				Random r = new Random();
				id = r.nextInt(9999);
			}
			return id;
		}

		public final static TaskItem parse(XmlPullParser parser, String parentTag)
				throws XmlPullParserException, IOException {
			TaskItem task = new TaskItem();
			int eventType = parser.getEventType();

			String currentTag = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				currentTag = parser.getName();
				if (currentTag == null) {
					eventType = parser.next();
					continue;
				}
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if ("taskid".equalsIgnoreCase(currentTag)) {
						task.mTaskId = XmlTagUtils.readTagText(parser, currentTag);
					} else if ("taskstatus".equalsIgnoreCase(currentTag)) {
						task.mTaskStatus = XmlTagUtils.readTagText(parser, currentTag);
					} else if ("taskdesc".equalsIgnoreCase(currentTag)) {
						task.mTaskDesc = XmlTagUtils.readTagText(parser, currentTag);
					} else if ("finalstatus".equalsIgnoreCase(currentTag)) {
						task.mFinalStatus = XmlTagUtils.readTagText(parser, currentTag);
					} else if ("caller".equalsIgnoreCase(currentTag)) {
						task.mCaller = XmlTagUtils.readTagText(parser, currentTag);
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					// Returns at the closing parentTag, matched ignoring case; otherwise parsing
					// runs to the end of the document and returns what was collected.
					if (parentTag.equalsIgnoreCase(currentTag)) {
						return task;
					}
					break;
				}
				}
				eventType = parser.next();
			}
			return task;
		}

	}

}
