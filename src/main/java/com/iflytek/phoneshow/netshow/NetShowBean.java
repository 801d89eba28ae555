package com.iflytek.phoneshow.netshow;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A call show: its name, its poster (thumbnail url or file uri) and the local files it shows,
 * kept as one string of paths joined by ';'.
 */
public class NetShowBean implements Serializable {
    /** Separator of the paths in fileName. */
    public static final String FILE_SEPARATOR = ";";

    /** 秀的名称 */
    public String name;
    /** 缩略图 */
    public String poster;
    /** 秀的本地文件, 以 ';' 分隔 */
    public String fileName;

    /**
     * The paths in a fileName string, empty parts left out; null for an empty string.
     */
    public static String[] splitFileName2(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        List<String> files = new ArrayList<String>();
        for (String part : fileName.split(FILE_SEPARATOR)) {
            if (!TextUtils.isEmpty(part.trim())) {
                files.add(part.trim());
            }
        }
        return files.toArray(new String[files.size()]);
    }

    /**
     * True when the show has a poster and every one of its files is on the device.
     */
    @JSONField(serialize = false)
    public boolean isLocalShowExists() {
        String[] files = splitFileName2(fileName);
        if (TextUtils.isEmpty(poster) || files == null || files.length == 0) {
            return false;
        }
        for (String file : files) {
            if (!new File(file).exists()) {
                return false;
            }
        }
        return true;
    }
}
