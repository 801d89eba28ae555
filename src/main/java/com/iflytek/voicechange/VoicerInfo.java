package com.iflytek.voicechange;

import android.content.Context;

import com.iflytek.common.utils.ResourceUtils;

/**
 * One voice of the record screen's voice changer: the effect id handed to VoiceChangeTask, the
 * name shown under it and its icon.
 */
public class VoicerInfo {

    public int id;
    public String name;
    public int icon;

    public VoicerInfo(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Id of the app's drawable with this name, 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return ResourceUtils.getDrawableId(context, name);
    }
}
