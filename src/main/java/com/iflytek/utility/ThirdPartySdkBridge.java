/*
 * Calls optional statistics and device-vendor libraries only through reflection, so the code
 * compiles without those libraries and a missing class only skips the call. Each method except
 * getStringField loads its target class by name, resolves a method by exact parameter types and
 * invokes it. Exceptions thrown inside the try blocks are swallowed, which makes the call a no-op.
 * Nine of the fifteen methods act only when AppConfig's isGn() is true; the update-check,
 * version-callback and push-message helpers skip that check. The push helpers return null or false
 * when reflection fails.
 */
package com.iflytek.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.config.AppConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ThirdPartySdkBridge {
    /**
     * 初始化统计平台
     */
    public static void initStatistics(Context context){
        // The check sits outside the try, so an exception from AppConfig itself propagates to the
        // caller.
        if (AppConfig.getInstance(context).isGn()){
            try {
                Class clazz = Class.forName("com.youju.statistics.YouJuAgent");
                Method method = clazz.getMethod("init", Context.class);
                // The Class object is passed as the receiver, which Method.invoke ignores only
                // when the target method is static; for an instance method the call throws and is
                // silently dropped.
                method.invoke(clazz, context);
            } catch (Exception e) {}
        }
    }

    /**
     * 设置统计平台是否获取位置信息
     * @param isLocation
     */
    public static void setStatisticsLocationEnabled(Context context, Boolean isLocation){
        if (AppConfig.getInstance(context).isGn()){
            try {
                Class clazz = Class.forName("com.youju.statistics.YouJuAgent");
                // getMethod matches parameter types exactly, so the target must declare a boxed
                // Boolean parameter; a primitive boolean signature is not found and the call is
                // skipped.
                Method method = clazz.getMethod("setLocationEnabled", Boolean.class);
                method.invoke(clazz, isLocation);
            } catch (Exception e) {}
        }
    }

    /**
     * 统计在onPause时调用
     */
    public static void pauseStatistics(Context context) {
        try {
            // Here the config check is inside the try, so an exception from AppConfig is swallowed
            // along with reflection failures.
            if (AppConfig.getInstance(context).isGn()){
                Class cls = Class.forName("com.youju.statistics.YouJuAgent");
                Method m = cls.getMethod("onPause", Context.class);
                m.invoke(cls, context);
            }
        }  catch (Exception e) {

        }
    }
    /**
     * 统计在onResume时调用
     */
    public static void resumeStatistics(Context context) {
        try {
            if (AppConfig.getInstance(context).isGn()){
                Class cls = Class.forName("com.youju.statistics.YouJuAgent");
                Method m = cls.getMethod("onResume", Context.class);
                m.invoke(cls, context);
            }
        }  catch (Exception e) {

        }
    }
    /**
     * 统计activity 进入时记录
     * @param activity
     * @param pageName
     */
    public static void recordPageStart(Activity activity, String pageName) {
        try {
            if (AppConfig.getInstance(activity).isGn()) {
                Class cls = Class.forName("com.youju.statistics.YouJuAgent");
                Method m = cls.getMethod("onPageStart", Activity.class, String.class);
                m.invoke(cls, activity,pageName);
            }
        }  catch (Exception e) {

        }
    }

    /**
     * 统计activity 离开时记录
     * @param activity
     * @param pageName
     */
    public static void recordPageEnd(Activity activity, String pageName) {
        try {
            if (AppConfig.getInstance(activity).isGn()) {
                Class cls = Class.forName("com.youju.statistics.YouJuAgent");
                Method m = cls.getMethod("onPageEnd", Activity.class,String.class);
                m.invoke(cls, activity,pageName);
            }
        }  catch (Exception e) {

        }
    }

    /**
     * 金立厂商推送RID检测
     * @param context
     */
    public static void checkGioneePushRid(Context context){
        if (AppConfig.getInstance(context).isGn()){
            try {
                // This is a two-step call: the getInstance(Context) factory returns an API object,
                // and checkPushRid is then invoked on that instance rather than on the class.
                Class gioneeAPIClass = Class.forName("activity.iflytek.com.jinlilib.GioneeAPI");
                Method getInstance = gioneeAPIClass.getMethod("getInstance", Context.class);
                Object gioneeApi = getInstance.invoke(gioneeAPIClass, context);
                Method checkPushRid = gioneeAPIClass.getMethod("checkPushRid", Context.class);
                checkPushRid.invoke(gioneeApi, context);
            } catch (Exception e) {}
        }
    }

    public static void addGioneeUpgradeListener(Context context){
        if (AppConfig.getInstance(context).isGn()){
            try {
                Class gioneeAPIClass = Class.forName("activity.iflytek.com.jinlilib.GioneeAPI");
                Method getInstance = gioneeAPIClass.getMethod("getInstance", Context.class);
                Object gioneeApi = getInstance.invoke(gioneeAPIClass, context);
                // addUpgradeListener takes no arguments, so only the context used to fetch the
                // instance reaches the library.
                Method addUpgradeListener = gioneeAPIClass.getMethod("addUpgradeListener");
                addUpgradeListener.invoke(gioneeApi);
            } catch (Exception e) {}
        }
    }

    public static void removeGioneeUpgradeListener(Context context){
        if (AppConfig.getInstance(context).isGn()){
            try {
                Class gioneeAPIClass = Class.forName("activity.iflytek.com.jinlilib.GioneeAPI");
                Method getInstance = gioneeAPIClass.getMethod("getInstance", Context.class);
                Object gioneeApi = getInstance.invoke(gioneeAPIClass, context);
                // This is the counterpart of the add call above, with the same instance lookup and
                // isGn() gate.
                Method removeUpgradeListener = gioneeAPIClass.getMethod("removeUpgradeListener");
                removeUpgradeListener.invoke(gioneeApi);
            } catch (Exception e) {}
        }
    }

    /**
     * 检测金立SDK应用更新
     */
    public static void checkGioneeUpdate(Context context){
        // Unlike the listener methods, this runs without the isGn() gate, so it attempts the call
        // in every configuration and does nothing only when reflection fails.
        try {
            Class gioneeAPIClass = Class.forName("activity.iflytek.com.jinlilib.GioneeAPI");
            Method getInstance = gioneeAPIClass.getMethod("getInstance", Context.class);
            Object gioneeApi = getInstance.invoke(gioneeAPIClass, context);
            Method checkGioneeUpdate = gioneeAPIClass.getMethod("checkGioneeUpdate");
            checkGioneeUpdate.invoke(gioneeApi);
        } catch (Exception e) {}
    }

    /** 注册金立SDK版本更新回调 */
    public static void registerGioneeVersionCallback(Activity activity){
        try {
            Class gioneeAPIClass = Class.forName("activity.iflytek.com.jinlilib.GioneeAPI");
            Method getInstance = gioneeAPIClass.getMethod("getInstance", Context.class);
            // The activity serves both as the Context for getInstance and as the Activity argument
            // for registerVersionCallback.
            Object gioneeApi = getInstance.invoke(gioneeAPIClass, activity);
            Method registerVersionCallback = gioneeAPIClass.getMethod("registerVersionCallback", Activity.class);
            registerVersionCallback.invoke(gioneeApi, activity);
        } catch (Exception e) {}
    }

    /** 解注册金立SDK版本更新回调 */
    public static void unregisterGioneeVersionCallback(Context context){
        try {
            Class gioneeAPIClass = Class.forName("activity.iflytek.com.jinlilib.GioneeAPI");
            Method getInstance = gioneeAPIClass.getMethod("getInstance", Context.class);
            Object gioneeApi = getInstance.invoke(gioneeAPIClass, context);
            // The no-argument unregister fetches the instance again through getInstance, so it
            // reaches the registered object only if that factory returns a shared instance.
            Method unregisterVersionCallback = gioneeAPIClass.getMethod("unregisterVersionCallback");
            unregisterVersionCallback.invoke(gioneeApi);
        } catch (Exception e) {}
    }

    /**
     * 获取透传消息中的字符串字段
     * @param bundle
     * @param name
     * @return 字段结果，字段不存在或不是字符串时为null。
     */
    public static String getStringField(Object bundle, String name) {
        String value = null;

        try {
            // Only fields declared directly on the runtime class are searched, not inherited ones.
            // If the access check fails, get throws and the catch leaves value null.
            Field[] field = bundle.getClass().getDeclaredFields();
            for (int i = 0; i < field.length; i++) {
                if (name.equals(field[i].getName())) {
                    Object param = field[i].get(bundle);
                    if (param instanceof String) {
                        value = (String) param;
                    }
                    // Field names are unique within a class, so the loop ends at the first match
                    // whether or not that field held a String.
                    break;
                }
            }
        } catch (Exception ex) {}

        return value;
    }

    /**
     * 当前透传消息是否是需要在通知栏上显示
     * @param bundle
     * @return
     */
    public static boolean isPushNotification(Object bundle){
        boolean value = false;
        try {
            Class clazz = Class.forName("activity.iflytek.com.jinlilib.push.GNPushMessage");
            Method m = clazz.getMethod("isNotification");
            // The method is resolved on the push message class but invoked on the given object. If
            // bundle is null or not an instance of that class, invoke throws and the result stays
            // false.
            Object param = m.invoke(bundle);
            // A null return or any non-Boolean value also leaves the result false.
            if (param instanceof Boolean)
                value = (Boolean)param;
        } catch (Exception ex) {}
        return value;
    }

    /**
     * 获取透传消息打开的页面的Intent参数
     * @param context
     * @param msgType
     * @param url
     * @param lbsCityName
     * @param lbsLatitude
     * @param lbsLongitude
     * @param lbsUpdateTime
     * @return
     */
    public static Intent getPushMsgPageIntent(Context context,
                                              String msgType,
                                              String url,
                                              String lbsCityName,
                                              String lbsLatitude,
                                              String lbsLongitude,
                                              String lbsUpdateTime){
        Intent value = null;
        try {
            Class clazz = Class.forName("activity.iflytek.com.jinlilib.push.PushMsgShowHelper");
            // Resolves a seven-parameter method that takes a Context followed by six Strings, in
            // the same order as this method's parameters.
            Method m = clazz.getMethod("getMsgPageIntent", Context.class, String.class, String.class, String.class, String.class, String.class, String.class);
            // The class is passed as the receiver, so this succeeds only for a static target. A
            // null or non-Intent return, or any reflection failure, yields null.
            Object param = m.invoke(clazz, context, msgType, url, lbsCityName, lbsLatitude, lbsLongitude, lbsUpdateTime);
            if (param instanceof Intent)
                value = (Intent)param;
        } catch (Exception ex) {}
        return value;
    }
}
