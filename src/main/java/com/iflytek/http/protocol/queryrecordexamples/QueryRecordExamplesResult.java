/*
 * Holds the parsed recording examples and splits them into display pages by text width and item
 * count. doPage measures each title with the given Paint and fills mPageMap under the keys "0",
 * "1" and so on. The page getters read that map, and mCurExplePage tracks the page most recently
 * requested. doPage must run before the page methods: until then the map is empty, so they return
 * null or report no pages.
 */
package com.iflytek.http.protocol.queryrecordexamples;

import android.graphics.Paint;

import com.iflytek.http.protocol.BaseResult;
import com.iflytek.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryRecordExamplesResult extends BaseResult {
	private static final long serialVersionUID = 6721329691583132423L;

	/**
	 * Only records with a non-blank title get in, because addRecord filters the rest out.
	 */
	private ArrayList<Record> mRecordList = new ArrayList<Record>();
	/**
	 * Pages keyed by their decimal index; the map is cleared and rebuilt by every doPage call.
	 */
	public Map<String, ArrayList<Record>> mPageMap = new HashMap<String, ArrayList<Record>>();
	/**
	 * Starts at -1 before any page is requested, so the first getNextExplePage returns page 0.
	 */
	public int mCurExplePage = -1;

	public void addRecord(Record record) {
		if (null != record && StringUtils.isNotBlank(record.mTitle)) {
			mRecordList.add(record);
		}
	}

	public ArrayList<Record> getList() {
		return mRecordList;
	}

	public int getSize() {
		return mRecordList.size();
	}

	/**
	 * 
	 * @param pageWidth
	 * @param space
	 * @param pageSize 每页最大放几条，如果0为按width来
	 */
	public void doPage(int pageWidth, int space, int pageSize, Paint textPaint) {
		int size = mRecordList.size();
		// 每一条的所有字所占的宽度
		float[] itemWidth = new float[size];
		for (int i = 0; i < size; i++) {
			String str = mRecordList.get(i).mTitle;
			if (null == str) {
				str = "";
			}
			// A title's width is the sum of the per-character widths the Paint reports; a null
			// title counts as width 0.
			float[] widthArray = new float[str.length()];
			textPaint.getTextWidths(str, widthArray);
			itemWidth[i] = sum(widthArray);
		}
		mPageMap.clear();

		// 全部能放下
		if (sum(itemWidth) <= pageWidth && size < pageSize) {
			String key = String.valueOf(0);
			mPageMap.put(key, mRecordList);
			return;
		}
		ArrayList<Record> curPageRecord = new ArrayList<Record>();
		float curPageWidth = 0;
		int pageIndex = 0;
		for (int i = 0; i < size; i++) {
			curPageWidth += itemWidth[i];
			curPageRecord.add(mRecordList.get(i));
			// Count limit: a page closes as soon as it holds pageSize items. With pageSize 0 or
			// less, the page holds at least one item at this point, so this never fires.
			if (curPageRecord.size() == pageSize) {
				String key = String.valueOf(pageIndex);
				mPageMap.put(key, curPageRecord);
				pageIndex++;
				curPageRecord = new ArrayList<Record>();
				curPageWidth = 0;
			}
			// 最后一项
			if (i == size - 1) {
				if (null != curPageRecord && curPageRecord.size() > 0) {
					String key = String.valueOf(pageIndex);
					mPageMap.put(key, curPageRecord);
				}
				return;
			}
			// Width limit: the page closes before the next item would overflow it. The size check
			// lets an item wider than pageWidth start a new page on its own. For example, widths
			// 40, 50 and 30 with pageWidth 100 and pageSize 0 give page 0 with the first two items
			// (90, since adding the third would make 120) and page 1 with the third.
			if (curPageRecord.size() > 0 && itemWidth[i + 1] + curPageWidth > pageWidth) {
				String key = String.valueOf(pageIndex);
				mPageMap.put(key, curPageRecord);
				curPageRecord = new ArrayList<Record>();
				pageIndex++;
				curPageWidth = 0;
			}
		}
	}

	private float sum(float[] array) {
		float sum = 0;
		for (int i = 0; i < array.length; i++) {
			sum += array[i];
		}
		return sum;
	}

	/**
	 * 获取第curPage页样例数据
	 * 
	 * @param curPage
	 * @return
	 */
	public List<Record> getExplePage(int curPage) {
		this.mCurExplePage = curPage;
		// Records the requested index even when it is out of range. An index at or past the count
		// returns null, and a negative one finds no key and also returns null.
		if (this.mCurExplePage >= getExplePageCount()) {
			return null;
		}
		String key = String.valueOf(curPage);
		return mPageMap.get(key);
	}

	public boolean hasNextPageExple() {
		// Returns false only on the last page. With no pages and mCurExplePage still at -1, it
		// also returns false.
		if (mCurExplePage == getExplePageCount() - 1) {
			return false;
		}
		return true;
	}

	public List<Record> getNextExplePage() {
		// Wraps from the last page back to 0, so repeated calls cycle through the pages.
		if (mCurExplePage == getExplePageCount() - 1) {
			mCurExplePage = 0;
		} else {
			mCurExplePage += 1;
		}
		String key = String.valueOf(mCurExplePage);
		return mPageMap.get(key);
	}

	public int getCurExplePageSize() {
		return getExplePage(mCurExplePage).size();
	}

	public int getExplePageCount() {
		int pageCount = mPageMap.size();
		return pageCount;
	}

	public int getCurExplePage() {
		return mCurExplePage;
	}

	public void setCurExplePage(int curExplePage) {
		this.mCurExplePage = curExplePage;
	}
}
