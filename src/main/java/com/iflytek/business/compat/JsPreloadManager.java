/*
 * Keeps one Cordova web view built ahead of time and loads a page into it for a caller number once
 * that caller qualifies, so a later screen can reuse the loaded view. init parses the Cordova
 * config, builds the interface, engine and web view and binds them. preload then resolves the
 * caller's operator node and ring status, either from RingStatusCache or through DataRequestHelper
 * callbacks on this object, and handleUserRingStatus decides whether startPreload loads a page
 * keyed by chargeType. Every step shares one PreloadState: onPageLoaded marks success, and a
 * background checker marks a timeout and destroys the view. init must run before preload, and
 * after destroy reinitIfDestroyed rebuilds everything.
 */
package com.iflytek.business.compat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import activity.iflytek.com.commonlib.util.AsyncExecutor;

import com.iflytek.business.contract.OptQueryContract;
import com.iflytek.business.model.DataRequestHelper;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;

/**
 * 预加载 cordova webView 的管理器
 */
public class JsPreloadManager implements OptQueryContract.StatusCallback, OptQueryContract.OptInfoCallback{
	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static JsPreloadManager instance;
	/**
	 * Single state record written by the preload steps and the query callbacks, and read by the
	 * timeout checker.
	 */
	private PreloadState state = new PreloadState();
	private CordovaInterfaceImpl cordovaInterface;
	private ArrayList<PluginEntry> pluginEntries;
	private CordovaPreferences preferences;
	private CordovaWebView webView;
	private ConfigXmlParser configParser;
	private CordovaWebViewEngine webViewEngine;
	/**
	 * Weak so the manager does not keep the init activity alive; it is read when creating the
	 * engine and interface and when the view leaves a window, and may be null by then.
	 */
	private WeakReference<Activity> activityRef;
	
	/**
	 * 加载的状态集合
	 *
	 */
	private class PreloadState{
		String pendingCaller; // 当前如果要加载的号码
		String loadedChargeType; // 当前已经加载的chargeType
		/**
		 * Volatile because timeoutChecker reads and writes it on the thread AsyncExecutor runs it
		 * on.
		 */
		volatile int state = -5;  // -1:加载失败 0：正在加载过程中 1:加载完成， 2:取消加载 -2:超时 -3:没有预加载 -4:进程销毁 -5:初始状态
		volatile long loadStartTime; // 最近一次开始加载的时间
		/**
		 * Set only by init and cleared by destroy; preload does nothing while it is false.
		 */
		boolean ready = false; // cordovaInterface 、configParser 、webView都创建好完成
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static JsPreloadManager getInstance() {
		if(instance == null){
			instance = new JsPreloadManager();
		}
		return instance;
	}
	
	/**
	 * 传过来的chargeType是否和预加载的chargeType一致
	 * 不一致需要重新加载
	 * @param chargeType
	 * @return
	 */
	public boolean isChargeTypeMatch(String chargeType){
		// TextUtils.equals treats two nulls as equal, but after any reset loadedChargeType is "",
		// so a null chargeType then no longer matches.
		boolean ret = TextUtils.equals(chargeType, state.loadedChargeType);
		if(ret){
			AppLog.logError("JSPreloadManager", "预加载ChargeType和登录的chargeType匹配: ");
		}else{
			AppLog.logError("JSPreloadManager", "预加载ChargeType和登录的chargeType不匹配: ");
		}
		return ret;
	}
	
	/**
	 * 是否正在预加载中
	 * @return
	 */
	public boolean isPreloaded(){
		// Despite its name, true only while a load is in progress (state 0), not once it has
		// finished.
		return state.state == 0; 
	}
	
	public boolean isReady(){
		// Needs a finished page (state 1) and the objects init built; destroy nulls them, so this
		// turns false after destroy.
		return state.state == 1 
				&& webView != null 
				&& cordovaInterface != null 
				&& configParser != null;
	}
	
	private JsPreloadManager(){
	}
	
	public void init(Activity activity){
		activityRef = new WeakReference<Activity>(activity);
		parseConfig();
		cordovaInterface = createCordovaInterface();
		// Set before createWebView so both the engine and bindWebView read a transparent
		// background.
		preferences.set("BackgroundColor", Color.parseColor("#00000000")); // default 透明
		webView = createWebView();
		if(webView != null){
			bindWebView();
			state.ready = true;
			AppLog.logError("JSPreloadManager", "预加载控件已初始化完成: ");
		}else{
			state.ready = false;
			AppLog.logError("JSPreloadManager", "预加载控件初始化失败: ");
		}
	}
	
