package com.iflytek.kystatistic.domain;

import java.io.Serializable;

/**
 * A record of the phone-show statistics service (AnalyseEventPlatformManager). The platform's
 * records are com.iflytek.stat.NewStat with its com.iflytek.stat.Ext payloads, which implement
 * this type.
 */
public interface BaseStat extends Serializable {
}
