/*
 * Wraps the two parsed XML resources, function_config and tab_config, behind one process-wide
 * instance and turns their fields into yes/no and style queries for the UI. The constructor parses
 * both files once, and after that every getter reads only the cached objects. A parse that yields
 * null leaves the matching field null, and each getter then falls back to a fixed default instead
 * of throwing. Style getters compare the stored integer with one value each, so a findTabStyle of
 * 4 makes all three find-tab checks false.
 */
package com.iflytek.config;

import android.content.Context;

import com.iflytek.voiceshow.R;

import java.util.List;

/**
 * 用于对app配置的统一出口
 */
public class AppConfig {
    public FunctionConfig functionConfig;
    public TabConfig tabConfig;
    /**
     * Public and unsynchronized: init replaces it, getInstance fills it lazily, and any other code
     * may also assign it directly.
     */
    public static AppConfig instance;
    
    /**
     * Each non-null call rebuilds the instance and re-reads both XML files. A null context leaves
     * any existing instance untouched.
     */
    public static void init(Context ctx){
        if (ctx != null){
            instance = new AppConfig(ctx);
        }
    }
    
    /**
     * Once an instance exists, the ctx argument is ignored. With no instance and a null ctx, both
     * parse methods return null. The cached instance then answers every query with its fallback
     * defaults until init is called with a real context.
     */
    public static AppConfig getInstance(Context ctx){
        if (instance != null){
            return instance;
        }
        
        instance = new AppConfig(ctx);
        return instance;
        
    }
    
    /**
     * Either field may end up null when its parse returns null, and the getters below treat that
     * as not configured.
     */
    private AppConfig(Context ctx){
        functionConfig = FunctionConfig.parseFromXml(R.xml.function_config, ctx);
        tabConfig = TabConfig.parseFromXml(R.xml.tab_config, ctx);
    }
    
    public boolean isMoreSupportConductivity(){
        // Without a parsed function config this feature is off, the same null fallback that most
        // boolean getters here use.
        return functionConfig == null ? false : functionConfig.moreSupportConductivity;
    }

    /**
     * 测试功能开关：findtabstyle=2
     */
    public boolean isFindTabStyleTwo() {
    	return functionConfig != null && 2 == functionConfig.findTabStyle;
    }

    /**
     * 测试功能开关：findtabstyle=3
     */
    public boolean isFindTabStyleThree() {
    	return functionConfig != null && 3 == functionConfig.findTabStyle;
    }

    /**
     * 测试功能开关：minevipsuportconductivity
     */
    public boolean isMineVipSupportConductivity(){
        return functionConfig == null ? false : functionConfig.mineVipSupportConductivity;
    }

    //======================我的页面「检查新版本」支持======================
    public boolean isMineCheckUpdateSupport(){
        return functionConfig == null ? false : functionConfig.mineCheckUpdateSupport;
    }

    //======================编辑页面tab样式======================
    public boolean isEditTabStyleTwo(){
        return functionConfig != null && functionConfig.editTabStyle == 2;
    }
    /**
     * 编辑页面tab样式是否为1
     */
    public boolean isEditTabStyleOne(){
        return functionConfig != null && functionConfig.editTabStyle == 1;
    }
    
    public boolean isEditActivityBackToHomePage(){
        return functionConfig == null ? false : functionConfig.editActivityBackToHomePage;
    }
    
    /**
     * 获取首页头部的样式，未加载配置时为1
     */
    public int getHomeHeaderStyle(){
        return functionConfig == null ? 1 : functionConfig.homeHeaderStyle;
    }
    
    public boolean isHomeFloatBtnShow(){
		return functionConfig == null ? false : functionConfig.homeFloatBtnShow;
	}
    
    public boolean isPhoneShowUserCenterThumb(){
		// These two switches fall back to true when no config was parsed. When a config is parsed
		// but omits the tag, FunctionConfig's field initializers also give true, so both paths
		// agree.
		return functionConfig == null ? true : functionConfig.phoneShowUserCenterThumb;
	}
    
    public boolean isPhoneShowDetailSlide(){
  		return functionConfig == null ? true : functionConfig.phoneShowDetailSlide;
  	}
    
    public boolean isJustSetAndDownload() {
    	return functionConfig == null ? false : functionConfig.justSetAndDownload;
    }
    
   
    
