/*
 * Drives a splash ad on views found in parentView, and decides in the constructor which of three
 * paths runs. With an image ad, the image at adInfo.clickUrl loads under a 5-second timer: if it
 * arrives, it is shown with its mark label and a 5-second progress ring, while a timeout or an
 * empty load ends in onAdFailed. Without adInfo, a supplied fallbackView is shown with the ring
 * instead, and with neither the failure is reported at once. The ring's end reports
 * onProgressFinished unless cancelAd ran first, and clicks on the ad or the skip view report
 * through the listener and cancel the ring.
 */
package com.iflytek.ui.ads;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.ChannelReader;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.config.AppConfig;
import com.iflytek.control.CircularProgressDrawable;
import com.iflytek.gg.AdController;
import com.iflytek.gg.AdData;
import com.iflytek.utility.ImageLoader;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.voiceshow.R;

public class SplashAdView implements View.OnClickListener{
    private FrameLayout adLayout;
    private Activity activity;
    private View topView;
    private View sloganView;
    private View adView;
    private View skipView;
    private View parentView;
    private SimpleDraweeView adImage;

    private ImageView sloganImage;
    private TextView markView;
    private AdData adInfo;
    private View fallbackView;
    private ImageView progressRing;
    private Drawable progressDrawable;
    private CountDownTimer countDownTimer;
    private ObjectAnimator progressAnimator;
    /**
     * Receives every outcome, possibly during construction, because initViews runs from the
     * constructor.
     */
    private SplashAdListener listener;
    /**
     * Set by cancelAd so that the onAnimationEnd Android also delivers after a cancel does not
     * report onProgressFinished.
     */
    private boolean cancelled = false;
    /**
     * Set by finishAd once onAdFailed has been reported, so a late image is not shown.
     */
    private boolean adFailed = false;
    public interface SplashAdListener{
        void onAdClicked();

        void onAdFailed();

        void onSkipped();

        void onProgressFinished();
    }

    /**
     * All work starts here: by the time this returns, the ad may already be loading, showing the
     * fallback, or reported as failed.
     */
    public SplashAdView(Activity activity, View parentView, AdData adInfo, View fallbackView,
                        SplashAdListener listener) {
        this.activity = activity;
        this.parentView = parentView;
        this.adInfo = adInfo;
        this.fallbackView = fallbackView;
        this.listener = listener;
        initViews(parentView);
    }

    /**
     * A null rootView, or an adInfo whose clickUrl is empty, falls through to finishAd at the end.
     */
    private void initViews(View rootView){
        if(rootView != null){
            topView = rootView.findViewById(R.id.splash_ad_top);
            sloganView = rootView.findViewById(R.id.splash_ad_slogan);
            markView = (TextView) rootView.findViewById(R.id.tv_mark);
            adView = rootView.findViewById(R.id.splash_ad);
            sloganImage = (ImageView) rootView.findViewById(R.id.splash_ad_slogan);
            skipView = rootView.findViewById(R.id.splash_ad_skip);
            adImage = (SimpleDraweeView) rootView.findViewById(R.id.splash_ad_sv);
            progressRing = (ImageView)rootView.findViewById(R.id.roundbar);
            adLayout = (FrameLayout)rootView.findViewById(R.id.splash_ad_layout);

            // Red ring 2 dp wide with a fully transparent outline; its progress property is what
            // the animator drives from 0 to 1.
            progressDrawable = new CircularProgressDrawable.Builder()
                    .setRingWidth(DensityUtils.dipToPixels(2.0F, activity))
                    .setOutlineColor(Color.parseColor("#00000000"))
                    .setRingColor(Color.parseColor("#ff0000"))
                    .create();
            progressRing.setImageDrawable(progressDrawable);
            skipView.setOnClickListener(this);
            // The half-screen setting shows the top area and the slogan; otherwise both are
            // removed from the layout.
            if (AppConfig.getInstance(activity).isHalfScreenSplashAd()) {
                topView.setVisibility(View.VISIBLE);
                sloganView.setVisibility(View.VISIBLE);
            }else{
                topView.setVisibility(View.GONE);
                sloganView.setVisibility(View.GONE);
            }

            // When isFeatureTwo is set, a positive resource ID from ChannelReader.getShoufaId
            // replaces the slogan image; zero or less keeps the layout's image.
            if (com.iflytek.AppConfig.isFeatureTwo) {
                int sloganImge = ChannelReader.getShoufaId(activity);
                if (sloganImge>0){
                    if (sloganImage != null){
                        sloganImage.setImageResource(sloganImge);
                    }
                }
            }
            if (adInfo != null) {
                adView.setOnClickListener(this);
                // Each touch is forwarded to the provider of slot "001"; returning false leaves
                // the event unconsumed, so the click listener still fires.
                adView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (AdController.getAdProvider(activity,"001")!=null) {
                            AdController.getAdProvider(activity,"001").onAdTouch(event,"001");
                        }
                        return false;
                    }
                });

