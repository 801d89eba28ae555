/*
 * Holds one reply to an album comment, filled from a JSON object, and formats it as a styled line
 * for display. format produces either name : content or name 回复 target : content and colours the
 * names and the text. Unless Sysnote reports built-in comment mode, it also adds LinkSpan click
 * targets that use the listeners for the author, the target and the content.
 */
package com.iflytek.http.protocol.queryalbumcomment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.querydymlist.Sysnote;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.utility.LinkSpan;
import com.iflytek.voiceshow.R;

import java.io.Serializable;

/**
 * 评论回复列表中的对象节点
 */
public class ReComment implements Serializable
{
	private static final long serialVersionUID = 1L;

	// 回复评论ID
	public String mCommentId;

	// 主评论id
	public String mRootId;

	// 用户ID 
	public String mUserId;

	// 用户头像
	public String mUserHead; 

	// 用户昵称
	public String mUserName; 

	// 用户类型
	public String mUserType; 

	// 被回复人用户ID 
	public String mCommentedUserId; 

	// 被回复人用户昵称
	public String mCommentedUserName; 

	// 被回复人的用户类型
	public String mCommentedUserType; 

	// 回复内容 
	public String mContent;

	// 原图
	public String mImgUrl; 
	
	// 缩略图
	public String mSImgUrl;

	// 创建时间
	public String mCreatedTime;  
	
	public RingResItem mRingItem;
	
	public ReComment()
    {
	}
	
	// 格式化String
	public CharSequence format(Context context, View.OnClickListener commLis, View.OnClickListener cLis, View.OnClickListener rLis, View v) {
		CharSequence content;
		
		// Blank content always gives null, whatever the names are.
		if (StringUtils.isBlank(mContent)) {
			content = null;
		}
		else {
			if (StringUtils.isBlank(mCommentedUserName)) {
				String contentS = mUserName + " : " + mContent;
				// With no target name, a blank author name leaves the string without spans.
				// Otherwise, for ab : hi, the author span covers 0 to 2 and the content link
				// starts at 5, three past the name.
				SpannableString ss = new SpannableString(contentS);
				// 用户名
				if (StringUtils.isNotBlank(mUserName)) {
					// 内置评论不能点击
    				if(! Sysnote.isSysNodeBugModel()){
    					ss.setSpan(new LinkSpan(commLis, v, "#00000000", "#dddddd"), 0, mUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    					// 评论内容
    					ss.setSpan(new LinkSpan(rLis, v, "#00000000", "#f1f1f1"), mUserName.length() + 3, contentS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    				}
					// The text colour starts right after the name, so it also covers the :
					// separator.
					ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_user_color)), 0, mUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 评论内容
					ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_text_color)), mUserName.length(), contentS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					
				}
				content = ss;
			}
			else {
				
				// The 回复 separator with its spaces is four characters. In ab 回复 cd : hi, the
				// target name spans 6 to 8 and the content link starts at 11.
				String contentS = mUserName + " 回复 " + mCommentedUserName + " : " + mContent;
				SpannableString ss = new SpannableString(contentS);
				// Both names must have text for any span to be added; otherwise the plain string
				// is returned.
				if (StringUtils.isNotBlank(mUserName) && StringUtils.isNotBlank(mCommentedUserName)) {
					// 内置评论不能点击
    				if(! Sysnote.isSysNodeBugModel()){
    					ss.setSpan(new LinkSpan(commLis, v, "#00000000", "#dddddd"), 0, mUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    					// 被回复用户名
    					ss.setSpan(new LinkSpan(cLis, v, "#00000000", "#dddddd"), mUserName.length() + 4, mUserName.length() + 4 + mCommentedUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    					// 评论内容
    					ss.setSpan(new LinkSpan(rLis, v,"#00000000", "#f1f1f1"), mUserName.length() + 4 + mCommentedUserName.length() + 3, contentS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
    				}
					ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_user_color)), 0, mUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// This colour starts one past the name, so the space after the author stays
					// uncoloured, and the last span runs from the end of the target name over :
					// and the content.
					ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_text_color)), mUserName.length() + 1, mUserName.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_user_color)), mUserName.length() + 4, mUserName.length() + 4 + mCommentedUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_text_color)), mUserName.length() + 4 + mCommentedUserName.length(), contentS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 	
				}
				content = ss;
			}
		}
		return content;
	} 
	
	/**
	 * Each key is copied only when present. The commented user's type is read from the key
	 * commentusertype, and the ring item is wrapped only when ringitem is a non-null object.
	 */
	public ReComment(JSONObject json)
    {
		if (json.containsKey("commentid"))
        {
        	mCommentId = json.getString("commentid");
		}
		if (json.containsKey("rootid"))
        {
        	mRootId = json.getString("rootid");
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
		if (json.containsKey("commenteduserid"))
        {
        	mCommentedUserId = json.getString("commenteduserid");
		}
		if (json.containsKey("commentedusername"))
        {
        	mCommentedUserName = json.getString("commentedusername");
		}
		if (json.containsKey("commentusertype"))
        {
        	mCommentedUserType = json.getString("commentusertype");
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
		if (json.containsKey("ringitem"))
        {
			JSONObject ringJson = json.getJSONObject("ringitem");
			if(ringJson != null){
				mRingItem = new RingResItem(ringJson);
			}
		}
	}
}
