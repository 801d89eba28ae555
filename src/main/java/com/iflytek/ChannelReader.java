/*
 * Reads a channel string from the installed APK and maps the current AppConfig.channelId to
 * display decisions. readChannelFromApk opens the APK at ApplicationInfo.sourceDir as a zip and
 * takes the first entry whose name starts with "c_", either at the root or under "META-INF/". It
 * returns the rest of that name after the prefix, which AppConfig.loadChannelConfig then parses.
 * isNotExcludedChannel and getShoufaId read the static AppConfig.channelId, so their answers
 * depend on whether loadChannelConfig has already run.
 */
package com.iflytek;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.iflytek.common.utils.ResourceUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {
    /**
     * 从APK中读取渠道号, 文件位于根目录或META-INF/目录下, 名称以"c_"为前缀
     *
     * @param ctx 上下文
     * @return 渠道号, 未找到时返回null
     */
    static public String readChannelFromApk(Context ctx) {
        String key = "c_";
        ApplicationInfo appinfo = ctx.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The scan stops at the first match in zip entry order, so if several marker
                // entries exist, that order decides which one wins.
                if (entryName.startsWith(key) || entryName.startsWith("META-INF/" + key)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            // A failure to open or scan the APK is only logged, and the method then returns null.
            e.printStackTrace();
        } finally {
            // Closing happens in finally so the APK handle is released whether the scan matched,
            // missed or failed.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String channel = null;
        try {
            if (ret != null) {
                // The prefix is stripped by length. For example, "META-INF/c_X_Y" becomes "X_Y"
                // and "c_abc" becomes "abc"; a name that is exactly "c_" gives an empty string.
                if (ret.startsWith(key)) {
                    channel = ret.substring(key.length());
                } else if (ret.startsWith("META-INF/" + key)) {
                    channel = ret.substring(("META-INF/" + key).length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }
    /**
     * Returns false for exactly one channel ID and true for every other ID.
     */
    public static boolean isNotExcludedChannel() {
        boolean ret = false;
        // A switch on a String needs channelId to be non-null.
        switch (AppConfig.channelId)
        {
            case "0500009880MSC":
                break;
            default:
                ret = true;
                break;
        }
        return ret;
    }
    /**
     * Picks a drawable by resource name for each listed channel ID; any unlisted channel returns 0
     * without a lookup.
     */
    public static int getShoufaId(Context ctx)
    {
        int ret = 0;
        switch (AppConfig.channelId)
        {
            case "0500009936MSC":
                ret = ResourceUtils.getDrawableId(ctx,"anzhi_shoufa");
                break;
            case "0500009945MSC":
                ret = ResourceUtils.getDrawableId(ctx,"baidu_shoufa");
                break;
            case "0500009942MSC":
                ret = ResourceUtils.getDrawableId(ctx,"huawei_shoufa");
                break;
            case "0500009934MSC":
                ret = ResourceUtils.getDrawableId(ctx,"lenovomm_shoufa");
                break;
            case "0500009844MSC":
                ret = ResourceUtils.getDrawableId(ctx,"leshi_shoufa");
                break;
            case "0500009938MSC":
                ret = ResourceUtils.getDrawableId(ctx,"ppzhushou_shoufa");
                break;
            case "0500009944MSC":
                ret = ResourceUtils.getDrawableId(ctx,"qihushoujizhushou_shoufa");
                break;
            case "0500009939MSC":
                ret = ResourceUtils.getDrawableId(ctx,"sogou_shoufa");
                break;
            case "0500009943MSC":
                ret = ResourceUtils.getDrawableId(ctx,"yingyongbao_shoufa");
                break;
            case "0500009940MSC":
                ret = ResourceUtils.getDrawableId(ctx,"xiaomi_shoufa");
                break;
            case "0500009876MSC":
                ret = ResourceUtils.getDrawableId(ctx,"yiyonghui_shoufa");
                break;

        }
        return ret;
    }
}
