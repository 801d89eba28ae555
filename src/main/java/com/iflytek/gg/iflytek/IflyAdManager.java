/*
 * Wraps the iFlytek voice ads SDK behind BaseAdProvider and keys every ad by a short slot id
 * string. Splash ("001"), play-ring ("007") and exit ("008") ads are native ads. Each has its own
 * IFLYNativeAd, listener, first loaded NativeADDataRef and result callback held in fields. A load
 * method creates the ad object, and the listener stores the data and then calls back or shows a
 * dialog. The dialogs then call bindAdView, checkAdView and onAdTouch with the same id.
 * Interstitials from getAdStatus are tracked in adHolders. Nearly every request, result, click,
 * exposure and close is broadcast through sendAnalyticsEvent.
 */
package com.iflytek.gg.iflytek;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.common.utils.CollectionUtils;
import com.iflytek.gg.AdData;
import com.iflytek.gg.AdViewCallback;
import com.iflytek.gg.AdViewInfo;
import com.iflytek.gg.AdResultCallback;
import com.iflytek.gg.BaseAdProvider;
import com.iflytek.gg.Resources2;
import com.iflytek.gg.dialog.ExitAdDialog;
import com.iflytek.gg.dialog.PlayRingAdDialog;
import com.iflytek.utility.ImageLoader;
import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYAdListener;
import com.iflytek.voiceads.IFLYAdSize;
import com.iflytek.voiceads.IFLYBannerAd;
import com.iflytek.voiceads.IFLYInterstitialAd;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讯飞广告管理器
 */
public class IflyAdManager extends BaseAdProvider {

	/**
	 * Created lazily on first getInstance with no locking, so it is meant for single-thread use.
	 */
	private static IflyAdManager instance;
	/**
	 * Weak reference to the context last passed to showAd2; showPlayRingDialog and
	 * decrementPlayRingIndex do nothing once it is cleared or if it was never set.
	 */
	private static WeakReference<Context> contextRef;

	private IFLYNativeAd splashAd;
	private IFLYNativeAd playRingAd;
	private IFLYNativeAd exitAd;

	private NativeADDataRef playRingData;
	private NativeADDataRef splashData;
	private NativeADDataRef exitData;

	private AdResultCallback splashCallback;
	private AdResultCallback playRingCallback;
	private AdResultCallback exitCallback;

	private boolean exitLoaded = false;
	private List<NativeADDataRef> exitDataList;

	private PlayRingAdDialog playRingDialog;
	private ExitAdDialog exitDialog;

	/**
	 * Maps slot ids to unit ids read from string resources; getAdStatus looks units up here.
	 */
	private Map<String, String> unitIds = new HashMap<String, String>();

	/**
	 * Holds interstitials created by getAdStatus, one per slot id; a new request for the same id
	 * replaces the entry.
	 */
	private Map<String, AdViewInfo> adHolders = new HashMap<String, AdViewInfo>();

	private Context appContext;

	private IflyAdManager(Context context) {
		// Whatever context first reaches getInstance is kept here for broadcasts; later calls with
		// other contexts do not change it.
		appContext = context;

		unitIds.put("002",
				context.getString(Resources2.StringIds.ifly_ad_banner_unit_id));
		unitIds.put("003",
				context.getString(Resources2.StringIds.ifly_ad_content_unit_id));
		unitIds.put("008",
				context.getString(Resources2.StringIds.ifly_ad_exit_ad_id));
		unitIds.put("004",
				context.getString(Resources2.StringIds.ifly_ad_mine_unit_id));
		unitIds.put("006",
				context
						.getString(Resources2.StringIds.ifly_ad_setring_unit_id));
		unitIds.put("001",
				context.getString(Resources2.StringIds.ifly_ad_splash_unit_id));
		unitIds.put("007",
				context.getString(Resources2.StringIds.ifly_ad_play_ring_ad));
		unitIds.put("009",context.getString(Resources2.StringIds.ifly_ad_info_flow_id_1));
		unitIds.put("010",context.getString(Resources2.StringIds.ifly_ad_info_flow_id_2));
		unitIds.put("005",context.getString(Resources2.StringIds.ifly_ad_discovery_ad));
		unitIds.put("010",context.getString(Resources2.StringIds.ifly_ad_ranktop_ad));
		unitIds.put("011",context.getString(Resources2.StringIds.ifly_ad_category_ad));
	}

