package com.iflytek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.iflytek.ui.AppHost.find;
import static com.iflytek.ui.AppHost.home;
import static com.iflytek.ui.AppHost.row;
import static com.iflytek.ui.AppHost.visible;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.iflytek.business.model.RingStatusCache;
import com.iflytek.control.dialog.SetColoringOkDialog;
import com.iflytek.http.loginplatform.OpenBizResult;
import com.iflytek.voiceshow.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Setting a colour ring, from the app's start with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ColourRingJobsTest {

    /** China Mobile in the stand-in's data: its DIY ring opens on the operator's page. */
    private static final String MOBILE = "13912345678";

    @BeforeClass
    public static void host() {
        AppHost.beforeApplication();
    }

    /**
     * A China Mobile user sets a home ring as colour ring; signing in is asked first,
     * then the operator and the user's status send the app to the operator's page (core/l_ring
     * token, page, order call). The page reports the package opened (the user paid there): the
     * colour ring is set (s_task_sync) and the success dialog shows.
     */
    @Test
    public void mobileUserOpensThePackageOnTheOperatorPage() throws Exception {
        try (AppHost host = home()) {
            row(find(host.top().getWindow().getDecorView(), "Morning Love")).findViewById(R.id.ringitem_title_layout).performClick();
            View[] set = new View[1];
            assertTrue(host.runUntil(200, () -> (set[0] = visible(host.top().getWindow().getDecorView(), R.id.work_set_colorring)) != null));
            set[0].performClick();
            Dialog login = ShadowDialog.getLatestDialog();
            ((TextView) login.findViewById(R.id.input_caller_numedit)).setText(MOBILE);
            login.findViewById(R.id.dlg_ok).performClick();
            assertTrue("code sent", host.runUntil(400, () -> host.server().outboxCode(MOBILE) != null));
            ((TextView) login.findViewById(R.id.input_caller_codeedit)).setText(host.server().outboxCode(MOBILE));
            login.findViewById(R.id.dlg_ok).performClick();

            assertTrue("operator page", host.runUntil(600, () -> host.top() instanceof BizCordovaActivity
                    && "http://ringtone.example/app?ct=1".equals(lastUrl(host))));
            BizCordovaActivity page = (BizCordovaActivity) host.top();
            page.onJsPageLoaded();
            assertTrue("order call", host.runUntil(20, () -> lastUrl(host).startsWith(
                    "javascript:KuYin.ine.orderBizAndRing('" + MOBILE + "','")));
            assertTrue(lastUrl(host), lastUrl(host).endsWith("','cm-diy','cm-diy-monthly','ringNo','5','1')"));

            host.server().markPaid(MOBILE);
            OpenBizResult opened = new OpenBizResult();
            opened.mOperateCode = 1 | 4;
            page.onOpenBizResult(opened);
            assertTrue("set", host.runUntil(400, () -> ShadowDialog.getLatestDialog() instanceof SetColoringOkDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            assertTrue(page.isFinishing());
            assertTrue(RingStatusCache.getInstance().hasOpenRing() && RingStatusCache.getInstance().hasOpenDiy());
            // The token is kept: the next page skips core/l_ring.
            assertTrue(RingStatusCache.getInstance().getCompatValue(MOBILE, "1") != null);
            assertEquals(HomeTabFragmentActivity.class, host.top().getClass());
        }
    }

    private static String lastUrl(AppHost host) {
        WebView web = (WebView) find(host.top().getWindow().getDecorView(), v -> v instanceof WebView);
        return web == null ? "" : String.valueOf(shadowOf(web).getLastLoadedUrl());
    }
}
