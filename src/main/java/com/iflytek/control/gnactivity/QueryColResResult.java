/*
 * Holds a parsed q_cols response: the root column tree mColres, the extra works list and the
 * banner list. init() walks the root's direct children once and caches one reference per type; the
 * get* methods instead re-scan on every call. isTimeInvaild checks the time windows over the first
 * two levels of the tree. merge appends a later page's children and works onto this root. Most
 * methods dereference mColres directly, so they need a root from the parser.
 */
package com.iflytek.control.gnactivity;

import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.util.ArrayList;
import java.util.Date;

public class QueryColResResult extends BasePageResult {

    private static final long serialVersionUID = -3351231461313038333L;
	private static final int MAX_BANNER=10;
	private static final int MAX_SHOTCUT=4;
	private static final int MAX_RING=5;

	public Colres mColres;

	public ArrayList<RingResItem> mRecresItemList;
    public ArrayList<Colres> mRecBanners;

	// Global fields
	public Colres mBannerRes;
	public Colres mShortCutRes;
	public Colres mJingXuanRingRes;
	public Colres mAlbumRes;
	public Colres mRanktopRes;
	public Colres mHotCategoryRes;
	public Colres mOneCategoryRes;

	/**
	 * mColres must be non-null. If two children share a type, the later one overwrites the field,
	 * whereas the get* methods return the first match.
	 */
	public void init() {
		if (mColres.cols != null && mColres.cols.size() > 0) {
			for (Colres table:mColres.cols) {
				if (Colres.HOME_BANNER.equalsIgnoreCase(table.type)) {
					// See banner
					mBannerRes = table;
				} else if (Colres.HOME_SHORTCUT.equalsIgnoreCase(table.type)) {
					// See shortcut
					mShortCutRes = table;
				} else if (Colres.HOME_RING.equalsIgnoreCase(table.type)) {
					mJingXuanRingRes = table;
				} else if (Colres.HOME_ALBUM.equalsIgnoreCase(table.type)) {
					mAlbumRes = table;
				} else if (Colres.HOME_RANK.equalsIgnoreCase(table.type)) {
					// For a HOME_RANK child, its first sub-column is stored rather than the child
					// itself, and nothing is stored when it has no sub-columns.
					if (!table.isEmpty()) {
						mRanktopRes = table.cols.get(0);
					}
				} else if (Colres.HOME_HOT_CAT.equalsIgnoreCase(table.type)){
					mHotCategoryRes = table;
				} else if (Colres.HOME_CAT.equalsIgnoreCase(table.type)) {
					// mOneCategoryRes is matched on HOME_CAT, while getOneCategory scans for
					// CATEGORY, so the two can differ.
					mOneCategoryRes = table;
				}
			}
		}
	}

	/**
	 * Returns the first HOME_BANNER child, or null when there is none or cols is empty. Like the
	 * other getters, it requires mColres to be non-null.
	 */
	public Colres getBanner() {
		if (mColres.cols != null && mColres.cols.size() > 0) {
			for (Colres table:mColres.cols) {
				if (Colres.HOME_BANNER.equalsIgnoreCase(table.type)) {
					return table;
				}
			} 
		}
		return null;
	}
	
	public Colres getShortcut() {
		if (mColres.cols != null && mColres.cols.size() > 0) {
			for (Colres table:mColres.cols) {
				if (Colres.HOME_SHORTCUT.equalsIgnoreCase(table.type)) {
					return table;
				}
			} 
		}

		return null;
	}
	
	public Colres getJingXuanRing() {
		if (mColres.cols != null && mColres.cols.size() > 0) {
			for (Colres table:mColres.cols) {
				if (Colres.HOME_RING.equalsIgnoreCase(table.type)) {
					return table;
				}
			} 
		}
		
		return null;
	}
	
	public Colres getAlbum() {
		if (mColres.cols != null && mColres.cols.size() > 0) {
			for (Colres table:mColres.cols) {
				if (Colres.HOME_ALBUM.equalsIgnoreCase(table.type)) {
					return table;
				}
			} 
		}
		
		return null;
	}

