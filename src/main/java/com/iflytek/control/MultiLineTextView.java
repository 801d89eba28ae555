/*
 * Wraps ringtone title text into lines by measured pixel width, then appends up to three type
 * icons after it. setMultiLinesText and onSizeChanged take the same path: strip any icon strings
 * from the stored source text, rewrap it with the static convertString at the current width, set
 * it, then append icons through appendIcon. convertString reserves room for the icons using
 * getAppendIConWidth, so a last line without space pushes its final character onto a new line.
 * mSrcText and mKeyType persist so that a resize can redo the layout.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.IconHelper;
import com.iflytek.voiceshow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示铃音文字
 * 文字按控件宽度切分成多行，并在末尾追加铃音类型图标；<br/>
 * 如果最后一行剩余的宽度放不下图标，就把最后一个字和图标放到下一行
 * 
 */
public class MultiLineTextView extends TextView
{
	/** 转化后的文本 **/
	private CharSequence  mTextChanged = "";
	/** 原始文本 **/
	private CharSequence mSrcText = "";
	/** 铃音类型 **/
	private int mKeyType = -1;

	// 类型定义,根据铃声类型打上相应的标签 Begin
	public static final int TYPE_NORMAL_RING = 0;
	/**
	 * The values act as bit flags: 1 cool ring, 2 CR, 4 new and 8 hot. For example, 11 = 1+2+8
	 * shows cool ring, CR and hot icons, in that order.
	 */
	public static final int TYPE_COOLRES_RING_ONLY = 1;
	public static final int TYPE_CR_ONLY = 2;
	public static final int TYPE_COOLRING_CR = 3;
	public static final int TYPE_NEW_ONLY = 4;
	public static final int TYPE_COOLRING_NEW = 5;
	public static final int TYPE_CR_NEW = 6;
	public static final int TYPE_COOLRING_CR_NEW = 7;
	public static final int TYPE_HOT_ONLY = 8;
	public static final int TYPE_COOLRING_HOT = 9;
	public static final int TYPE_CR_HOT = 10;
	public static final int TYPE_COOLRING_CR_HOT = 11;
	public static final int TYPE_NEW_HOT = 12;
	public static final int TYPE_COOLRING_NEW_HOT = 13;
	public static final int TYPE_CR_NEW_HOT = 14;
	// 类型定义,根据铃声类型打上相应的标签 End

	// 单个铃音图标的宽度，首次使用时计算
	private static int mIconWidth = -1;

	public MultiLineTextView(Context context)
	{
		super(context);
	}

