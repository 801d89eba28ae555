/*
 * Reads a compiled XML resource into a flat set of public feature switches that AppConfig wraps.
 * parseFromXml walks the pull-parser events once: each recognised start tag copies its text
 * content into one field, and unknown tags are skipped. A field whose tag never appears keeps its
 * Java default or its initializer, so most are false or 0 and a few are true. Parsing stops at the
 * closing config tag or at the end of the document, and an exception discards the partial object
 * and yields null.
 */
package com.iflytek.config;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析function_config.xml，用于完成对app功能方面的支持控制
 */
public class FunctionConfig {
	
	/**
	 * Plain public fields with no validation: each holds whatever its XML text parses to, and any
	 * caller may overwrite it.
	 */
	public boolean moreSupportConductivity;
	/**
	 * 发现页面的tab样式
	 */
    public int findTabStyle;
    
    public boolean mineVipSupportConductivity;
    
    public boolean mineCheckUpdateSupport;
    
    public int editTabStyle;
    
    public boolean editThreeTabSupport;
    
    public boolean editSupportAdvertisement;
    
    /**
     * Initialized to 1, so a file without homeheaderstyle matches the value AppConfig reports when
     * no config was parsed.
     */
    public int homeHeaderStyle=1;
    
    public boolean mineTabSupportClearCache;
    
    public int mineTabCheckUpdatesType;
    
    public boolean oldGoodFragment = false;
    
    public boolean downloadApkFailedRetry = false;
    
    public boolean editActivityBackToHomePage = false;
    
    public boolean gn = false;
    
	public boolean showTaoRingColumnName;
	
	/**
	 * canSetColRing and the slide fields start false. Once a file is parsed, each needs an
	 * explicit true in the XML to be enabled.
	 */
	public boolean canSetColRing;
	
	public boolean slideHome;
	
	public boolean slideEdit;
	
	public boolean slideMine;
	
	public boolean slideSettings;
	
	public boolean slideFeedback;
	
	public boolean slideClearCache;
	
	public boolean slideUpdate;
	
	public boolean halfScreenSplashAd;
	
	/**
	 * From here on each field has an explicit initializer, and that value survives when its tag is
	 * missing.
	 */
	public boolean setLocalRingDialogSupportContact = true;
	
	public boolean homeFloatBtnShow = false;
	
	public boolean phoneShowUserCenterThumb = true;
	
	public boolean phoneShowDetailSlide = true;
	
	public boolean justSetAndDownload = false;
	
    public FunctionConfig(){}
    