                if (StringUtils.isNotEmpty(adInfo.clickUrl)) {
                    ImageLoader.loadImage(adImage, adInfo.clickUrl, new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                            // A null imageInfo or a missing activity is treated as a failure, the
                            // same as the timeout.
                            if (imageInfo == null || activity == null) {
                                finishAd();
                            }else {
                                // The timer is cancelled before the UI update so the timeout
                                // cannot fail an ad that has arrived; the update itself is posted
                                // to the UI thread.
                                cancelTimer();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adFailed) {
                                            return;
                                        }
                                        adView.setVisibility(View.VISIBLE);
                                        skipView.setVisibility(View.VISIBLE);
                                        if (adInfo.description != null) {
                                            // The mark reads the description followed by "|广告",
                                            // e.g. "Brand|广告"; without a description it becomes
                                            // "ad|广告".
                                            markView.setText(String.format("%1s|广告", adInfo.description));
                                        }else {
                                            markView.setText(String.format("%1s|广告","ad"));
                                        }
                                        markView.setVisibility(View.VISIBLE);
                                        markView.bringToFront();
                                        startProgressAnimation();
                                        if (AdController.getAdProvider(activity,"001")!=null) {
                                            AdController.getAdProvider(activity,"001").checkAdView(adView,"001");
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // The timer starts alongside the load. If the timer fires first, adFailed
                    // makes a later image's UI update return early.
                    startCountDown();
                    return;
                }
            } else if (fallbackView != null) {
                // A view that has a parent cannot be added to another, so the fallback is detached
                // by clearing its current parent, which also removes any siblings there.
                ViewGroup group = (ViewGroup) fallbackView.getParent();
                if(group != null){
                    group.removeAllViews();
                }
                // No timer runs in this path, so only the progress ring or a click ends the
                // splash.
                adLayout.addView(fallbackView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                adView.setVisibility(View.VISIBLE);
                skipView.setVisibility(View.VISIBLE);
                startProgressAnimation();
                return;
            }
        }
        finishAd();
    }

    /**
     * Reached from initViews, from the timer's onFinish and from a failed image load.
     */
    private void finishAd(){
        cancelTimer();
        adFailed = true;
        if(listener != null){
            listener.onAdFailed();
        }
    }

    private void cancelTimer(){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    /**
     * A 5000 ms countdown whose ticks are ignored; any previous timer is cancelled first, so only
     * the newest one can fire.
     */
    private void startCountDown(){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                finishAd();
            }
        };
        countDownTimer.start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void startProgressAnimation(){
        int maxProgress = 5;
        // A maxProgress of 5 gives a 5000 ms animation of the drawable's progress from 0 to 1, the
        // same length as the countdown.
        progressAnimator = ObjectAnimator.ofFloat(progressDrawable, "progress", 0f, 1f);
        progressAnimator.setDuration(maxProgress * 1000);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null && !cancelled) {
                    listener.onProgressFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        progressAnimator.start();
    }

    /**
     * Has no effect before the ring starts, because cancelled is only set when an animator exists.
     */
    public void cancelAd(){
        if(progressAnimator != null){
            cancelled = true;
            progressAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the ad and the skip button report first and then cancel the ring, so
        // onProgressFinished does not follow a click.
        switch (v.getId()) {
            case R.id.splash_ad:
                if (listener != null) {
                    listener.onAdClicked();
                }
                cancelAd();
                break;
            case R.id.splash_ad_skip:
                if (listener != null) {
                    listener.onSkipped();
                }
                cancelAd();
                break;
        }
    }

}
