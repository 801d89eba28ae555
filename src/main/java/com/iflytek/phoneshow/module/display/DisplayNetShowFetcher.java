/*
 * Decides whether a network show can be displayed for a phone number and returns it together with
 * a status code. The checks run in a fixed order and the first failure decides the code: an
 * invalid number (6), the other side's shows switched off (1), a blacklisted number (2), no record
 * in NetShowDao or StrangerNetShowDao (3), an empty file list (4), and a file missing on disk (5).
 * Only a show whose every file exists comes back with status 0.
 */
package com.iflytek.phoneshow.module.display;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.utility.AppLog;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.helper.CommonCache;
import com.iflytek.phoneshow.helper.QueryContactHelper;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.netshow.NetShowDao;
import com.iflytek.phoneshow.netshow.StrangerNetShowDao;
import com.iflytek.phoneshow.settings.PhoneShowSettings;

import java.io.File;

public class DisplayNetShowFetcher {
    /**
     * 根据号码查询对应的网络秀
     *
     * @param ctx 上下文
     * @param phoneNum 电话号码
     */
    public final static NetPhoneShowStatus queryNetShow(Context ctx, String phoneNum) {
        // Numbers shorter than 11 characters are rejected before normalizing; a 10-digit
        // "1380013800" returns status 6.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() < 11) {
            AppLog.logInfo("展示", "号码不对");
            NetPhoneShowStatus netPhoneShowStatus = new NetPhoneShowStatus(null, 6);
            return netPhoneShowStatus;
        }

        // The normalized number is the key for the blacklist check, both DAO lookups and the
        // delete below.
        String num = QueryContactHelper.normalizeNo(phoneNum, true);

        if (num == null) {
            AppLog.logInfo("展示", "号码不对");
            NetPhoneShowStatus netPhoneShowStatus = new NetPhoneShowStatus(null, 6);
            return netPhoneShowStatus;
        }

        if (!PhoneShowSettings.getInstance(ctx).isTaNetShowOn()) {// 对方的秀展示已关闭
            AppLog.logInfo("展示", "把对方的关闭了");
            NetPhoneShowStatus netPhoneShowStatus = new NetPhoneShowStatus(null, 1);
            return netPhoneShowStatus;
        }

        boolean bInBlackList = CommonCache.isInBlackList(ctx, num);
        if (bInBlackList) {
            AppLog.logInfo("展示", "在黑名单中");
            AnalyseEventPlatformManager.reportStat(PhoneShowAPIImpl.getApplicationContext(),
                    "1005", null, null, null,
                    num, "7", "66", 0, null);
            NetPhoneShowStatus netPhoneShowStatus = new NetPhoneShowStatus(null, 2);
            return netPhoneShowStatus;
        }
        NetShowDao netShowDao = new NetShowDao(ctx);
        NetShowBean showBean = netShowDao.queryByPhoneNumber(num);
        // A saved record takes priority; the stranger table is only consulted when NetShowDao has
        // nothing for the number.
        if (showBean == null) {
            StrangerNetShowDao strangerNetShowDao = new StrangerNetShowDao(ctx);
            showBean = strangerNetShowDao.queryByPhoneNumber(num);
            if (showBean == null) {
                AppLog.logInfo("展示", "没找到号码对应的秀");
                NetPhoneShowStatus netPhoneShowStatus = new NetPhoneShowStatus(null, 3);
                return netPhoneShowStatus;
            }
        }
        String fileName = showBean.fileName;
        // fileName may hold several paths, and every path returned must exist for the show to be
        // usable.
        String[] fileArray = NetShowBean.splitFileName2(fileName);

        if (fileArray != null && fileArray.length > 0) {
            for (String tmp : fileArray) {
                File tmpFile = new File(tmp);
                if (!tmpFile.exists()) {
                    // The record is deleted through NetShowDao even when the bean came from the
                    // stranger table. The method returns status 5 on the first missing file,
                    // without checking the rest.
                    netShowDao.delete(num);
                    AppLog.logInfo("展示", "没找到号码对应的秀");
                    AnalyseEventPlatformManager.reportStat(PhoneShowAPIImpl.getApplicationContext(),
                            "1005", null, null, null,
                            num, "7", "63", 0, null);
                    NetPhoneShowStatus netPhoneShowStatus = new NetPhoneShowStatus(null, 5);
                    return netPhoneShowStatus;
                }
            }
        } else {
            AppLog.logInfo("展示", "没找到号码对应的秀");
            NetPhoneShowStatus netPhoneShowStatus = new NetPhoneShowStatus(null, 4);
            return netPhoneShowStatus;
        }
        AppLog.logInfo("展示", "找到号码对应的秀");
        NetPhoneShowStatus netPhoneShowStatus = new NetPhoneShowStatus(showBean, 0);
        return netPhoneShowStatus;
    }
}
