/*
 * Builds Gallery cells for a list of voice entries: each cell is a square a fifth of the screen
 * wide, shows a logo from a local drawable or from a URI requested through the shared image cache
 * object, and styles the one selected position differently. The selected cell gets no logo
 * padding, the selected text style and a visible underline sized to the title's pixel width. When
 * the cache returns no drawable at bind time, the ImageView is kept weakly under its task id in
 * mImageViewsToLoad. onImageLoaded later applies the result only if that view still carries the
 * same URI tag, because the view may have been recycled for another row.
 */
package com.iflytek.ui.create;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.common.utils.ScreenUtils;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.AppLog;
import com.iflytek.voicechange.VoicerInfo;
import com.iflytek.voiceshow.R;

import edu.mit.mobile.android.imagecache.c;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements c.e through onImageLoaded; the constructor passes this adapter to mCache.a.
 */
public class VoiceChangeAdapter extends BaseAdapter implements c.e {
	/**
	 * Contract each list entry must meet; getView reads only the title, picture type and picture
	 * name, and any type other than the two constants leaves the logo untouched.
	 */
	public interface VoiceChangeDataInterface {
		
		public static final int PIC_TYPE_RESOURCE = 0; //本地资源svoice中的resId
		public static final int PIC_TYPE_HTTP = 1; //  网络资源HTTP
		public String getTitle();
		public int getId();
		public Bitmap getBitmap();
		public void setBitmap(Bitmap bitmap);
		/**
		 * 图片资源来源，网络或是本地
		 * @return {@link #PIC_TYPE_RESOURCE} 表示来自本地
		 */
		public int getPicType();
		/**
		 * 根据PicType的类型返回相应的图片信息
		 */
		public String getPicName();
		
	}
	/**
	 * Serializable pair of a voice id and a position index, with public mutable fields.
	 */
	public static class VoicerNameIndex implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public int index;

