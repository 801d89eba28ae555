/*
 * Holds process-wide mutable static settings: test, mock and promo flags, the service URL, channel
 * identifiers and two feature switches. loadChannelConfig overwrites the channel fields using the
 * name of a marker entry inside the installed APK, which ChannelReader finds. It must therefore
 * run before anything reads channelId, productId, sourceId, agentCode or the feature flags; until
 * then the compiled-in defaults apply.
 */
package com.iflytek;

import android.content.Context;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.utility.ListUtils;

public class AppConfig {
    public static boolean isTestMode = false;
    // 使用本地mock数据调试接口(仅在LogConfig.isDebug时生效)
    public static boolean isMockFlag = false;
    public static boolean isPromoEnabled = false;
    //服务器地址
    public static String serverUrl = "http://client.tone-service.example/ToneClientProxyService/";

    // isFeatureOne	功能开关, 由渠道配置第4项设置
    public static boolean isFeatureOne=false;
    // isFeatureTwo	功能开关, 由渠道配置第5项设置
    public static boolean isFeatureTwo=false;
    // productId	产品ID
    public static String productId = "0500009789999";
    // channelId	渠道ID
    public static String channelId = "0500009789MSC";
    //sourceId	接入来源
    public static String sourceId = "7213";
    // agentCode	代理编码
    public static String agentCode = "KAJ023";

    //同步开关
    public static  boolean enableSync=true;

    // 从APK中的渠道文件名读取配置, 格式为: 渠道ID_产品ID_来源ID_开关1_开关2_代理编码
    public static void loadChannelConfig(Context ctx) {
        String channel = ChannelReader.readChannelFromApk(ctx);
        if (!StringUtils.isBlank(channel)) {
            String[] array = channel.split("_");
            // Only a name that splits into exactly six parts is applied; otherwise every default
            // stays. Because split drops trailing empty strings, "A_B_C_1_0_" yields five parts
            // and is ignored.
            if (6 == ListUtils.lengthOf(array)) {
                AppConfig.channelId = array[0];
                AppConfig.productId = array[1];
                AppConfig.sourceId = array[2];
                // Only the exact text "1" turns a switch on, so "A_B_C_1_true_D" sets isFeatureOne
                // true and isFeatureTwo false.
                AppConfig.isFeatureOne = "1".equals(array[3]);
                AppConfig.isFeatureTwo = "1".equals(array[4]);
                AppConfig.agentCode = array[5];
            }
        }
    }
}
