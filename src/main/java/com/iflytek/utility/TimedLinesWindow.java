/*
 * Builds a window of 2*lineCount+1 lines from a time-sorted map. The middle line is the last one
 * at or before the position, with lineCount lines on each side, padded with empty strings at
 * either end.
 */
package com.iflytek.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

/**
 * 根据时间进行文本过滤和划窗
 */
public class TimedLinesWindow {

	/**
	 * 歌词行，key为时间，value为歌词行字符串
	 */
	protected SortedMap<Integer, String> timedLines;
	
	/**
	 * 获取指定时间前后的文本行
	 * @param position 时间位置
	 * @param lineCount 上下文文本行数
	 */
	public List<String> getLinesAround(int position, int lineCount) {
		List<String> result = null;
		int size = timedLines.size();
		// An empty map returns null, and a negative lineCount is treated as zero.
		if(size > 0) {
			if(lineCount < 0) {
				lineCount = 0;
			}
			int lines = lineCount + 1;
			result = new ArrayList<String>();
			for(int i=0; i<lines; i++) {
				result.add("");
			}
			
			Iterator<Integer> iterator = timedLines.keySet().iterator();
			Integer time = null;
			while(iterator.hasNext()) {
				time = (Integer) iterator.next();
				if(position >= time) {
					result.add(timedLines.get(time));
					// With lineCount 1, lines at 0, 5 and 10, and position 6, the result is the 0
					// and 5 lines, then the 10 line follows.
					while(result.size() > lines) {
						result.remove(0);
					}
				} else {
					if(lineCount > 0) {
						result.add(timedLines.get(time));
						lineCount--;
					}
					break;
				}
			}
			for(int i=0; i<lineCount; i++) {
				if(!iterator.hasNext()) {
					result.add("");
				} else {
					result.add(timedLines.get(iterator.next()));
				}
			}
		}
		return  result;
	}
	
}