   /**
    * Returns null for a null context, for a resource id that cannot be loaded, and for any parse
    * error. Otherwise it returns a freshly built object on each call.
    */
   public static final FunctionConfig parseFromXml(int resourceId, Context ctx){
       if (ctx != null){
           try {
               FunctionConfig retObj = new FunctionConfig();
               int event;
               // Obtained inside the outer try, so a bad resource id is caught here and does not
               // reach the caller.
               XmlResourceParser xmlParser = ctx.getResources().getXml(resourceId);
               try {
               for (event = xmlParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlParser.next()) {
                   // getName is null for text and document events. That is harmless, because only
                   // tag events are matched below.
                   String tag = xmlParser.getName();
                   switch (event) {
                       case XmlPullParser.START_TAG:
                           if ("moresuportconductivity".equalsIgnoreCase(tag)){
                               // nextText consumes the element's text and its end tag, so the
                               // loop's next() moves past the whole element. Boolean.parseBoolean
                               // gives true only for "true" in any letter case; anything else,
                               // empty text included, gives false.
                               retObj.moreSupportConductivity = Boolean.parseBoolean(xmlParser.nextText());
                           }else if("findtabstyle".equalsIgnoreCase(tag)) {
                               // Integer.valueOf throws NumberFormatException on empty, padded or
                               // non-numeric text. The outer catch turns that into a null result
                               // for the whole file.
                               retObj.findTabStyle = Integer.valueOf(xmlParser.nextText());
                           }else if("minevipsuportconductivity".equalsIgnoreCase(tag)) {
                               retObj.mineVipSupportConductivity = Boolean.parseBoolean(xmlParser.nextText());
                           }else if("minecheckupdatasuportcon".equalsIgnoreCase(tag)) {
                               retObj.mineCheckUpdateSupport = Boolean.parseBoolean(xmlParser.nextText());
                           }else if("editthreetabsuportcon".equalsIgnoreCase(tag)) {
                               retObj.editThreeTabSupport = Boolean.parseBoolean(xmlParser.nextText());
                           }else if("editsuportadvertisment".equalsIgnoreCase(tag)) {
                               retObj.editSupportAdvertisement = Boolean.parseBoolean(xmlParser.nextText());
                           }else if("homeheaderstyle".equalsIgnoreCase(tag)) {
                               retObj.homeHeaderStyle = Integer.valueOf(xmlParser.nextText());
                           }else if("minetabsuportclearcache".equalsIgnoreCase(tag)){
                               retObj.mineTabSupportClearCache = Boolean.parseBoolean(xmlParser.nextText());
                           }else if("minetabcheckupdatestype".equalsIgnoreCase(tag)){
                        	   retObj.mineTabCheckUpdatesType = Integer.valueOf(xmlParser.nextText());
                           }else if("isoldgoodfragment".equalsIgnoreCase(tag)){
                        	   retObj.oldGoodFragment = Boolean.parseBoolean(xmlParser.nextText());
                           }else if("downloadapkfailedretry".equals(tag)){
                        	   retObj.downloadApkFailedRetry = Boolean.parseBoolean(xmlParser.nextText());
                           }else if("edittabstyle".equals(tag)){
                               retObj.editTabStyle = Integer.valueOf(xmlParser.nextText());
                           }else if("isEditActivityBackTohomePage".equals(tag)){
                               // Boolean.valueOf(String) applies the same true-only-for-"true"
                               // rule, and the result is auto-unboxed into the field.
                               retObj.editActivityBackToHomePage = Boolean.valueOf(xmlParser.nextText());
                           }else if("isGN".equals(tag)){
                               retObj.gn = Boolean.valueOf(xmlParser.nextText());
                           }else if("showtaoringcolumname".equals(tag)){
                               retObj.showTaoRingColumnName = Boolean.valueOf(xmlParser.nextText());
                           }else if("cansetcolring".equals(tag)) {
                               retObj.canSetColRing = Boolean.valueOf(xmlParser.nextText());
                           }else if("slidehome".equals(tag)){
                               retObj.slideHome = Boolean.valueOf(xmlParser.nextText());
                           } else if ("slideedit".equals(tag)) {
							   retObj.slideEdit = Boolean.valueOf(xmlParser.nextText());
						   } else if ("slidemine".equals(tag)){
                               retObj.slideMine = Boolean.valueOf(xmlParser.nextText());
						   } else if ("slidesettings".equals(tag)) {
                               retObj.slideSettings = Boolean.valueOf(xmlParser.nextText());
						   } else if("slidefeedback".equals(tag)) {
                               retObj.slideFeedback = Boolean.valueOf(xmlParser.nextText());
						   } else if ("slideclearcache".equals(tag)) {
                               retObj.slideClearCache = Boolean.valueOf(xmlParser.nextText());
						   } else if ("slideupdate".equals(tag)) {
                               retObj.slideUpdate = Boolean.valueOf(xmlParser.nextText());
						   } else if ("ishalfscreensplashad".equals(tag)){
						       retObj.halfScreenSplashAd = Boolean.valueOf(xmlParser.nextText());
						   } else if ("setlocalringdialogsupportcontact".equals(tag)){
	                            retObj.setLocalRingDialogSupportContact = Boolean.valueOf(xmlParser.nextText());
	                        }else if ("mhomefloatbtnshow".equalsIgnoreCase(tag)){
	                            retObj.homeFloatBtnShow = Boolean.valueOf(xmlParser.nextText());
	                        }else if ("phoneshowIsUsercenterThumb".equalsIgnoreCase(tag)) {                                           
	                        	retObj.phoneShowUserCenterThumb  = Boolean.valueOf(xmlParser.nextText());
	                        } else if ("phoneshowIsDetailSlide".equalsIgnoreCase(tag)) {
	                        	retObj.phoneShowDetailSlide = Boolean.valueOf(xmlParser.nextText());
	                        } else if ("justSetAndDownload".equalsIgnoreCase(tag)) {
	                        	retObj.justSetAndDownload = Boolean.valueOf(xmlParser.nextText());
	                        }
                           break;
                       case XmlPullParser.END_TAG:
                           // Returning at the closing root tag ignores anything after it, and the
                           // finally block still closes the parser.
                           if ("config".equalsIgnoreCase(tag)){
                               return retObj;
                           }
                           break;
                       default:
                           break;
                   }
               }
               // Reached only when the document ends without a closing config tag; the fields read
               // so far are kept.
               return retObj;
               } finally {
                   xmlParser.close();
               }
           } catch (Exception e) {
           }
       }
       // Also reached after a swallowed exception, so a caller cannot tell a failed parse from a
       // null context.
       return null;
   }

}