	/**
	 * 触发页面预加载
	 */
	public void preload(String caller){
		// Only a loading or loaded state for the same pending number short-circuits. Failed,
		// cancelled or timed-out states retry.
		if(TextUtils.equals(state.pendingCaller, caller) && (state.state == 0 || state.state == 1)){
			AppLog.logError("JSPreloadManager", "已经预加载完成或正在预加载,不用预加载了...");
			return;
		}
		// False when init failed to build a web view or destroy has run.
		if(!state.ready){
			AppLog.logError("JSPreloadManager", "没有初始化或者已经反初始化,不能预加载了...");
			return;
		}
		// Clears loadedChargeType, so the "already loaded" check in startPreload cannot match and
		// a new load always starts.
		resetState(false);
		state.state = -3;
		state.pendingCaller = caller;
		// A cached node skips the network query; otherwise the flow continues in
		// onQueryOptInfoSuccess or onQueryOptInfoFailed.
		OptNodeV5 cachedOptNode = RingStatusCache.getInstance().getOptNode(caller);
		if(cachedOptNode == null){
			// 先查询运营点信息
			DataRequestHelper.getInstance().queryOptInfo(caller, this);
		}else{
			handleOptNode(cachedOptNode, caller);
		}
	}
	
	private void handleOptNode(OptNodeV5 cachedOptNode, String caller) {
		// Only opt type 1 continues. Other types cancel with state 2, while mSetOn other than "1"
		// leaves state at -3.
		if(cachedOptNode.mOptType == 1){
			if(TextUtils.equals(cachedOptNode.mSetOn, "1")){
				QueryUserRingStatusResultV5 cachedRet = RingStatusCache.getInstance().getRingStatusByTag(caller);
				// A cached status without a chargeType counts as missing and is queried again; the
				// answer returns through onQueryStatusSuccess.
				if(cachedRet == null || TextUtils.isEmpty(cachedRet.mChargeType)){
					// 再查询业务状态
					DataRequestHelper.getInstance().queryBizStatus(state.pendingCaller, this);
				}else{
					handleUserRingStatus(cachedRet);
				}
			}else{
				AppLog.logError("JSPreloadManager", "不能设置彩铃，不需要预加载: ");
			}
		}else{
			state.state = 2;
			AppLog.logError("JSPreloadManager", "非中国移动用户,不需要预加载...");
		}
	}
	
	private void handleUserRingStatus(QueryUserRingStatusResultV5 result){
		// An empty or non-digit chargeType or an empty DIY status fails the preload with state -1.
		if(result == null 
				|| TextUtils.isEmpty(result.mChargeType) 
				|| !TextUtils.isDigitsOnly(result.mChargeType)
				|| TextUtils.isEmpty(result.mDiyRingStatus)){
			state.state = -1;
			AppLog.logError("JSPreloadManager", "用户状态查询异常，预加载失败...");
		}else{
			// Neither service open, or only DIY open, loads. Ring open with DIY closed loads only
			// for chargeType "8" or "1"; with "3" it cancels with state 2. Both open cancels.
			if( result.hasOpenRing() || result.hasOpenDiy()){
				if(!result.hasOpenRing()){
					startPreload(result.mChargeType);
				}else{
					if(!result.hasOpenDiy()){
						if(TextUtils.equals("8", result.mChargeType)
								|| TextUtils.equals("1", result.mChargeType)){
							startPreload(result.mChargeType);
						}else{
							AppLog.logError("JSPreloadManager", "彩铃 非个彩:chargeType = " + result.mChargeType + " 不预加载");
							state.state = 2;  // 取消预加载
						}
					}else{
						state.state = 2;  // 取消预加载
						AppLog.logError("JSPreloadManager", "彩铃 个彩用户: 不要用预加载");
					}
				}
			}else{
				startPreload(result.mChargeType);
			}
		}
	}
	
	/**
	 * 取消加载
	 */
	public void cancelPreload(){
		// Clearing pendingCaller means a later preload for the same caller is not short-circuited.
		resetState(true);
	}

	private void resetState(boolean needLog) {
		state.state = -3;
		state.pendingCaller = "";
		state.loadedChargeType = "";
		if(needLog){
			AppLog.logError("JSPreloadManager", "取消js预加载:... ");
		}
	}
	
