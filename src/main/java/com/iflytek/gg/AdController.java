/*
 * Chooses the ad provider for an ad position. getAdProvider checks isAdEnabled, the DIY status in
 * RingStatusCache and isAdPositionAllowed. It then has resolveAdType turn the position into a
 * brand type string, and AdProviderFactory turns that string into a provider. resolveAdType reads
 * the per-position switch from the app's QueryConfigsResult, but once cachedAdType is set it
 * returns that value for every position. A null result means no ad for that call.
 */
package com.iflytek.gg;

import android.content.Context;

import com.iflytek.AppConfig;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.ui.MyApplication;
import com.iflytek.common.utils.StringUtils;

import java.util.Random;

/**
 * 广告控制器，所有需要使用ad的地方应该都来这里取得一下AdProvider，判断来自哪条广告渠道，广告类型
 * 
 */
public class AdController {

    public static String diyStatusAction = "BR_DIY_STATUS_CHANGED";
    /**
     * Static and shared by all positions; only defaultAdType sets it, for position "008", and
     * nothing clears it, so it lasts for the process.
     */
    private static String cachedAdType = null;

    public static BaseAdProvider getAdProvider(Context context, String adPosition) {
        BaseAdProvider provider = null;
        if (isAdEnabled() && !RingStatusCache.getInstance().hasOpenDiy()) {
            if (isAdPositionAllowed(adPosition)) {
                return provider;
            }
            String adBrandType = resolveAdType(adPosition);
            try {
                provider = AdProviderFactory.createProvider(context, adBrandType);
            } catch (IllegalArgumentException e) {
                // The factory throws only for a null context; the trace is printed and null is
                // returned.
                e.printStackTrace();
            }
        }

        return provider;
    }

    private static String resolveAdType(String adPosition) {
        String ret = null;
        if (cachedAdType != null) {
            ret = cachedAdType;
        } else {
            QueryConfigsResult configs = MyApplication.getInstance().getConfigs();
            if (configs != null && configs.mAdsOn != null) {
                QueryConfigsResult.AdsOnInfo info = configs.mAdsOn.get(adPosition);
                if (info != null) {
                    if (StringUtils.isNotEmpty(info.mOn)) {
                        // Example: mOn "0" returns "0", and the factory then gives NoOpAdProvider;
                        // "1" returns "1". "3", any other value, an empty value or a missing entry
                        // all fall to defaultAdType.
                        if (info.mOn.equalsIgnoreCase("3")) {
                            ret = defaultAdType(adPosition);
                        } else if (isOnOrOff(info.mOn)) {
                            ret = info.mOn;
                        } else {
                            ret = defaultAdType(adPosition);
                        }
                    } else {
                        ret = defaultAdType(adPosition);
                    }
                } else {
                    ret = defaultAdType(adPosition);
                }
            } else {
                ret = defaultAdType(adPosition);
            }
        }

        return ret;
    }

    /**
     * Always returns "1"; for position "008" it also stores "1" in cachedAdType, so later calls
     * for any position skip the config.
     */
    private static String defaultAdType(String adPosition) {
        Random random = new Random(System.currentTimeMillis());
        if ("008".equals(adPosition)) {
            cachedAdType = "1";
        }

        return "1";
    }

    public static boolean isAdPositionAllowed(final String adPosition) {
        boolean ret = true;
        // A null adPosition makes this switch throw NullPointerException. "001" passes only for
        // one channel id, "002" to "011" only for another, and every other position gives false.
        switch (adPosition) {
        case "001":
            if (!"0500009880MSC".equals(AppConfig.channelId)) {
                 ret = false;
            }
            break;
        case "002":
        case "003":
        case "004":
        case "005":
        case "006":
        case "007":
        case "008":
        case "009":
		case "010":
		case "011":
            if (!"0500009844MSC".equals(AppConfig.channelId)) {
                ret = false;
            }
            break;
        default:
            ret = false;
            break;
        }
        return ret;
    }

    private static boolean isOnOrOff(String typeStr) {
        return "0".equals(typeStr) || "1".equals(typeStr);
    }

    /**
     * 判断是否打开广告
     * 
     * @return 开关
     */
    public static boolean isAdEnabled() {
        return true;
    }

}
