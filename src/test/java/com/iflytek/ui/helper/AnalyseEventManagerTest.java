/*
 * Checks the batching rules of AnalyseEventManager through a subclass that records each flush
 * instead of sending it, while the test moves the main looper's clock by hand. Low-priority events
 * wait for the timed flush, which falls between 29 and 31 seconds. An urgent event is held while
 * an earlier batch is unanswered, and it goes out once the listener gets a success result.
 */
package com.iflytek.ui.helper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.http.protocol.BaseResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The batching rules that StatEventReporter and EventStatHelper upload by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnalyseEventManagerTest {

    /** Records each batch it is told to send; the test answers in the server's place. */
    static class Recorder extends AnalyseEventManager {
        /**
         * Holds one batch per flushEvents call, in call order.
         */
        final List<List<BaseEvtData>> sent = new ArrayList<List<BaseEvtData>>();

        @Override
        public void flushEvents() {
            // A copy, so later changes to eventList leave the recorded batch as it was.
            sent.add(new ArrayList<BaseEvtData>(eventList));
        }
    }

    private static AnalyseEventManager.BaseEvtData event(int priority) {
        AnalyseEventManager.BaseEvtData data = new AnalyseEventManager.BaseEvtData();
        data.evtPriority = priority;
        return data;
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void lowPriorityWaitsForTheTimedFlushAndOneUploadIsInFlight() {
        Recorder manager = new Recorder();
        // Priority 5 stands for low priority and 0 for urgent in this test.
        AnalyseEventManager.BaseEvtData low1 = event(5), low2 = event(5), urgent = event(0);
        manager.addEvent(low1);
        manager.addEvent(low2);
        idleFor(29);
        assertEquals(0, manager.sent.size());
        idleFor(2);
        assertEquals(asList(asList(low1, low2)), manager.sent);

        manager.addEvent(urgent);
        // Only tasks already due run here. The first batch is still unanswered, so the urgent
        // event is held and sent still has one batch.
        idleFor(0);
        assertEquals(1, manager.sent.size());
        BaseResult ok = new BaseResult();
        ok.setStatus(BaseResult.STATUS_SUCCESS);
        // Completing the in-flight upload with a success status releases the held event. The next
        // idle sends it as a batch of its own.
        manager.listener.onHttpRequestCompleted(ok, 212);
        idleFor(0);
        assertEquals(asList(urgent), manager.sent.get(1));
    }
}