	public MultiLineTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MultiLineTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// The new width w is used here. setMultiLinesText reads getWidth(), which can be 0 before
		// layout; convertString then returns the text unwrapped, and this callback wraps it once a
		// real size arrives.
		if (mSrcText != null && (w != oldw || oldh != h))
		{
			// 如果高和宽发生变化，则保留原有文本进行重绘
			String srcText = mSrcText.toString();

			// 去除已经有的铃音类型图标
			srcText = removeAllIcon(srcText);

			mTextChanged = convertString(srcText, this, w, mKeyType);

			if (mTextChanged == null)
			{
				mTextChanged = "";
			}

			setText(mTextChanged);

			appendIcon(mKeyType);
		}
	}
	
	/**
	 * 设置多行文本，并根据铃音类型追加图标
	 * 如果是文本中存在图标，那么在这个函数中也要去除
	 * @param srcText
	 * @param mID
	 */
	public void setMultiLinesText(CharSequence srcText, int mID)
	{
		// Blank input becomes "" so that toString and the change comparison below work on a real
		// string.
		if (StringUtils.isBlank(srcText))
		{
			srcText = "";
		}
		// If both the text and the type are unchanged, layout and icon appending are skipped.
		if (mSrcText == null
				|| !mSrcText.equals(srcText) || mKeyType != mID)
		{
			// 如果发生变化
			mKeyType = mID;
			mSrcText = srcText;

			int w = this.getWidth();
			
			// 去除已经有的铃音类型图标
			String tempText = removeAllIcon(srcText.toString());
			mTextChanged = convertString(tempText, this, w, mID);

			if (mTextChanged == null)
			{
				mTextChanged = "";
			}

			setText(mTextChanged);

			appendIcon(mID);	
		}
	}

	/**
	 * 删除所有图标
	 * @param strSrcText
	 * @return
	 */
	private String removeAllIcon(String strSrcText)
	{
		// 移除凤舞标志
		strSrcText = strSrcText.replaceAll(IconHelper.getInstance()
				.getCoolRingIcon(MyApplication.getInstance().getApplicationContext()).toString(), "");
		
		// 移除彩铃标志
		strSrcText = strSrcText.replaceAll(IconHelper.getInstance()
				.getCRIcon(MyApplication.getInstance().getApplicationContext()).toString(), "");
		
		// 移除最新标志
		strSrcText = strSrcText.replaceAll(IconHelper.getInstance()
				.getNewIcon(MyApplication.getInstance().getApplicationContext()).toString(), "");
		
		// 移除热点标志
		strSrcText = strSrcText.replaceAll(IconHelper.getInstance()
				.getHotIcon(MyApplication.getInstance().getApplicationContext()).toString(), "");
				
		return strSrcText;
	}
	
	/**
	 * 追加图标
	 * 
	 * @param keyType
	 */
	private void appendIcon(Integer keyType)
	{
		// Icons are appended in a fixed order: cool ring, CR, new, hot. Type 0, -1 and any
		// unlisted value append nothing.
		if (null != keyType)
		{
			try
			{
				switch (keyType)
				{
					case TYPE_NORMAL_RING:
					{
						break;
					}
					case TYPE_COOLRING_CR:
					{
						// 显示标识 凤舞 彩铃
						appendCoolRingIcon();
						appendCRIcon();

						break;
					}
					case TYPE_COOLRES_RING_ONLY:
					{
						// 显示标识 凤舞

						appendCoolRingIcon();

						break;
					}
					case TYPE_CR_ONLY:
					{
						// 显示标识 彩铃

						appendCRIcon();

						break;
					}
					case TYPE_COOLRING_CR_NEW:
					{
						// 显示标识 凤舞 彩铃 新
						appendCoolRingIcon();

						appendCRIcon();

						appendNewIcon();

						break;
					}
					case TYPE_COOLRING_CR_HOT:
					{
						// 显示标识 凤舞 彩铃 热点
						appendCoolRingIcon();

						appendCRIcon();

						appendHotIcon();

						break;
					}
					case TYPE_COOLRING_NEW_HOT:
					{
						
						// 显示标识 凤舞 新 热点
						appendCoolRingIcon();

						appendNewIcon();

						appendHotIcon();

						break;
					}
					case TYPE_COOLRING_NEW:
					{
						// 显示标识 凤舞 新
						appendCoolRingIcon();

						appendNewIcon();

						break;
					}
					case TYPE_COOLRING_HOT:
					{
						// 显示标识 凤舞 热点
						appendCoolRingIcon();

						appendHotIcon();

						break;
					}
					case TYPE_CR_NEW_HOT:
					{
						// 显示标识 彩铃 新 热点
						appendCRIcon();

						appendNewIcon();

						appendHotIcon();

						break;
					}
					case TYPE_HOT_ONLY:
					{
						// 显示标识 热点
						appendHotIcon();

						break;
					}
					case TYPE_NEW_ONLY:
					{
						// 显示标识 新

						appendNewIcon();

						break;
					}
					case TYPE_CR_NEW:
					{
						// 显示标识 彩铃 新

						appendCRIcon();

						appendNewIcon();

						break;
					}
					case TYPE_CR_HOT:
					{
						// 显示标识 彩铃 热点

						appendCRIcon();

						appendHotIcon();

						break;
					}

					case TYPE_NEW_HOT:
					{
						// 显示标识 新 热点

						appendNewIcon();

						appendHotIcon();

						break;
					}
				}
			}catch(ArrayIndexOutOfBoundsException e){
				// If appending throws, the view falls back to the wrapped text with all spaces
				// removed, and no icons are shown.
				setText(mTextChanged.toString().replaceAll("[ ]+", ""));
			}
		}
	}

	private void appendCoolRingIcon()
	{
		append(IconHelper.getInstance()
				.getCoolRingIcon(MyApplication.getInstance().getApplicationContext()));
	}

	private void appendCRIcon()
	{
		append(IconHelper.getInstance()
				.getCRIcon(MyApplication.getInstance().getApplicationContext()));
	}

	private void appendNewIcon()
	{
		append(IconHelper.getInstance()
				.getNewIcon(MyApplication.getInstance().getApplicationContext()));
	}

	private void appendHotIcon()
	{
		append(IconHelper.getInstance()
				.getHotIcon(MyApplication.getInstance().getApplicationContext()));
	}

	/**
	 * 美化将文字字符串
	 * 
	 * @param srcText
	 * @param w
	 * @return
	 */
	public static CharSequence convertString(CharSequence srcText,
			TextView mText, int w, int mKeyType)
	{
		// 先将全角转为半角
		if (StringUtils.isNotBlank(srcText))
		{
			srcText = StringUtils.toHalfWidth(srcText);
		}

		// 给定TextView宽度有效时
		if (w > 0)
		{

			String srcString = "";
			srcString = srcText.toString();

			// 根据TextView宽度切割成多行文本时，如果原来的字符串有\n时会被切割错误。

			// 进行切换第一步，现将原来的文本中的\n去掉再切割
			srcString = srcString.replaceAll("\n", "");

			// 根据实际宽度来处理多行文本
			TextPaint mPaint = mText.getPaint();
			float textWidth = mPaint.measureText(srcString.toString());

			// 进行切换第二步，如果只有一行，则在最后一个字符前插入\n，如果有多行，则将\n插入到正确的位置。最后返回文本内容。
			if (textWidth < w)
			{
				// 如果字符串短于控件的宽度
				if (mKeyType > 0)
				{
					// 判断剩余宽度是否能放下一个铃音图标，
					float textRemain = w - textWidth;

					int iconWidth = getAppendIConWidth(mKeyType);

					// Example: w=300, text width 280 and one icon 40 wide leave 20 <= 40, so
					// "abcd" becomes "abc\nd" and the icon follows "d" on line two.
					if (textRemain <= iconWidth)
					{
						// 如果剩余的位置放不下铃音图标
						// 则需要将字符串的最后一个字符看做一行，

						StringBuilder tempString = new StringBuilder(srcString);
						tempString.insert(tempString.length() - 1, '\n');

						srcString = tempString.toString();
					}
				}
			}
			else
			{
				// 如果字符串长于或者等于控件的宽度
				char[] tempText = srcString.toString().toCharArray();

				int length = tempText.length;
				float[] tempWidth = new float[length];

				// Every character is measured once up front; the loop below only adds these
				// widths.
				for (int ii = 0; ii < length; ii++)
				{
					tempWidth[ii] = mPaint.measureText(tempText, ii, 1);
				}

				// 将文本框文本切换为多行文本
				List<String> lines = new ArrayList<String>();

				// 当前行的长度
				float currWidth = 0;

				int iBegin = 0;
				// A line closes when the width left is smaller than the next character's width.
				// For the first and last characters that next width counts as 0. Example: w=100
				// and 30 px characters give 30, 60, then 90 with 10 left < 30, so characters 0–2
				// form a line and iBegin becomes 3.
				for (int ii = 0; ii < length; ii++)
				{

					// 下一个字符的宽度
					float leaveOut = 0;
					currWidth += tempWidth[ii];

					if (ii > 0 && ii < length - 1)
					{
						leaveOut = tempWidth[ii + 1];
					}

					// 判断剩余宽度能否容纳下一个字符
					float leftWidth = w - currWidth;

					if (leftWidth < leaveOut)
					{
						// 当前行的已经达到了宽度，则添加新的一行
						currWidth = 0;
						String strReplace = new String(tempText, iBegin, ii + 1 - iBegin);

						lines.add(strReplace);
						iBegin = ii + 1;
					}
				}

				// No line was closed when the whole text fit within one width, so it stays a
				// single line. Otherwise any characters after the last break become the final
				// line.
				if (lines.isEmpty())
				{
					lines.add(srcString);
				}
				else if (iBegin < length)
				{
					// 剩余的文字作为最后一行
					lines.add(new String(tempText, iBegin, length - iBegin));
				}

				int tempIndex = 0;
				StringBuilder builder = new StringBuilder();

				for (int ii = tempIndex; ii < lines.size(); ii++)
				{
					// 去除首空格 后面空格不去掉
					String tempValue = lines.get(ii);
					// A line may start with a space left over from the split. Leading spaces are
					// trimmed and trailing ones kept.
					while (tempValue.startsWith(" "))
					{
						int tempLength = tempValue.length();
						tempValue = tempValue.substring(1, tempLength);
					}

					builder.append(tempValue);
					if (ii < lines.size() - 1)
					{
						builder.append('\n');
					}
				}

				srcString = builder.toString();

				if (mKeyType > 0)
				{
					// 判断最后一行剩余宽度是否能放下铃音图标，放不下则把最后一个字符放到下一行
					String lastLine = srcString.substring(srcString.lastIndexOf('\n') + 1);
					float textRemain = w - mPaint.measureText(lastLine);

					if (lastLine.length() > 1 && textRemain <= getAppendIConWidth(mKeyType))
					{
						StringBuilder tempString = new StringBuilder(srcString);
						tempString.insert(tempString.length() - 1, '\n');

						srcString = tempString.toString();
					}
				}
			}

			srcText = srcString;
		}

		return srcText;
	}

	/**
	 * 根据铃音类型获得拼接的图标的宽度
	 * 
	 * @param keyType
	 * @return
	 */
	public static int getAppendIConWidth(int keyType)
	{
		// The width is computed lazily on first use and recomputed only while it stays <= 0.
		if (mIconWidth <= 0)
		{
			Drawable tempDrawable = MyApplication.getInstance().getResources()
					.getDrawable(R.drawable.ringtype_kuyin);

			mIconWidth = tempDrawable.getMinimumWidth();
		}

		int appendIConWidth = 0;

		// The width is the number of flags set times one icon width. For example, TYPE_CR_NEW_HOT
		// (14) gives 3 × mIconWidth; 0, -1 and undefined values give 0.
		switch (keyType)
		{
			case TYPE_NEW_ONLY:
			case TYPE_CR_ONLY:
			case TYPE_COOLRES_RING_ONLY:
			case TYPE_HOT_ONLY:
			{
				appendIConWidth = mIconWidth;
				break;
			}

			case TYPE_COOLRING_HOT:
			case TYPE_COOLRING_NEW:
			case TYPE_COOLRING_CR:
			case TYPE_CR_HOT:
			case TYPE_CR_NEW:
			case TYPE_NEW_HOT:
			{
				appendIConWidth = 2 * mIconWidth;
				break;
			}
			case TYPE_CR_NEW_HOT:
			case TYPE_COOLRING_CR_HOT:
			case TYPE_COOLRING_CR_NEW:
			case TYPE_COOLRING_NEW_HOT:
			{
				appendIConWidth = 3 * mIconWidth;
				break;
			}
		}

		return appendIConWidth;
	}
}