	/**
	 * 执行预加载
	 * @param chargeType
	 */
	private void startPreload(String chargeType){
		// Skips reloading when a page for this chargeType has already finished.
		if(isReady() && TextUtils.equals(state.loadedChargeType, chargeType)){
			AppLog.logError("JSPreloadManager", "已经预加载过了,不再执行预加载...");
			return ;
		}
		if(cordovaInterface != null){
			// The chargeType is passed as the ct query parameter, so each charge type gets its own
			// page load.
			String url = "http://preload.example/app" + "?ct=" + chargeType;
			AppLog.logError("JSPreloadManager", "preload: 开始预加载...url:" + url);
			webView.loadUrl(url);
			state.loadStartTime = SystemClock.elapsedRealtime();
			// Each load queues a checker. A checker started for an earlier load sees the newer
			// loadStartTime and leaves the state alone.
			AsyncExecutor.execute(timeoutChecker);
			state.state = 0;
			state.loadedChargeType = chargeType;
		}else{
			state.state = -1;
			AppLog.logError("JSPreloadManager", "cordovaInterface == null 预加载出错！！！bug！");
		}
	}
	
	/**
	 * 当有预加载需求的界面创建后，把cordova需要的界面传递进来
	 * @param activity
	 */
	public void attachActivity(Activity activity){
		// Points Cordova and the page's JS dialogs at the screen that will show the view.
		if(cordovaInterface != null){
			cordovaInterface.setActivity(activity);
		}
		if(webViewEngine != null){
			((SystemWebView) webViewEngine.getView()).getChromeClient().getDialogsHelper().setContext(activity);
		}
	}
	
	/*
	 * 把webView从父布局中移除
	 */
	public void detachWebView(){
		// A view can have only one parent, so it must be removed before another layout can add it.
		if(webView != null){
			View webView2 = webView.getView();
			if(webView2 != null){
				ViewGroup parent = (ViewGroup) webView.getView().getParent();
				if(parent != null){
					parent.removeView(webView2);
				}
			}
		}
	}
	
	/**
	 * 销毁JS的所有内容
	 * 此时已经初始化的cordovaWebView已经是不能使用的状态
	 */
	public void destroy(){
		if(webView != null){
			webView.handleDestroy();
		}
		webViewEngine = null;
		cordovaInterface = null;
		pluginEntries = null;
		preferences = null;
		webView = null;
		state.ready = false;
		// State -4 is what reinitIfDestroyed looks for.
		state.state = -4;
		AppLog.logError("JSPreloadManager", "销毁预加载出来的cordova webView: ");
	}

	/**
	 * When the view leaves a window, Cordova and the dialog helper fall back to the activity given
	 * to init.
	 */
	private View.OnAttachStateChangeListener  attachListener = new View.OnAttachStateChangeListener() {
		
		@Override
		public void onViewDetachedFromWindow(View v) {
			AppLog.logError("JSPreloadManager", "cordova webView从界面移除...");
			if(cordovaInterface != null){
				cordovaInterface.setActivity(activityRef.get());
			}
			if(webViewEngine != null){
				((SystemWebView) webViewEngine.getView()).getChromeClient().getDialogsHelper().setContext(activityRef.get());
			}
		}
		
		@Override
		public void onViewAttachedToWindow(View v) {
		}
	};
	
