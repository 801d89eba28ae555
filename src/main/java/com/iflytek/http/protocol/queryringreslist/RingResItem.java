/*
 * A serializable model of one ring resource, filled either from XML by the static parse method or
 * from a fastjson object by the JSON constructor. The two paths differ: only JSON reads praise and
 * share counts, author, SMS flag, set/share/send permissions, the mobile music id and labels, and
 * only XML stores the raw DIY count string. Permission, fee and deadline lookups share one
 * convention in which mOperator, mFeeInfo and mDeadLine hold three pipe-separated segments indexed
 * by operator 1 to 3. Several display strings are computed lazily and cached on first use.
 */
package com.iflytek.http.protocol.queryringreslist;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryhomeres.AuthorItem;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.helper.CountFormatter;
import com.iflytek.utility.SafeParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 资源项
 * 
 */
public class RingResItem implements Serializable
{
	private static final long serialVersionUID = -7104349759808563758L;

	/**
	 * 资源ID
	 */
	private String mId;

	/**
	 * 动态码
	 */
	private String mDymId;

	/**
	 * 图标类型：1表示NEW，2表示HOT，3表示NEW和HOT
	 */
	private String mIcon;

	/**
	 * 作品类型
	 */
	private String mType;

	/**
	 * 图片路径
	 */
	private String mPicUrl;

	/**
	 * 作品名称
	 */
	private String mTitle;

	/**
	 * 作品显示名称（格式化）
	 */
	private String formatedTitle = null;

	/**
	 * 作品大小
	 */
	private String mSize;

	/**
	 * 试听地址
	 */
	private String mAudioUrl;

	/**
	 * AAC 试听地址
	 */
	private String mAACUrl;

	/**
	 * Kept as a string; increaseDownloadCount parses and rewrites it.
	 */
	private String mDownloadCount;

	/**
	 * Kept as an int; setLikeCount falls back to 0 on bad input and addLikeCount never lets it go
	 * below 0.
	 */
	public int mLikeCount;

	/**
	 * 是否被当前用户喜欢
	 */
	public boolean mIsLike = false;

	/**
	 * 铃音时长
	 */
	public String mDuration;

	/**
	 * 资源费用：三家运营商以|分割
	 */
	public String mFeeInfo;

	/**
	 * 铃音类型：1或空表示酷音资源，2表示彩铃，默认为1
	 */
	public String mRingType = "1";

	/**
	 * 三家运营商：|分割
	 */
	public String mOperator;

	/**
	 * 截止日期
	 */
	public String mDeadLine;

	/**
	 * DIY 铃声数
	 */
	public String mDiyRingCount;

	/**
	 * DIY 铃声数（整数）
	 */
	public int mDiyRingCountInt = 0;

	/**
	 * 歌手
	 */
	public String mSinger;

	public String mRecommendName;

	public String mRecommendId;

	public String mAddToThemeTime;

	/**
	 * 封面地址
	 */
	public String mCoverImgUrl;

	/**
	 * 来源类型：1：表示独家资源
	 */
	public String mSourceType;

	/**
	 * 上传时间
	 */
	public String mCreatedTime;

	/**
	 * 作品文字描述
	 */
	public String mWorkText;

	/**
	 * 作品介绍
	 */
	public String mIntroduction;

	/**
	 * 是否未审核
	 */
	public String mIsUnCheck;

	/**
	 * 评论数
	 */
	public String mCommentCount;

	/**
	 * 作品收听数
	 */
	public String mPlayCount;

	/**
	 * 资源描述
	 */
	public String mRingResDesc;

	/**
	 * 图片描述
	 */
	public String mImgDesc;

	/**
	 * 赞扬次数
	 */
	public int mPraiseTimes;

	/**
	 * 分享次数
	 */
	public int mShareTimes;

	/**
	 * 是否已赞
	 */
	public boolean mIsPraised;

