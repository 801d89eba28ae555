/*
 * Queues statistics in memory and uploads them in batches of at most 100 through the subclass's
 * send(). Two lists carry the state: pendingStats holds queued items, and uploadBatch holds the
 * batch in flight. While uploadBatch is non-null, flush() does nothing and postEvent() only
 * queues, so one upload runs at a time. Handler message 1 starts a flush; message 2 puts a failed
 * batch back at the head of the queue and retries after 60 seconds. On success, responseListener
 * clears uploadBatch and queues the next flush, either at once or after a random 5 to 34 second
 * delay.
 */
package com.iflytek.kystatistic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.iflytek.utility.NetworkTypeUtils;
import com.iflytek.utility.AppLog;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.framework.http.HttpResponseListener;
import com.iflytek.kystatistic.domain.BaseStat;

import java.util.ArrayList;
import java.util.Random;

public abstract class AnalyseEventManager extends Service {
    /**
     * Spreads the next-upload delay: nextInt(30) gives 0 to 29, so the delay is 5000 to 34000 ms.
     */
    private Random random = new Random();
    /**
     * When true, prepareBatch() and postEvent() ask loadCachedStats() for stored items; the
     * constructor and trimPending() set it to true.
     */
    protected boolean loadCached;
    /**
     * The batch currently being uploaded; the response listener or message 2 must reset it to null
     * before another batch can start.
     */
    protected ArrayList<BaseStat> uploadBatch;
    /**
     * Set by the subclass in onCreate and read by addStat() to query the network type.
     */
    protected Context context;
    /**
     * Queued items that are not yet uploaded; moveToUpload() can leave this null, so every user
     * checks for null first.
     */
    protected ArrayList<BaseStat> pendingStats;
    //用handler定时处理发送
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Drops other queued flush requests so that a burst of triggers collapses into
                    // a single flush.
                    removeMessages(1);
                    flush();
                    break;
                case 2://上传失败，放回上传队列，稍后发送
                    synchronized (AnalyseEventManager.this) {
                    if (uploadBatch != null && !uploadBatch.isEmpty()) {  //确保有条目需要发送
                        if (pendingStats == null) {
                            pendingStats = uploadBatch;
                        } else {
                            // Putting the failed batch first keeps the oldest items first: pending
                            // [D,E] plus batch [A,B,C] becomes [A,B,C,D,E].
                            pendingStats.addAll(0, uploadBatch);
                        }
                        uploadBatch = null;
                        // trimPending() only cuts a list that holds more than 1000 items, so
                        // between 501 and 1000 items are kept as they are.
                        if (pendingStats != null && pendingStats.size() > 500) {
                            trimPending();
                        }
                        sendEmptyMessageDelayed(1, 60 * 1000);//60秒后尝试再次发送
                    }
                    }
                    break;
            }
        }
    };

    public AnalyseEventManager() {
        loadCached = true;
    }

    public ArrayList<BaseStat> loadCachedStats() {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 发送统计信息
     *
     * @param stat
     */
    public synchronized final void addEvent(BaseStat stat) {
        if (pendingStats == null) {
            pendingStats = new ArrayList<BaseStat>();
        }
        pendingStats.add(stat);
        handler.removeMessages(1);//入队先取消
        // The item was just added, so the size is at least 1 and a flush is queued at once.
        if (pendingStats.size() >= 1) {
            handler.sendEmptyMessage(1);
        } else {
            int tass = random.nextInt(30);
            int tass2 = tass * 1000;
            int timeDelay = 5000 + tass2;
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * 将待发送条目移入上传区并发送
     */
    private synchronized void flush() {
        if (pendingStats != null) {
            AppLog.logDebug("Stat", "addEventV2 size = " + pendingStats.size());
        }
        if (uploadBatch == null) {//如果上次未正常发送或已有正在发送的内容，则跳过
            // moveToUpload() must run first, so that prepareBatch() can put cached items ahead of
            // the batch it just took.
            moveToUpload();//放置到待上传区域
            prepareBatch();//准备当前批次
        }
    }

    /**
     * Runs under flush()'s lock. It adds any cached items to the front of uploadBatch and calls
     * send() only when the batch is non-empty.
     */
    private void prepareBatch() {
        ArrayList<BaseStat> cachedStats = null;
        if (loadCached) {
            cachedStats = loadCachedStats();
        }
        if (cachedStats != null) {
            if (uploadBatch == null) {
                uploadBatch = cachedStats;
            } else {
                uploadBatch.addAll(0, cachedStats);
            }
        }
        if (uploadBatch != null && !uploadBatch.isEmpty()) {
            send();
        }
    }

    /**
     * Keeps only the newest 1000 items. For 1200 items, fromIndex is 200 and the 200 oldest are
     * dropped; message 2 calls this while holding the lock.
     */
    public void trimPending() {
        loadCached = true;
        if (pendingStats != null && pendingStats.size() > 1000) {
            int fromIndex = pendingStats.size() - 1000;
            int toIndex = pendingStats.size();
            // Copying the subList into a new ArrayList detaches it from the old, longer list.
            pendingStats = new ArrayList<BaseStat>(pendingStats.subList(fromIndex, toIndex));
        }
    }

    /**
     * 通过handler在主线程中添加统计条目
     *
     * @param stat
     */
    public synchronized void postEvent(final BaseStat stat) {
        // The list is changed inside the posted Runnable on the handler thread, under the same
        // lock as this method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (AnalyseEventManager.this) {
                if (pendingStats == null) {
                    pendingStats = new ArrayList<BaseStat>();
                }
                pendingStats.add(stat);
                AppLog.logDebug("Stat", "addEventV1 size = " + pendingStats.size());
                // An item arriving while a batch is in flight only waits in the queue; the
                // listener's next flush picks it up.
                if (uploadBatch == null) {
                    ArrayList<BaseStat> cachedStats = null;
                    if (loadCached) {
                        cachedStats = loadCachedStats();
                    }
                    if (cachedStats != null) {
                        // On this path, cached items go ahead of the pending queue instead of
                        // ahead of the batch.
                        pendingStats.addAll(0, cachedStats);
                    }
                    if (pendingStats != null && pendingStats.size() >= 1) {
                        moveToUpload();
                        send();//移到上传区并发送
                    }
                }
                }
            }
        });
    }


    /**
     * Takes the first 100 items as the batch and keeps the rest queued, so 250 items leave 100 in
     * the batch and 150 pending. With 100 or fewer, the whole list becomes the batch and
     * pendingStats becomes null. The caller holds the lock.
     */
    private void moveToUpload() {
        try {
            int batchSize = 100;
            if (pendingStats != null && pendingStats.size() > batchSize) {
                uploadBatch = new ArrayList<BaseStat>(batchSize);
                uploadBatch.addAll(pendingStats.subList(0, batchSize));
                ArrayList<BaseStat> remains = new ArrayList<BaseStat>();
                remains.addAll(pendingStats.subList(batchSize, pendingStats.size()));
                pendingStats.clear();
                pendingStats = null;
                pendingStats = remains;
            } else {
                uploadBatch = pendingStats;
                pendingStats = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On wifi, addEvent() triggers a flush right away on the calling thread. Otherwise postEvent()
     * defers the work to the handler thread.
     */
    public void addStat(BaseStat base) {
        String networkTpye = NetworkTypeUtils.getNetworkType(context);
        // Calling equalsIgnoreCase on the literal means a null network type just takes the
        // postEvent path.
        if ("wifi".equalsIgnoreCase(networkTpye)) {
            addEvent(base);
        } else {
            postEvent(base);
        }
    }

    /**
     * Called with the lock held once uploadBatch is set. The shown subclass uploads uploadBatch
     * and reports to responseListener.
     */
    public abstract void send();

    public HttpResponseListener responseListener = new HttpResponseListener() {
        @Override
        public void onRequestResponse(HttpResponse response, int flag) {
            // Flags 1 and 2 requeue the batch. Any flag other than 0, 1 or 2 leaves uploadBatch
            // set, which blocks further flushes.
            if (1 == flag || 2 == flag) {//请求失败，放回列表重发
                handler.sendEmptyMessage(2);
            } else if (flag == 0) {
                com.iflytek.framework.http.bean.RequestResult requestResult = (com.iflytek.framework.http.bean.RequestResult) response;
                if (requestResult != null && requestResult.requestSuc()) {
                    // Clearing the batch lets the next flush move new items into upload.
                    uploadBatch = null;
                    if (pendingStats == null || pendingStats.size() < 1) {
                        //安排下次延迟上传，打散请求
                        int tass = random.nextInt(30);
                        int tass2 = tass * 1000;
                        // For example, tass = 12 gives 5000 + 12000 = 17000 ms before the next
                        // flush.
                        int timeDelay = 5000 + tass2;
                        handler.sendEmptyMessageDelayed(1, timeDelay);
                    } else {//有新的条目入队，不用延迟直接发送。
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // A flag of 0 with a null or unsuccessful result is treated like a failure and
                    // requeued.
                    handler.sendEmptyMessage(2);
                }
            }
        }
    };
}
