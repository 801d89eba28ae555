/*
 * Shows an exit confirmation dialog that can carry a native ad with its image, title and source
 * mark. Confirming finishes the hosting Activity, and cancelling only closes the dialog. Showing
 * the dialog, touching the ad image and clicking it are reported to IflyAdManager under slot
 * "008". The manager's own stored exit ad data, not this dialog's adData, decides what gets
 * reported. The ad listeners are attached only when adData is a NativeADDataRef with an image.
 */
package com.iflytek.gg.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.gg.Resources2;
import com.iflytek.gg.iflytek.IflyAdManager;
import com.iflytek.utility.ImageLoader;
import com.iflytek.voiceads.NativeADDataRef;

/**
 * 退出广告
 */
public class ExitAdDialog extends Dialog implements View.OnClickListener,
		View.OnTouchListener {

	private Context context;
	private View okButton;
	private View cancelButton;
	private SimpleDraweeView adImage;
	private FrameLayout adLayout;

	/**
	 * Typed as Object, so every ad call below first checks for NativeADDataRef and does nothing
	 * for any other value or null.
	 */
	private Object adData;

	public ExitAdDialog(Context context, Object adData) {
		super(context);
		this.context = context;
		this.adData = adData;
		// Must run before setContentView in initView, because Android rejects window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Colour 0 is fully transparent, so only the inflated layout's own background is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		initView();
	}

	private void initView() {
		// Inflated without a parent; setContentView at the end attaches it to the dialog window.
		View contentView = LayoutInflater.from(context).inflate(
				Resources2.LayoutIds.ask_exit_dl, null);
		adImage = (SimpleDraweeView) contentView
				.findViewById(Resources2.ViewIds.ad_container);
		TextView adMarkView = (TextView) contentView
				.findViewById(Resources2.ViewIds.ad_markview);
		cancelButton = contentView.findViewById(Resources2.ViewIds.dlg_cancel);
		okButton = contentView.findViewById(Resources2.ViewIds.dlg_ok);
		TextView adTitleView = (TextView) contentView
				.findViewById(Resources2.ViewIds.ad_title);
		adLayout = (FrameLayout) contentView
				.findViewById(Resources2.ViewIds.ad_layout);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		if (adData instanceof NativeADDataRef) {
			NativeADDataRef ref = (NativeADDataRef) adData;
			// Without an image the ad view gets no click or touch listener, so onClick and onTouch
			// never see it and no click is reported.
			if (ref.getImage() != null) {
				adImage.setOnClickListener(this);
				adImage.setOnTouchListener(this);
				adTitleView.setText(ref.getTitle());
				String markView = ref.getAdSourceMark();
                adImage.getHierarchy().setActualImageScaleType( ScalingUtils.ScaleType.FIT_XY);
                ImageLoader.displayImage(adImage, ref.getImage());
				if (StringUtils.isNotBlank(markView)) {
					// A mark of "X" becomes "X|广告"; a null or blank mark shows just "广告".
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
		if (v == okButton) {
			dismiss();
			// Finishing needs an Activity context; with any other context only the dialog closes.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		} else if (v == cancelButton) {
			adLayout.removeAllViews();
			dismiss();
		} else if (v == adImage) {
			// The ad container is cleared and the dialog closed before the click is forwarded; any
			// exception from the manager is printed and swallowed.
			adLayout.removeAllViews();
			dismiss();
			try {
				if (adData instanceof NativeADDataRef) {
					IflyAdManager.getInstance(context).bindAdView(adImage,
							"008");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (adData instanceof NativeADDataRef) {
			IflyAdManager.getInstance(context).onAdTouch(event, "008");
		}
		// Returning false leaves the event unconsumed, so the same tap still reaches onClick after
		// its coordinates are recorded.
		return false;
	}

	@Override
	public void show() {
		// Exposure is reported only after super.show(), once the ad view is attached to a visible
		// window.
		super.show();
		if (adData instanceof NativeADDataRef) {
			IflyAdManager.getInstance(context).checkAdView(adImage, "008");
		}
	}

}