	/**
	 * 作者信息
	 */
	public AuthorItem mAuthor;

	/**
	 * 作品是否仅自己可见：1表示仅自己可见
	 */
	public String mVisible;

	/**
	 * 是否是短信彩铃：1表示短信彩铃
	 */
	public String mIsSmsRing;

	/**
	 * 可否设置为来电
	 */
	public String mSetLocal;

	/**
	 * 可否分享
	 */
	public String mCanShare;

	/**
	 * 可否发送
	 */
	public String mCanSend;

	public String mMobileMusicID;

	/**
	 * 标签
	 */
	public List<String> mLabels;

	public RingResItem()
	{
	}

	/**
	 * Copies only id, icon, type, picture URL, title, size, both audio URLs and download count;
	 * the dynamic id and every public field keep their defaults, so mRingType is "1" in the copy.
	 */
	public RingResItem(final RingResItem src)
	{
		mId = src.mId;
		mIcon = src.mIcon;
		mType = src.mType;
		mPicUrl = src.mPicUrl;
		mTitle = src.mTitle;
		mSize = src.mSize;
		mAudioUrl = src.mAudioUrl;
		mAACUrl = src.mAACUrl;
		mDownloadCount = src.mDownloadCount;
	}

	/**
	 * Excluded from fastjson serialization; it is a cache derived from mPlayCount.
	 */
	@JSONField(serialize = false)
	private String showPlayCount;

	public String getShowPlayCount()
	{
		// Computed once; later changes to mPlayCount are not reflected until a new object is
		// built.
		if (showPlayCount == null)
		{
			showPlayCount = CountFormatter.formatCount(mPlayCount);
		}
		return showPlayCount;
	}

	private String formatedSinger;

	public String formatSinger()
	{
		// Cached after the first call and never reset, so later edits to mSinger or mRingResDesc
		// do not show.
		if (formatedSinger != null)
		{
			return formatedSinger;
		}
		String singer = mSinger;
		if (StringUtils.isBlank(singer))
		{
			singer = "";
		}
		String des = mRingResDesc;
		if (!StringUtils.isBlank(des))
		{
			// Example: singer "A" with description "B" gives "A · B"; a blank singer with
			// description "B" gives " · B"; both blank gives "".
			singer = String.format("%1$s · %2$s", singer, des);
		}
		formatedSinger = singer;
		return singer;
	}

	/**
	 * 是否只有我可见
	 * 
	 * @return
	 */
	public boolean isOnlyMeSee()
	{
		// Only a value of "1" (any case) means private; blank or any other value means visible to
		// others.
		return !StringUtils.isBlank(mVisible) && mVisible.equalsIgnoreCase("1");
	}

	/**
	 * 是否可以设置为来电
	 * 
	 * @return
	 */
	public boolean isCanSetLocal()
	{
		// A missing value counts as permitted; only a present value other than "1" forbids it. The
		// same rule holds for sharing and sending below.
		return StringUtils.isBlank(mSetLocal) ? true : mSetLocal.equalsIgnoreCase("1");
	}

	/**
	 * 是否可以分享
	 * 
	 * @return
	 */
	public boolean isCanShare()
	{
		return StringUtils.isBlank(mCanShare) ? true : mCanShare.equalsIgnoreCase("1");
	}

	/**
	 * 是否能发送
	 * 
	 * @return
	 */
	public boolean isCanSend()
	{
		return StringUtils.isBlank(mCanSend) ? true : mCanSend.equalsIgnoreCase("1");
	}

	/**
	 * 是否是短信彩铃：1表示短信彩铃
	 * 
	 * @return
	 */
	public boolean isSmsRing()
	{
		return StringUtils.isNotBlank(mIsSmsRing) && "1".equalsIgnoreCase(mIsSmsRing);
	}

