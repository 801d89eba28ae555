package com.iflytek.control;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

/**
 * Search box whose suggestions (history or matched keywords from its adapter) are shown in a list
 * view of the screen, set with setAdapterView, instead of a drop-down popup. A click in that list
 * goes to the listener given to setOnItemClickListener, as a drop-down click would. Without a list
 * view it behaves as a plain AutoCompleteTextView.
 */
public class ListHistoryEditText extends AutoCompleteTextView {

	/**
	 * Told the text before and after each change.
	 */
	public interface OnTextChanged {
		void beforeEditTextChange(String s);

		void afterEditTextChange(String s);
	}

	private ListView mAdapterView;
	private boolean mAlwaysShowHistory;
	private OnTextChanged mOnTextChanged;

	public ListHistoryEditText(Context context) {
		super(context);
		init();
	}

	public ListHistoryEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ListHistoryEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (mOnTextChanged != null) {
					mOnTextChanged.beforeEditTextChange(s.toString());
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mOnTextChanged != null) {
					mOnTextChanged.afterEditTextChange(s.toString());
				}
			}
		});
	}

	public void setAdapterView(ListView listView) {
		mAdapterView = listView;
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AdapterView.OnItemClickListener l = getOnItemClickListener();
					if (l != null) {
						l.onItemClick(parent, view, position, id);
					}
				}
			});
		}
	}

	/**
	 * With true, gaining focus shows the whole history even while the field is empty.
	 */
	public void setAlwaysShowHistory(boolean alwaysShowHistory) {
		mAlwaysShowHistory = alwaysShowHistory;
	}

	public void setOnTextChangedListener(OnTextChanged listener) {
		mOnTextChanged = listener;
	}

	@Override
	public boolean enoughToFilter() {
		return super.enoughToFilter() || (mAlwaysShowHistory && mAdapterView != null && hasFocus());
	}

	/**
	 * Public so that the screens can filter again when their adapter gets new words.
	 */
	@Override
	public void performFiltering(CharSequence text, int keyCode) {
		super.performFiltering(text, keyCode);
	}

	@Override
	public void onFilterComplete(int count) {
		if (mAdapterView == null) {
			super.onFilterComplete(count);
			return;
		}
		if (count > 0 && enoughToFilter()) {
			showDropDown();
		} else {
			dismissDropDown();
		}
	}

	@Override
	public void showDropDown() {
		if (mAdapterView == null) {
			super.showDropDown();
			return;
		}
		if (mAdapterView.getAdapter() != getAdapter()) {
			mAdapterView.setAdapter(getAdapter());
		}
		mAdapterView.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismissDropDown() {
		if (mAdapterView == null) {
			super.dismissDropDown();
			return;
		}
		mAdapterView.setVisibility(View.GONE);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused && mAlwaysShowHistory && mAdapterView != null && getAdapter() != null) {
			performFiltering(getText(), 0);
		}
	}
}