	public static IflyAdManager getInstance(Context context) {
		if (instance == null) {
			instance = new IflyAdManager(context);
		}
		return instance;
	}

	@Override
	public boolean requestAd(Context context, AdResultCallback cb) {
		if (context == null) {
			return false;
		}
		// The splash ad object is built once and reused, so later calls only reload it.
		if (splashAd == null) {
            splashAd = new IFLYNativeAd(context,
					context.getString(Resources2.StringIds.ifly_ad_splash_unit_id), splashListener);
            splashAd.setParameter("custom_browser", "com.iflytek.ui.KuRingCordovaActivity");
            splashAd.setParameter("debug_mode","false");
		}
		splashAd.loadAd(1);
		// The callback is overwritten on each request, so only the latest caller hears the result.
		splashCallback = cb;
		Log.e("IflyAdManager","splash  startLoaded:"+context.getString(
				Resources2.StringIds.ifly_ad_splash_unit_id));
		sendAnalyticsEvent("001", "evt_analyse_request");
		return true;
	}

	@Override
	public void bindAdView(View view, String adId) {
		// Forwards a click to the stored data for the slot; unknown ids or missing data leave
		// result false, yet the click event is still broadcast.
		if (view != null) {
			boolean result = false;
			if ("001".equals(adId)) {
				if (splashData != null) {
					result = splashData.onClicked(view);
				}
			} else if ("008".equals(adId)) {
				if (exitData != null) {
					result = exitData.onClicked(view);
				}
			} else if ("007".equals(adId)) {
				if (playRingData != null) {
					result = playRingData.onClicked(view);
				}
			}
			Log.e("IflyAdManager", "onAdClicked result :" + result);
			sendAnalyticsEvent(adId, "evt_analyse_click");
		}
	}

	@Override
	public boolean checkAdView(View view, String adId) {
		// Same dispatch as bindAdView but reports exposure and returns the SDK result; a null view
		// returns false with no broadcast.
		boolean result = false;
		if (view != null) {
			if ("001".equals(adId)) {
				if (splashData != null) {
					result = splashData.onExposured(view);
				}
			} else if ("008".equals(adId)) {
				if (exitData != null) {
					result = exitData.onExposured(view);
				}
			} else if ("007".equals(adId)) {
				if (playRingData != null) {
					result = playRingData.onExposured(view);
				}
			}
			Log.e("IflyAdManager", "onAdExposured result :" + result);
			sendAnalyticsEvent(adId, "evt_analyse_exposure");
		}
		return result;
	}

	@Override
	public void release(Context context) {

	}

	@Override
	public int getAdStatus(Context context, String adId) {
		// A fresh interstitial is created on every call even if one is already held for this id.
		IFLYInterstitialAd interstitialAd = IFLYInterstitialAd
				.createInterstitialAd(context, unitIds.get(adId));
		interstitialAd.setAdSize(IFLYAdSize.INTERSTITIAL);
		// 返回键可关闭广告
		interstitialAd.setParameter("back_key_enable", "true");
		// 插屏全屏背景颜色及透明度
		interstitialAd.setParameter("interstitial_backgroud_color", "#99000000");
		// 自定义浏览器
		interstitialAd.setParameter("custom_browser",
				"com.iflytek.ui.KuRingCordovaActivity");
		interstitialAd.setParameter("debug_mode", "false");
		AdViewInfo holder = new AdViewInfo(adId, adId);
		holder.state = 8;
		holder.container = interstitialAd;
		// The holder is registered before loading so onAdEvent can destroy it while the load is
		// still pending.
		adHolders.put(adId, holder);
		// Retry mode 2 lets AdListener reload this interstitial after failures; with no callback,
		// results surface only as broadcasts and the SDK showing the ad.
		interstitialAd.loadAd(new AdListener(adId, interstitialAd, null, 2));
		sendAnalyticsEvent(adId, "evt_analyse_request");
		Log.e("IflyAdManager", adId + " loadAd");
		// Always returns 1, whatever the load outcome.
		return 1;
	}