	/**
	 * 是否是酷音彩铃
	 * 
	 * @return
	 */
	public boolean isCoolRingRes()
	{
		// Blank counts as a cool ring resource, matching the field's default of "1".
		return StringUtils.isBlank(mRingType) || ("1".equals(mRingType) ? true : false);
	}

	/**
	 * 获得卡类型（1：移动；2：联通；3：电信；0：未知）
	 * 
	 * @return
	 */
	public static int getSimType(final String imsi)
	{
		// Blank input and any prefix not listed below give 0.
		if (StringUtils.isNotBlank(imsi))
		{
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
			{
				return 1;
			}
			if (imsi.startsWith("46001"))
			{
				return 2;
			}
			if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011"))
			{
				return 3;
			}
		}
		return 0;
	}

	/**
	 * 根据用户运营商获取设置彩铃权限，酷音资源还受配置限制
	 * 
	 * @param vipStatus
	 *            用户的运营商类型（1~3），其他值不区分运营商
	 * @return
	 */
	public boolean isCanSetColorRingWithVip(int vipStatus)
	{
		boolean isCanSetColorRing = false;
		// Cool ring resources are allowed unless a loaded config says ringtones are not settable;
		// with no config at all they are allowed.
		if (StringUtils.isBlank(mRingType) || "1".equals(mRingType))
		{
			ConfigInfo mConfigInfo = SessionManager.getInstance().getConfigInfo();

			if (mConfigInfo == null || mConfigInfo.isRingtoneSetable())
			{
				isCanSetColorRing = true;
			}
		}
		else if ("3".equalsIgnoreCase(mRingType))
		{

		}
		else if ("2".equals(mRingType))
		{
			// 表示彩铃
			// 三家运营商：|分割
			if (mOperator != null)
			{
				// String.split drops trailing empty segments, so "1|0|" yields two parts and fails
				// the three-part check below, giving false.
				String[] operatorList = mOperator.split("\\|");
				if (operatorList != null && operatorList.length == 3)
				{
					isCanSetColorRing = true;
					// Example: mOperator "1|0|1" with vipStatus 2 reads "0" and gives false; with
					// vipStatus 0 or 4 the per-operator flags are not consulted and the result is
					// true.
					if (vipStatus > 0 && vipStatus <= 3)
					{
						String item = operatorList[vipStatus - 1];
						isCanSetColorRing = "1".equals(item);
					}
				}
			}
		}
		return isCanSetColorRing;
	}

	/**
	 * 根据用户运营商获取设置彩铃权限
	 * 
	 * @param operator
	 *            用户的运营商类型（1: 移动；2：联通；3：电信）
	 * @return
	 */
	public boolean isCanSetColorRing(int operator)
	{
		boolean isCanSetColorRing = false;
		// Unlike isCanSetColorRingWithVip, cool ring resources are allowed here without consulting
		// the config.
		if (StringUtils.isBlank(mRingType) || "1".equals(mRingType))
		{
			isCanSetColorRing = true;
		}
		else if ("3".equalsIgnoreCase(mRingType))
		{

		}
		else if ("2".equals(mRingType))
		{
			// 表示彩铃
			// 三家运营商：|分割
			if (mOperator != null)
			{
				String[] operatorList = mOperator.split("\\|");
				if (operatorList.length == 3)
				{
					isCanSetColorRing = false;
					// Example with mOperator "1|1|1": operator 1 gives true, operator 2 or 3 gives
					// false even though their flag is "1", and operator 0 falls back to the first
					// flag and gives true.
					if ((operator > 0 && operator <= 3))
					{
						// 只有运营商 1 可以设置
						String item = operatorList[operator - 1];
						isCanSetColorRing = operator == 1 && "1".equals(item);
					}
					else
					{
						String item = operatorList[0];
						isCanSetColorRing = "1".equals(item);
					}
				}
			}
		}
		return isCanSetColorRing;
	}

