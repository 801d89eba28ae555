/*
 * Reads versionName from the PackageManager entry of a package, either the calling app's own
 * package or any named one. A package that is not installed yields null after its stack trace is
 * printed, so callers must handle a null result.
 */
package activity.iflytek.com.commonlib.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 说明：App版本工具类
 */

public class AppVersionUtils {

    /**
     * 函数功能：取App的版本名称
     *
     * @param context android上下文；
     * @return String 当前程序的版本名称
     */
    public final static String getAppVersionName(Context context) {
        return getPackageVersionName(context, context.getPackageName());
    }

    /**
     * 说明：取Android应用程序的版本名称
     *
     * @param context android上下文；
     * @param packageName 应用包名称；
     * @return 应用版本名称
     */
    public final static String getPackageVersionName(Context context, String packageName) {
        String versionName = null;
        try {
            // Flags 0 request no extra package details; only versionName is read from the returned
            // info.
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
