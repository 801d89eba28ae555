/*
 * A service that records statistic events sent to it by intent and uploads them to the statistics
 * platform. reportStat() packs the event fields into an intent tagged mid = 3. onStartCommand()
 * passes that intent to handleIntent(), which builds a NewStat numbered by seq and hands it to the
 * base class's addStat(). send() signs the URL with a timestamp and an MD5 token, then posts
 * uploadBatch through a StatRequest that uses the inherited responseListener. onCreate() must run
 * first, because it loads the device id, project id, key and API URL.
 */
package com.iflytek.kystatistic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.common.system.DeviceInfo;
import com.iflytek.common.utils.Md5Utils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.utility.AppLog;
import com.iflytek.stat.Ext;
import com.iflytek.stat.NewStat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 针对新版统计平台
 */

public class AnalyseEventPlatformManager extends AnalyseEventManager {
    /**
     * These three values are read from string resources in onCreate and stay null until then.
     */
    private String proId = null;
    private String key = null;
    private String apiUrl = null;

    private String deviceId;

    /**
     * The mid value that marks an intent as a statistic record; onStartCommand ignores intents
     * with any other mid.
     */
    private static final int RECORD_STAT = 3;

    /**
     * Restarts at 0 in each onCreate and goes up by one for every recorded stat.
     */
    private int seq;

    @Override
    public void onCreate() {
        context = this;
        deviceId = DeviceInfo.getDeviceId(this);
        proId = getResources().getString(com.iflytek.phresanduser.R.string.stat_platform_proid);
        key = getResources().getString(com.iflytek.phresanduser.R.string.stat_platform_key);
        apiUrl = getResources().getString(com.iflytek.phresanduser.R.string.stat_platform_api_url);
        seq = 0;
    }

    @Override
    public void send() {
        if (uploadBatch == null || uploadBatch.isEmpty()) {
            return;
        }
        // channelId and appVersion come from StatConfig, so they are null unless StatConfig.init
        // ran before this call.
        String url = buildUrl(apiUrl, proId, StatConfig.getInstance().channelId);
        StatRequest request = new StatRequest(url, responseListener, deviceId, StatConfig.getInstance().appVersion);
        request.addStats(uploadBatch);
        request.startRequest(AnalyseEventPlatformManager.this);
    }

    private String buildUrl(String logUrlPrefix, String proid, String cnid) {
        // Builds a 17-digit timestamp down to milliseconds, using the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        String ts = format.format(new Date(System.currentTimeMillis()));
        // The same ts value goes into both the query string and the token, so the two have to
        // match.
        String tk = computeToken(ts, proid, key);
        String url = Uri.parse(logUrlPrefix).buildUpon()
                .appendQueryParameter("proid", proid)
                .appendQueryParameter("cnid", cnid)
                .appendQueryParameter("gzip", "1")
                .appendQueryParameter("ts", ts)
                .appendQueryParameter("tk", tk)
                .toString();
        AppLog.logDebug("Stat", url);
        return url;
    }

    protected String computeToken(String timeStamp, String proid, String key) {
        // The token hashes proid, then the timestamp, then the key, in that order; the key itself
        // never goes into the URL.
        String message = proid + timeStamp + key;
        return Md5Utils.md5(message);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns -1 for a null intent; otherwise it returns the value from the base Service.
        int ret = -1;
        if (intent != null) {
            ret = super.onStartCommand(intent, flags, startId);
            // A missing mid reads as -1, and the intent is then dropped without being recorded.
            switch (intent.getIntExtra("mid", -1)) {
                case RECORD_STAT:
                    handleIntent(intent);
                    break;
            }
        }
        return ret;
    }


    /**
     * Does nothing when context is null or loc is empty. ext is attached only when it is non-null,
     * so handleIntent reads null for it.
     */
    public static void reportStat(Context context, String loc, String locid, String locn, String loctype, String obj, String objtype, String evt, int pos, Ext ext) {
        if (context == null || StringUtils.isEmpty(loc)) {
            return;
        }
        Intent intent = new Intent(context, AnalyseEventPlatformManager.class);
        intent.putExtra("mid", RECORD_STAT);
        intent.putExtra("loc", loc);
        intent.putExtra("locid", locid);
        intent.putExtra("locn", locn);
        intent.putExtra("loctype", loctype);
        intent.putExtra("obj", obj);
        intent.putExtra("objtype", objtype);
        intent.putExtra("evt", evt);
        intent.putExtra("pos", pos);
        if (ext != null) {
            intent.putExtra("ext", ext);
        }
        context.startService(intent);
    }

    private void handleIntent(Intent intent) {
        String loc = intent.getStringExtra("loc");
        String locid = intent.getStringExtra("locid");
        String locn = intent.getStringExtra("locn");
        String loctype = intent.getStringExtra("loctype");
        String obj = intent.getStringExtra("obj");
        String objtype = intent.getStringExtra("objtype");
        String evt = intent.getStringExtra("evt");
        // pos defaults to 0 when the extra is absent.
        int pos = intent.getIntExtra("pos", 0);
        Ext ext = (Ext) intent.getSerializableExtra("ext");
        recordStat(loc, locid, locn, loctype, obj, objtype, evt, pos, ext);
    }

    private void recordStat(String loc, String locid, String locn, String loctype, String obj, String objtype, String evt, int pos, Ext ext) {
        // Post-increment gives the first stat "0", the next "1", and so on.
        addStat(new NewStat(loc, locid, locn, loctype, obj, objtype, evt, pos, ext, String.valueOf(seq++)));
    }
}