	/**
	 * 指定运营商是否有彩铃资源描述
	 * 
	 * @param operator
	 * @return
	 */
	public boolean hasCRInfoAtOperator(final int operator)
	{
		boolean hasItem = false;
		if (mOperator != null)
		{
			String[] operatorList = mOperator.split("\\|");
			if (operatorList.length == 3)
			{
				hasItem = true;
				if ((operator > 0 && operator <= 3))
				{
					String item = operatorList[operator - 1];
					hasItem = "1".equals(item);
				}
			}
		}
		return hasItem;
	}

	/**
	 * Returns the deadline segment for the operator, or null when mDeadLine lacks three segments
	 * or mOperator marks that operator as having no entry. An operator outside 1 to 3 takes the
	 * first segment without checking mOperator.
	 */
	public String getDeadLine(int operator)
	{
		String deadLine = null;
		if (mDeadLine != null)
		{
			String[] deadLineList = StringUtils.split(mDeadLine, "|");
			if (deadLineList != null && deadLineList.length == 3)
			{
				if (operator > 0 && operator <= 3)
				{
					if (hasCRInfoAtOperator(operator))
					{
						deadLine = deadLineList[operator - 1];
					}
				}
				else
				{
					deadLine = deadLineList[0];
				}
			}
		}
		return deadLine;
	}

	/**
	 * Same selection rule as getDeadLine. Example: mFeeInfo "2|3|5" and mOperator "1|0|1" give "5"
	 * for operator 3, null for operator 2 and "2" for operator 0.
	 */
	public String getFee(int operator)
	{
		String fee = null;
		if (mFeeInfo != null)
		{
			String[] feeInfoList = StringUtils.split(mFeeInfo, "|");
			if (feeInfoList != null && feeInfoList.length == 3)
			{
				if (operator > 0 && operator <= 3)
				{
					if (hasCRInfoAtOperator(operator))
					{
						fee = feeInfoList[operator - 1];
					}
				}
				else
				{
					fee = feeInfoList[0];
				}
			}
		}
		return fee;
	}

	public boolean isLike()
	{
		return mIsLike;
	}

	public void setLike(boolean isLike)
	{
		this.mIsLike = isLike;
	}

	public String getId()
	{
		return mId;
	}

	public void setId(String id)
	{
		mId = id;
	}

	public void setIcon(final String icon)
	{
		mIcon = icon;
	}

	public String getIcon()
	{
		return mIcon;
	}

	/**
	 * Icon "3" counts as both new and hot.
	 */
	public boolean isNewIcon()
	{
		return "1".equals(mIcon) || "3".equals(mIcon);
	}
	
	public boolean isHotIcon() {
		return "2".equals(mIcon) || "3".equals(mIcon);
	}
	
	public void setType(String type)
	{
		mType = type;
	}

	public void setDymId(String dymId)
	{
		mDymId = dymId;
	}

	public String getDymId()
	{
		return mDymId;
	}

	public String getType()
	{
		return mType;
	}

	public void setPicUrl(String picUrl)
	{
		mPicUrl = picUrl;
	}

	/**
	 * Picks the first non-blank of image description, cover URL and picture URL, so the value
	 * given to setPicUrl is returned only when the other two are blank; all blank gives null.
	 */
	public String getPicUrl()
	{
		if (!StringUtils.isBlank(mImgDesc))
		{
			return mImgDesc;
		}
		else if (!StringUtils.isBlank(mCoverImgUrl))
		{
			return mCoverImgUrl;
		}
		else if (!StringUtils.isBlank(mPicUrl))
		{
			return mPicUrl;
		}
		else
		{
			return null;
		}
	}

	public String getTitle()
	{
		return mTitle;
	}

