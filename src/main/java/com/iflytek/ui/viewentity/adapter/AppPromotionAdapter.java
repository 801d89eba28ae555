/*
 * Lays out a single position range in two parts. The first gridRowCount() positions are grid rows,
 * each a LinearLayout of GRID_COLUMNS cells. The remaining positions are list promotions, shifted
 * down by that row count. Two view types keep the ListView from handing a list row to the grid
 * path, which casts convertView to LinearLayout. For icons, bindIcon tags each ImageView with a
 * load id, cancels the previous load, and shows a default image. Loads that don't finish at once
 * wait in mPendingIcons until onImageLoaded matches the id against the view's current tag. The
 * constructor registers with the image cache, and unregisterImageListener undoes that.
 */
package com.iflytek.ui.viewentity.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.queryapppromotion.AppPromotion;
import com.iflytek.http.protocol.queryapppromotion.QueryAppPromotionResult;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.IdGenerator;
import com.iflytek.voiceshow.R;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The promoted apps list (GoodAppFragment): first the grid promotions, GRID_COLUMNS to a row,
 * then one row per list promotion with its "new" mark and, for an app without a link, a
 * download button. Icons come from the shared image cache; a tap goes to the
 * OnPromotionClickListener with the item's position in its own list.
 */
public class AppPromotionAdapter extends BaseAdapter implements ImageCache.OnImageLoadListener {

	public interface OnPromotionClickListener {
		void onClickAppItem(int position, AppPromotion item);

		void onClickDownload(int position, AppPromotion item);

		void onClickWebItem(int position, AppPromotion item);
	}

	/**
	 * Package-visible so other classes in this package can use the same column count.
	 */
	static final int GRID_COLUMNS = 4;

	private static final int TYPE_GRID_ROW = 0;

	private static final int TYPE_LIST_ROW = 1;

	private final Activity mActivity;

	private final LayoutInflater mInflater;

	private final List<AppPromotion> mListProms;

	private final List<AppPromotion> mGridProms;

	private final QueryAppPromotionResult mCacheResult;

	private final OnPromotionClickListener mListener;

	private final ImageCache mImageCache;

	/** Load id to the icon waiting for it; weak, so a pending load keeps no discarded view. */
	private final SparseArray<WeakReference<ImageView>> mPendingIcons = new SparseArray<WeakReference<ImageView>>();

