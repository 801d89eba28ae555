/*
 * Gives event-statistics requests a shared event list that starts empty. Callers fill it with
 * addEvents before the content is built; a null batch is ignored and duplicates are kept.
 */
package com.iflytek.http.protocol.evtstat;

import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.ui.helper.AnalyseEventManager;

import java.util.ArrayList;
import java.util.List;

public abstract class EvtStatBaseRequest extends BaseRequest {
    public List<AnalyseEventManager.BaseEvtData> eventList;

    public EvtStatBaseRequest() {
        eventList = new ArrayList<AnalyseEventManager.BaseEvtData>();
    }

    public void addEvents(List<AnalyseEventManager.BaseEvtData> events) {
        if (events != null) {
            eventList.addAll(events);
        }
    }
}