	@Override
	public boolean showAd2(Context context, AdResultCallback cb) {
		// The play-ring ad is loaded only when shouldShowPlayRingAd allows it. The context is kept
		// weakly so the listener can later show the dialog on it.
		if (context != null && shouldShowPlayRingAd(context)) {
			contextRef = new WeakReference<Context>(context);
			playRingAd = new IFLYNativeAd(context, context
					.getString(Resources2.StringIds.ifly_ad_play_ring_ad),
					playRingListener);
			playRingAd.setParameter("custom_browser",
					"com.iflytek.ui.KuRingCordovaActivity");
			playRingAd.setParameter("debug_mode", "false");
			playRingAd.loadAd(3);
			playRingCallback = cb;
			Log.e("IflyAdManager", "loadPlayRingAd:start load ad");
			sendAnalyticsEvent("007", "evt_analyse_request");
			return true;
		}
		return false;
	}

	// 销毁并移除第二个参数对应的广告
	@Override
	public void onAdEvent(String action, String adId) {
		// The action argument is ignored; only the slot id selects what to destroy.
		AdViewInfo holder = adHolders.get(adId);
		if (holder != null) {
			if (holder.container instanceof IFLYBannerAd) {
				((IFLYBannerAd) (holder.container)).destroy();
			} else if (holder.container instanceof IFLYInterstitialAd) {
				((IFLYInterstitialAd) (holder.container)).destroyAd();
			}
		}
		if (adHolders.containsKey(adId)) {
			adHolders.remove(adId);
		}
	}

