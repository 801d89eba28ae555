/*
 * Holds an audio file's name, path and singer, plus pinyin keys for sorting and searching. The
 * constructors and setAudioNameAndPath set only the name and path. setName(name, true) derives the
 * upper-case full pinyin, the sort key, the first character and the abbreviation. compareTo orders
 * by the sort key, and isMatch searches the name and full pinyin.
 */
package com.iflytek.utility;

import com.iflytek.ui.viewentity.SelectMusicAdapter;

import java.io.Serializable;
import java.util.Locale;

/**
 * 音频信息：保存声音的名称、路径及拼音索引
 */
public class AudioInfo implements SelectMusicAdapter.SelectAudioDataModel, Serializable, Comparable<AudioInfo> {
	private static final long serialVersionUID = 1L;

	public String mName; // 文件名
	public String mPath; // 文件完全路径
	public String mSinger; // 歌手名

	// 排序和搜索相关参数
	private String mFirstChar = ""; // 首字母
	/**
	 * Upper-case full pinyin of the name, used by isMatch.
	 */
	private String mFullPY = ""; // 全拼
	/**
	 * Upper-case first letters of each character's pinyin.
	 */
	private String mPrefixPY = "";
	/**
	 * Full pinyin with a non-letter, non-digit first character replaced by "#", so such names
	 * group together when sorted.
	 */
	private String mSortPy = ""; // 选歌界面的索引名

	/**
	 * 默认的构造函数
	 */
	public AudioInfo() {
		super();
	}

	/**
	 * 文件名称和路径数据模型
	 */
	public AudioInfo(AudioNameAndPath node) {
		super();
		// A null node leaves name and path null.
		if (node == null)
			return;
		mName = node.name;
		mPath = node.path;
	}

	/**
	 * <br>
	 * 函数名称：setName <br>
	 * 功能描述：设置文件名同时初始化模块数据 <br>
	 * 备注：
	 * 
	 * @param name
	 */
	public void setName(String name, boolean initData) {
		mName = name;
		// With a null name or initData false, only the name changes and the pinyin fields keep
		// their earlier values.
		if (mName == null || !initData)
			return;

		int len = mName.length();
		// 初始化全拼
		mFullPY = PinyinHelper.toPinyin(mName, "");
		if (mFullPY != null) {
			mFullPY = mFullPY.toUpperCase(Locale.getDefault());
			mSortPy = mFullPY;
			if (mSortPy.length() == 0) {
				// A name with empty pinyin sorts and indexes under "#".
				mSortPy = "#";
				mFirstChar = "#";
			} else {
				char char0 = mSortPy.substring(0, 1).charAt(0);
				mFirstChar = String.valueOf(char0);
				if (PinyinHelper.isLetter(char0)
						|| PinyinHelper.isDigit(char0)) {

				} else {
					// For example, "(ABC" becomes "#ABC", while mFirstChar keeps "(".
					mSortPy = mSortPy.substring(1);
					mSortPy = "#" + mSortPy;
				}
			}
		}

		// 初始化缩写拼音
		mPrefixPY = "";
		// Each character is converted on its own and contributes its first pinyin letter. For
		// example, pinyin "zhang" and "san" give "ZS"; characters with no pinyin add nothing.
		for (int i = 0; i < len; i++) {
			String fullPY = PinyinHelper.toPinyin(mName.substring(i, i + 1), "");
			if (fullPY != null && fullPY.length() >= 1) {
				mPrefixPY += fullPY.substring(0, 1);
			}
		}
		if (mPrefixPY != null) {
			mPrefixPY = mPrefixPY.toUpperCase(Locale.getDefault());
		}
	}

	/**
	 * <br>
	 * 函数名称：setAudioNameAndPath <br>
	 * 功能描述：设置文件名称 <br>
	 * 备注：在设置名称后，要调用setName方法来初始化拼音！
	 * 
	 * @param nap
	 */
	public void setAudioNameAndPath(AudioNameAndPath nap) {
		if (nap != null) {
			this.mName = nap.name;
			this.mPath = nap.path;
		}
	}

	public String getFirstChar() {
		return mFirstChar;
	}

	@Override
	public String getTitle() {
		return mName;
	}

	public String getSortPy() {
		return mSortPy;
	}

	public String getFullPinYin() {
		return mFullPY;
	}

	@Override
	public int compareTo(AudioInfo r) {

		// A null sort key sorts before any non-null one. Otherwise keys are trimmed and compared
		// by character code, so "#" entries sort before letters.
		int code = -1;
		if (this == r) {
			code = 0;
		} else if (r == null) {
			code = 1;
		} else if (mSortPy == null) {
			code = -1;
		} else if (r.mSortPy == null) {
			code = 1;
		} else {
			code = mSortPy.trim().compareTo(r.mSortPy.trim());
		}
		return code;

	}

	/**
	 * <br>
	 * 函数名称：isMatch <br>
	 * 功能描述：是否匹配 <br>
	 * 备注：
	 * 
	 * @param tag
	 * @return
	 */
	public boolean isMatch(String tag) {
		boolean match = false;
		if (tag != null) {
			// The tag is only trimmed, while both targets are upper-cased, so callers must pass an
			// upper-case tag to match letters.
			tag = tag.trim();
			String matchStr;
			// 名称匹配
			if (mName != null) {
				matchStr = mName.trim().toUpperCase();
				if (matchStr.contains(tag)) {
					match = true;
				}
			}
			// 全拼匹配
			if (!match && mFullPY != null) {
				matchStr = mFullPY.trim().toUpperCase();
				if (matchStr.contains(tag)) {
					match = true;
				}
			}
		}
		return match;
	}
}
