/*
 * Represents one contact for selection and ring-tone setting: name, phone numbers, checked state,
 * database id, assigned ring name and path, and pinyin fields. PinyinHelper fills the full pinyin,
 * name prefix and per-word abbreviation through the PinyinSortable setters. compareTo orders
 * contacts by full pinyin, and isMatch tests a search tag against the name, numbers, full pinyin
 * and abbreviation, in that order.
 */
package com.iflytek.utility;

import android.annotation.SuppressLint;

import com.iflytek.common.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 联系人信息
 */

@SuppressLint("DefaultLocale")
public class ContactInfo implements PinyinHelper.PinyinSortable, Serializable,
		Comparable<ContactInfo> {
	private static final long serialVersionUID = -3389924975965251201L;

	public String getContactName() {
		return mName;
	}

	public void setContactName(String contactName) {
		mName = contactName;
		// The lower-case pinyin key is recomputed on every rename, so it always follows the
		// current name.
		mSortNameKey = PinyinHelper.toPinyin(mName, "")
				.toLowerCase(Locale.getDefault());
	}

	public List<String> getUserNumbers() {
		// Returns the live list, so changes made by the caller affect this contact.
		return mNumbers;
	}

	public void addUserNumber(String number) {
		// Appends without checking, so duplicate numbers are kept.
		this.mNumbers.add(number);
	}

	public Boolean getIsChecked() {
		return mChecked;
	}

	public void setIsChecked(Boolean checked) {
		this.mChecked = checked;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getId() {
		return mId;
	}

	public static final int UNKNOWN = 0;
	public static final int MOBILE = 1;
	public static final int UNICOM = 2;
	public static final int TELECOM = 3;

	public String mName; // 联系人名字
	private List<String> mNumbers = new ArrayList<String>(); // 电话号码
	public Boolean mChecked; // 是否已经选中

	// 排序和搜索相关参数
	private String mSortNameKey; // 姓名拼音的小写形式
	/**
	 * Set through setFullPinYin. It is the key for compareTo and one of the isMatch targets.
	 */
	public String mFullPinYin;
	public String mNamePinYinPrefix;

	/**
	 * 电话号码格式化之后用来屏幕显示的字符串
	 */
	public String mDisplayNumber;

	/**
	 * 各字拼音首字母组成的缩写
	 */
	public String mWordPinYinPrefix;

	/**
	 * DB联系人唯一ID
	 */
	private String mId;

	public boolean mHasSetRing = false;
	public boolean mSelected = false; // 是否已经选中

	public int mOptType = 0;

	/**
	 * Full name of call ring tone
	 */
	public String mRingName;

	/**
	 * Path of call ring tone
	 */
	public String mRingPath;

	@Override
	public int compareTo(ContactInfo r) {

		// A null other sorts after this contact. Blank pinyin sorts before any non-blank value,
		// and two blanks are equal. Otherwise trimmed pinyin is compared by character code.
		int code = -1;
		if (this == null) {
			code = 0;
		} else if (r == null) {
			code = 1;
		} else if (StringUtils.isBlank(mFullPinYin)) {
			code = StringUtils.isBlank(r.mFullPinYin) ? 0 : -1;
		} else if (StringUtils.isBlank(r.mFullPinYin)) {
			code = 1;
		} else {
			code = mFullPinYin.trim().compareTo(r.mFullPinYin.trim());
		}
		return code;
	}

	@Override
	public void setFullPinYin(String fullPinYin) {
		this.mFullPinYin = fullPinYin;
	}

	@Override
	public void setAllWordsPrefix(String firstWord) {
		this.mWordPinYinPrefix = firstWord;
	}

	@Override
	public void setPrefix(String prefix) {
		this.mNamePinYinPrefix = prefix;
	}

	/**
	 * <br>
	 * 函数名称：isMatch <br>
	 * 功能描述：是否匹配 搜索联系人使用 <br>
	 * 备注：
	 * 
	 * @param tag
	 * @return
	 */
	public boolean isMatch(String tag) {
		boolean match = false;
		if (tag != null) {
			// The tag is only trimmed. Name and pinyin are upper-cased but numbers are compared as
			// stored, so letter tags must be upper case to match.
			tag = tag.trim();
			String matchStr;
			// 名称匹配
			if (mName != null) {
				matchStr = mName.trim().toUpperCase();
				if (matchStr.contains(tag)) {
					match = true;
				}
			}
			// 电话号码匹配
			if (!match && mNumbers != null && !mNumbers.isEmpty()) {
				// Stops at the first number that contains the tag.
				for (int i = 0, count = mNumbers.size(); i < count; i++) {
					matchStr = mNumbers.get(i).trim();
					if (matchStr.contains(tag)) {
						match = true;
						break;
					}
				}
			}
			// 全拼匹配
			if (!match && mFullPinYin != null) {
				matchStr = mFullPinYin.trim().toUpperCase();
				if (matchStr.contains(tag)) {
					match = true;
				}
			}
			// 缩写匹配
			if (!match && mWordPinYinPrefix != null) {
				matchStr = mWordPinYinPrefix.trim().toUpperCase();
				if (matchStr.contains(tag)) {
					match = true;
				}
			}
		}
		return match;
	}
}
