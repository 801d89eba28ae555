/*
 * An adapter for a two-row list, where each row has an image, a title and a subtitle taken by
 * position from parallel resource arrays. Rows 0 and 1 get special text: row 0 places icons
 * between strings, and row 1 formats in the configured coloring text. The fallback branches read
 * the arrays directly, and getCount follows mTitlesRes, so all three arrays must stay the same
 * length. Row views are recycled through a ViewHolder kept in the view tag.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.helper.IconHelper;
import com.iflytek.voiceshow.R;

public class OpenvipListAdapter extends BaseAdapter {
	private Context mContext;
	private int[] mTitlesRes = {R.string.open_kuyin_vip_desc00, R.string.open_kuyin_vip_desc1};
	private int[] mSubTitlesRes = {R.string.open_kuyin_vip_sub_desc0, R.string.open_kuyin_vip_sub_desc1};
	private int[] mImagesRes = {R.drawable.open_vip_0, R.drawable.open_vip_1};
	private int mPaddingTop, mPaddingLeft, mPaddingBottom;

	public OpenvipListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mPaddingTop = DensityUtils.dipToPixels(16, mContext);
		mPaddingLeft = DensityUtils.dipToPixels(12, mContext);
		mPaddingBottom = DensityUtils.dipToPixels(30, mContext);
	}

	@Override
	public int getCount() {
		return mTitlesRes.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed, so callers work from the position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A new row is inflated and its child views cached only when nothing is recycled; a
		// recycled row reuses the holder stored in its tag.
		if (view == null) {
			LayoutInflater inf = LayoutInflater.from(mContext);
			view = inf.inflate(R.layout.open_kuyin_vip_desc_list_item, null);
			holder = new ViewHolder();
			holder.mImg = (ImageView) view.findViewById(R.id.img);
			holder.mTitle = (TextView) view.findViewById(R.id.title);
			holder.mSubTitle = (TextView) view.findViewById(R.id.sub_title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		int pos = position;
		
		if (pos == 0) {
			holder.mSubTitle.setVisibility(View.VISIBLE);
			// The text is cleared first because a recycled view still holds its previous text, and
			// append would otherwise add onto it.
			holder.mSubTitle.setText("");
			holder.mSubTitle.append("带");
			holder.mSubTitle.append(IconHelper.getInstance().getIcon(mContext, R.drawable.ring_colorring, 22, 14));
			holder.mSubTitle.append(mContext.getString(mSubTitlesRes[pos]));
		} else if (pos == 1) {
			holder.mSubTitle.setVisibility(View.VISIBLE);
			holder.mSubTitle.setText(String.format(mContext.getString(mSubTitlesRes[pos]), 
					SessionManager.getInstance().getConfigInfo().getColoringStr(mContext)));
		} else {
			// Positions beyond 1 hide the subtitle when its string is blank, instead of showing an
			// empty line.
			String sub = mContext.getString(mSubTitlesRes[pos]);
			if (StringUtils.isBlank(sub)) {
				holder.mSubTitle.setVisibility(View.GONE);
			} else {
				holder.mSubTitle.setVisibility(View.VISIBLE);
				holder.mSubTitle.setText(sub);
			}
		}
		holder.mImg.setImageResource(mImagesRes[pos]);
		if (pos == 0) {	//第1个要用图标
			holder.mTitle.setText("");
			holder.mTitle.append(mContext.getString(R.string.open_kuyin_vip_desc00));
			holder.mTitle.append(IconHelper.getInstance().getIcon(mContext));
			holder.mTitle.append(mContext.getString(R.string.open_kuyin_vip_desc01));
		} else if (pos == 1) {
			holder.mTitle.setText(String.format(mContext.getString(mTitlesRes[pos]),
					SessionManager.getInstance().getConfigInfo().getColoringStr(mContext)));
		} else {
			holder.mTitle.setText(mTitlesRes[pos]);
		}
		
		view.getLayoutParams();
		
		// Position 5 gets extra bottom padding and every other row gets none. Padding is set on
		// every bind because recycled views keep their old values.
		if (pos == 5) {
			view.setPadding(mPaddingLeft, mPaddingTop, mPaddingLeft, mPaddingBottom);
		} else {
			view.setPadding(mPaddingLeft, mPaddingTop, mPaddingLeft, 0);
		}
		return view;
	}
	private class ViewHolder {
		ImageView mImg;
		TextView mTitle, mSubTitle;
	}
}
