/*
 * Hosts a web page of recommendations in a WebView built in code, and calls a script function in
 * that page whenever the app's player starts playing. createView builds the WebView, loads the URL
 * from resources and registers a local broadcast receiver for player events. onDestroy unregisters
 * that receiver and tears down the WebView. Player broadcasts go through PlayerEventReceiver to
 * onReceivePlayerEvent. The page is scaled so that a layout WEB_WIDTH pixels wide fills the screen
 * width.
 */
package com.iflytek.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.voiceshow.R;

import java.lang.reflect.Field;

public class RecomRingTabFragment extends BaseFragment {

	/**
	 * Name of a private WebView field that the focus listener writes by reflection.
	 */
	private final static String SACLE_PARAM = "mDefaultScale";
	
	/**
	 * Page width in pixels that the scale factors are based on; a 1080-pixel-wide screen gives
	 * 1080 / 480 = 2.25, or 225 as the percent initial scale.
	 */
	private final static float WEB_WIDTH = 480.0f;
	
	private RelativeLayout mWebViewLayout;
	
	private WebView mWebView;
	/**
	 * The empty override means requests from the page to show a custom full-screen view are
	 * ignored.
	 */
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		}
	};
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pageView = inflater.inflate(R.layout.layout_recomh5, null);
		 mWebViewLayout = (RelativeLayout) pageView.findViewById(R.id.recomh5_layout);
		 // Must run before the next lines, because buildWebView is what creates mWebView.
		 buildWebView(mWebViewLayout);
		 mWebView.setVisibility(View.VISIBLE);
		 mWebView.loadUrl(getResources().getString(R.string.recommend_h5_url));
		 // Registered here and unregistered in onDestroy.
		 registerReceiver();
		return pageView;
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		MyApplication.getInstance().getPlayerService().refresh();
	}
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
		// Loading is stopped and the view detached from its parent before destroy is called.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebViewLayout.removeView(mWebView);
			mWebView.destroy();
		}
	}
	
	@SuppressLint("AddJavascriptInterface")
	private void buildWebView(RelativeLayout pageView) {
        mWebView = new WebView(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pageView.addView(mWebView, layoutParams);
        // A touch grabs focus so the focus listener below runs and applies the scale; returning
        // false lets the WebView still handle the touch itself.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mWebView.requestFocus();
				return false;
			}
		});
        mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back goes back in the page history while possible and is consumed only then;
				// otherwise it falls through to the activity.
				boolean retValue = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if(mWebView.canGoBack()) {
							mWebView.goBack();
							retValue = true;
						}
					}
				}
				return retValue;
			}
		});
        mWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On each focus gain, writes screen width / WEB_WIDTH into WebView's private scale
				// field. When WebView has no such field, the same field is looked up on the object
				// held in its mZoomManager field instead. Reflection failures are only printed,
				// which leaves the default scale in place.
				if (hasFocus) {
					try {
						Field field = WebView.class.getDeclaredField(SACLE_PARAM);
						field.setAccessible(true);
						
						field.setFloat(mWebView, mActivity.getWindowManager().getDefaultDisplay().getWidth() / WEB_WIDTH);
					} catch (SecurityException e1) {
						e1.printStackTrace();
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					} catch (NoSuchFieldException e1) {
						e1.printStackTrace();
						
						Field field = null;
						try {
							field = WebView.class.getDeclaredField("mZoomManager");
							field.setAccessible(true);
							Object webViewClassicObject = field.get(mWebView);
							Class<?> webViewClassicClass = field.getType();
							field = webViewClassicClass.getDeclaredField(SACLE_PARAM);
							
							field.setAccessible(true);
							field.setFloat(webViewClassicObject, mActivity.getWindowManager().getDefaultDisplay().getWidth() / WEB_WIDTH);
						} catch (SecurityException e2) {
							e2.printStackTrace();
						} catch (IllegalArgumentException e2) {
							e2.printStackTrace();
						} catch (IllegalAccessException e2) {
							e2.printStackTrace();
						} catch (NoSuchFieldException e2) {
							e2.printStackTrace();
						}
					}
					
				}
		    }
		});
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.requestFocus(View.FOCUS_DOWN);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setDatabaseEnabled(true);
		// The web database lives in the app-private "database" directory.
		String filesDir = mActivity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSetting.setDatabasePath(filesDir);
		webSetting.setGeolocationEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){
			  @Override
			   public void onPageFinished(WebView view, String url){
				  super.onPageFinished(view, url);
					// The wait dialog is shown at each page start and dismissed when that page
					// finishes.
					dismissWaitDialog();
			   }
			  @Override
			   public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showWaitDialog(true, -1, -1);
			}
			  @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                if (url.startsWith("tel:")) {
	                    Intent intent = new Intent(
	                            Intent.ACTION_VIEW, Uri.parse(url));
	                    startActivity(intent);
	                } else if (url.startsWith("http:") || url.startsWith("https:")) {
	                    view.loadUrl(url);
	                }
	                return true;
	            }
		});
        mWebView.setWebChromeClient(mWebChromeClient);
        
		// Initial scale as a percentage, using the same ratio as the focus listener.
		int scale = (int) (MyApplication.getInstance().getScreenSize(mActivity).width / WEB_WIDTH * 100);
        mWebView.setInitialScale(scale);
	}
	
	
	//播放器接口
	protected void onReceivePlayerEvent(Context context, Intent intent) {
		String action = intent.getAction();
		PlayerService player = getPlayer();
		// Events are ignored when there is no player, no action, or no current item, and for the
		// request-url start and end actions.
		if (player == null || action == null || player.getCurrentItem() == null || "com.iflytek.ringdiy.requesturl.start".equals(action) || "com.iflytek.ringdiy.requesturl.end".equals(action)) {
			return;
		}
		if ("com.iflytek.ringdiy.playstatechanged".equals(action)) {// 播放状态改变
			PlayState playState = player.getPlayState();
			if (playState != null) {
				switch (playState) {
					case PLAYING:// 播放中
						// When the player enters PLAYING, the stop function in the page's script
						// is called.
						mWebView.loadUrl("javascript:KY.ine.stop()");
						break;
					default:
						break;
				}
			}
		} else if ("com.iflytek.ringdiy.playbackcomplete".equals(action)) {// 播放完成
			
		} else if ("com.iflytek.ringdiy.playbackprepare".equals(action)) {// 播放准备
		
		} else if ("com.iflytek.ringdiy.playbackerror".equals(action)) {// 播放失败
		
		} else if ("com.iflytek.ringdiy.streamdata_end".equals(action)) {// 播放缓冲结束
			
		}
	}
	
	/**
	 * Non-static inner class, so each broadcast can call this fragment's onReceivePlayerEvent.
	 */
	public class PlayerEventReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			onReceivePlayerEvent(context, intent);
		}
	}
	
	private PlayerEventReceiver mPlayerEventListener = null;
	
	private void registerReceiver() {
		// The null check makes repeated calls register only once; unRegisterReceiver resets the
		// field so registration can happen again.
		if (mPlayerEventListener == null) {
			mPlayerEventListener = new PlayerEventReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.iflytek.ringdiy.requesturl.start");
			intentFilter.addAction("com.iflytek.ringdiy.requesturl.end");
			intentFilter.addAction("com.iflytek.ringdiy.playstatechanged");
			intentFilter.addAction("com.iflytek.ringdiy.playbackcomplete");
			intentFilter.addAction("com.iflytek.ringdiy.playbackprepare");
			intentFilter.addAction("com.iflytek.ringdiy.playbackerror");
			intentFilter.addAction("com.iflytek.ringdiy.volchenged");
			intentFilter.addAction("com.iflytek.ringdiy.buffering");
			intentFilter.addAction("com.iflytek.ringdiy.streamdata_end");
			LocalBroadcastManager.getInstance(mActivity).registerReceiver(mPlayerEventListener, intentFilter);
		}
	}
	
	protected void unRegisterReceiver() {
		if (mPlayerEventListener != null) {
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mPlayerEventListener);
			mPlayerEventListener = null;
		}
	}
	
	protected final PlayerService getPlayer() {
		return PlayerHelper.get(mActivity);
	}
	
}
