/*
 * Contract that each ad source implements. It covers asynchronous requesting, loading and showing
 * with an AdResultCallback for results, readiness and status queries, view checking and binding,
 * event and touch reporting, and release. Per its comments, loadAd2 follows an ad delivered to
 * onResult and showAd2 follows a successful requestAd.
 */
package com.iflytek.gg;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public interface AdProvider {
    /**
     * 异步加载广告
     * @param context 上下文
     * @param callback 加载回调
     */
    public boolean requestAd(Context context, AdResultCallback callback);

    /**
     * 显示广告,一般在AdResultCallback.onResult的回调中收到广告后调用
     * @param context 上下文
     * @param callback 回调
     */
    public boolean loadAd2(Context context, AdResultCallback callback);
    
    /**
     * 同步显示广告，一般在requestAd成功之后调用
     */
    public boolean showAd2(Context context, AdResultCallback callback);
     
    /**
     * Lets a caller test for a loaded ad before calling a show method.
     */
    public boolean isAdReady(Context context);

    /**
     * 获取广告状态
     */
    public int getAdStatus(Context context, String adId);
    
    /**
     * Forwards a named event for one ad id to the provider.
     */
    public void onAdEvent(String adEvent, String adId);

    /**
     * 检查获取的广告view和type 是否一致
     */
    public boolean checkAdView(View checkView, String adType);
    
    /**
     * 绑定广告view，如果有需要的话
     */
    public void bindAdView(View checkView, String adType);
    
    /**
     * 可以统计广告
     */
    public void onAdTouch(MotionEvent event, String adType);
    
    
    /**
     * 释放广告sdk
     */
    public void release(Context context);
}