	private Runnable timeoutChecker = new Runnable() {
		@Override
		public void run() {
			try {
				synchronized (this) {
					// Waits on the Runnable's own monitor for up to 40 000 ms, returning early
					// only if notified or interrupted.
					wait(40000);
				}
				// Only a still-loading state that began at least 40 s ago counts as a timeout. A
				// finished, cancelled or newer load is left alone.
				if(state.state == 0 && SystemClock.elapsedRealtime() - state.loadStartTime >= 40000){
					state.state = -2;
					AppLog.logError("JSPreloadManager", "超时检查: 加载超时了");
					// destroy touches views, so it is posted to the UI thread.
					destroyOnUiThread();
				}else{
					AppLog.logError("JSPreloadManager", "超时检查: 正常加载完成");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * A RuntimeException is swallowed and null is returned, which makes init mark the manager not
	 * ready.
	 */
	private CordovaWebViewEngine createEngine() {
        CordovaWebViewEngine ret = null;
        try {
            ret = CordovaWebViewImpl.createEngine(activityRef.get(), preferences);
        } catch (RuntimeException e) {
        }
        return ret;
    }
    
    private CordovaWebView createWebView() {
    	CordovaWebView ret = null;
    	webViewEngine = createEngine();
    	if (webViewEngine != null) {
			((SystemWebView) webViewEngine.getView()).setForceCanGoBack(false);
			webViewEngine.setKeyBackFinish(false);
			ret = new CordovaWebViewImpl(webViewEngine) {
				@Override
				protected void goBack() {
					AppLog.logError("CordovaWebViewImpl", "goBack: ");
				}
			};
		}
    	return ret;
    }
    
    private void bindWebView(){
    	// 第一次使用时初始化
    	webView.getView().setId(R.id.def_app_view_id);
    	if(preferences.contains("BackgroundColor")){
    		int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
    		webView.getView().setBackgroundColor(backgroundColor);
    	}
    	// Grab Window's focus
    	webView.getView().requestFocusFromTouch();
    	webView.getView().addOnAttachStateChangeListener(attachListener);
    	// Init runs only once, so a view that is already initialized is not set up twice.
    	if (!webView.isInitialized()) {
    		webView.init(cordovaInterface, pluginEntries, preferences);
    	}
    	// Called after webView.init, which creates the plugin manager passed here.
    	cordovaInterface.onCordovaInit(webView.getPluginManager());
    }
    
    private CordovaInterfaceImpl createCordovaInterface(){
    	return new CordovaInterfaceImpl(activityRef.get());
    }
    
    private void parseConfig(){
    	configParser = new ConfigXmlParser();
        // Uses the application context, so parsing does not depend on any activity.
        configParser.parse(MyApplication.getInstance().getApplicationContext());
    	// 初始化参数配置
        preferences = configParser.getPreferences();
        pluginEntries = configParser.getPluginEntries();
    }
	
    public ConfigXmlParser getConfigParser() {
		return configParser;
	}
    
    public CordovaInterfaceImpl getCordovaInterface() {
		return cordovaInterface;
	}
    
    public CordovaWebView getWebView() {
		return webView;
	}
    
    public void onPageLoaded(){
    	AppLog.logError("JSPreloadManager", "onJsPageLoaded: 预加载完成");
    	// Moving to state 1 lets isReady pass and makes the timeout checker leave the load alone.
    	state.state = 1;
    }
    
    /**
     * 满足条件时取消js预加载
     */
    public void maybePreload(boolean needDisableRing, boolean needDisableStand, String updateChargeType){
    	// Disabling ring alone keeps the preload for chargeType "1" or "8" and cancels it for "3".
    	// Disabling stand alone never cancels.
    	if((needDisableRing && needDisableStand)){
    		cancelPreload();
    	}else if(needDisableRing 
    			&& !TextUtils.equals(updateChargeType, "1") 
    			&& !TextUtils.equals(updateChargeType, "8")){
    		cancelPreload();
    	}
    }
    
    /**
     * 如果预加载的js进程资源被销毁了,需要重新初始化
     */
	public boolean reinitIfDestroyed(Activity activity) {
		boolean ret = false;
		// Only the destroyed state (-4) rebuilds; a timeout reaches it because destroyOnUiThread
		// calls destroy.
		if(state.state == -4){
			// 重新初始化
			AppLog.logError("JSPreloadManager", "当前为销毁状态,重新初始化webview");
			init(activity);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 查询业务状态失败了
	 */
	@Override
	public void onQueryStatusFailed(boolean networkError) {
		// State -1 lets a later preload for the same caller retry.
		state.state = -1;
		AppLog.logError("JSPreloadManager", "查询用户业务状态失败:预加载失败... ");
	}

	@Override
	public void onQueryStatusSuccess(QueryUserRingStatusResultV5 result) {
		AppLog.logError("JSPreloadManager", "查询用户业务状态成功: ");
		handleUserRingStatus(result);
	}

	/**
	 * 查询运营点失败了
	 */
	@Override
	public void onQueryOptInfoFailed(boolean networkError) {
		// State -1 lets a later preload for the same caller retry.
		state.state = -1;
		AppLog.logError("JSPreloadManager", "查询用户运营点失败: 预加载失败... ");
	}
	
	/**
	 * 查询完成,开始预加载
	 */
	@Override
	public void onQueryOptInfoSuccess(OptNodeV5 optNode, String caller) {
		handleOptNode(optNode, caller);
	}
	
	/**
	 * Prefers the web view's context when it is an Activity, then the init activity. If neither is
	 * available, destroy does not run and the state stays -2.
	 */
	private void destroyOnUiThread(){
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				destroy();
			}};
		if(webView != null){
			Context context = webView.getContext();
			if(context != null && context instanceof Activity){
				((Activity)context).runOnUiThread(runnable);
				return;
			}
		}
		if(activityRef != null && activityRef.get() != null){
		  activityRef.get().runOnUiThread(runnable);
		}
	}
	
}
