package com.iflytek.stat;

import com.iflytek.bli.AppInfo;
import com.iflytek.common.utils.DateUtils;
import com.iflytek.ui.helper.AnalyseEventManager;

/**
 * A statistics-platform record of one kind, told apart by the type code that each subclass
 * returns from getType(). The time and session are taken when the record is built.
 */
public abstract class BaseStat extends AnalyseEventManager.BaseEvtData {
    private static final long serialVersionUID = 1L;

    public String type;
    public String time;
    public String sid;

    public BaseStat() {
        type = getType();
        time = DateUtils.getNowFormatted();
        sid = AppInfo.getInstance().getSid();
    }

    /**
     * Type code of this kind of record, e.g. "70019" for request timings.
     */
    protected abstract String getType();
}