	/**
	 * Returns the rank column itself, whereas init() caches its first sub-column in mRanktopRes.
	 */
	public Colres getRankTop() {
		if (mColres.cols != null && mColres.cols.size() > 0) {
			for (Colres table:mColres.cols) {
				if (Colres.HOME_RANK.equalsIgnoreCase(table.type)) {
					return table;
				}
			} 
		}
		
		return null;
	}

	public Colres getHotCategory() {
		if (mColres.cols != null && mColres.cols.size() > 0) {
			for (Colres table:mColres.cols) {
				if (Colres.HOME_HOT_CAT.equalsIgnoreCase(table.type)) {
					return table;
				}
			} 
		}
		
		return null;
	}
	
	public Colres getOneCategory() {
		if (mColres.cols != null && mColres.cols.size() > 0) {
			for (Colres table:mColres.cols) {
				if (Colres.CATEGORY.equalsIgnoreCase(table.type)) {
					return table;
				}
			} 
		}
		
		return null;
	}
	
	/**
	 * Returns false when the root is missing, has no children, or is itself outside its window.
	 * Otherwise it checks at most 7 children and, within each, at most 10 sub-columns, returning
	 * true at the first node outside its window. For example, with 9 children only indices 0–6 are
	 * checked, and with 12 sub-columns only indices 0–9. flag is never reassigned, so passing
	 * every check yields false.
	 */
	public boolean isTimeInvaild(){
		Date date=new Date();
		if(mColres==null || mColres.isEmpty() || !mColres.isDataValid(date)){
		    return false;	
		}
		boolean flag=false;
		int len=mColres.cols.size();
		int colSize= len> 7 ? 7 : len;
		for(int i=0;i<colSize;i++){
			Colres colres=mColres.cols.get(i);
			if(!colres.isDataValid(date)){
				return true;
			}
			if(colres.isEmpty()){
				continue;
			}
			int len2= colres.cols.size();
			int resSize=len2>10?10:len2;
			for(int j=0;j<resSize;j++){
				Colres tmp=colres.cols.get(j);
				if(!tmp.isDataValid(date)){
					return true;
				}
			}
		}
		
		return flag;
	}

	/**
	 * The root's works plus the extra "pwks" items: for example, 5 root works and 3 extra give 8.
	 * Missing lists count as 0.
	 */
	public int getChangeResSize() {
		int size = 0;
		size += mColres != null && mColres.wks != null ? mColres.wks.size() : 0;
		size += mRecresItemList != null ? mRecresItemList.size() : 0;
		return size;
	}
	
	public boolean isEmpty() {
		return mColres == null || mColres.isEmpty();
	}

	/**
	 * A null root or null/empty cols gives 0.
	 */
	public int size() {
		return !isEmpty() ? mColres.cols.size() : 0;
	}

	public boolean isRingEmpty() {
		return mColres == null || mColres.isRingEmpty();
	}

	public int ringSize() {
		return !isRingEmpty() ? mColres.wks.size() : 0;
	}

	@Override
	public void merge(BasePageResult mergeResult) {
		// The base class merges first. The rest runs only for another QueryColResResult and only
		// when this root exists; mRecresItemList and mRecBanners are not merged.
		super.merge(mergeResult);

		if (mergeResult != null && (mergeResult instanceof QueryColResResult)) {
			QueryColResResult updateData = (QueryColResResult) mergeResult;
			if (mColres != null) {
				// !updateData.isEmpty() guarantees that updateData.mColres.cols is non-null before
				// addAll. The appended Colres objects are shared with the other result, not
				// copied.
				if (!updateData.isEmpty()) {
					if (mColres.isEmpty()) {
						mColres.cols = new ArrayList<Colres>();
					}
					mColres.cols.addAll(updateData.mColres.cols);
				}
				if (!updateData.isRingEmpty()) {
					// If the root's wks list is null, a fresh list is allocated before appending.
					if (mColres.isRingEmpty()) {
						mColres.wks = new ArrayList<RingResItem>();
					}
					mColres.wks.addAll(updateData.mColres.wks);
				}
			}
		}
	}
}
