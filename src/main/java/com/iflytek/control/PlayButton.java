/*
 * Compound play control that inflates one layout holding a status icon, an indeterminate loading
 * bar and a circular progress ring, and shows one of them at a time. setPlayStatusIcon and
 * stopProAnim show the icon, showLoading shows the bar, and startProAnim shows the ring and starts
 * its animation. The ring reads the current position and duration back through the
 * CircleProgress.ProgressProvider methods here, which ask the player service. Every constructor
 * runs initView, and the fields are only set when inflation succeeds.
 */
package com.iflytek.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.iflytek.player.PlayerService;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.voiceshow.R;

/**
 *         用于显示播放控制图标
 */
public class PlayButton extends RelativeLayout implements CircleProgress.ProgressProvider{

	private Context mContext;

	private CircleProgress mCircleProgress;// 转动的圈圈

	private ProgressBar mBar;

	private ImageView mIcon;

	public PlayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}



	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PlayButton(Context context) {
		super(context);
		initView(context);
	}



	/**
	 * The inflated root is attached through addView, which gives it this layout's default
	 * parameters. Any exception is printed and leaves the child fields unset.
	 */
	private void initView(Context ctx) {
		mContext = ctx;
		try {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			if (inflater != null) {
				View view = inflater.inflate(R.layout.playbutton, null,
						false);
				mIcon = (ImageView) view.findViewById(R.id.icon);
				
				mBar = (ProgressBar) view.findViewById(R.id.loadingbar);
				mBar.setVisibility(View.INVISIBLE);
				mCircleProgress = (CircleProgress) view.findViewById(R.id.roundbar);
				// Registers this view as the source the ring polls for position and duration.
				mCircleProgress.setProvider(this);
				mCircleProgress.setVisibility(View.INVISIBLE);
				addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Casts each child's parameters to RelativeLayout.LayoutParams, so the icon, bar and ring must
	 * sit directly inside a RelativeLayout in the playbutton layout. All three get the same square
	 * side, e.g. 48 gives 48 by 48.
	 */
	public void setContentSize(int suggestedSize){
		ViewGroup.LayoutParams lp = mIcon.getLayoutParams();
		RelativeLayout.LayoutParams rLp = (android.widget.RelativeLayout.LayoutParams) lp;
		rLp.height = suggestedSize;
		rLp.width = suggestedSize;
		mIcon.setLayoutParams(rLp);
		
		lp = mCircleProgress.getLayoutParams();
		rLp = (android.widget.RelativeLayout.LayoutParams) lp;
		rLp.height = suggestedSize;
		rLp.width = suggestedSize;
		mCircleProgress.setLayoutParams(rLp);
		
		lp = mBar.getLayoutParams();
		rLp = (android.widget.RelativeLayout.LayoutParams) lp;
		rLp.height = suggestedSize;
		rLp.width = suggestedSize;
		mBar.setLayoutParams(rLp);
	}

	public void setPlayStatusIcon(int resId) {
		mIcon.setBackgroundResource(resId);
		mIcon.setVisibility(View.VISIBLE);
		mBar.setVisibility(View.INVISIBLE);
		// Stops the ring animation as well as hiding it, so it does not keep running while the
		// icon is shown.
		mCircleProgress.stopCartoom();
		mCircleProgress.setVisibility(View.INVISIBLE);
	}

	public void showLoading() {
		mIcon.setVisibility(View.INVISIBLE);
		mBar.setVisibility(View.VISIBLE);
		mCircleProgress.stopCartoom();
		mCircleProgress.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Replaces the drawable the loading bar animates while showLoading is in effect.
	 */
	public void setLoadingRes(int resId ){
		Resources res = mContext.getResources();
		Drawable drawable = res.getDrawable(resId);
		mBar.setIndeterminateDrawable(drawable);
	}
	
	/**
	 * Sets the ring's background, shown only while startProAnim has the ring visible.
	 */
	public void setPauseBgImg(int resId) {
		mCircleProgress.setBackgroundResource(resId);
	}

	public void stopProAnim() {
		mIcon.setVisibility(View.VISIBLE);
		mBar.setVisibility(View.INVISIBLE);
		mCircleProgress.setVisibility(View.INVISIBLE);
		mCircleProgress.stopCartoom();

	}

	/**
	 * The duration is handed to the ring's startCartoom unchanged.
	 */
	public void startProAnim(int duration) {
		mIcon.setVisibility(View.INVISIBLE);
		mBar.setVisibility(View.INVISIBLE);
		mCircleProgress.setVisibility(View.VISIBLE);
		mCircleProgress.startCartoom(duration);
	}



	/**
	 * Position reported to the ring; 0 when no player service is returned, so the ring shows no
	 * progress.
	 */
	@Override
	public int getCurProgressInMilli() {
		PlayerService player = PlayerHelper.getPlayerService(null);
		int value = 0;
		if (player != null){
			value = player.getCurrentPosition();
		}
		return value;
	}



	/**
	 * Likewise 0 without a player service, so the ring gets a zero maximum in that case.
	 */
	@Override
	public int getMaxProgressInMilli() {
		PlayerService player = PlayerHelper.getPlayerService(null);
		int value = 0;
		if (player != null){
			value = player.getDuration();
		}
		return value;
	}

}