	/**
	 * @param cacheResult the promotions saved before, whose clicked "new" marks stay clicked
	 */
	public AppPromotionAdapter(Activity activity, List<AppPromotion> listProms, List<AppPromotion> gridProms,
			QueryAppPromotionResult cacheResult, OnPromotionClickListener listener) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mListProms = listProms;
		mGridProms = gridProms;
		mCacheResult = cacheResult;
		mListener = listener;
		// Registration happens at construction. The owner pairs it with unregisterImageListener
		// once the list is done.
		mImageCache = MyApplication.getInstance().getImageCache();
		if (mImageCache != null) {
			mImageCache.registerOnImageLoadListener(this);
		}
	}

	public void unregisterImageListener() {
		if (mImageCache != null) {
			mImageCache.unregisterOnImageLoadListener(this);
		}
	}

	private int gridRowCount() {
		int size = mGridProms == null ? 0 : mGridProms.size();
		// Ceiling division: 9 grid promotions give (9+3)/4 = 3 rows, and 0 give 0 rows. With no
		// grid rows, getGridRow is never reached, so a null mGridProms is not dereferenced there.
		return (size + GRID_COLUMNS - 1) / GRID_COLUMNS;
	}

	@Override
	public int getCount() {
		return gridRowCount() + (mListProms == null ? 0 : mListProms.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a promotion. Click callbacks pass the AppPromotion
		// directly instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns, here TYPE_GRID_ROW and
		// TYPE_LIST_ROW.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < gridRowCount() ? TYPE_GRID_ROW : TYPE_LIST_ROW;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int gridRows = gridRowCount();
		if (position < gridRows) {
			// The cast holds because getItemViewType only lets a grid row be recycled into another
			// grid row.
			return getGridRow(position, (LinearLayout) convertView);
		}
		// Example: with 9 grid promotions (3 rows), position 5 becomes list index 2.
		return getListRow(position - gridRows, convertView, parent);
	}

	private View getGridRow(int row, LinearLayout rowView) {
		if (rowView == null) {
			rowView = new LinearLayout(mActivity);
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < GRID_COLUMNS; i++) {
				// Cells are inflated attached to the row in order, so child i is column i in every
				// later bind.
				mInflater.inflate(R.layout.ui_app_promotion_cell, rowView, true);
			}
		}
		for (int i = 0; i < GRID_COLUMNS; i++) {
			View cell = rowView.getChildAt(i);
			// Example: row 2, column 1 gives grid index 9. In the last row, indexes past the end
			// are hidden with INVISIBLE so the row keeps its spacing. Their click listener is also
			// cleared so a recycled cell cannot report an old item.
			final int index = row * GRID_COLUMNS + i;
			if (index >= mGridProms.size()) {
				cell.setVisibility(View.INVISIBLE);
				cell.setOnClickListener(null);
				continue;
			}
			final AppPromotion item = mGridProms.get(index);
			cell.setVisibility(View.VISIBLE);
			((TextView) cell.findViewById(R.id.promo_name)).setText(item.name);
			bindIcon((ImageView) cell.findViewById(R.id.promo_icon), item.simg);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onClickAppItem(index, item);
					}
				}
			});
		}
		return rowView;
	}

	private View getListRow(final int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ui_app_promotion_item, parent, false);
		}
		// The index is already local to mListProms, which is also what the listener callbacks
		// receive.
		final AppPromotion item = mListProms.get(index);
		((TextView) convertView.findViewById(R.id.promo_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.promo_desc)).setText(item.desc);
		convertView.findViewById(R.id.promo_new).setVisibility(isNew(item) ? View.VISIBLE : View.GONE);
		bindIcon((ImageView) convertView.findViewById(R.id.promo_icon), item.simg);
		View download = convertView.findViewById(R.id.promo_download);
		// The download button is shown only when the promotion has no link.
		download.setVisibility(StringUtils.isBlank(item.linkurl) ? View.VISIBLE : View.GONE);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickDownload(index, item);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "new" mark goes once the item has been opened.
				if (AppPromotion.RED_DOT_YES.equals(item.reddot)) {
					// The flag is set on the shared item object. The following
					// notifyDataSetChanged redraws the row, and isNew then hides the mark.
					item.hasClickedReddot = true;
				}
				notifyDataSetChanged();
				if (mListener != null) {
					mListener.onClickWebItem(index, item);
				}
			}
		});
		return convertView;
	}

	/** Marked "new" by the server and opened neither now nor in the saved promotions. */
	boolean isNew(AppPromotion item) {
		// Example: a "new" item already opened in this list returns false at once. An item opened
		// only in the saved promotions returns false in the loop, matched with equals.
		if (!AppPromotion.RED_DOT_YES.equals(item.reddot) || item.hasClickedReddot) {
			return false;
		}
		if (mCacheResult != null && mCacheResult.lproms != null) {
			for (AppPromotion cached : mCacheResult.lproms) {
				if (item.equals(cached) && cached.hasClickedReddot) {
					return false;
				}
			}
		}
		return true;
	}

	private void bindIcon(ImageView icon, String iconUrl) {
		// The view's previous load is cancelled and forgotten. Without this, a recycled icon could
		// later receive the image of the promotion it showed before.
		Integer oldId = (Integer) icon.getTag(R.id.ic__load_id);
		if (oldId != null && mImageCache != null) {
			mImageCache.cancel(oldId);
			mPendingIcons.remove(oldId);
		}
		// The tag is cleared before the early return, so a blank URL leaves no old id that
		// onImageLoaded could match.
		icon.setTag(R.id.ic__load_id, null);
		String url = FreeFlowHelper.rewriteFreeFlowHost(mActivity, iconUrl);
		icon.setImageResource(R.drawable.app_default_image);
		if (StringUtils.isBlank(url) || mImageCache == null) {
			return;
		}
		// Each bind gets a fresh id. The view's tag and mPendingIcons both key on it.
		int loadId = IdGenerator.getInstance().nextSecondaryId();
		icon.setTag(R.id.ic__load_id, loadId);
		try {
			// A non-null result means the image was available straight away and is shown without
			// waiting.
			Drawable d = mImageCache.loadImage(loadId, Uri.parse(url), 100, 100);
			if (d != null) {
				icon.setImageDrawable(d);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This is reached when the image was not returned at once, including after an IOException.
		// The icon then waits here for onImageLoaded.
		mPendingIcons.put(loadId, new WeakReference<ImageView>(icon));
	}

	@Override
	public void onImageLoaded(int loadId, Uri uri, Drawable drawable) {
		WeakReference<ImageView> ref = mPendingIcons.get(loadId);
		// Ids not waiting here are ignored. These include loads cancelled by bindIcon and loads
		// started by other users of the cache.
		if (ref == null) {
			return;
		}
		mPendingIcons.remove(loadId);
		ImageView icon = ref.get();
		// The tag check drops the result if the icon has since been bound to a newer load or the
		// view has been discarded.
		if (icon != null && Integer.valueOf(loadId).equals(icon.getTag(R.id.ic__load_id))) {
			icon.setImageDrawable(drawable);
		}
	}
}