    //======================我的页面清缓存 支持======================
    public boolean isMineTabSupportClearCache(){
        return functionConfig == null ? false : functionConfig.mineTabSupportClearCache;
    }
    /**
     * 我的界面检查更新方式
     */
    public int getMineTabCheckUpdatesType() {
    	// The fallback of 1 applies only when no config was parsed. A parsed file without the
    	// minetabcheckupdatestype tag yields 0, the int field's default.
    	return functionConfig == null ? 1 : functionConfig.mineTabCheckUpdatesType;
    }
    
    public boolean isOldGoodFragment() {
    	return functionConfig == null ? false : functionConfig.oldGoodFragment;
    }

    public boolean isFindTabStyleOne() {
        // Together with the style two and three checks, this decides which fragment
        // TabConfig.createFragment builds for the faxian tab.
        return functionConfig != null && functionConfig.findTabStyle == 1;
    }

    public boolean hasTabs(){
        // True only for a tab list with at least one entry. A tab_config file that ends without a
        // closing config tag leaves the list null.
        return tabConfig != null && tabConfig.tabs != null && !tabConfig.tabs.isEmpty();
    }

    public int getTabCount(){
        // Caps the count at five: a list of 7 tabs gives 5, and a list of 3 gives 3.
        return hasTabs() && tabConfig.tabs.size() <= 5 ? tabConfig.tabs.size() : 5;
    }

    public List<TabConfig> getTabs(){
        // Returns the very list held by tabConfig, so a change a caller makes to it is seen by
        // every later call.
        return hasTabs() ? tabConfig.tabs : null;
    }

    public int getTabStyle() {
        // Gives the tabstyle tag's value, or 1 from the field initializer when the tag is absent,
        // or 1 when no tab config was parsed.
        return tabConfig != null ? tabConfig.tabStyle : 1;
    }
    public boolean isGn() {
        return functionConfig == null ? false : functionConfig.gn;
    }

    /**
     * The partner edition is the isGN build: it takes the partner's upgrade and push SDK paths
     * (see ThirdPartySdkBridge, which checks isGn for the same calls).
     */
    public boolean isPartnerEdition() {
        return isGn();
    }

    /**
     * 我的页面「检查新版本」打开更新页面, the same switch as isMineCheckUpdateSupport.
     */
    public boolean isUseUpdateActivity() {
        return isMineCheckUpdateSupport();
    }

    /**
     * VIP联系人入口弹出推广对话框, the same switch as isMineVipSupportConductivity.
     */
    public boolean isShowVipContactDialog() {
        return isMineVipSupportConductivity();
    }

	public boolean isShowTaoRingColumnName() {
		return functionConfig == null ? false : functionConfig.showTaoRingColumnName;
	}

	public boolean isCanSetColRing() {
		// Defaults to true only when no config was parsed. A parsed file that lacks cansetcolring
		// gives false, because that field has no initializer.
		return functionConfig == null ? true : functionConfig.canSetColRing;
	}
	
	public boolean isSlideHome(){
	    // All the slide switches split the same way: true when nothing was parsed, false when a
	    // file was parsed but the tag is missing.
	    return functionConfig == null ? true : functionConfig.slideHome;
	}
	
	public boolean isSlideEdit(){
	    return functionConfig == null ? true : functionConfig.slideEdit;
	}
	
	public boolean isSlideMine(){
	    return functionConfig == null ? true : functionConfig.slideMine;
	}
	
	public boolean isSlideSettings(){
	    return functionConfig == null ? true : functionConfig.slideSettings;
	}
	
	public boolean isSlideFeedback(){
	    return functionConfig == null ? true : functionConfig.slideFeedback;
	}
	
	public boolean isSlideClearCache(){
	    return functionConfig == null ? true : functionConfig.slideClearCache;
	}
	
	public boolean isSlideUpdate(){
	    return functionConfig == null ? true : functionConfig.slideUpdate;
	}
	
	public boolean isHalfScreenSplashAd() {
        return functionConfig == null ? false : functionConfig.halfScreenSplashAd;
    }
	
	public boolean isSetLocalRingDialogSupportContact() {
        // Both paths agree here: no config gives true, and a missing tag also gives true through
        // the field initializer.
        return functionConfig == null ? true : functionConfig.setLocalRingDialogSupportContact;
    }
	
}
