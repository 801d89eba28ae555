/*
 * Holds one page of Column entries and lets callers read, append, remove or copy them even when
 * the list is null. updateDataList tests each column against the current moment through
 * checkIsResultInTime, and it can either report or delete those outside their window.
 */
package com.iflytek.http.protocol.querycolumnlist;

import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.common.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class QueryColumnListResult extends BasePageResult {

	private static final long serialVersionUID = -1503409631214342041L;

	public List<Column> cols = new ArrayList<Column>();
	/**
	 * Both starttime and endtime must match this layout, and they are read in the default locale
	 * and time zone.
	 */
	private final String timePattern = "yyyy-MM-dd HH:mm:ss";

	public QueryColumnListResult() {
	}

	public int size() {
		return cols != null ? cols.size() : 0;
	}

	public void addList(List<Column> items) {
		if (items == null) {
			return;
		}
		if (cols == null) {
			cols = new ArrayList<Column>();
		}
		cols.addAll(items);
	}

	public boolean isEmpty() {
		return cols == null || cols.isEmpty();
	}

	public Column getItem(int index) {
		if (isEmpty())
			return null;
		if (index < 0 || index >= cols.size())
			return null;
		return cols.get(index);
	}

	/**
	 * @param revise 是否修正更新（移除不在有效期内的项）
	 * 
	 * @return 是否存在不在有效期内的项
	 */
	public boolean updateDataList(boolean revise) {
		// With revise false the list is untouched. The result is true if any item fails the check,
		// so three items with one expired return true.
		boolean ret = false;
		if (cols != null && !cols.isEmpty()) {
			Iterator<Column> it = cols.iterator();
			while (it.hasNext()) {
				Column res = it.next();
				if (!checkIsResultInTime(res)) {
					ret = true;
					if (!revise) {
						continue;
					}
					it.remove();
				}
			}
		}
		return ret;
	}

	/**
	 * 拷贝一份列表返回
	 */
	public List<Column> getCategoryCopyList() {
		if (cols == null)
			return new ArrayList<Column>();
		return new ArrayList<Column>(cols);
	}

	public Column removeItem(int index) {
		Column item = null;
		try {
			// A null list or an out-of-range index throws here, and that is turned into a null
			// return.
			item = cols.remove(index);
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	public Column removeItem(String id) {
		if (StringUtils.isEmpty(id) || cols == null)
			return null;
		final int size = cols.size();
		for (int i = 0; i < size; i++) {
			Column item = cols.get(i);
			if (id.equals(item.id)) {
				// Only the first column with a matching id is removed. Returning at once keeps the
				// cached size from going stale.
				return cols.remove(i);
			}
		}
		return null;
	}

	public void setCategoryList(List<Column> categoryBeanList) {
		// Stores the caller's list itself, so changes made through either reference are shared.
		cols = categoryBeanList;
	}

	private boolean checkIsResultInTime(Column item) {
		if (StringUtils.isEmpty(item.starttime) || StringUtils.isEmpty(item.endtime))
			return false;
		Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat(timePattern,
				Locale.getDefault());
		try {
			Date start = format.parse(item.starttime);
			Date end = format.parse(item.endtime);
			long time = now.getTime();
			// Both ends are inclusive, so a current time equal to the end time still counts as in
			// time. A missing time or a parse failure yields false, and that item counts as
			// expired.
			if (time >= start.getTime() && time <= end.getTime()) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
}