	/**
	 * 获取格式化的标题
	 * 
	 * @return
	 */
	public String getFormatedTitle()
	{
		String formatStr = null;
		// A null title yields "" and is not cached, so a later setTitle is picked up.
		if (mTitle == null)
		{
			formatStr = "";
		}
		else if (formatedTitle != null)
		{
			return formatedTitle;
		}
		else
		{
			formatedTitle = mTitle;
			// Cuts everything from the first occurrence of the marker, e.g. "Song_酷音铃声" becomes
			// "Song"; a title without it is returned unchanged.
			final int ringStrIndex = formatedTitle.indexOf("_酷音铃声");
			if (ringStrIndex >= 0)
			{
				formatedTitle = formatedTitle.substring(0, ringStrIndex);
			}
			formatStr = formatedTitle;
		}
		return formatStr;
	}

	public void setTitle(String title)
	{
		mTitle = title;
		// Clears the cached formatted title so getFormatedTitle recomputes it from the new value.
		formatedTitle = null;
	}

	public String getSize()
	{
		return mSize;
	}

	public void setSize(String size)
	{
		mSize = size;
	}

	public String getAudioUrl()
	{
		return mAudioUrl;
	}

	/**
	 * 是否有播放地址
	 * 
	 * @return
	 */
	public boolean hasPlayUrl()
	{
		// True when either the regular or the AAC URL is non-blank.
		return StringUtils.isNotBlank(mAudioUrl) || StringUtils.isNotBlank(mAACUrl);
	}

	public void setAudioUrl(String audioUrl)
	{
		mAudioUrl = audioUrl;
	}

	public String getAACUrl()
	{
		return null;
	}

	public void setAACUrl(String audioUrl)
	{
		mAACUrl = audioUrl;
	}

	public String getDownloadCount()
	{
		return mDownloadCount;
	}

	public void setDownloadCount(String downloadCount)
	{
		this.mDownloadCount = downloadCount;
	}

	public void increaseDownloadCount()
	{
		int count = 0;
		try
		{
			// A null or non-numeric count is treated as 0, so the stored value becomes "1"; "41"
			// becomes "42".
			count = Integer.parseInt(mDownloadCount);
		}
		catch (Exception e)
		{
			// 解析失败时从 0 开始计数
		}
		count++;
		mDownloadCount = String.valueOf(count);
	}

	public void setLikeCount(String likeCount)
	{
		try
		{
			mLikeCount = Integer.parseInt(likeCount);
		}
		catch (Exception e)
		{
			mLikeCount = 0;
		}
	}

	public int getLikeCount()
	{
		return mLikeCount;
	}

	public void addLikeCount(int count)
	{
		mLikeCount += count;
		// Clamps at 0, e.g. a count of 3 plus -5 ends at 0.
		if (mLikeCount < 0)
		{
			mLikeCount = 0;
		}
	}

	/**
	 * 是否彩铃 -- 默认否
	 * 
	 * @return
	 */
	public boolean isNormalCR()
	{
		return "2".equals(mRingType);
	}

	/**
	 * 是否是独家资源
	 * 
	 * @return
	 */
	public boolean isDuJiaResource()
	{
		return "1".equals(mSourceType);
	}

	public int isNewOrHotRing()
	{
		// Hot is checked first, so icon "2" or "3" gives 8, icon "1" gives 4, and anything else
		// gives 0.
		return isHotIcon() ? 8 : isNewIcon() ? 4 : 0;
	}

	public int labelSize()
	{
		return mLabels != null ? mLabels.size() : 0;
	}

