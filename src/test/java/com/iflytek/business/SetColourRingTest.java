package com.iflytek.business;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.iflytek.business.compat.OpenDiyRingDialog;
import com.iflytek.business.contract.OptQueryContract;
import com.iflytek.business.contract.RingContract;
import com.iflytek.business.impl.DiyRingSetPresenter;
import com.iflytek.business.model.DataRequestHelper;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.standin.StandInServer;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.voiceshow.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * A ring set as colour ring goes the way a ring list sends it (q_opinfo, then DialogFactory's
 * presenter, q_ringanddiystatus, the order dialog, s_task_sync) and ends at the operator's billing,
 * which the stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class SetColourRingTest {
    /** China Unicom in the stand-in's data: the DIY presenter. */
    private static final String UNICOM = "13012345678";

    private static StandInServer server;

    private Activity host;
    private OptNodeV5 optNode;
    private boolean optFailed;
    /** Held here: DataRequestHelper keeps its callbacks weakly. */
    private final OptQueryContract.OptInfoCallback optCallback = new OptQueryContract.OptInfoCallback() {
        @Override
        public void onQueryOptInfoSuccess(OptNodeV5 node, String number) {
            optNode = node;
        }

        @Override
        public void onQueryOptInfoFailed(boolean networkError) {
            optFailed = true;
        }
    };

    @BeforeClass
    public static void startServer() throws IOException {
        SoLoader.setInTestMode();
        server = StandInServer.start(0).installRouting();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() {
        RingStatusCache.getInstance().clear();
        host = Robolectric.buildActivity(AnimationActivity.class).setup().get();
    }

    /** What BaseBLIVFragment.orderColorring does: the operator first, then its presenter. */
    private RingContract.RingHost presenterFor(String caller) throws Exception {
        DataRequestHelper.getInstance().queryOptInfo(caller, optCallback);
        pump(new Callable<Boolean>() {
            public Boolean call() {
                return optNode != null || optFailed;
            }
        });
        RingContract.RingHost presenter = DialogFactory.create(host, null, optNode.mOptType);
        RingResItem ring = new RingResItem();
        ring.setId("r01");
        ring.setTitle("Morning Love");
        presenter.startRingOrder(caller, ring, null, false);
        return presenter;
    }

    @Test
    public void unicomOrderIsConfirmedThenBillingAnswersUnpaid() throws Exception {
        RingContract.RingHost presenter = presenterFor(UNICOM);
        assertTrue(presenter instanceof DiyRingSetPresenter);
        // q_ringanddiystatus: neither service is open, so the order of both is offered.
        final Dialog[] order = new Dialog[1];
        pump(new Callable<Boolean>() {
            public Boolean call() {
                order[0] = ShadowDialog.getLatestDialog();
                return order[0] instanceof OpenDiyRingDialog;
            }
        });
        order[0].findViewById(R.id.open).performClick();
        // The confirmed order goes to s_task_sync, which the stand-in's billing refuses.
        pump(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("not paid"));
        assertFalse(RingStatusCache.getInstance().hasOpenDiy());
    }

    /** Runs the main looper while the requests travel, for at most 10 s. */
    static void pump(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
