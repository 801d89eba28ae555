package com.iflytek.phoneshow.module.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.util.BroadcastUtils;
import com.iflytek.phoneshow.netshow.NetShowBean;

import java.util.HashSet;
import java.util.Set;

/**
 * The phone-show user and the user's own shows: the logged-in user, the ids of every user that has
 * logged in on this device, the local show and the net show of each user. Kept in the preferences
 * (read afresh each time, as several processes use them); changes are announced with the
 * broadcasts the user screen listens to ("loginsuc", "user_cg_update", "logout").
 */
public class UserManager {
    private static final String PREFS = "phoneshow_user";
    private static final String KEY_USER = "user";
    private static final String KEY_LOGINED_IDS = "logined_ids";
    private static final String KEY_LOCAL_SHOW = "local_show";
    private static final String KEY_NET_SHOW = "net_show_";

    private final Context mContext;

    private UserManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** All state is in the preferences, so every instance sees the same. */
    public static UserManager getInstance(Context context) {
        return new UserManager(context);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    private <T> T read(String key, Class<T> clazz) {
        String json = prefs().getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isLogin() {
        return getUserInfo() != null;
    }

    public MatrixUser getUserInfo() {
        return read(KEY_USER, MatrixUser.class);
    }

    public String getUsid() {
        MatrixUser user = getUserInfo();
        return user != null ? user.userid : null;
    }

    public Set<String> getLoginedUserIds() {
        return new HashSet<String>(prefs().getStringSet(KEY_LOGINED_IDS, new HashSet<String>()));
    }

    /**
     * Stores the user as the logged-in one and remembers its id among the users seen here.
     */
    public void saveUserInfo(MatrixUser user) {
        if (user == null) {
            return;
        }
        Set<String> ids = getLoginedUserIds();
        if (!TextUtils.isEmpty(user.userid)) {
            ids.add(user.userid);
        }
        prefs().edit().putString(KEY_USER, JSON.toJSONString(user)).putStringSet(KEY_LOGINED_IDS, ids).commit();
    }

    /**
     * Stores the user and announces it: "loginsuc" for a new login, "user_cg_update" otherwise.
     */
    public void saveUserInfoAndNotify(MatrixUser user, boolean login) {
        saveUserInfo(user);
        BroadcastUtils.sendBroadcast(mContext, login ? "loginsuc" : "user_cg_update");
    }

    /**
     * Forgets the logged-in user (the shows stay) and announces "logout".
     */
    public void logout() {
        prefs().edit().remove(KEY_USER).commit();
        BroadcastUtils.sendBroadcast(mContext, "logout");
    }

    public NetShowBean getLocalShow() {
        return read(KEY_LOCAL_SHOW, NetShowBean.class);
    }

    public void saveLocalShow(NetShowBean show) {
        prefs().edit().putString(KEY_LOCAL_SHOW, JSON.toJSONString(show)).commit();
        BroadcastUtils.sendBroadcast(mContext, "user_cg_update");
    }

    public NetShowBean getNetShow(String usid) {
        if (TextUtils.isEmpty(usid)) {
            return null;
        }
        return read(KEY_NET_SHOW + usid, NetShowBean.class);
    }

    public void saveNetShow(String usid, NetShowBean show) {
        if (TextUtils.isEmpty(usid)) {
            return;
        }
        prefs().edit().putString(KEY_NET_SHOW + usid, JSON.toJSONString(show)).commit();
        BroadcastUtils.sendBroadcast(mContext, "user_cg_update");
    }
}
