/*
 * Reads and writes the default sound URI for a RingtoneManager type, choosing a backend per
 * device. When the ROM version property contains "rom4.2.12" or the audio profile package is not
 * installed, the standard RingtoneManager calls are used. Otherwise a vendor audio-profile service
 * class is called through ReflectUtils for the general profile, with a second profile manager
 * class and Settings.System keys as further sources. getRingtoneUri and setRingtoneUri use the
 * same selection test. Separate helpers detect dual-SIM devices and check or request the
 * WRITE_SETTINGS permission.
 */
package com.evnelia.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

public class RingtoneSetter{

	/**
	 * Only forwards to setRingtoneUri; true means a write path ran without a caught exception.
	 */
	public static boolean setRingtone(Context context,int type,Uri ringtoneUri){
		boolean result = false;
		result = setRingtoneUri(context, type, ringtoneUri);
		return result;
	}
	
	public static Uri getRingtoneUri(Context context, int type) {
		String romVer = getRomVersion();
		Uri uri = null;
	
		// Same backend test as setRingtoneUri, so reads and writes go to the same store.
		if (romVer.contains("rom4.2.12")||isAudioProfileMissing(context) ) {
			uri = getSystemRingtoneUri(context,type);
		} else {
			try {
				// A missing class throws ClassNotFoundException, which lands in the generic catch
				// and yields null; only NoClassDefFoundError falls back to the system lookup.
				Class<?> clss = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
				if (clss == null) {
					uri = getMtkRingtoneUri(context,type);
				} else {
					// Three steps: read the general profile's URI for type, check that it exists,
					// and replace it with the profile default if it does not. A null result from
					// isRingtoneExist fails to unbox, and the catch below then returns null.
					uri = (Uri) ReflectUtils.invokeMethod(clss, "getRingtoneUri", new Class<?>[] { String.class, int.class }, new Object[] { "mtk_audioprofile_general",type });
					if (uri != null) {
						boolean isExist = (Boolean) ReflectUtils.invokeMethod(clss, "isRingtoneExist", new Class<?>[] { Uri.class },new Object[] { uri });
						if (!isExist) {
							uri = (Uri) ReflectUtils.invokeMethod(clss, "getDefaultRingtone",new Class<?>[] { int.class }, new Object[] { type });
						}
					}
				}
			} catch (NoClassDefFoundError e) {
				uri = getSystemRingtoneUri(context,type);
			} catch (Exception e1) {
				uri = null;
			}
		}
		return uri;
	}

	private static Uri getSystemRingtoneUri(Context context, int type) {
		// A null URI is returned as is. A non-null URI that cannot be opened is replaced by the
		// per-type default from Settings.System.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
		if (uri != null) {
			if (!isUriAccessible(context, uri)) {
				uri = getDefaultRingtoneFromSettings(context, type);
			}
		}
		return uri;
	}

	private static Uri getMtkRingtoneUri(Context context,int type){
		Uri uri = null;
		try {
	      	Class<?> clss = Class.forName("com.mediatek.audioprofile.AudioProfileManager");
	     	// Same three-step lookup as in getRingtoneUri, but against the second profile manager
	     	// class; any exception yields null.
	     	uri = (Uri) ReflectUtils.invokeMethod(clss, "getRingtoneUri", new Class<?>[]{String.class,int.class},
	                new Object[]{"mtk_audioprofile_general",type});
	
	     	if(uri != null){
	         	boolean isExist = (Boolean)ReflectUtils.invokeMethod(clss, "isRingtoneExist", new Class<?>[]{Uri.class},new Object[]{uri});
	     		if(!isExist){
	                 uri = (Uri) ReflectUtils.invokeMethod(clss, "getDefaultRingtone", new Class<?>[]{int.class}, new Object[]{type});
	     		}
	     	}
		} catch (Exception e) {
			e.printStackTrace();
			uri = null;
		} 
		return uri;
	 }

