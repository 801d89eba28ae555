/*
 * Serializable description of one sharing target: its id, name, minimum platform and API level,
 * bind and select states, account user name, usid and icon URL. Image names are plain strings
 * until loadImage turns them into drawable resource ids through ResourceUtils. After that, the int
 * getters return those ids. The bind and select states are 0 or 1 ints, read as booleans by
 * isBindAccount and isSelected.
 */
package com.iflytek.ui.data;

import android.content.Context;

import com.iflytek.common.utils.ResourceUtils;

import java.io.Serializable;

public class ShareItem implements Serializable
{
	/**
	 * Values for mBindState.
	 */
	public static final int UNBIND = 0;
	public static final int BINDED = 1;
	
	/**
	 * Values for mSelectState; they reuse 1 and 0, so only the field being compared gives the
	 * number its meaning.
	 */
	public static final int SELECTED = 1;
	public static final int UNSELECT = 0;
	
	private String mId;
	private String mMinPlatForm;
	private int mMinAPILevel;
	
	
	private String mShareName;
	private String mSelectedPicName;
	private String mUnSelectPicName;
	
	/**
	 * Drawable ids filled by loadImage; each stays 0, the int default, until a lookup succeeds.
	 */
	private int mSelectImage;
	private int mUnSelectImage;
	private int mBindImage;
	private int mUnBindImage;
	
	/**
	 * bindstate 绑定状态 0 未绑定， 1绑定
	 */
	private String mBindedPicName;
	/**
	 * Resource name resolved into mUnBindImage by loadImage.
	 */
	private String mUnBindPicName;
	private int mBindState;
	/**
	 * selectState 选择状态 0 不分享 ， 1分享
	 */
	private int mSelectState;
	private String mUserName;
	private String mUsid;
	private String mIconUrl;
	
	/**
	 * 加载图片
	 * @param context
	 */
	public void loadImage(Context context)
	{
		// Any Exception or OutOfMemoryError stops the lookups at the failing one. Ids set before
		// the failure keep their new values, and the rest keep their previous ones, so callers
		// cannot tell from the call whether all four resolved.
		try
		{
			mSelectImage = ResourceUtils.getDrawableId(context, mSelectedPicName);
			mUnSelectImage = ResourceUtils.getDrawableId(context, mUnSelectPicName);
			mBindImage = ResourceUtils.getDrawableId(context, mBindedPicName);
			mUnBindImage = ResourceUtils.getDrawableId(context, mUnBindPicName);
		}
		catch (Exception e)
		{
			//忽略加载图片时的异常
		}
		catch (OutOfMemoryError e)
		{
			//忽略加载图片时的内存溢出
		}

	}
	/**
	 * 选中的图片
	 * @return
	 */
	public int getSelectImage()
	{
		// Returns 0 if loadImage never ran or failed before this id.
		return mSelectImage;
	}
	
	/**
	 * 未选中的图片
	 * @return
	 */
	public int getUnSelectImage()
	{
		return mUnSelectImage;
	}
	/**
	 * 绑定的图片
	 * @return
	 */
	public int getBindImage()
	{
		return mBindImage;
	}
	/**
	 * 未绑定的图片
	 * @return
	 */
	public int getUnBindImage()
	{
		return mUnBindImage;
	}
	/**
	 * 分享Do Id
	 * @return
	 */
	public String getId()
	{
		return mId;
	}
	public void setId(String id)
	{
		this.mId = id;
	}
	/**
	 * 分享Do名称
	 * @return
	 */
	public String getShareName()
	{
		return mShareName;
	}
	public void setShareName(String shareName)
	{
		this.mShareName = shareName;
	}
	/**
	 * 分享Do 选中图片名
	 * @return
	 */
	public String getSelectedPicName()
	{
		return mSelectedPicName;
	}
	public void setSelectedPicName(String selectedPicName)
	{
		this.mSelectedPicName = selectedPicName;
	}
	/**
	 * 分享Do 未选中图片名
	 * @return
	 */
	public String getUnSelectPicName()
	{
		return mUnSelectPicName;
	}
	public void setUnSelectPicName(String unSelectPicName)
	{
		this.mUnSelectPicName = unSelectPicName;
	}
	/**
	 * 绑定Do 绑定图片名
	 * @return
	 */
	public String getBindedPicName()
	{
		return mBindedPicName;
	}
	public void setBindedPicName(String bindedPicName)
	{
		this.mBindedPicName = bindedPicName;
	}
	/**
	 * 绑定Do 未绑定图片名 
	 * @return
	 */
	public String getUnBindPicName()
	{
		return mUnBindPicName;
	}
	public void setUnBindPicName(String unBindPicName)
	{
		this.mUnBindPicName = unBindPicName;
	}
	/**
	 * 分享Do 情况  0 未绑定  1 绑定
	 * @return
	 */
	public int getBindState()
	{
		return mBindState;
	}
	/**
	 * 分享Do 情况  0 未绑定  1 绑定
	 * @param bindState
	 */
	public void setBindState(int bindState)
	{
		this.mBindState = bindState;
	}
	
	/**
	 * 是否绑定了账号
	 * @return true 绑定了
	 */
	public boolean isBindAccount()
	{
		// True only for exactly 1 (BINDED); any other stored number, not just 0, counts as
		// unbound.
		return mBindState == BINDED ? true : false;
	}
	
	/**
	 * 是否处于选中状态
	 * @return <ul>
	 *         <li>SELECTED 选中</li>
	 *         <li>UNSELECT 不选中</li>
	 *         </ul>
	 */
	public boolean isSelected()
	{
		// True only when mSelectState is exactly 1 (SELECTED); every other value reads as not
		// selected.
		return mSelectState == SELECTED ? true : false;
	}
	public String getUserName()
	{
		return mUserName;
	}
	public void setUserName(String userName)
	{
		this.mUserName = userName;
	}
	public int getSelectState()
	{
		return mSelectState;
	}
	/**
	 * 设置选择状态
	 * @param selectState
	 */
	public void setSelectState(int selectState)
	{
		// No range check: values other than 0 and 1 are stored as given and make isSelected return
		// false.
		this.mSelectState = selectState;
	}
	public String getMinPlatForm()
	{
		return mMinPlatForm;
	}
	public void setMinPlatForm(String minPlatForm)
	{
		this.mMinPlatForm = minPlatForm;
	}
	public int getMinAPILevel()
	{
		return mMinAPILevel;
	}
	/**
	 * Stored as given; nothing in this class compares it with the running API level.
	 */
	public void setMinAPILevel(int minAPILevel)
	{
		this.mMinAPILevel = minAPILevel;
	}
	public String getUsid()
	{
		return mUsid;
	}
	public void setUsid(String usid)
	{
		this.mUsid = usid;
	}
	public String getIconUrl()
	{
		return mIconUrl;
	}
	public void setIconUrl(String iconUrl)
	{
		this.mIconUrl = iconUrl;
	}
}
