/*
 * Holds rankings that each have their own validity window, plus an overall window spanning them.
 * updateTime derives the overall window from tops. updateList acts only when now falls outside
 * that window: it flags rankings whose own window misses now, can drop them, rewrites the
 * persistent cache with this object, recomputes the window and sets the flag read by
 * needShowCacheData.
 */
package com.iflytek.http.protocol.rank;

import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.common.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class RankTopResult extends BasePageResult{

	private static final long serialVersionUID = -8144092495106654602L;
	public ArrayList<RankTop>  tops;
	
	/**
	 * Every parse uses this pattern with a new SimpleDateFormat in the default locale; the "0"
	 * defaults do not match it, so checkIsResultInTime returns false for them.
	 */
	private final String timePattern="yyyy-MM-dd HH:mm:ss";
	
	//排行数据返回的时间范围
	public String mStartTime="0";
	public String mEndTime="0";

	//是否需要显示缓存数据
	private boolean mNeedShowCache = false;

	
	public boolean isEmpty()
	{
		return tops == null || tops.isEmpty();
	}
	
	//更新返回时间
	public void updateTime(){
		if (tops != null && !tops.isEmpty()) {
			boolean initTime=false;
			for(int i=0;i<tops.size();i++){
				RankTop rankTop=tops.get(i);
				// Entries missing either time are removed in place; the i-- makes the next pass
				// read the element that shifted into slot i.
				if (StringUtils.isEmpty(rankTop.starttime)
						|| StringUtils.isEmpty(rankTop.endtime)) {
					tops.remove(rankTop);
					i--;
					continue;
				}
				// The first kept entry seeds the window, and each later entry can move the start
				// or the end; a parse failure skips only that entry. Assuming isAfter(a, b) means
				// a is later than b, tops 10:00-12:00 and 09:00-11:00 give a window of
				// 09:00-12:00.
				if (initTime) {
					try {
					if (DateUtils.isAfter(mStartTime,
							rankTop.starttime, timePattern)) {
						mStartTime=rankTop.starttime;
					}
					if (!DateUtils.isAfter(mEndTime, rankTop.endtime, timePattern)) {
						mEndTime=rankTop.endtime;
					}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				}else{
					mStartTime=rankTop.starttime;
					mEndTime=rankTop.endtime;
					initTime=true;
				}
			}
		}else{
			mStartTime="0";
			mEndTime="0";
		}
	}

	public boolean needShowCacheData() {
		return mNeedShowCache;
	}
	
	//更新排行榜列表，delete为true时删除不在有效时间内的数据；返回是否存在无效数据
	public boolean updateList(boolean delete){
		boolean needUpdate=false;
		// Nothing happens, and the flag keeps its value, while now lies inside the overall window
		// or tops is empty; empty overall times count as in time.
		if (!checkIsResultInTime() && tops != null
				&& !tops.isEmpty()) {
			//数据时间无效时，更新数据
			Iterator<RankTop> it=tops.iterator();
			while(it.hasNext()){
				RankTop rankTop = it.next();
				if (!isDataValued(rankTop)) {
					if(delete){
						it.remove();
					}
					needUpdate=true;
				}
			}
			// The cache is rewritten whenever an invalid entry is found, even when delete is false
			// and the entries stay.
			if (needUpdate) {
				//数据有更新时，同步更新缓存数据
				CacheForEverHelper.removeRankTop();
				CacheForEverHelper.saveRankTop(this);
				updateTime();
			}
			if (delete) {
				//有数据更新时，不需要显示旧的缓存数据；没有数据更新时，需要显示缓存数据
				mNeedShowCache=!needUpdate;
			}else{
				mNeedShowCache=true;
			}
		}
		return needUpdate;
	}
	
	//判断数据是否在有效时间内
	private boolean isDataValued(RankTop rankTop){
		// Both bounds are inclusive, so a now equal to the end time still counts as valid; missing
		// or unparseable times make the entry invalid.
		boolean valued=false;
		if (!StringUtils.isEmpty(rankTop.starttime)
				&& !StringUtils.isEmpty(rankTop.endtime)) {
			Date now=new Date();
			SimpleDateFormat format=new SimpleDateFormat(timePattern,Locale.getDefault());
			try {
				Date start=format.parse(rankTop.starttime);
				Date end=format.parse(rankTop.endtime);
				long nt=now.getTime();
				long st=start.getTime();
				long et=end.getTime();
				if(nt>=st && nt<=et){
					valued=true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		return valued;
	}
	
	//判断返回结果时间是否在有效范围内
	private boolean checkIsResultInTime() {
		boolean isResultInTime = true;
		if (!StringUtils.isEmpty(mStartTime)
				&& !StringUtils.isEmpty(mEndTime)) {
			Date curDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(timePattern,Locale.getDefault());
			try {
				Date dateBegin = sdf.parse(mStartTime);
				Date dateEnd = sdf.parse(mEndTime);
				long curtime = curDate.getTime();
				long begintime = dateBegin.getTime();
				long endtime = dateEnd.getTime();
				if (!(curtime >= begintime && curtime <= endtime)) {
					isResultInTime = false;
				}

			} catch (ParseException e) {
				e.printStackTrace();
				isResultInTime = false;
			}

		}
		return isResultInTime;
	}

}
