/*
 * Checks and requests runtime permissions from a fixed static list that holds one storage-read
 * permission. hasMissingPermission gives a yes or no answer. requestMissingPermissions collects
 * the ungranted entries through getMissingPermissions and asks the Activity for only those, and
 * the result goes to that Activity under the given request code. The phone-state check is separate
 * from the list and is only queried, never requested, here.
 */
package com.evnelia.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 6.0运行时动态权限管理工具类
 */
public class PermissionUtils {
	
   /**
    * Shared by hasMissingPermission and getMissingPermissions; an entry added in the static block
    * is checked by both and requested by requestMissingPermissions.
    */
   private final static List<String> requiredPermissions = new ArrayList<>();
	   
    static {
         //需要动态申请的权限
         requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    	
    
	/**
	 * 判断系统版本之否是6.0及其以上版本
	 * @return TRUE表示 是，否则FALSE
	 */
	public static boolean isMarshmallowOrAbove(){
		boolean result = false;
		// Build.VERSION_CODES.M is API 23, the first level with runtime permission requests.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			result = true;
		}		 
		return result;
	}
    
	
	/**
	 * 检查所需权限集里面有没有没赋予的权限
	 * @param context activityContext
	 * @return true, 有未被赋予权限，false，所有权限都已被赋予
	 */
	public static boolean hasMissingPermission(Activity context) {
		 for (String permission : requiredPermissions) {
              // Returns on the first permission that is not granted, so the remaining entries are
              // not checked.
              if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
              }
		 }
			 return false;
		 }
	
	/**
	 * 是否已获得读取手机状态的权限
	 */
	public static boolean hasPhoneStatePermission(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 申请未被赋予的权限
	 * @param context activity context
	 * @param requestCode 请求码
	 */
	public static void requestMissingPermissions(Activity context,int requestCode) {
			 // Activity.requestPermissions exists only from API 23, so callers should call this
			 // only when isMarshmallowOrAbove is true.
			 List<String> missingPermissions = getMissingPermissions(context);
			 // An empty list skips the request entirely, so no permission result callback arrives
			 // in that case.
			 if (!missingPermissions.isEmpty()) {
				 context.requestPermissions(missingPermissions.toArray(new String[missingPermissions
					    .size()]), requestCode);
			 }
		 }
		 
		 /**
		  * 获取未被赋予的权限集合
		  * @param context activity context
		  * @return 未被赋予的权限集合
		  */
		 private static List<String> getMissingPermissions(Activity context) {
			 List<String> missingPermissions = new ArrayList<>();
			 for (String permission : requiredPermissions) {
			     if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			               missingPermissions.add(permission);
			         }
			    }
			 return missingPermissions;
		 }
}