	@Override
	public void onAdTouch(MotionEvent event, String adId) {
		// Records tap-down and tap-up coordinates as SDK parameters on the matching native ad;
		// other actions and unknown ids are ignored.
		if (event != null) {
			if ("001".equals(adId)) {
				if (splashAd != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						splashAd.setParameter("ACTION_DOWN_X", "" + event.getX());
						splashAd.setParameter("ACTION_DOWN_Y", "" + event.getY());
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						splashAd.setParameter("ACTION_UP_X", "" + event.getX());
						splashAd.setParameter("ACTION_UP_Y", "" + event.getY());
					}
				}
			} else if ("008".equals(adId)) {
				if (exitAd != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						exitAd.setParameter("ACTION_DOWN_X", "" + event.getX());
						exitAd.setParameter("ACTION_DOWN_Y", "" + event.getY());
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						exitAd.setParameter("ACTION_UP_X", "" + event.getX());
						exitAd.setParameter("ACTION_UP_Y", "" + event.getY());
					}
				}
			} else if ("007".equals(adId)) {
				if (playRingAd != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						playRingAd.setParameter("ACTION_DOWN_X", ""
								+ event.getX());
						playRingAd.setParameter("ACTION_DOWN_Y", ""
								+ event.getY());
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						playRingAd.setParameter("ACTION_UP_X", ""
								+ event.getX());
						playRingAd.setParameter("ACTION_UP_Y", ""
								+ event.getY());
					}
				}
			}
		}
	}

	public void closeAd(String adId) {

	}

	@Override
	public boolean loadAd2(Context context, AdResultCallback cb) {
		if (context == null) {
			return false;
		}

		// A new exit ad replaces any earlier one, but exitLoaded keeps its previous value until
		// exitListener runs.
		exitAd = new IFLYNativeAd(context, context
				.getString(Resources2.StringIds.ifly_ad_exit_ad_id),
				exitListener);
		exitAd.setParameter("custom_browser",
				"com.iflytek.ui.KuRingCordovaActivity");
		exitAd.setParameter("debug_mode", "false");
		exitAd.loadAd(3);
		exitCallback = cb;
		sendAnalyticsEvent("008", "evt_analyse_request");
		return true;
	}

	@Override
	public boolean isAdReady(Context context) {
		// Showing the exit dialog is a side effect of this check; it needs a completed load with
		// at least one item, and any open exit dialog is closed first.
		if (exitLoaded && exitAd != null
				&& !CollectionUtils.isEmpty(exitDataList)) {
			if (exitDialog != null) {
				exitDialog.dismiss();
				exitDialog = null;
			}
			exitDialog = new ExitAdDialog(context, exitDataList.get(0));
			exitDialog.show();
			return true;
		}
		return false;
	}

	// 计数为4时返回true，此后每隔15次返回一次true
	public static boolean shouldShowPlayRingAd(Context context) {
		SharedPreferences sf = context.getSharedPreferences("ring_config",
				Context.MODE_PRIVATE);
		// The stored counter is only read here. For example, 4 becomes 5 and returns true; 19
		// gives 15, divisible by 15, so true; 20 gives 16, so false.
		int playRingIndex = sf.getInt("play_ring_index", 0);
		if (playRingIndex <= 4) {
			if (++playRingIndex == 5) {
				return true;
			}
		} else {
			playRingIndex -= 4;
			if (playRingIndex % 15 == 0) {
				return true;
			}
		}
		return false;
	}

	public static void decrementPlayRingIndex() {
		if (contextRef != null && contextRef.get() != null) {
			SharedPreferences sf = contextRef.get().getSharedPreferences(
					"ring_config", Context.MODE_PRIVATE);
			int playRingIndex = sf.getInt("play_ring_index", 0);
			// Never goes below zero; the result is written back asynchronously with apply.
			if (playRingIndex != 0) {
				playRingIndex = playRingIndex - 1;
			}
			sf.edit().putInt("play_ring_index", playRingIndex).apply();
		}
	}

	private IFLYNativeListener exitListener = new IFLYNativeListener() {

		@Override
		public void onConfirm() {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onADLoaded(List<NativeADDataRef> list) {
			Log.e("IflyAdManager", "exitListener:onADLoaded");
			// A null or empty list marks the exit ad as not loaded and counts as a failure.
			if (list == null || list.size() == 0) {
				exitLoaded = false;
				sendAnalyticsEvent("008", "evt_analyse_fail");
			} else {
				exitLoaded = true;
				exitDataList = list;
				Log.e("IflyAdManager", "exitListener:list:" + list.size());
				// Images for the first item, and for the second and third when exactly three
				// arrive, are prefetched so the dialog can show at once.
				exitData = list.get(0);
				if (exitData != null) {
					ImageLoader.prefetchImage(exitData.getImage(), null);
				}
				if (list.size() == 3) {
					exitData = list.get(1);
					if (exitData != null) {
						ImageLoader.prefetchImage(exitData.getImage(), null);
					}
					exitData = list.get(2);
					if (exitData != null) {
						ImageLoader.prefetchImage(exitData.getImage(), null);
					}
				}
				// Reset to the first item so click and exposure reports match the item isAdReady
				// puts in the dialog.
				exitData = list.get(0);
				sendAnalyticsEvent("008", "evt_analyse_success");
			}
			if (exitCallback != null) {
				// The callback gets only the loaded flag, never ad data.
				exitCallback.onResult(exitLoaded, null, 1);
			}
		}

		@Override
		public void onAdFailed(AdError arg0) {
			// A failure here neither calls exitCallback nor changes exitLoaded.
			Log.e("IflyAdManager", "exitListener:mErrorCode:"
					+ arg0.getErrorCode() + ",mDescription:"
					+ arg0.getErrorDescription());
			sendAnalyticsEvent("008", "evt_analyse_fail");
		}
	};

	private IFLYNativeListener splashListener = new IFLYNativeListener() {

		@Override
		public void onConfirm() {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onADLoaded(List<NativeADDataRef> list) {
			Log.e("IflyAdManager", "splash onADLoaded");
			// A list whose first item is null is neither stored nor reported.
			if (list != null && !list.isEmpty() && list.get(0) != null) {
				splashData = list.get(0);
				Log.e("IflyAdManager", "splash img:"+splashData.getImage());
				if (splashCallback != null) {
					splashCallback.onResult(true, toAdInfo(splashData), 1);
				}
				sendAnalyticsEvent("001", "evt_analyse_success");
			}
		}

		@Override
		public void onAdFailed(AdError error) {
			Log.e("IflyAdManager", "splash onAdFailed:"+error.getErrorCode() + ","+error.getErrorDescription());
			if (splashCallback != null) {
				splashCallback.onResult(false, null, 1);
			}
			sendAnalyticsEvent("001", "evt_analyse_fail");
		}
	};

	private IFLYNativeListener playRingListener = new IFLYNativeListener() {

		@Override
		public void onConfirm() {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onADLoaded(final List<NativeADDataRef> list) {
			Log.e("IflyAdManager", "playRingListener onAdReceive");
			if (list == null || list.size() <= 0) {
				if (playRingCallback != null) {
					playRingCallback.onResult(false, 1, 1);
				}
				// Decrementing the counter on failure means the same play count is tried again on
				// the next check.
				decrementPlayRingIndex();
				sendAnalyticsEvent("007", "evt_analyse_fail");
			} else {
				playRingData = list.get(0);
				// The dialog is shown before the caller is told of success.
				showPlayRingDialog();
				if (playRingCallback != null) {
					playRingCallback.onResult(true, 1, 1);
				}
				sendAnalyticsEvent("007", "evt_analyse_success");
			}
		}

		@Override
		public void onAdFailed(AdError arg0) {
			// Unlike an empty result, an SDK failure does not call playRingCallback.
			decrementPlayRingIndex();
			Log.e("IflyAdManager", "playRingListener:mErrorCode:"
					+ arg0.getErrorCode() + ",mDescription:"
					+ arg0.getErrorDescription());
			sendAnalyticsEvent("007", "evt_analyse_fail");
		}
	};

	/**
	 * Per-request listener for banner and interstitial ads; it shows the ad on receipt and can
	 * reload after failures.
	 */
	private class AdListener implements IFLYAdListener {

		/**
		 * Kept weakly, and null when no callback was given, so each use checks get() first.
		 */
		WeakReference<AdViewCallback> callback;
		ViewGroup adView;
		String adId;
		// 1 表示横幅重试，2 表示插屏重试
		int retryCount = -1;
		int errorCount = 0;

		public AdListener(String adId, ViewGroup adView, AdViewCallback callback, int retryCount) {
			this.adId = adId;
			this.adView = adView;
			this.callback = new WeakReference<AdViewCallback>(callback);
			this.retryCount = retryCount;
		}

		@Override
		public void onConfirm() {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onAdReceive() {
			Log.e("IflyAdManager", adId + "onAdReceive" + adId);
			if (callback != null && callback.get() != null) {
				callback.get().onAdShown(adView);
			}
			if (adView instanceof IFLYBannerAd) {
				((IFLYBannerAd) (adView)).showAd();
			} else if (adView instanceof IFLYInterstitialAd) {
				((IFLYInterstitialAd) (adView)).showAd();
			}
			sendAnalyticsEvent(adId, "evt_analyse_success");
		}

		@Override
		public void onAdFailed(AdError error) {
			// errorCount is checked before it is incremented, so counts 0 through 5 each allow a
			// reload: six retries, with the seventh failure reported.
			if (retryCount == 1 && errorCount <= 5 && adView != null) {
				if (adView instanceof IFLYBannerAd) {
					errorCount++;
					Log.e("IflyAdManager", adId + " onAdFailed retryCount"
							+ errorCount);
					((IFLYBannerAd) adView).loadAd(this);
				}
				return;
			} else if (retryCount == 2 && errorCount <= 5 && adView != null) {
				if (adView instanceof IFLYInterstitialAd) {
					errorCount++;
					Log.e("IflyAdManager", adId + " onAdFailed retryCount"
							+ errorCount);
					((IFLYInterstitialAd) adView).loadAd(this);
				}
				return;
			}
			// Reached only when retries are used up or the mode is neither 1 nor 2.
			Log.e("IflyAdManager", adId + " onAdFailed" + error.getErrorCode()
					+ "," + error.getErrorDescription());
			if (callback != null && callback.get() != null) {
				callback.get().onAdError(error.getErrorCode(),
						error.getErrorDescription());
			}
			sendAnalyticsEvent(adId, "evt_analyse_fail");
		}

		@Override
		public void onAdClick() {
			Log.e("IflyAdManager", adId + " onAdClick");
			sendAnalyticsEvent(adId, "evt_analyse_click");
		}

		@Override
		public void onAdClose() {
			Log.e("IflyAdManager", adId + " onAdClose");
			if (callback != null && callback.get() != null) {
				callback.get().onAdClosed();
			}
			// Destroys the interstitial and drops the holder.
			if (adView instanceof IFLYInterstitialAd) {
				((IFLYInterstitialAd) adView).destroyAd();
			}
			// Closing drops the holder so the next getAdStatus starts clean.
			removeAdHolder(adId);
			sendAnalyticsEvent(adId, "evt_analyse_close");
		}

		@Override
		public void onAdExposure() {
			Log.e("IflyAdManager", "onAdExposured:");
			sendAnalyticsEvent(adId, "evt_analyse_exposure");
		}
	}

	private void removeAdHolder(String adId) {
		if (adHolders.containsKey(adId)) {
			adHolders.remove(adId);
		}
	}

	private void showPlayRingDialog() {
		// Needs a live context from showAd2 and loaded data; otherwise nothing is shown.
		if (contextRef == null || contextRef.get() == null
				|| playRingData == null) {
			return;
		}
		// An earlier play-ring dialog is dismissed so only one is open at a time.
		if (playRingDialog != null) {
			playRingDialog.dismiss();
			playRingDialog = null;
		}
		playRingDialog = new PlayRingAdDialog(contextRef.get(), playRingData,
				"007");
		playRingDialog.show();
	}

	private AdData toAdInfo(NativeADDataRef data) {
		// Returns null for null input.
		AdData adInfo = null;
		if (data != null) {
			adInfo = new AdData();
			adInfo.title = data.getAdtype();
			adInfo.description = data.getAdSourceMark();
			adInfo.iconUrl = data.getTitle();
			adInfo.clickUrl = data.getImage();
			adInfo.imageUrl = data.getSubTitle();
			adInfo.landingUrl = data.getIcon();
		}
		return adInfo;
	}

	public void sendAnalyticsEvent(String adId, String eventType) {
		if (appContext != null) {
			// Each event is one broadcast carrying the slot id, event type, type "1" and an empty
			// location; nothing is sent without appContext.
			Intent intent = new Intent("kyls.action_analyse_data");
			intent.putExtra("ext_analyse_loc", "");
			intent.putExtra("ext_analyse_obj", adId);
			intent.putExtra("ext_analyse_evt", eventType);
			intent.putExtra("ext_analyse_type", String
					.valueOf(1));
			appContext.sendBroadcast(intent);
		}
	}

}
