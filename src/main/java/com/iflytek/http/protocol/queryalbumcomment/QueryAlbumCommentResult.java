/*
 * Page of album comments that can be merged with later pages and grown in place. getHeight
 * estimates the pixel height needed to show every comment with its replies.
 */
package com.iflytek.http.protocol.queryalbumcomment;

import android.content.Context;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.BasePageResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑评论查询结果
 */
public class QueryAlbumCommentResult extends BasePageResult {

    public List<CommentItem> mCommentList = new ArrayList<CommentItem>();

    public int size() {
        return mCommentList != null ? mCommentList.size() : 0;
    }

    public CommentItem getItem(int location) {
        // Out-of-range or negative positions give null instead of throwing.
        if (mCommentList != null && location >= 0 && location < mCommentList.size()) {
            return mCommentList.get(location);
        }
        return null;
    }
    
    public boolean addItem(int location, CommentItem item) {
        boolean isOk = false;
        if(mCommentList != null)
        {
        	// Returns false only when the list is null. A location outside 0..size makes List.add
        	// throw IndexOutOfBoundsException.
        	mCommentList.add(location, item);
        	isOk = true;
        }
        return isOk;
    }

    @Override
    public void merge(BasePageResult result) {
        super.merge(result);
        // Other result types only go through the base merge. A matching page appends its comments
        // after the current ones, in order.
        if (result != null && mCommentList != null && result instanceof QueryAlbumCommentResult) {
            QueryAlbumCommentResult albumResult = (QueryAlbumCommentResult) result;
            mCommentList.addAll(albumResult.mCommentList);
        }
    }
    
    // 获取整个评论的高度
    public int getHeight(Context context)
    {
    	int height = 0;
    	// Example: a plain comment with 2 inline replies adds 65 + 2×22 dp, and a comment with a
    	// thumbnail showing all of a 3-reply page adds 140 + 4×22 dp. With the final 65 dp the
    	// total is 402 dp, and each term is converted to pixels separately.
    	for(CommentItem item : mCommentList)
    	{
			// 没有缩略图且没有铃声, 高度65
			if(StringUtils.isBlank(item.mSImgUrl) && item.mRingItem == null){
				height += DensityUtils.dipToPixels(65.0F, context);
			}
			// 否则高度140
			else {
				height += DensityUtils.dipToPixels(140.0F, context);
			}
			
			// 每个回复的高度22
			if (item.mShowAllRecom && item.mRecomResult != null) {
				height += (item.mRecomResult.size() + 1) * DensityUtils.dipToPixels(22.0F, context);
			}
			else if(item.mRecomList != null) {
				height += item.mRecomList.size() * DensityUtils.dipToPixels(22.0F, context);
			}
    	}
    	
    	// 另加65的高度
		height += DensityUtils.dipToPixels(65.0F, context);
		
		return height;
    }
}
