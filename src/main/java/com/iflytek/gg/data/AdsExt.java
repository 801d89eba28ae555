package com.iflytek.gg.data;

import com.iflytek.stat.Ext;

public class AdsExt extends Ext {
    public String platform; // 广告平台

    /**
     * Set only for success ("1") and fail ("0") events; null for the others.
     */
    public String ret; // 返回广告结果 -- 1:成功 0:失败 
}
