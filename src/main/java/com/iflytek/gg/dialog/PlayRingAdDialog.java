/*
 * Shows a popup with a native ad image and a close button, used when a ring is played. The caller
 * supplies the slot id; IflyAdManager passes "007". Showing the popup reports exposure, touches on
 * the image record coordinates, and clicking the image reports a click, each through IflyAdManager
 * with that id. Any click closes the popup first, and the close button then calls closeAd. The ad
 * listeners are wired only when adData is a NativeADDataRef with an image.
 */
package com.iflytek.gg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.gg.Resources2;
import com.iflytek.gg.iflytek.IflyAdManager;
import com.iflytek.utility.ImageLoader;
import com.iflytek.voiceads.NativeADDataRef;

/**
 * 播放铃声广告
 */
public class PlayRingAdDialog extends Dialog implements View.OnClickListener,
		View.OnTouchListener {

	private Context context;

	private SimpleDraweeView adImage;
	private FrameLayout adLayout;
	private TextView adMarkView;
	private View closeButton;

	private Object adData;
	/**
	 * Slot id forwarded to every manager call; it must match an id that IflyAdManager branches on,
	 * otherwise those calls find no ad and report nothing.
	 */
	private String sourceId;

	public PlayRingAdDialog(Context context, Object adData, String sourceId) {
		super(context);
		this.context = context;
		this.adData = adData;
		this.sourceId = sourceId;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Colour 0 is transparent, leaving only the layout's own background visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		initView();
	}

	private void initView() {
		View contentView = LayoutInflater.from(context).inflate(
				Resources2.LayoutIds.play_ring_show_ad_dl, null);
		adImage = (SimpleDraweeView) contentView
				.findViewById(Resources2.ViewIds.ad_container);
		adMarkView = (TextView) contentView
				.findViewById(Resources2.ViewIds.ad_markview);
		closeButton = contentView
				.findViewById(Resources2.ViewIds.ad_close_iv);
		adLayout = (FrameLayout) contentView
				.findViewById(Resources2.ViewIds.ad_layout);
		// The close button is wired regardless of the ad data, so the popup can always be
		// dismissed.
		closeButton.setOnClickListener(this);

        if ( adData instanceof  NativeADDataRef) {
            NativeADDataRef ref = (NativeADDataRef) adData;
            // With no image the ad view stays inert: no click or touch handler, and the mark text
            // is left as the layout defines it.
            if ( ref.getImage() != null ){
				adImage.setOnClickListener(this);
				adImage.setOnTouchListener(this);
                Log.e("PlayRingShowAdDialog","IMG:"+ref.getImage());
                ImageLoader.displayImage(adImage, ref.getImage());
				String markView = ref.getAdSourceMark();
				if (StringUtils.isNotBlank(markView)) {
					// For example, mark "X" shows "X|广告"; blank marks fall back to "广告".
					adMarkView.setText(String.format("%1s|广告", markView));
				} else {
					adMarkView.setText("广告");
				}
            }
        }

		setContentView(contentView);
	}

	@Override
	public void onClick(View v) {
		// Dismissed before branching, so clicks on either view close the popup even if the manager
		// call fails.
		dismiss();
		if (v == adImage) {
			try {
				if (adData instanceof NativeADDataRef) {
					IflyAdManager.getInstance(context).bindAdView(adImage,
							sourceId);
				}
			} catch (Exception e) {
				// Exceptions from click reporting are printed and swallowed, so the popup stays
				// closed either way.
				e.printStackTrace();
			}
		} else if (v == closeButton) {
			if (adData instanceof NativeADDataRef) {
				IflyAdManager.getInstance(context).closeAd(sourceId);
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (adData instanceof NativeADDataRef) {
			IflyAdManager.getInstance(context).onAdTouch(event, sourceId);
		}
		// Returning false lets the tap continue on to onClick after the coordinates are stored.
		return false;
	}

	@Override
	public void show() {
		super.show();
		// Exposure is sent after the window is shown so the ad view is on screen when it is
		// measured.
		if (adData instanceof NativeADDataRef) {
			IflyAdManager.getInstance(context).checkAdView(adImage, sourceId);
		}
	}

}
