/*
 * Binds a list of AppItem entries to rows showing an icon, name and description, and forwards row
 * clicks to an OnAppItemClickListener. Icons come from the application-wide ImageCache. Each bind
 * tags the ImageView with a fresh load id. When the cache cannot return the image at once, the
 * view is parked in imageViewRefs until onImageLoaded delivers a drawable for that same id. The
 * adapter registers itself with the cache on construction, so unregisterImageListener should be
 * called when the list goes away; finalize also unregisters it.
 */
package com.iflytek.ui.viewentity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.adapter.ItemAdapterBase;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.IdGenerator;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.voiceshow.R;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 应用列表
 *
 */
public class AppListAdapter extends ItemAdapterBase implements ImageCache.OnImageLoadListener {
    private LayoutInflater inflater;
    private Context context;
    private List<AppItem> appItems;
    private OnAppItemClickListener listener;
    private ImageCache imageLoader;
    /**
     * Load id to a weak reference of the waiting ImageView, so a pending load never keeps a
     * discarded row view alive.
     */
    private final SparseArray<WeakReference<ImageView>> imageViewRefs =
            new SparseArray<WeakReference<ImageView>>();
    public AppListAdapter(Context context, List<AppItem> appItems, OnAppItemClickListener l) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.appItems = appItems;
        this.listener = l;
        imageLoader = MyApplication.getInstance().getImageCache();
        // Registration with the shared cache happens here; without a matching unregister, the
        // cache keeps calling this adapter.
        imageLoader.registerOnImageLoadListener(this);
    }
    
    public void unregisterImageListener() {
        if(imageLoader != null) {
            imageLoader.unregisterOnImageLoadListener(this);
        }
    }

    
    @Override
    protected void finalize() throws Throwable {
        unregisterImageListener();
        super.finalize();
    }


    public int getCount() {
        return appItems == null ? 0 : appItems.size();
    }

    
    /**
     * Returns the position itself, not the AppItem; the item reaches callers through the click
     * listener instead.
     */
    public Object getItem(int position) {
        return position;
    }

    
    public long getItemId(int position) {
        return position;
    }

    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_item, null);
            vh.icon = (ImageView)convertView.findViewById(R.id.app_image);
            vh.name = (TextView)convertView.findViewById(R.id.app_name);
            vh.desc = (TextView)convertView.findViewById(R.id.app_desc);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        
        AppItem appItem = appItems.get(position);
        // A recycled view may still have a load pending for its previous row; cancelling it and
        // dropping its entry keeps an old icon from landing on the new row.
        Integer loadId = (Integer)vh.icon.getTag(R.id.ic__load_id);
        if(loadId  != null) {
            imageLoader.cancel(loadId);
            imageViewRefs.remove(loadId);
        }
        // 加载应用图标
        String url = FreeFlowHelper.rewriteFreeFlowHost(context, appItem.mAppIcon);
        if(StringUtils.isBlank(url)) {
            vh.icon.setImageResource(R.drawable.app_default_image); 
        } else {
            Uri uri = Uri.parse(url);
            // A new id is issued on every bind, so a late result for an earlier bind can be
            // recognised by id and ignored.
            int localId = IdGenerator.getInstance().nextSecondaryId();
            vh.icon.setTag(R.id.ic__load_id, localId);
            vh.icon.setTag(R.id.ic__uri, uri);
            
            Drawable d = null;
            try {
                // A non-null result is shown at once. A null result shows the placeholder and
                // registers the view, so onImageLoaded can fill it in later at the requested
                // 100x100 size.
                d = imageLoader.loadImage(localId, uri, 100, 100);
            } catch (IOException e) {
                e.printStackTrace();
            } 
            if(d != null) {
                vh.icon.setImageDrawable(d);  
            } else {
                vh.icon.setImageResource(R.drawable.app_default_image);
                imageViewRefs.put(localId, new WeakReference<ImageView>(vh.icon));
            }
        }
        
        vh.name.setText(appItem.mAppName);
        vh.desc.setText(appItem.mAppDesc);
        
        // click listener
        ItemClickListener itemClickListener = (ItemClickListener) convertView.getTag(R.id.adapter_clike_listener_tag);
        // One click listener is kept per row view and updated on each bind, so a click always
        // reports the row's current position and item.
        if(itemClickListener == null) {
            itemClickListener = new ItemClickListener(position, appItem);
            convertView.setTag(R.id.adapter_clike_listener_tag, itemClickListener);
        } else {
            itemClickListener.update(position, appItem);
        }
        convertView.setOnClickListener(itemClickListener);
        
        return convertView;
    }
    
    
    @Override
    public void onImageLoaded(int localId, Uri uri, Drawable dawable) {
        // Entries whose view was collected are dropped. Otherwise the drawable is applied only if
        // the view's current load id still equals localId. For example, a view rebound from id 7
        // to id 9 ignores a late result for 7. The entry is removed in every case where one was
        // found.
        WeakReference<ImageView> imageViewRef = imageViewRefs.get(localId);
        if(imageViewRef != null) {
            ImageView iv = imageViewRef.get();
            if(iv == null) {
                imageViewRefs.remove(localId);
            } else {
                int loadId = (Integer)iv.getTag(R.id.ic__load_id);
                if(localId == loadId) {
                    iv.setImageDrawable(dawable);
                }
                imageViewRefs.remove(localId);
            }
        }
    }


    private static final class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView desc;
    }
    
    public interface OnAppItemClickListener {
        void onClickAppItem(int position, AppItem appItem);
    }

    private class ItemClickListener implements View.OnClickListener {
        int position;
        AppItem appItem;
        
        ItemClickListener (int position, AppItem appItem) {
            this.position = position;
            this.appItem = appItem;
        }
        
        void update(int position, AppItem appItem) {
            this.position = position;
            this.appItem = appItem;
        }
        
        public void onClick(View v) {
            if(listener != null) {
                listener.onClickAppItem(position, appItem);
            }
        }
    }
}
