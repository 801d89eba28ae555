/*
 * Holds a set of on/off client preferences in memory and moves them to and from the
 * SharedPreferences file named by CLIENT_SETTING_FILE. loadSettings builds an instance with
 * default values and then overwrites five flags from the stored keys. Getters and setters only
 * change the in-memory copy, and nothing reaches storage until save is called with a Context. The
 * auto-play-next flag is part of the object and of its Java serialization, but it is neither
 * loaded nor saved, so it is true again after every loadSettings call.
 */
package activity.iflytek.com.commonlib.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ClientSettings implements Serializable {

    private static final long serialVersionUID = -4621768621406850509L;

    /** 手持模式 */
    public static final String KEY_MODE = "handset_mode";

    /** 发布微博 */
    public static final String KEY_POST_WEIBO = "post_weibo";

    /** 推送消息 */
    public static final String KEY_PUSH_INFO = "push_info";

    /** 更新动态 */
    public static final String KEY_UPDATE_DYM = "update_dym";

    /** 自动播放 */
    public static final String KEY_START_AUDIO = "start_audio";

    /** 是否播放下一个 */
    private boolean mAutoPlayNext;

    /** 共享文件名 */
    public static final String CLIENT_SETTING_FILE = "settings";
    
    /** 手持模式 */
    private boolean mIsHandsetOpen = false;

    /** 发布微博 */
    private boolean mIsPostWeiBoOpen = false;

    /** 推送消息 */
    private boolean mIsPushInfoOpen = true;

    /** 更新动态 */
    private boolean mIsUpdateDymOpen = true;

    /** 自动播放 */
    private boolean mIsPlayStartAudioOpen = false;

    /**
     * Only mAutoPlayNext is set here; the other flags take their field initializer values, which
     * are the same defaults load uses for missing keys.
     */
    public ClientSettings() {
        mAutoPlayNext = true;
    }

    /* 手持模式 */
    public void setHandsetMode(boolean isOpen) {
        mIsHandsetOpen = isOpen;
    }

    /* 手持模式 */
    public boolean isHandsetOpen() {
        return mIsHandsetOpen;
    }
    
    /* 发布微博 */
    public boolean isPostWeiBoOpen() {
        return mIsPostWeiBoOpen;
    }

    /* 发布微博 */
    public void setPostWeiBoStatus(boolean isOpen) {
        mIsPostWeiBoOpen = isOpen;
    }

    /* 推送消息 */
    public boolean isPushInfoOpen() {
        return mIsPushInfoOpen;
    }

    /* 推送消息 */
    public void setPushInfoStatus(boolean isOpen) {
        mIsPushInfoOpen = isOpen;
    }
    
    /* 更新动态 */
    public boolean isUpdateDymOpen() {
        return mIsUpdateDymOpen;
    }

    /* 更新动态 */
    public void setUpdateDymStatus(boolean isOpen) {
        mIsUpdateDymOpen = isOpen;
    }
    
    /* 自动播放 */
    public boolean isPlayStartAudio() {
        return mIsPlayStartAudioOpen;
    }

    /* 自动播放 */
    public void setIsPlayStartAudio(boolean isOpen) {
        mIsPlayStartAudioOpen = isOpen;
    }
    
    public void setAutoPlayNext(boolean openFlag) {
        mAutoPlayNext = openFlag;
    }

    public boolean isAutoPlayNext() {
        return mAutoPlayNext;
    }
    
    /**
     * Private, so loading goes through loadSettings. Each key absent from the file falls back to
     * the same default as its field; an empty file, for example, gives push and update on and the
     * other three flags off.
     */
    private void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CLIENT_SETTING_FILE, 0);
        mIsHandsetOpen = preferences.getBoolean(KEY_MODE, false);
        mIsPostWeiBoOpen = preferences.getBoolean(KEY_POST_WEIBO, false);
        mIsPushInfoOpen = preferences.getBoolean(KEY_PUSH_INFO, true);
        mIsUpdateDymOpen = preferences.getBoolean(KEY_UPDATE_DYM, true);
        mIsPlayStartAudioOpen = preferences.getBoolean(KEY_START_AUDIO, false);
    }

    /** 持久化到硬盘 */
    public void save(Context context) {
        SharedPreferences preference = context.getSharedPreferences(CLIENT_SETTING_FILE, 0);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(KEY_MODE, mIsHandsetOpen);
        editor.putBoolean(KEY_POST_WEIBO, mIsPostWeiBoOpen);
        editor.putBoolean(KEY_PUSH_INFO, mIsPushInfoOpen);
        editor.putBoolean(KEY_UPDATE_DYM, mIsUpdateDymOpen);
        editor.putBoolean(KEY_START_AUDIO, mIsPlayStartAudioOpen);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded; that boolean is not passed back to the caller.
        editor.commit();
    }

    /** 加载 */
    public static ClientSettings loadSettings(Context context) {
        // A fresh instance makes mAutoPlayNext true and puts every other field at its default
        // before the stored values are applied.
        ClientSettings settings = new ClientSettings();
        settings.load(context);
        return settings;
    }

}