	 private static boolean isUriAccessible(Context context, Uri uri) {
		 boolean result = false;
		 try {
	          // Opening the URI read-only and closing it at once checks only that the content can
	          // be opened; a FileNotFoundException gives false.
	          AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
	          if(fd != null){ 
	              try { 
	                  fd.close(); 
	              } catch (IOException e2) { 
	                 e2.printStackTrace();
	              } 
	              result = true;
	          } 
		 } catch (FileNotFoundException e1) { 
	   		e1.printStackTrace();
		 } 
		 return result;
	 }
	    
	 private static Uri getDefaultRingtoneFromSettings(Context context, int type) {
		 Uri uri = null;
		 String defaultUri = null;
		 try {
		     // Each type is mapped to one stored default key; a type with no case leaves
		     // defaultUri null, and a null or empty stored string makes the method return null.
		     switch (type) {
		     case RingtoneManager.TYPE_RINGTONE:
		    	 defaultUri = Settings.System.getString(context.getContentResolver(),"mtk_audioprofile_default_ringtone");
		  	     break;
		     case RingtoneManager.TYPE_NOTIFICATION:
		    	 defaultUri = Settings.System.getString(context.getContentResolver(),"mtk_audioprofile_default_notification");
		    	 break;
		     case RingtoneManager.TYPE_ALARM:
	   			 // For alarms, the key name is read from a static ALARM_RING field of a vendor
	   			 // settings class and then looked up through its static getString, both through
	   			 // reflection.
	   			 Class<?> clsObject = Class.forName("amigo.provider.AmigoSettings");
	             String alarm_ring = (String)clsObject.getDeclaredField("ALARM_RING").get(clsObject.newInstance());
	          	 defaultUri = (String)ReflectUtils.invokeStaticMethod("amigo.provider.AmigoSettings", "getString", new Class<?>[] {ContentResolver.class,String.class}, new Object[] {context.getContentResolver(),alarm_ring});
		         break;
		     case 32:
		    	 defaultUri = Settings.System.getString(context.getContentResolver(),"mtk_audioprofile_default_mms");
		    	 break;
		     case 64:
		    	 defaultUri = Settings.System.getString(context.getContentResolver(),"mtk_audioprofile_default_mms2");
		    	 break;
		     case 16:
		    	 defaultUri = Settings.System.getString(context.getContentResolver(),"mtk_audioprofile_default_ringtone2");
		    	 break;
		     case 8:
		    	 defaultUri = Settings.System.getString(context.getContentResolver(),"mtk_audioprofile_default_video_call");
		    	 break;
		     }
		 } catch (Exception e) {
		     e.printStackTrace();
		 }
		 if (defaultUri != null && !defaultUri.isEmpty()) {
		     uri = Uri.parse(defaultUri);
		 } 
		 return uri;
	}
	 
	private static boolean setMtkRingtoneUri(Context context, int type, Uri ringtoneUri){
		boolean result  = false;
		Class<?> clss = null;
		// If this class cannot be loaded, the write falls back to setRingtoneUri; a type of -1
		// returns false without writing anything.
		try {
	          clss = Class.forName("com.mediatek.audioprofile.AudioProfileManager");
		} catch (Exception e) {
		     return setRingtoneUri(context,type,ringtoneUri);
		} 
		if (type != -1) {
	     	if(clss == null){
	     	   	 result  = setRingtoneUri(context,type,ringtoneUri);
	     	}else{
	     		try {
	     		    ReflectUtils.invokeMethod(clss, "setRingtoneUri", new Class<?>[]{String.class,int.class,Uri.class},
	                    new Object[]{"mtk_audioprofile_general", type,ringtoneUri});
	                // Both type constants are read from static fields of the loaded class, and
	                // result becomes true only after this step and any broadcast. A failure here
	                // therefore returns false even though the setRingtoneUri call above has
	                // already run.
	                int TYPE_MMS = ReflectUtils.getDeclaredFieldByName(clss, "TYPE_MMS").getInt(clss);
	                int TYPE_MMS2 = ReflectUtils.getDeclaredFieldByName(clss, "TYPE_MMS2").getInt(clss);
	                if (type == TYPE_MMS || type == TYPE_MMS2) {
	                    sendMmsRingtoneBroadcast(context, clss, type);	
	                }
	     		    result  = true;
	     		} catch (Exception e) {
					 e.printStackTrace();
				}
	     	}
		}
		return result;
	}
	 