	/**
	 * 从 XML 解析资源项，遇到结束标签 endTag 时返回
	 * 
	 * @param pullParser
	 * @param endTag
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static RingResItem parse(final XmlPullParser pullParser, final String endTag)
			throws XmlPullParserException, IOException
	{
		RingResItem item = new RingResItem();

		int event = pullParser.getEventType();
		String tagName;
		while (event != XmlPullParser.END_DOCUMENT)
		{
			tagName = pullParser.getName();
			// Text and other unnamed events have no name and are stepped over.
			if (null != tagName)
			{
				if (event == XmlPullParser.START_TAG)
				{
					// Unknown elements are not skipped as a whole; the loop keeps stepping into
					// them, so a known name nested inside one is still read.
					if ("id".equalsIgnoreCase(tagName))
					{
						item.setId(XmlTagUtils.readTagText(pullParser, tagName));
					}
					else if ("icon".equalsIgnoreCase(tagName))
					{
						item.setIcon(XmlTagUtils.readTagText(pullParser, tagName));
					}
					else if ("dymid".equalsIgnoreCase(tagName))
					{
						item.setDymId(XmlTagUtils.readTagText(pullParser, tagName));
					}
					else if ("title".equalsIgnoreCase(tagName))
					{
						item.setTitle(XmlTagUtils.readTagText(pullParser, tagName));
					}
					else if ("size".equalsIgnoreCase(tagName))
					{
						item.setSize(XmlTagUtils.readTagText(pullParser, tagName));
					}
					else if ("audiourl".equalsIgnoreCase(tagName))
					{
						item.setAudioUrl(XmlTagUtils.readTagText(pullParser, tagName));
					}
					else if ("aacurl".equalsIgnoreCase(tagName))
					{
						item.setAACUrl(XmlTagUtils.readTagText(pullParser, tagName));
					}
					else if ("downloadcount".equalsIgnoreCase(tagName))
					{
						item.setDownloadCount(XmlTagUtils.readTagText(pullParser, tagName));
					}
					else if ("type".equalsIgnoreCase(tagName) || "worktype".equalsIgnoreCase(tagName))
					{
						item.setType(XmlTagUtils.readTagText(pullParser, tagName));
					}
					else if ("likecount".equalsIgnoreCase(tagName))
					{
						item.setLikeCount(XmlTagUtils.readTagText(pullParser, tagName));
					}
					else if ("picurl".equalsIgnoreCase(tagName))
					{
						item.setPicUrl(XmlTagUtils.readTagText(pullParser, tagName));
					}
					else if ("singer".equalsIgnoreCase(tagName))
					{
						item.mSinger = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("duration".equalsIgnoreCase(tagName))
					{
						item.mDuration = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("fee".equalsIgnoreCase(tagName))
					{
						item.mFeeInfo = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("deadline".equalsIgnoreCase(tagName))
					{
						item.mDeadLine = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("ringtype".equalsIgnoreCase(tagName))
					{
						item.mRingType = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("operator".equalsIgnoreCase(tagName))
					{
						item.mOperator = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("recommendname".equalsIgnoreCase(tagName))
					{
						item.mRecommendName = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("recommendid".equalsIgnoreCase(tagName))
					{
						item.mRecommendId = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("addtime".equalsIgnoreCase(tagName))
					{
						item.mAddToThemeTime = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("diyringcount".equalsIgnoreCase(tagName))
					{
						item.mDiyRingCount = XmlTagUtils.readTagText(pullParser, tagName);
						// Both the raw text and its integer form are kept; the JSON constructor
						// sets only the integer.
						item.mDiyRingCountInt = SafeParser.parseInt(item.mDiyRingCount);
					}
					else if ("imgurl".equalsIgnoreCase(tagName))
					{
						item.mCoverImgUrl = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("sourcetype".equalsIgnoreCase(tagName))
					{
						item.mSourceType = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("createdtime".equalsIgnoreCase(tagName))
					{
						item.mCreatedTime = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("worktext".equalsIgnoreCase(tagName))
					{
						item.mWorkText = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("introduction".equalsIgnoreCase(tagName))
					{
						item.mIntroduction = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("isuncheck".equalsIgnoreCase(tagName))
					{
						item.mIsUnCheck = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("commentcount".equalsIgnoreCase(tagName))
					{
						item.mCommentCount = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("listencount".equalsIgnoreCase(tagName))
					{
						item.mPlayCount = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("aword".equalsIgnoreCase(tagName))
					{
						item.mRingResDesc = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("imagedesc".equalsIgnoreCase(tagName))
					{
						item.mImgDesc = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("visible".equalsIgnoreCase(tagName))
					{
						item.mVisible = XmlTagUtils.readTagText(pullParser, tagName);
					}
					else if ("isuserlike".equalsIgnoreCase(tagName))
					{
						String isLikeStr = XmlTagUtils.readTagText(pullParser, tagName);
						item.mIsLike = isLikeStr.equalsIgnoreCase("1");
					}
				}
				else if (event == XmlPullParser.END_TAG)
				{
					// Nested end tags with other names do not stop the loop; only endTag does.
					if (endTag.equalsIgnoreCase(tagName))
					{
						return item;
					}
				}
			}
			event = pullParser.next();
		}
		return item;
	}

	// 匹配时长字符串：***:**(分：秒)、**:**:**(时：分：秒)
	private static final String DURATION_REGEXP = "([0-9]+([\\u003a]|[\\uff1a]))+[0-9]+";

	/**
	 * 格式化的试听时长(单位毫秒)
	 * 
	 * @return
	 */
	public long getRingItemDuration()
	{
		if (!StringUtils.isBlank(mDuration))
		{
			// Spaces are removed from mDuration itself, so the stored string changes as a side
			// effect.
			mDuration = mDuration.replaceAll("[\\u0020]+", "");
			Pattern durationPattern = Pattern.compile(DURATION_REGEXP);
			Matcher durationMatcher = durationPattern.matcher(mDuration);
			// The pattern requires at least one ASCII or full-width colon, so a bare "45" returns
			// 0.
			if (durationMatcher.matches())
			{
				int totalSecond = 0;
				String[] timeItem = mDuration.split("[\\u003a]+|[\\uff1a]+");
				int multiple = 0;
				// Walks right to left, giving each segment the next power of 60: "3:25" is 3*60+25
				// = 205 seconds, returned as 205000; "1:02:03" is 3723 seconds, returned as
				// 3723000.
				for (int i = timeItem.length - 1; i >= 0; i--)
				{
					totalSecond += Integer.valueOf(timeItem[i]) * Math.pow(60, multiple);
					multiple++;
				}
				return totalSecond * 1000;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Sets only fields whose keys are present; a present key mapped to null stores null, and for
	 * ringtype that null then counts as a cool ring resource.
	 */
	public RingResItem(final JSONObject json)
	{
		if (json.containsKey("id"))
		{
			setId(json.getString("id"));
		}
		if (json.containsKey("icon"))
		{
			setIcon(json.getString("icon"));
		}
		if (json.containsKey("dymid"))
		{
			setDymId(json.getString("dymid"));
		}
		if (json.containsKey("title"))
		{
			setTitle(json.getString("title"));
		}
		if (json.containsKey("size"))
		{
			setSize(json.getString("size"));
		}
		if (json.containsKey("audiourl"))
		{
			setAudioUrl(json.getString("audiourl"));
		}
		if (json.containsKey("aacurl"))
		{
			setAACUrl(json.getString("aacurl"));
		}
		if (json.containsKey("downloadcount"))
		{
			setDownloadCount(json.getString("downloadcount"));
		}
		if (json.containsKey("type") || json.containsKey("worktype"))
		{
			// When both keys exist, "type" takes precedence over "worktype".
			setType(json.containsKey("type") ? json.getString("type") : json.getString("worktype"));
		}
		if (json.containsKey("likecount"))
		{
			setLikeCount(json.getString("likecount"));
		}
		if (json.containsKey("picurl"))
		{
			setPicUrl(json.getString("picurl"));
		}
		if (json.containsKey("singer"))
		{
			mSinger = json.getString("singer");
		}
		if (json.containsKey("duration"))
		{
			mDuration = json.getString("duration");
		}
		if (json.containsKey("fee"))
		{
			mFeeInfo = json.getString("fee");
		}
		if (json.containsKey("deadline"))
		{
			mDeadLine = json.getString("deadline");
		}
		if (json.containsKey("ringtype"))
		{
			mRingType = json.getString("ringtype");
		}
		if (json.containsKey("operator"))
		{
			mOperator = json.getString("operator");
		}
		if (json.containsKey("recommendname"))
		{
			mRecommendName = json.getString("recommendname");
		}
		if (json.containsKey("recommendid"))
		{
			mRecommendId = json.getString("recommendid");
		}
		if (json.containsKey("addtime"))
		{
			mAddToThemeTime = json.getString("addtime");
		}
		if (json.containsKey("diyringcount"))
		{
			// Only the integer form is stored here; mDiyRingCount stays null.
			mDiyRingCountInt = SafeParser.parseInt(json.getString("diyringcount"));
		}
		if (json.containsKey("imgurl"))
		{
			mCoverImgUrl = json.getString("imgurl");
		}
		if (json.containsKey("sourcetype"))
		{
			mSourceType = json.getString("sourcetype");
		}
		if (json.containsKey("createdtime"))
		{
			mCreatedTime = json.getString("createdtime");
		}
		if (json.containsKey("worktext"))
		{
			mWorkText = json.getString("worktext");
		}
		if (json.containsKey("introduction"))
		{
			mIntroduction = json.getString("introduction");
		}
		if (json.containsKey("isuncheck"))
		{
			mIsUnCheck = json.getString("isuncheck");
		}
		if (json.containsKey("commentcount"))
		{
			mCommentCount = json.getString("commentcount");
		}
		if (json.containsKey("listencount"))
		{
			mPlayCount = json.getString("listencount");
		}
		if (json.containsKey("aword"))
		{
			mRingResDesc = json.getString("aword");
		}
		if (json.containsKey("imagedesc"))
		{
			mImgDesc = json.getString("imagedesc");
		}
		if (json.containsKey("praisedtimes"))
		{
			mPraiseTimes = SafeParser.parseInt(json.getString("praisedtimes"));
		}
		if (json.containsKey("sharetimes"))
		{
			mShareTimes = SafeParser.parseInt(json.getString("sharetimes"));
		}
		if (json.containsKey("author"))
		{
			JSONObject object = json.getJSONObject("author");
			// A key present with a null or non-object value leaves mAuthor null.
			if (object != null)
			{
				mAuthor = new AuthorItem(object);
			}
		}
		if (json.containsKey("visible"))
		{
			mVisible = json.getString("visible");
		}
		if (json.containsKey("smsring"))
		{
			mIsSmsRing = json.getString("smsring");
		}
		if (json.containsKey("isuserlike"))
		{
			String isLikeStr = json.getString("isuserlike");
			// Only a "1" sets the flag; any other value leaves the default false.
			if (StringUtils.isNotBlank(isLikeStr) && isLikeStr.equalsIgnoreCase("1"))
			{
				mIsLike = true;
			}
		}
		if (json.containsKey("setlocal"))
		{
			mSetLocal = json.getString("setlocal");
		}
		if (json.containsKey("canshare"))
		{
			mCanShare = json.getString("canshare");
		}
		if (json.containsKey("cansend"))
		{
			mCanSend = json.getString("cansend");
		}
		if (json.containsKey("mobileMusicID"))
		{
			mMobileMusicID = json.getString("mobileMusicID");
		}
		if (json.containsKey("labels"))
		{
			JSONArray array = json.getJSONArray("labels");
			if (array != null)
			{
				// A fresh list replaces any previous labels, and blank labels are dropped.
				mLabels = new ArrayList<>();
				for (String label : (Iterable<String>) (Iterable) array)
				{
					if (StringUtils.isNotBlank(label))
					{
						mLabels.add(label);
					}
				}
			}
		}
	}
}
