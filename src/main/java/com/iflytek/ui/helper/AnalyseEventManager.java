package com.iflytek.ui.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Queues statistics events and uploads them in batches, one upload at a time. Subclasses send
 * eventList, the batch being uploaded, in flushEvents() and report through listener; a failed
 * upload puts the batch back in front of the queue for the next flush.
 */
public abstract class AnalyseEventManager {

    /**
     * One statistics event. Subclasses carry the fields that are uploaded.
     */
    public static class BaseEvtData implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 0 (the default) is uploaded at once; a higher value waits for the next timed flush.
         */
        public int evtPriority;
    }

    private static final int MSG_FLUSH = 1;
    private static final int MSG_SENT = 2;
    private static final int MSG_FAILED = 3;

    /**
     * Lower-priority events are collected for this long before they are sent.
     */
    private static final long FLUSH_DELAY = 30 * 1000;

    /**
     * A failed batch is tried again after this delay.
     */
    private static final long RETRY_DELAY = 60 * 1000;

    /**
     * The batch being uploaded; null when no upload is in flight.
     */
    protected List<BaseEvtData> eventList;

    /**
     * Events waiting for the next flush, oldest first.
     */
    private final List<BaseEvtData> pendingList = new ArrayList<BaseEvtData>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FLUSH:
                    flush();
                    break;
                case MSG_SENT:
                    onBatchSent();
                    break;
                case MSG_FAILED:
                    onBatchFailed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Told of the upload's outcome on the request's thread; the outcome is handled on the main
     * thread.
     */
    protected HttpRequestListener listener = new HttpRequestListener() {
        @Override
        public void onHttpRequestError(int mode, int request, String error) {
            handler.sendEmptyMessage(MSG_FAILED);
        }

        @Override
        public void onHttpRequestCompleted(BaseResult result, int request) {
            handler.sendEmptyMessage(result != null && result.requestSuccess() ? MSG_SENT
                    : MSG_FAILED);
        }
    };

    /**
     * Sends eventList to the server with listener as the request's listener.
     */
    public abstract void flushEvents();

    /**
     * Queues an event: one of priority 0 starts a flush at once, others wait for the timed flush.
     */
    public synchronized void addEvent(BaseEvtData data) {
        if (data == null) {
            return;
        }
        pendingList.add(data);
        if (data.evtPriority <= 0) {
            handler.removeMessages(MSG_FLUSH);
            handler.sendEmptyMessage(MSG_FLUSH);
        } else if (!handler.hasMessages(MSG_FLUSH)) {
            handler.sendEmptyMessageDelayed(MSG_FLUSH, FLUSH_DELAY);
        }
    }

    /**
     * Queues the event from the main thread.
     */
    public void postEvent(final BaseEvtData data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                addEvent(data);
            }
        });
    }

    /**
     * Statistics of the platform's own kinds (com.iflytek.stat.BaseStat) are queued like any
     * event.
     */
    public void reportStat(com.iflytek.stat.BaseStat stat) {
        addEvent(stat);
    }

    /**
     * Sends what is still waiting now instead of at the timed flush.
     */
    public void onAppExit() {
        handler.removeMessages(MSG_FLUSH);
        flush();
    }

    /**
     * Moves everything waiting into eventList and sends it, unless an upload is in flight.
     */
    private synchronized void flush() {
        if (eventList != null) {
            return;
        }
        ArrayList<BaseEvtData> cached = loadCachedEvents();
        if (cached != null) {
            pendingList.addAll(0, cached);
        }
        if (pendingList.isEmpty()) {
            return;
        }
        eventList = new ArrayList<BaseEvtData>(pendingList);
        pendingList.clear();
        flushEvents();
    }

    /**
     * Events kept on disk (StatEventReporter.reportClientEnd keeps the client-end event there)
     * go out in front of StatEventReporter's next batch. Null means there are none.
     */
    private ArrayList<BaseEvtData> loadCachedEvents() {
        if (!(this instanceof StatEventReporter)) {
            return null;
        }
        ArrayList<BaseEvtData> cached = CacheForEverHelper.loadEvtDataList();
        if (cached != null) {
            CacheForEverHelper.removeEvtData();
        }
        return cached;
    }

    private synchronized void onBatchSent() {
        eventList = null;
        if (!pendingList.isEmpty() && !handler.hasMessages(MSG_FLUSH)) {
            handler.sendEmptyMessage(MSG_FLUSH);
        }
    }

    private synchronized void onBatchFailed() {
        if (eventList != null) {
            pendingList.addAll(0, eventList);
            eventList = null;
        }
        handler.removeMessages(MSG_FLUSH);
        handler.sendEmptyMessageDelayed(MSG_FLUSH, RETRY_DELAY);
    }
}
