/*
 * A TextView that draws its own text in at most two lines, using a serif Paint built by init from
 * the view's colour and size. onDraw splits the text by width through autoSplit and splitLines. A
 * single line is centred vertically; two lines are drawn 9 px apart, and the second gets an
 * ellipsis when it is too wide or further lines exist. On the first draw it also sets the view
 * height from the computed offset and requests another draw.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iflytek.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyTextView extends TextView
{

	// 自动换行
	private String[] lineTexts;
	/**
	 * splitLines uses these fields as the current character's width and the running line width;
	 * they keep their values between calls.
	 */
	float charWidth = 0;
	float drawedWidth = 0;

	private List<String> mLines; // 当前处理好的字符串
	private float mTextSize;
	private Paint mPaint;
	private String mText;
	private boolean invalidate = true;
	private float y;

	public MyTextView(Context context)
	{
		super(context);
		init();
	}



	public MyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	/**
	 * The paint copies colour and size only here, so later setTextColor or setTextSize calls do
	 * not reach what this view draws.
	 */
	public void init()
	{
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(getCurrentTextColor());
		mTextSize = getTextSize();
		mPaint.setTextSize(mTextSize);
		mPaint.setTypeface(Typeface.SERIF);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();
		canvas.restore();
		FontMetrics fontMetrics = mPaint.getFontMetrics();
		// 基础的行高
		y = fontMetrics.descent - fontMetrics.ascent;

		// 获得文字内容
		mText = getText().toString();

		// Ten pixels of slack are left for the single-line check; splitLines compares against the
		// full getWidth().
		String[] lines = autoSplit(mText, mPaint, getWidth() - 10);

		int linecount = lines.length;

		if (linecount <= 1)
		{
			// 只有一行的时候居中显示
			float top = (getHeight() - getTextHight(mPaint)) / 2;
			top = top < 0 ? 0 : top;
			System.out.println("只有一行：" + top);

			canvas.drawText(lines[0], 0, top + getTextHight(mPaint), mPaint);
			System.out.println("text:" + lines[0]);
		}
		else if (linecount > 2)
		{

			// 当显示行数大于最大行数前两行加省略号，并且显示上
			float top = (getHeight() - getTextHight(mPaint) * 2 - 9) / 2;
			top = top < 0 ? 0 : top;
			System.out.println("超过两行：" + top);
			canvas.drawText(lines[0], 0, top + y, mPaint);
			// 第一第二行相差9个像素的距离
			y = y + fontMetrics.descent - fontMetrics.ascent + 9;
			canvas.drawText(getEllipseString(lines[1]), 0, top + y, mPaint);
		}
		else
		{

			// 当只有两行的时候居中显示

			int lastWidth = getWidth() - getTextWidth(mPaint, lines[1]);
			float top = (getHeight() - getTextHight(mPaint) * 2 - 9) / 2;
			top = top < 0 ? 0 : top;
			System.out.println("只有两行：" + top);

			canvas.drawText(lines[0], 0, top + y, mPaint);
			y = y + fontMetrics.descent - fontMetrics.ascent + 9;

			if (lastWidth >= 0)
			{
				canvas.drawText(lines[1], 0, top + y, mPaint);
			}
			else
			{
				canvas.drawText(getEllipseString(lines[1]), 0, top + y, mPaint);
			}
		}

		// Runs once: the height becomes the last baseline offset plus 4, and a redraw is requested
		// for the new size.
		if (invalidate)
		{
			int height = (int) y + 4;
			setHeight(height);
			invalidate();
			invalidate = false;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// 按宽度将文字拆分成多行
	private String[] autoSplit(String text, Paint paint, float width)
	{
		// 文字整体长度计算,如果一行能显示，就不需要截断
		lineTexts = null;
		String[] result;
		float textWith = paint.measureText(text);
		System.out.println("width:" + width + "textWith:" + textWith);
		// Text that fits the given width is returned whole as a single line, without splitting.
		if (textWith <= width)
		{
			// 如果只有一行，不做任何处理
			System.out.println("单行的text:" + text);
			result = new String[] { text };
		}
		else
		{
			// 有多行
			List<String> mLines = splitLines();
			lineTexts = new String[mLines.size()];
			for (int ii = 0; ii < mLines.size(); ii++)
			{
				lineTexts[ii] = mLines.get(ii);
			}
			result = lineTexts;
		}
		return result;
	}

	/**
	 * 对文字进行分行处理
	 * 
	 * @return
	 */
	private List<String> splitLines()
	{
		// 对目标文本进行截断处理计算行
		mLines = new ArrayList<String>();
		mLines.clear();
		mText = getText().toString();
		if (mText == null)
		{
			return null;
		}
		else if (mText != null)
		{
			// 去除文本中的空白字符
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(mText);
			mText = m.replaceAll("");
		}
		// 原始文本长度
		int srcTextlength = mText.length();
		char[] charArray = mText.toCharArray();
		System.out.println("charArray:" + new String(charArray));
		int iBegin = 0;

		// Example with width 100, 30 px characters, text "abcdefg" and running width starting at
		// 0: before 'd' only 10 is left, so "abc" closes; the same happens before 'g', closing
		// "def"; the last character then adds "g".
		for (int ii = 0; ii < charArray.length; ii++)
		{
			if (charArray[ii] == '\n')
			{
				drawedWidth = 0f;
				String tempStr = mText.substring(iBegin, Math.min(srcTextlength, ii));
				mLines.add(tempStr);
				iBegin = ii;
			}
			else
			{
				charWidth = mPaint.measureText(charArray, ii, 1);
				if (getWidth() - drawedWidth < charWidth)
				{
					drawedWidth = 0;
					mLines.add(mText.substring(iBegin, Math.min(srcTextlength, ii)));
					iBegin = ii;
				}
				if (ii == charArray.length - 1 && drawedWidth < getWidth())
				{
					drawedWidth = 0;
					mLines.add(mText.substring(iBegin, Math.max(srcTextlength, ii)));
					System.out.println("tempTExt:" + mText.substring(iBegin, Math.max(srcTextlength, ii)));
					iBegin = ii;
				}
				drawedWidth += charWidth;
			}
		}
		return mLines;
	}

	/**
	 * 用于指定Paint，获取单个文字在屏幕上占用的高度。
	 * @param paint
	 * @return
	 */
	private int getTextHight(Paint paint)
	{
		Rect rect = new Rect();
		// One wide glyph's bounds stand in for the height of any line of text.
		paint.getTextBounds("验", 0, 1, rect);// 确定文字的宽和高
		int height = rect.bottom - rect.top;// 文字的高

		System.out.println("字符宽度：" + height);

		return height;
	}

	/**
	 * 用于指定Paint和文本内容，获取文本在屏幕上占用的宽度。
	 * 
	 * @param paint
	 *            画笔
	 * @param str
	 *            文本
	 * @return 当前文本在屏幕中占用的宽度
	 */
	private int getTextWidth(Paint paint, String str)
	{
		int iRet = 0;
		// Blank text has width 0. Otherwise the width is taken from the text's pixel bounds, not
		// from its advance width.
		if (!StringUtils.isBlank(str))
		{
			// 创建一个Rect对象用于存放绘制时的文本范围
			Rect rect = new Rect();
			// 计算文本边界区域
			paint.getTextBounds(str, 0, str.length(), rect);
			// 取文本宽度
			iRet = rect.right - rect.left;
		}
		return iRet;
	}

	/**
	 * 获得末尾加省略号的字符串
	 * 
	 * @param str
	 * @return
	 */
	private String getEllipseString(String str)
	{
		// The fewest last characters that are together at least as wide as the ellipsis are
		// replaced with it; a string narrower than the ellipsis, and blank input, give "".
		if (!StringUtils.isBlank(str))
		{
			// 省略号的宽度
			float ellpseStringWidth = mPaint.measureText("…");
			int strLength = str.length();

			// Example: ellipsis width 12 and 8 px characters. For "abcd", "d" (8) is too narrow,
			// "cd" (16) is enough, so the result is "ab…".
			for (int ii = 0; ii < strLength; ii++)
			{

				String tempString = str.substring(strLength - 1 - ii, strLength);
				float lastCharWith = mPaint.measureText(tempString);
				if (lastCharWith >= ellpseStringWidth)
				{
					return String.format("%s…", str.substring(0, strLength - 1 - ii));
				}
			}
			return "";
		}
		else
		{
			return "";
		}
	}
}
