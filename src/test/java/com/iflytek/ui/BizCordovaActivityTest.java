/*
 * Checks how BizCordovaActivity ends for each OpenBizResult it is handed. Every case opens a fresh
 * page through openPage, which builds the activity with phone, charge-type and biz-code extras,
 * waits until its WebView has loaded some URL, and then reports the script as loaded. One server,
 * started before the tests and closed after them, answers the page's requests. toastAfter covers
 * the codes that finish the page with a toast. The later cases check the result intent, the
 * submitted-order notice and the token retry. pump runs the main looper while requests move on
 * other threads.
 */
package com.iflytek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iflytek.business.compat.OpenBizDialog;
import com.iflytek.http.loginplatform.OpenBizResult;
import com.iflytek.standin.StandInServer;
import com.iflytek.voiceshow.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * The operator's page's failure codes, each on a page whose script is loaded. The path from
 * the app's start to the page and its "opened" result is ColourRingJobsTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class BizCordovaActivityTest {
    private static final String PHONE = "13912345678";
    /**
     * Shared by the whole class; each page opened by openPage sends its requests here.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void failureCodesEachEndThePageTheirWay() throws Exception {
        // Each toastAfter call opens a new page, so a page finished by one code never affects the
        // next.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.open_base_cr_failed), toastAfter(result(-8, 0, null)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_cr_failed), toastAfter(result(-64, 0, null)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_migu_failed), toastAfter(result(-2, 0, null)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_params), toastAfter(result(-1, 0, null)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.open_pay_monthly_failed), toastAfter(result(-32, 0, "E1")));
        // Code -5 still finishes the page but shows no toast, so toastAfter returns null.
        assertNull(toastAfter(result(-5, 0, null)));

        // The colour ring is open but the package is not: the caller is told it was interrupted.
        BizCordovaActivity page = openPage();
        // Code -16 with operate code 1 (colour ring open, package not) sets the result extra to
        // "open_biz_result_interrupt" instead of showing a toast.
        page.onOpenBizResult(result(-16, 1, "E1"));
        // Idling runs the work the page posted to the main looper, which includes setting the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("open_biz_result_interrupt",
                shadowOf(page).getResultIntent().getStringExtra("extra_params_open_biz_result"));

        // H1000: the order was only submitted; a notice closes the page when dismissed.
        page = openPage();
        // Same code -16, but with operate code 0 and command code H1000: a dialog opens instead of
        // the page finishing at once.
        page.onOpenBizResult(result(-16, 0, "H1000"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof OpenBizDialog);
        notice.findViewById(R.id.sure_open_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        // An expired token is fetched again once; a second expiry ends with the operator's text.
        page = openPage();
        final WebView web = webView(page.getWindow().getDecorView());
        // Loading a blank page first makes the last loaded URL something other than the order
        // call, so the wait below only passes on a new call made after the token is fetched again.
        web.loadUrl("about:blank");
        page.onOpenBizResult(result(-4, 0, null));
        pump(new Check() {
            public boolean done() {
                return shadowOf(web).getLastLoadedUrl().startsWith("javascript:KuYin.ine.orderBizAndRing");
            }
        });
        // Resetting here means the assertion below sees only the toast from the second expiry.
        ShadowToast.reset();
        page.onOpenBizResult(result(-4, 0, null));
        shadowOf(Looper.getMainLooper()).idle();
        // The text comes from mCmmRetDesc, which result() always sets to "token expired".
        assertEquals("token expired", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    /**
     * Returns the latest toast text after the result is handled, or null if none was shown; it
     * also asserts that the code finished the page.
     */
    private String toastAfter(OpenBizResult result) throws Exception {
        BizCordovaActivity page = openPage();
        // Cleared before the result so that a toast left by an earlier page is not returned.
        ShadowToast.reset();
        page.onOpenBizResult(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** A page whose script is loaded, as after the operator's page told the app so. */
    private BizCordovaActivity openPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BizCordovaActivity.class);
        intent.putExtra(BizCordovaActivity.EXTRA_PHONE_NUMBER, PHONE);
        intent.putExtra(BizCordovaActivity.EXTRA_CHARGE_TYPE, "8");
        intent.putExtra(BizCordovaActivity.EXTRA_BIZ_CODE, 2);
        // setup() takes the activity through create, start and resume, so its WebView exists and
        // begins loading.
        final BizCordovaActivity page = Robolectric.buildActivity(BizCordovaActivity.class, intent).setup().get();
        final WebView web = webView(page.getWindow().getDecorView());
        // The page's URL loads asynchronously through the server, so this waits for any loaded URL
        // before the script is reported ready.
        pump(new Check() {
            public boolean done() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        page.onJsPageLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Builds a result with the given open, operate and command codes; the description is always
     * "token expired", which only the token-expiry case reads.
     */
    private static OpenBizResult result(int code, int operate, String cmmCode) {
        OpenBizResult result = new OpenBizResult();
        result.mOpenResultCode = code;
        result.mOperateCode = operate;
        result.mCmmRetCode = cmmCode;
        result.mCmmRetDesc = "token expired";
        return result;
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null if the tree
     * holds none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * done() may throw, so checks can call code that throws checked exceptions.
     */
    interface Check {
        boolean done() throws Exception;
    }

    /** Runs the main looper while the request travels, for at most 10 s. */
    private static void pump(Check check) throws Exception {
        // Each round first idles the main looper so posted callbacks run, then sleeps so
        // background request threads can move on.
        for (int i = 0; i < 1500 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The final check makes a timeout fail with "timed out" instead of passing silently.
        assertTrue("timed out", check.done());
    }
}