	/**
	 * Broadcasts the current URI for the given type when the active profile key is the general
	 * one, or when the active scenario is OUTDOOR while the general scenario is GENERAL.
	 */
	private static void sendMmsRingtoneBroadcast(Context context, Class<?> clss, int type) {
		try {
	         if (clss != null) {
	             Object generalScenario = ReflectUtils.invokeMethod(clss, "getScenario", new Class<?>[] {String.class}, new Object[] {"mtk_audioprofile_general"});
	             Class<?> scenarioClss = Class.forName("com.mediatek.audioprofile.AudioProfileManager$Scenario");
	             String activeKey = (String) ReflectUtils.invokeMethod(clss, "getActiveProfileKey", null, null);
	             Object activeScenario = ReflectUtils.invokeMethod(clss, "getScenario", new Class[]{String.class}, new Object[]{activeKey});

	             // Enum.valueOf throws if the scenario enum lacks the named constant, and that
	             // exception is caught below, so no broadcast is sent.
	             if ((Enum.valueOf((Class<Enum>)scenarioClss, "OUTDOOR").equals(activeScenario) && Enum.valueOf((Class<Enum>)scenarioClss, "GENERAL").equals(generalScenario))
	                     || ("mtk_audioprofile_general".equals(activeKey))) {
	                 Object ringtone = ReflectUtils.invokeMethod(clss, "getRingtoneUri", new Class[]{String.class, int.class},
	                                 new Object[]{"mtk_audioprofile_general", type});
	                 String uri = ringtone == null ? null : ringtone.toString();
	                 // A missing URI is sent as the string "silence" rather than omitted.
	                 if (uri == null) {
	                     uri = "silence";
	                 }

	                 Intent inte = new Intent("com.android.mms.gnmmsringtone");
	                 int TYPE_MMS = clss.getDeclaredField("TYPE_MMS").getInt(clss);
	                 // A TYPE_MMS type fills MMS_RINGTONE; every other type, in practice
	                 // TYPE_MMS2, fills MMS_RINGTONE2.
	                 if (type == TYPE_MMS) {
	                     inte.putExtra("MMS_RINGTONE", uri);
	                 } else {
	                     inte.putExtra("MMS_RINGTONE2", uri);
	                 }
	                 context.sendBroadcast(inte);
	             }
	         }
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	}
	
	private static String getRomVersion() {
		// Calls SystemProperties.get(key, default) through reflection, so an unset property
		// returns the given default string.
		String romVer = (String) ReflectUtils.invokeStaticMethod("android.os.SystemProperties", "get", 
			new Class<?>[] { String.class, String.class }, new Object[] {"ro.gn.gnromvernumber", "GiONEE ROM4.0.1"});
			Log.i("KY_Ringtone", "getRomVersion,romVer=" + romVer);
		return romVer;
	}
		 
	private static boolean isAudioProfileMissing(Context context) {
		boolean result = true;
		try {
		      // A NameNotFoundException is swallowed, so an uninstalled package leaves result
		      // true.
		      if (context.getPackageManager().getPackageInfo("gn.com.android.audioprofile", 0) != null) {
			       result = false;
			  }
		} catch (Exception localException) {}
		return result;
	}
		 

	private static boolean setRingtoneUri(Context context, int type, Uri ringtoneUri){
		boolean result  = false;
		String romVer = getRomVersion();
		// RingtoneManager.setActualDefaultRingtoneUri writes to Settings.System, so on API 23 and
		// above canWriteSettings should be true first.
		if (romVer.contains("rom4.2.12")|| isAudioProfileMissing(context)) {
			RingtoneManager.setActualDefaultRingtoneUri(context, type, ringtoneUri);
			result  = true;
		} else {
		try {
				Class<?> clss = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
				if (clss == null) {
					result = setMtkRingtoneUri(context,type,ringtoneUri);
				} else {
					// ReflectUtils.invokeMethod swallows its own exceptions, so result becomes
					// true even when this reflective call failed.
					ReflectUtils.invokeMethod(clss, "setRingtoneUri", new Class<?>[] { String.class, int.class, Uri.class }, new Object[] { "mtk_audioprofile_general",type,ringtoneUri });
			        result  = true;	
				}
			} catch (NoClassDefFoundError e) {
				RingtoneManager.setActualDefaultRingtoneUri(context, type, ringtoneUri);
				result  = true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}
	
	private static boolean isDualSim(Context context) {
		boolean result = false;
		try {
			// isMultiSimEnabled is looked up by name on TelephonyManager and invoked on the
			// telephony system service. A null Method or a failed call throws, and the catch
			// leaves result false.
			Method method0 = ReflectUtils.getDeclaredMethodByName("android.telephony.TelephonyManager", "isMultiSimEnabled", null);
            method0.setAccessible(true);
            Object manager = context.getSystemService(Context.TELEPHONY_SERVICE);
            result = (Boolean) method0.invoke(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
	
	 
	 /**
	  * 判断是否是双卡手机
	  * @param context 上下文对象
	  * @return true（双卡），false（单卡）
	  */
	 public static boolean isDoubleSlot(Context context) {
		 boolean result =false;
		 String str1 = "";
		 String str2 = "";
		 // LOLLIPOP is the fallback level when the reflective read of SDK_INT fails, which sends
		 // detection to isDualSim.
		 int sdk = Build.VERSION_CODES.LOLLIPOP;
		 try {
		     Class<?> cls = Class.forName("android.os.Build$VERSION");
		     sdk = cls.getDeclaredField("SDK_INT").getInt(cls.newInstance());
		     Log.i("KY_Ringtone", "sdk="+sdk);
		 } catch (Exception localException) {
		 } 
	     // KITKAT_WATCH is API 20, so API 21 and above use isDualSim. Below that, both properties
	     // must equal "yes"; for example, "yes" and "no" gives false, and a null from a failed
	     // reflective call also gives false.
	     if (sdk > Build.VERSION_CODES.KITKAT_WATCH) {
	         result = isDualSim(context);
	     }else {
	         str1 = (String) ReflectUtils.invokeStaticMethod("android.os.SystemProperties", "get",new Class[]{String.class},new Object[]{"ro.gn.gemini.ringtone.support"});
	         str2 = (String) ReflectUtils.invokeStaticMethod("android.os.SystemProperties", "get",new Class[]{String.class},new Object[]{"ro.gn.gemini.support"});
	         Log.i("KY_Ringtone", "isDoubleSlot,str1=" + str1 + ",str2=" + str2);
	         if ("yes".equals(str1) && "yes".equals(str2)) {
	             result = true;
	         } else {
	             result = false;
	         }
	     }
	     return result;
	 }
	  
	 /**
	  * 在android6.0以上，对android.Manifest.permission.WRITE.SETTING
	  * 权限检查
	  * @param context activity context
	  * @return true，有权限，false,无权限
	  */
	 public static boolean canWriteSettings(Context context) {
		 boolean canWriteSettings = true;
		 // Below API 23 the method returns true without checking.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		     Log.i("KY_Ringtone", "setRingTone,sdk>=23");
		     canWriteSettings = Settings.System.canWrite(context);
		     if (!canWriteSettings) {
		         Log.i("KY_Ringtone", "setRingTone,Applications do not have permission to write settings");
		         canWriteSettings = false;
		     }
		 }
		 return canWriteSettings;
	 }
	 
	 /**
	  * 跳转进入权限管理界面
	  * @param context
	  */
	 public static void requestWriteSettings(Context context){
		 // Opens the system screen for this package's write-settings permission.
		 // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
		 Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
		 intent.setData(Uri.parse("package:"+context.getPackageName()));
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 context.startActivity(intent);
	 }
}
