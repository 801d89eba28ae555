/*
 * Shows a full-screen popup holding an activity image taken from the first column of a
 * QueryColResResult, and reports taps on that image to OnVipActListener. show builds the
 * PopupWindow on first use, displays it centred, then starts the image request through the
 * application's shared image cache, passing this object as the load callback. The image is set
 * either from the value returned at request time or later by onImageLoaded, which accepts only the
 * newest request id. On dismissal, onDismiss hands this object to the cache's b method and drops
 * the cache reference, and loadImg fetches the cache again when it is null.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.iflytek.common.utils.UrlUtils;
import com.iflytek.control.gnactivity.QueryColResResult;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.IdGenerator;
import com.iflytek.voiceshow.R;

import edu.mit.mobile.android.imagecache.c;

import java.io.IOException;

public class VipActWindow implements OnDismissListener, c.e {
  
    private Drawable mGetMoneyPopDrawable;
    private Drawable mKnowPopDrawable;
    private PopupWindow mKnowWindow;
    private ImageView mKnowPopIv;
    private Context mContext;
    private QueryColResResult mActResult = null;
    private OnVipActListener mListener;

    /**
     * 活动图片下载 必须保存，不能是final
     */
    private c mImageCache;

    /**
     * 当前动态图片获取的id
     */
    private int mLoadImgId;

    public VipActWindow(Context context, QueryColResResult actResult, OnVipActListener listener) {
        mContext = context;
        mActResult = actResult;

        mImageCache = MyApplication.getInstance().getImageCache();
        mListener = listener;
    }

    /**
     * 创建PopupWindow
     */
    private void createWindow() {
        View viewKnow = View.inflate(mContext, R.layout.pop_i_know, null);
        mKnowWindow = new PopupWindow(viewKnow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A non-null background lets the popup close on outside touches and the back key on older
        // platform versions. Because the popup is focusable, it also receives key events.
        mKnowWindow.setBackgroundDrawable(new BitmapDrawable());
        mKnowWindow.setOutsideTouchable(true);
        mKnowWindow.setFocusable(true);
        mKnowWindow.setAnimationStyle(R.style.popup_anim);
        mKnowPopIv = (ImageView) viewKnow.findViewById(R.id.img_close_know);
        mKnowWindow.setOnDismissListener(this);

        // A tap anywhere on the popup outside the image closes it. The image has its own listener,
        // so a tap on it reports onVipClickImg and leaves the popup open.
        viewKnow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mKnowPopIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onVipClickImg();
                }
            }
        });
    }

    public void show(View view)
    {
        if (mKnowWindow == null) {
            createWindow();
        }

        // The image request runs after createWindow, so mKnowPopIv already exists when a drawable
        // comes back at once. The window is rebuilt after each dismiss, so every show starts a new
        // request.
        if (mKnowWindow != null) {
            mKnowWindow.showAtLocation(view, Gravity.CENTER, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }

        // 下载图片
        loadImg(this);
    }

    /**
     * 下载Vip活动图片
     * 
     * @param loadListener
     */
    public void loadImg(c.e loadListener) {
        if(mImageCache == null) {
            mImageCache = MyApplication.getInstance().getImageCache();
        }

        if (loadListener != null) {
            mImageCache.a(loadListener);
        }

        // Only the first column's fimg is used. Any previous request id is passed to the cache's d
        // method before a new id is taken from IdGenerator.
        if (mActResult.mColres != null && mActResult.mColres.cols != null && mActResult.mColres.cols.get(0) != null) {
            if (mLoadImgId > 0) {
                mImageCache.d(mLoadImgId);
            }
            String url = mActResult.mColres.cols.get(0).fimg;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            if (UrlUtils.isValidUrl(url)) {
                Uri uri = Uri.parse(FreeFlowHelper.rewriteFreeFlowHost(mContext, url));
                mLoadImgId = IdGenerator.getInstance().nextSecondaryId();
                try {
                    mKnowPopDrawable = mImageCache.a(mLoadImgId, uri, 720, 860);
                    // A drawable returned at request time is shown immediately. An IOException is
                    // only printed, which leaves the popup without an image.
                    if (mKnowPopDrawable != null && mKnowPopIv != null) {
                        mKnowPopIv.setImageDrawable(mKnowPopDrawable);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 消失
     */
    public void dismiss() {
        // Nulling the window makes the next show() build a fresh one.
        if (mKnowWindow != null) {
            mKnowWindow.dismiss();
            mKnowWindow = null;
        }
    }

    @Override
    public void onImageLoaded(int id, Uri uri, Drawable drawable) {
        if (mKnowPopIv != null && id == mLoadImgId) {
            mKnowPopDrawable = drawable;
            mKnowPopIv.setImageDrawable(mKnowPopDrawable);
            AppLog.logError("vipact", "知道活动图片下载成功");

        }
    }

    @Override
    public void onDismiss() {
        // Runs for every dismissal, including outside touches. The cache reference is dropped
        // here, and loadImg fetches it again from MyApplication, so a later show still loads the
        // image.
        if (mImageCache != null) {
            mImageCache.b(this);
            mImageCache = null;
        }
    }

    public interface OnVipActListener {
        public void onVipClickImg();
    }

}