		public VoicerNameIndex(int id, int index) {

			this.id = id;
			this.index = index;
		}
	}

	/**
	 * Maps cache task ids to the ImageViews waiting for them; weak references let discarded views
	 * be collected while their loads are still pending.
	 */
	private final SparseArray<WeakReference<ImageView>> mImageViewsToLoad = new SparseArray<WeakReference<ImageView>>();
	private Context mContext;
	private List<? extends VoiceChangeDataInterface> mList;
	
	private c mCache;
	
	/**
	 * -1 matches no position, so no cell is styled as selected until setSelectItem is called.
	 */
	private int mSelected = -1;
	private int mLength;
	private int mNameTextSize;
	public VoiceChangeAdapter(Context context,
			List<? extends VoiceChangeDataInterface> list) {
		mContext = context;
		mList = list;
		// The context must be an Activity, or this cast throws ClassCastException.
		int width = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		AppLog.logError("devtag", "屏幕宽度" + width);
		// Integer division, e.g. a 1080 px wide screen gives 216 px square cells.
		mLength = width / 5;

		// Pixel text size used only to measure titles for the underline width.
		mNameTextSize = DensityUtils.dipToPixelsCopy(12,
				ScreenUtils.getScreenDensity(context));
		
		mCache = MyApplication.getInstance().getImageCache();
		mCache.a(this);
	}

	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the position itself, not the list entry.
	 */
	public Object getItem(int arg0) {
		return arg0;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Redraws only when the selection actually changes, so repeated calls with the same position
	 * do nothing.
	 */
	public void setSelectItem(int select, Gallery gallery) {
		if (mSelected != select) {

			mSelected = select;
			notifyDataSetChanged();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.voice_change_item, null);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.voice_item);
			holder.logo = (ImageView) convertView.findViewById(R.id.voice_logo);
			holder.logoCover = (ImageView) convertView.findViewById(R.id.voice_logo_cover);
			holder.text = (TextView) convertView.findViewById(R.id.voice_text);
			holder.selectLine = (ImageView) convertView.findViewById(R.id.voice_select_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		VoiceChangeDataInterface data = mList.get(position);
		int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.voicecahnger_padding);
		(holder.layout).setLayoutParams(new Gallery.LayoutParams(mLength, mLength));
		if(data.getPicType() == VoiceChangeDataInterface.PIC_TYPE_RESOURCE) {
			// Clearing the URI tag makes a late onImageLoaded for an earlier HTTP load fail its
			// equals check, so it cannot replace this local drawable.
			holder.logo.setTag(R.id.ic__uri, null);
			(holder.logo).setImageResource(VoicerInfo.getDrawableId(mContext, data.getPicName()));
		} else if(data.getPicType() == VoiceChangeDataInterface.PIC_TYPE_HTTP) {
			
			String link = data.getPicName();
			// With an empty link nothing is set, and a recycled view keeps its previous image and
			// tags.
			if (StringUtils.isNotEmpty(link)) {
				link = FreeFlowHelper.rewriteFreeFlowHost(mContext, link);
				Uri uri = Uri.parse(link);
				// The task id and URI tags are what onImageLoaded later uses to find this view and
				// confirm it still wants this image.
				int task = mCache.c();
				holder.logo.setTag(R.id.ic__load_id, task);
				holder.logo.setTag(R.id.ic__uri, uri);
				
				Drawable cachedImage = null;
				try {
					// An IOException is printed and handled like a cache miss, so the view is
					// still registered for the callback.
					cachedImage = mCache.a(task, uri, mLength, mLength);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (cachedImage != null) {
					holder.logo.setImageDrawable(cachedImage);
				} else {
					// Cleared so a recycled cell does not show the previous row's logo while
					// waiting.
					holder.logo.setImageDrawable(null);
					mImageViewsToLoad.put(task, new WeakReference<ImageView>(
							holder.logo));
				}
			}
		}
		
		 //设置汉字选中条的位置
		 Paint paint = new Paint();
		 // The underline width is the measured pixel width of the title at the 12 dip size.
		 paint.setTextSize(mNameTextSize);
		 Rect rect = new Rect();
		 paint.getTextBounds(data.getTitle(), 0,
		 data.getTitle().length(), rect);
		 int length = rect.width();
		 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
		 (holder.selectLine).getLayoutParams();
		 params.width = length;

		// 如果在中心位置
		if (mSelected == position) {
			(holder.logo).setPadding(0, 0, 0, 0);
			// Both branches set the same transparent cover, so selection is shown only by padding,
			// text style and underline.
			holder.logoCover.setImageResource(R.drawable.transparent_background);
			// The selected style applies here; other positions get the normal style in the else
			// branch.
			holder.text.setTextAppearance(mContext,R.style.voice_select_ts);
			
			(holder.selectLine).setVisibility(View.VISIBLE);
		} else {
			// 利用padding来使得中心条目的logo比其他logo大一些
			(holder.logo).setPadding(padding, padding, padding, padding);
			holder.logoCover.setImageResource(R.drawable.transparent_background);
			holder.text.setTextAppearance(mContext, R.style.voice_normal_ts);
			(holder.selectLine).setVisibility(View.INVISIBLE);
		}
		// Reset on every bind so recycled views do not keep another background.
		holder.logo.setBackgroundResource(R.drawable.transparent_background);
		(holder.text).setText(data.getTitle());

		return convertView;
	}
	private static final class ViewHolder {
		public RelativeLayout layout;
		public ImageView logo;
		public ImageView logoCover;
		public TextView text;
		public ImageView selectLine;
	}


	/**
	 * Looks up the waiting view by task id and drops the entry if the view was collected. The
	 * result is applied only when the loaded URI equals the view's current tag, which filters out
	 * views rebound to another row or switched to a local drawable. The entry is removed in every
	 * case where it existed, so each task id is served at most once.
	 */
	public void onImageLoaded(int taskId, Uri loadedUri, Drawable result) {

		
		final WeakReference<ImageView> ref = mImageViewsToLoad.get(taskId);
		if (ref != null) {
			ImageView image = ref.get();
			if (image == null) {
				mImageViewsToLoad.remove(taskId);
				return;
			}

			final Uri imageTag = (Uri) image.getTag(R.id.ic__uri);
			if (loadedUri.equals(imageTag)) {
				image.setImageDrawable(result);
			}
			
			mImageViewsToLoad.remove(taskId);
		}
	}
}
