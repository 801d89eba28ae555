/*
 * Renders a list of script items as one run of text with inline bitmaps. setScriptList clears the
 * text and walks the list, appending text items directly. Each image item becomes an HTML img tag
 * whose source is its id plus picture URL. The shared mGetter maps that key back to the item's
 * bitmap and sizes it as a square whose side depends on screen height.
 */
package com.iflytek.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iflytek.http.protocol.querydymlist.ScriptItem;

import java.util.Iterator;
import java.util.List;

public class ScriptContentView extends TextView{
	private List<ScriptItem> mScriptList;
	private int mSideLength;  // 边长
	
	public ScriptContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 根据屏幕高度调整图片边长
		mSideLength = 30;
        // The context must be an Activity, or the cast throws. The base side of 30 becomes 20, 25,
        // 35, 40 or 50 by height band; e.g. a 720px-tall screen gives 35.
        int screenHeight = ((Activity) context).getWindowManager()
            .getDefaultDisplay().getHeight();
        if (screenHeight <= 320) {
        	mSideLength -= 10;
        } else if (screenHeight > 320 && screenHeight <= 480) {
        	mSideLength -= 5;
        } else if (screenHeight > 480 && screenHeight < 800) {
        	mSideLength += 5;
        } else if (screenHeight >= 800 && screenHeight < 960) {
        	mSideLength += 10;
        } else if (screenHeight >= 960) {
        	mSideLength += 20;
        }
	}
	
    public void setScriptList(List<ScriptItem> list, String colorStr) {
		mScriptList = list;
		setText("");
		initView(colorStr);
	}
    
    private void initView(String colorStr) {
    	if (mScriptList == null) {
    		return;
    	}
    	for (int i = 0; i < mScriptList.size(); i++) {
    		ScriptItem item = mScriptList.get(i);
    		switch (item.getItemType()) {
    		case 1: // 文字
    			if (item.getItemText() != null) {
    				append(item.getItemText());
    			}
    			break;
    		case 2: // 图片
    		case 3:
    			if (item.getItemBitmap() != null) {
    				// A space is added only where an image meets a text item, so text and picture
    				// do not run together.
    				if (i > 0 && mScriptList.get(i - 1).getItemType() == 1) {
    					append(" ");
    				}
    				append(getSpanned(item.getItemId() + item.getItemPicUrl()));
    				if (i + 1 < mScriptList.size() && mScriptList.get(i + 1).getItemType() == 1) {
    					append(" ");
    				}
    			}
    			break;
    		}
    	}
    }
    
    private Spanned getSpanned(String strHtml) {
		Spanned sp;
		sp = Html.fromHtml("<img src='" + strHtml + "'/>", mGetter, null);
    	return sp;
    }
    
    Html.ImageGetter mGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            if (source==null || "".equals(source.trim()))
            	return null;
        	ScriptItem item = null;
        	Bitmap bitmap = null;
    		for (Iterator<ScriptItem> iterator = mScriptList.iterator(); iterator.hasNext();) {
    			item = (ScriptItem)iterator.next();
    			// The first item whose id-plus-URL key matches, ignoring case, supplies the
    			// bitmap.
    			if (source.equalsIgnoreCase(item.getItemId() + item.getItemPicUrl())) {
    				bitmap = item.getItemBitmap();
    				break;
    			}
    		}
    		if (bitmap == null) 
    			return null;
    		Drawable d = new BitmapDrawable(bitmap);
    		// A drawable's bounds start empty, so without this the image would take no space; here
    		// it gets an mSideLength square.
    		d.setBounds(0, 0, mSideLength, mSideLength);
        	return d;
        }
      };
	
}
