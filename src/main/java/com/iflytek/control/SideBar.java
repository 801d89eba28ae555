/*
 * Vertical letter index bar for a sectioned ListView. It draws mCharTable as a centred column and
 * colours the mSelectIndex entry with the highlight colour. A touch maps the y position to an
 * entry and jumps the list to the first section at or after it that holds items. It then shows
 * that letter in mDialogText, which DisapearRunnable hides one second after the gesture ends.
 * setListView and setTextView must be called before touches arrive, since touch handling uses
 * both.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.ScreenUtils;
import com.iflytek.ui.MyApplication;
import com.iflytek.voiceshow.R;

public class SideBar extends View {
	private char mCharTable[];

	private SectionIndexer mSectionIndexter = null;

	private int mHight = 0;

	// 选中
	private int mSelectIndex = 0;
	private Handler mHandler;
	private DisapearRunnable mDisRunnable;
	/**
	 * init overwrites this with the colour resource; only setHighLightColor, called after
	 * construction, changes it.
	 */
	private int mDeaultColor = -572067;

	Paint mPaint = new Paint();

	private TextView mDialogText;
	private ListView mListView;
	private int mTextSize = -1;
	private Context mContext;

	private class DisapearRunnable implements Runnable {

		public void run() {
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}

	public SideBar(Context context) {
		super(context);

		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setHighLightColor(int defaultColor) {
		mDeaultColor = defaultColor;
	}

	private void init() {
		mCharTable = new char[] { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
				'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z' };
		mDeaultColor = MyApplication.getInstance().getResources()
				.getColor(R.color.select_song_sidebar_bg);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(Color.WHITE);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setAntiAlias(true);

		mHandler = new Handler();
		mDisRunnable = new DisapearRunnable();
	}

	public void setListView(Context context, ListView listView) {
		mContext = context;
		mListView = listView;
		// The adapter must implement SectionIndexer or the cast throws; a null adapter is looked
		// up again on touch.
		mSectionIndexter = (SectionIndexer) listView.getAdapter();
	}

	/**
	 * 设置显示字母的范围
	 * 
	 * @param table
	 */
	public void setCharTable(char[] table) {
		mCharTable = table;
	}

	public void setTextView(TextView dialogText) {
		mDialogText = dialogText;
	}

	public void setSelectIndex(int index) {
		mSelectIndex = index;
		invalidate();
	}

	public void setSelectIndexByChar(char ch) {
		if (ch >= 'A' && ch <= 'Z') {
			// This matches the default table, where '#' is 0 and 'A' is 1; e.g. 'C' gives 3, and
			// any non-letter gives 0.
			mSelectIndex = (ch - 'A') + 1;
		} else {
			mSelectIndex = 0;
		}
		invalidate();
	}

	public void setSelectIndexByChar(char ch, int startIndex) {
		if (startIndex <= 0) {
			startIndex = 1;
		}
		if (ch >= 'A' && ch <= 'Z') {
			// Used for tables with extra leading entries; e.g. a table starting '☆', '#' passes
			// startIndex 2, so 'C' gives 4. Characters other than letters, '#' and '☆' leave the
			// selection unchanged.
			mSelectIndex = (ch - 'A') + startIndex;
		} else if (ch == '#') {
			mSelectIndex = 1;
		} else if (ch == '☆') {
			mSelectIndex = 0;
		}
		invalidate();
	}

	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		int i = (int) event.getY();
		// Before the first draw the cached height can be 0, so the live height is used.
		if (mHight <= 0) {
			mHight = getHeight();
		}
		// Height is split into one band per table entry. For example, at 540px with 27 entries each
		// band is 20px and y=205 gives index 10, which is then clamped to the table.
		int idx = (int) ((float) i * mCharTable.length / mHight);

		if (idx >= mCharTable.length) {
			idx = mCharTable.length - 1;

		} else if (idx < 0) {
			idx = 0;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mSectionIndexter == null) {
				mSectionIndexter = (SectionIndexer) mListView.getAdapter();
			}

			if (mSectionIndexter == null) {
				return true;
			}
			int position = -1;
			// 从触摸位置向后查找第一个有数据的分组
			for (int j = idx; j < mCharTable.length; j++) {
				// The character code itself is passed as the section number, so the adapter must
				// accept char values. A result of -1 means the section has no items, and the
				// search moves on.
				int section = mCharTable[j];
				position = mSectionIndexter.getPositionForSection(section);
				if (position != -1) {
					mDialogText.setText(String.valueOf(mCharTable[j]));
					mDialogText.setVisibility(View.VISIBLE);
					mSelectIndex = j;
					mListView.setSelection(position);
					invalidate();
					break;
				}
			}
			// If no entry from here onward has items, nothing changes, but the event is still
			// consumed.
			return true;
		}

		// Reached on up, cancel and other actions; restarting the timer hides the popup one second
		// after the last such event.
		mHandler.removeCallbacks(mDisRunnable);
		mHandler.postDelayed(mDisRunnable, 1000);
		return true;
	}

	protected void onDraw(Canvas canvas) {
		if (mTextSize < 0) {
			// Computed once and cached: 13, or 11 on screens at most 320 wide, then scaled by
			// screen density. Without a context from setListView, the unscaled value is kept.
			mTextSize = 13;
			if (mContext != null) {
				if (ScreenUtils.getScreenWidth(mContext) <= 320) {
					mTextSize = 11;
				}

				float density = ScreenUtils.getScreenDensity(mContext);
				mTextSize = DensityUtils.multiplyRounded(mTextSize, density);
			}

			mPaint.setTextSize(mTextSize);
		}

		mHight = getHeight();
		int width = getWidth();

		float xPos = (float) (width >> 1);

		// Positions are cached from the height at the first draw for the current table length. Each baseline sits 0.75 into its
		// slot. For example, 540px over 27 letters gives 20px slots, with the first baseline at
		// 15.
		if (mYPosTable == null || mYPosTable.length != mCharTable.length) {
			mYPosTable = new float[mCharTable.length];
			for (int i = 0; i < mCharTable.length; i++) {
				mYPosTable[i] = (((float) mHight / mCharTable.length) * (i + 0.75f));
			}
		}

		for (int i = 0; i < mCharTable.length; i++) {
			if (i == mSelectIndex) {
				mPaint.setColor(mDeaultColor);
			} else {
				mPaint.setColor(Color.WHITE);
			}

			canvas.drawText(String.valueOf(mCharTable[i]), xPos, mYPosTable[i],
					mPaint);

		}

		super.onDraw(canvas);
	}

	private float[] mYPosTable;
}
