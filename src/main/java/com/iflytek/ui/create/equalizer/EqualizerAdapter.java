/*
 * Builds item views for a list of RevbItem entries, each an icon plus a cover that is visible only
 * when the item's id matches selectedItem. Icons come from the item's simg URI through the shared
 * image cache object. Meanwhile, or when there is no URI, the local drawable named by picname is
 * shown, or a default icon if that name resolves to no resource. Each bind passes the view's
 * previous task id to imageCache.d and removes it from loadedViews before starting a new request.
 * onImageLoaded then sets a result only on a view whose URI tag still matches.
 */
package com.iflytek.ui.create.equalizer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.common.utils.DensityUtils;
import com.iflytek.http.protocol.revbs.RevbItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.IdGenerator;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.voicechange.VoicerInfo;
import com.iflytek.voiceshow.R;

import edu.mit.mobile.android.imagecache.c;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class EqualizerAdapter extends BaseAdapter implements c.e{
	
	private Context context;
	private List<RevbItem> items;
	private RevbItem selectedItem;
	private c imageCache;
	/**
	 * Task id to weakly held ImageView awaiting a cache result; entries are removed on rebind and
	 * on callback.
	 */
	private final SparseArray<WeakReference<ImageView>> loadedViews = new SparseArray<WeakReference<ImageView>>();
	/**
	 * Icons are requested as 54 dp squares; the paddings are 10 dp at the outer edges, 5 dp
	 * between items and 8 dp top and bottom.
	 */
	private int iconSize;
	private int edgePadding;
	private int itemSpacing;
	private int verticalPadding;
	
	/**
	 * selectedItem may be null, in which case no cover is shown.
	 */
	public EqualizerAdapter(Context context,List<RevbItem> items,RevbItem selectedItem){
		this.context=context;
		this.items=items;
		this.selectedItem=selectedItem;
		imageCache = MyApplication.getInstance().getImageCache();
		imageCache.a(this);
		iconSize = DensityUtils.dipToPixels(54, context);
		edgePadding = DensityUtils.dipToPixels(10, context);
		itemSpacing = DensityUtils.dipToPixels(5, context);
		verticalPadding = DensityUtils.dipToPixels(8, context);
	}
	
	/**
	 * Notifies even when the same item is passed again, so every call redraws.
	 */
	public void setSelectedItem(RevbItem item){
		this.selectedItem=item;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty.
		if(items!=null){
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.equalizer_item_layout,null);
			holder = new ViewHolder();
			holder.image=(ImageView) convertView.findViewById(R.id.eqimg);
			holder.cover=convertView.findViewById(R.id.eqcover);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// The first item gets the wide padding on its left and the last item on its right, so
		// neighbours sit 5 + 5 = 10 dp apart. A one-item list matches position 0 first and gets
		// the wide padding only on the left.
		if(position==0){
			convertView.setPadding(edgePadding,verticalPadding,itemSpacing,verticalPadding);
		}else if(position==(items.size()-1)){
			convertView.setPadding(itemSpacing,verticalPadding,edgePadding,verticalPadding);
		}else{
			convertView.setPadding(itemSpacing,verticalPadding,itemSpacing,verticalPadding);
		}
		RevbItem item=items.get(position);
		// A null entry is skipped, leaving the recycled view's icon and cover as they were.
		if(item!=null){
			bindIcon(holder.image,item);
			if(selectedItem!=null){
				// Matching is by id, so a different RevbItem instance with the same id is still
				// shown as selected.
				if(item.id==selectedItem.id){
					holder.cover.setVisibility(View.VISIBLE);
				}else{
					holder.cover.setVisibility(View.GONE);
				}
			}else{
				holder.cover.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Starts or replaces the icon load for one view, keeping its two tags and loadedViews
	 * consistent with the request that is currently wanted.
	 */
	private void bindIcon(ImageView image, RevbItem item) {
		if(item!=null){
			// The host rewrite runs before the emptiness check, so the check applies to the
			// rewritten string.
			String iconUri=FreeFlowHelper.rewriteFreeFlowHost(context, item.simg);
			if(StringUtils.isNotEmpty(iconUri)){
				// Dropping the old task from loadedViews means a late callback for the previous
				// icon finds no entry and is ignored.
				Integer oldTaskId = (Integer) image.getTag(R.id.ic__load_id);
				if (oldTaskId != null) {
					imageCache.d(oldTaskId);
					loadedViews.remove(oldTaskId);
				}
				Uri uri = Uri.parse(iconUri);
				// Ids here come from IdGenerator rather than the cache object, and are stored as a
				// tag so the next bind can find and drop them.
				int task = IdGenerator.getInstance().nextSecondaryId();
				image.setTag(R.id.ic__load_id,task);
				image.setTag(R.id.ic__uri,uri);
				Drawable cachedImage = null;
				try {
					cachedImage = imageCache.a(task, uri, iconSize, iconSize);
				} catch (IOException e) {
					// On failure the fallback is set here; cachedImage stays null, so the else
					// branch sets it again and still registers the view.
					image.setImageDrawable(resolveDrawable(item));
					e.printStackTrace();
				}
				if (cachedImage != null) {
					image.setImageDrawable(cachedImage);
				}else{
					image.setImageDrawable(resolveDrawable(item));
					// The local fallback stays visible until onImageLoaded replaces it.
					loadedViews.put(task, new WeakReference<ImageView>(image));
				}
			}else{
				Integer oldTaskId = (Integer) image.getTag(R.id.ic__load_id);
				if (oldTaskId != null) {
					imageCache.d(oldTaskId);
					loadedViews.remove(oldTaskId);
				}
				// Clearing both tags makes any later callback's URI comparison fail for this view.
				image.setTag(R.id.ic__load_id,null);
				image.setTag(R.id.ic__uri,null);
				image.setImageDrawable(resolveDrawable(item));
			}
		}
	}
	
	/**
	 * Uses the picname resource when VoicerInfo returns an id above 0, e.g. 0 for an unknown name
	 * falls back to category_item_default_icon.
	 */
	private Drawable resolveDrawable(RevbItem item) {
		int localDrawableResId = R.drawable.category_item_default_icon;
		Drawable localDrawable = null;
		if(item==null){
			localDrawable=context.getResources().getDrawable(R.drawable.category_item_default_icon);
		}else{
			localDrawableResId = VoicerInfo.getDrawableId(context, item.picname);
			localDrawableResId = localDrawableResId > 0 ? localDrawableResId : R.drawable.category_item_default_icon;
			localDrawable=context.getResources().getDrawable(localDrawableResId);
		}
		return localDrawable;
	}
	
	private class ViewHolder {
		ImageView image;
		View cover;
	}
	
	@Override
	public void onImageLoaded(int taskId, Uri loadedUri, Drawable result) {
		WeakReference<ImageView> ref = loadedViews.get(taskId);
		if (ref != null) {
			ImageView image = ref.get();
			if (image == null) {
				loadedViews.remove(taskId);
				return;
			}

			Uri imageTag = (Uri) image.getTag(R.id.ic__uri);
			if (loadedUri.equals(imageTag)) {
				image.setImageDrawable(result);
			}
			loadedViews.remove(taskId);
		}
	}
	
}
