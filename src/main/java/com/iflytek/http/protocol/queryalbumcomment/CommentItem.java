/*
 * Holds one album comment read from a JSON object, with its ring item and two views of its
 * replies: the short inline list mRecomList and a fuller reply page in mRecomResult, which this
 * class reads and extends but never loads. addRecom puts a newly posted reply into the views and
 * records it in mAddRecomList while a reply page is loaded. filterAddRecom later drops those local
 * copies when the server returns the same comment ids. The remaining methods compare list sizes
 * with mRecomCount and the page total to decide whether more replies remain.
 */
package com.iflytek.http.protocol.queryalbumcomment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.queryreplay.QueryReplayResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.utility.SafeParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 专辑中的对象节点
 */
public class CommentItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public RingResItem mRingItem;
    
	// 评论ID
	public String mCommentId;

	// 用户ID
	public String mUserId;

	// 用户头像
	public String mUserHead;

	// 用户昵称
	public String mUserName;

	// 用户类型
	public String mUserType;

	// 评论内容
	public String mContent;

	// 原图
	public String mImgUrl;

	// 缩略图
	public String mSImgUrl;

	// 创建时间
	public String mCreatedTime;
	
	/**
	 * Starts from recommenttimes and grows by one on each addRecom, so it can exceed the size of
	 * mRecomList.
	 */
	public int mRecomCount;
	
	public List<ReComment> mRecomList;
	
	public QueryReplayResult mRecomResult;
	
	/**
	 * Replies added locally while mRecomResult held items; filterAddRecom removes an entry once
	 * the server sends back the same id.
	 */
	public List<ReComment> mAddRecomList = new ArrayList<ReComment>();
	
	/**
	 * When true, addRecom leaves mRecomList alone, and QueryAlbumCommentResult.getHeight measures
	 * mRecomResult instead.
	 */
	public boolean mShowAllRecom = false;
	
	public CommentItem()
    {
	}
	
	public CommentItem(JSONObject json)
    {
		// Each key is copied only when present, so absent keys leave the strings null and
		// mRecomCount at 0.
		if (json.containsKey("commentid"))
        {
        	mCommentId = json.getString("commentid");
		}
		if (json.containsKey("userid"))
        {
        	mUserId = json.getString("userid");
		}
		if (json.containsKey("userhead"))
        {
        	mUserHead = json.getString("userhead");
		}
		if (json.containsKey("username"))
        {
        	mUserName = json.getString("username");
		}
		if (json.containsKey("usertype"))
        {
        	mUserType = json.getString("usertype");
		}
		if (json.containsKey("content"))
        {
        	mContent = json.getString("content");
		}
		if (json.containsKey("imageurl"))
        {
        	mImgUrl = json.getString("imageurl");
		}
		if (json.containsKey("simgurl"))
        {
        	mSImgUrl = json.getString("simgurl");
		}
		if (json.containsKey("createdtime"))
        {
        	mCreatedTime = json.getString("createdtime");
		}
		if (json.containsKey("createdtime"))
        {
        	mCreatedTime = json.getString("createdtime");
		}
		if (json.containsKey("recommenttimes"))
        {
			mRecomCount = SafeParser.parseInt(json.getString("recommenttimes"));
		}
		if (json.containsKey("ringitem"))
        {
			JSONObject ringJson = json.getJSONObject("ringitem");
			if(ringJson != null){
				mRingItem = new RingResItem(ringJson);
			}
		}
		if(json.containsKey("recomments"))
        {
			JSONArray array = json.getJSONArray("recomments");
			// mRecomList stays null when recomments is missing and becomes an empty list for an
			// empty array. Each element is cast to JSONObject, so a non-object element throws
			// ClassCastException.
			if (array != null) {
				Iterator<Object> iterator = array.iterator();
				mRecomList = new ArrayList<ReComment>();
				while (iterator.hasNext()) {
					JSONObject _obj = (JSONObject) iterator.next();
					ReComment recom = new ReComment(_obj);
					mRecomList.add(recom);
				}
				
			}
		}
	}
	
	public int getReComSize() {
		return mRecomList != null ? mRecomList.size() : 0;
	}

	public void addRecom(ReComment remCom) {
		if (remCom != null) {			
			// While all replies are shown, the inline list is not extended and only the reply page
			// below receives the new entry.
			if(!mShowAllRecom){
				if (mRecomList != null) {
					mRecomList.add(remCom);					
				}
				else {
					mRecomList = new ArrayList<ReComment>();
					mRecomList.add(remCom);
				}
			}
			// Only a non-empty reply page gets the reply and a total raised by one, and only then
			// is the reply tracked for later de-duplication.
			if(mRecomResult != null && mRecomResult.size() > 0){
				mRecomResult.addItem(remCom);
				mRecomResult.setTotal(mRecomResult.getTotal() + 1);
				mAddRecomList.add(remCom);
			}

			// Every non-null reply is counted. For example, 2 of 2 shown becomes 3 of 3, so
			// hasMoreRecom stays false.
			mRecomCount ++;
		}
	}
	
	/**
	 * 过滤已经缓存下来的数据,不需要再重复添加
	 */
	public void filterAddRecom(List<ReComment> remComList) {
		//把已经加载下来的评论的列表去掉
		if (remComList == null || remComList.size() <= 0 || mAddRecomList == null || mAddRecomList.size() <= 0) {
			return;
		}
		
        for (int i = 0; i < remComList.size(); i++) 
        {
        	ReComment remComment = remComList.get(i);
            for (ReComment addRecom : mAddRecomList)
            {
                //如果服务器返回的评论id 已经在用户新增的列表中
            	//那么去除重复的
            	if(addRecom.mCommentId != null && addRecom.mCommentId.equals(remComment.mCommentId)){
            		if(mRecomResult != null && mRecomResult.size() > 0)
            		{
            			mAddRecomList.remove(addRecom);
            			mRecomResult.mRecommentList.remove(addRecom);
            			i--;
                	}
            		break;
            	}
            }
        }
	}
	
	public boolean hasReComResult() {
		return mRecomResult != null && mRecomResult.mRecommentList != null &&
				mRecomResult.mRecommentList.size() > 0;
	}
	
	public boolean hasMoreRecom() {
		// True while fewer replies are held inline than the count says, for example 3 of 10. A
		// null list gives false whatever the count is.
		return mRecomList != null && mRecomList.size() < mRecomCount;
	}
	
	public boolean hasGetAllRing() {
		return mRecomResult != null && mRecomResult.mRecommentList != null && 
				(mRecomResult.mRecommentList.size() >= mRecomResult.getTotal());
	}
	
	public int getRemRecomSize() {
		// Replies still to load, never below 0: a total of 12 with 5 loaded gives 7, and no page
		// gives 0.
		int remSize = mRecomResult != null ? (mRecomResult.getTotal() - mRecomResult.size()) : 0;
		return remSize > 0 ? remSize : 0;
	}
	
}
