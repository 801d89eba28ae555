/*
 * Shows one remote picture in a titleless dialog with a transparent window background. Tapping the
 * picture notifies an optional listener and then closes the dialog. The constructor sets the
 * window features, registers a cancel hook and inflates the view, in that order.
 */
package com.iflytek.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.utility.ImageLoader;
import com.iflytek.voiceshow.R;

public class PictureDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private String mPicUrl;

	private int mWidth;
	private int mHeight;

	public interface OnClickPicListener {
		public void onClickPic();
	}

	private OnClickPicListener mListener;

	public PictureDialog(Context context, String pic_url) {
		super(context);

		// The feature request has to come before setContentView, which initView calls later;
		// Android throws if content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background is
		// visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mContext = context;
		mPicUrl = pic_url;

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Only cancelling, by the back key or a touch outside, reaches onDestroy; the
				// dismiss() after a picture tap does not.
				onDestroy();
			}
		});

		mWidth = DensityUtils.dipToPixels(280, mContext);
		mHeight = DensityUtils.dipToPixels(380, mContext);

		initView();
	}

	public void onDestroy() {

	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		View view = inflater.inflate(R.layout.pic_dlg, null);

		SimpleDraweeView picIv = (SimpleDraweeView) view
				.findViewById(R.id.pic_iv);
		picIv.setOnClickListener(this);
        // The URL is loaded into the SimpleDraweeView through ImageLoader, so the dialog can be
        // shown before the image arrives.
        ImageLoader.loadImage(picIv, mPicUrl);

		setContentView(view);
	}

	public void setOnClickPicListener(OnClickPicListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_iv:
			// The listener is optional and runs before the dialog is dismissed.
			if (mListener != null) {
				mListener.onClickPic();
			}
			dismiss();
			break;

		default:
			break;
		}
	}

}
