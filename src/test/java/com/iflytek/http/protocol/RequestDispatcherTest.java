/*
 * Sends a DeleteRingWorkRequest through RequestDispatcher to a LocalServer and checks both what
 * reaches the wire and what the listener hears back. setUp loads the config into SessionManager
 * before any request is sent. It also switches HttpDownload.syncMode on, which the tests rely on,
 * since they assert on the callbacks as soon as send() returns. Every callback goes into the
 * shared events list and the result field, which the assertions read afterwards. tearDown switches
 * syncMode off again because it is static and would otherwise carry over into other tests.
 */
package com.iflytek.http.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.iflytek.AppConfig;
import com.iflytek.http.HttpDownload;
import com.iflytek.http.LocalServer;
import com.iflytek.http.protocol.delring.DeleteRingWorkRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.ByteEncryptor;
import com.iflytek.utility.SecurityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The HttpURLConnection path: RequestDispatcher, AbstractHttpRequest and HttpDownload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestDispatcherTest {

    /**
     * Each callback adds one line, "error <mode> <request>" or "done <request>", so one list
     * comparison checks both which callbacks ran and their order; 168 in the expected lines is the
     * request id the callbacks report for this request type.
     */
    private final List<String> events = new ArrayList<String>();
    private BaseResult result;
    private final HttpRequestListener listener = new HttpRequestListener() {
        @Override
        public void onHttpRequestError(int mode, int request, String error) {
            events.add("error " + mode + " " + request);
        }

        @Override
        public void onHttpRequestCompleted(BaseResult r, int request) {
            result = r;
            events.add("done " + request);
        }
    };
    /**
     * The body is computed once from the same request object so the decrypted upload can be
     * compared with the exact plaintext.
     */
    private final DeleteRingWorkRequest request = new DeleteRingWorkRequest("r1", "2", "u1");
    private final String body = request.getPostContent();

    @Before
    public void setUp() throws Exception {
        HttpDownload.syncMode = true;
        SessionManager.getInstance().setConfigInfo(ConfigInfo.load(RuntimeEnvironment.getApplication()), false);
    }

    @After
    public void tearDown() {
        HttpDownload.syncMode = false;
    }

    /**
     * Every test sends the same request and body with the application context; the returned
     * AbstractHttpRequest is non-null on the success path.
     */
    private AbstractHttpRequest send() {
        return RequestDispatcher.sendRequestWithContext(request, listener, body, RuntimeEnvironment.getApplication());
    }

    @Test
    public void postArrivesEncryptedAndReplyIsParsed() throws Exception {
        // The server gzips this reply before sending it, which matches the zipdown=1 flag in the
        // request URL.
        byte[] reply = "<result><status>success</status><returncode>0000</returncode></result>".getBytes("utf-8");
        try (LocalServer server = new LocalServer((hit, ex) -> LocalServer.reply(ex, 200, LocalServer.gzip(reply)))) {
            assertNotNull(send());
            LocalServer.Hit hit = server.hits.get(0);
            // The t parameter changes with each request, so it is read back from the URL and
            // reused both to rebuild the expected URL and to derive the decryption key.
            String t = Uri.parse(hit.url).getQueryParameter("t");
            assertEquals("POST", hit.method);
            assertEquals(AppConfig.serverUrl + "deleteuserringwork.aspx?t=" + t + "&zipup=1&zipdown=1", hit.url);
            // The upload is undone in reverse order: gunzip first, then decrypt with the key built
            // from t. This shows the client encrypts first and gzips second.
            byte[] plain = ByteEncryptor.decrypt(LocalServer.gunzip(hit.body), SecurityUtils.buildKey(null, t, false));
            assertEquals(body, new String(plain, "utf-8"));
            // Exactly one completion and no error: a 200 reply with status success goes only to
            // onHttpRequestCompleted.
            assertEquals(Arrays.asList("done 168"), events);
            assertTrue(result.requestSuccess());
            assertEquals("0000", result.getReturnCode());
        }
    }

    @Test
    public void serverErrorAndRefusedConnectionReachTheErrorCallback() throws Exception {
        // Every hit gets HTTP 500 with an empty body, so the first send fails at the HTTP level.
        try (LocalServer server = new LocalServer((hit, ex) -> LocalServer.reply(ex, 500, new byte[0]))) {
            send();
            // After this call the next connection is refused, so the second send fails before any
            // HTTP exchange.
            LocalServer.routeToClosedPort();
            send();
            // The two failures are told apart by mode, ERROR_HTTP for the 500 and ERROR_NETWORK
            // for the refused connection, and they arrive in send order.
            assertEquals(Arrays.asList("error " + HttpDownload.ERROR_HTTP + " 168",
                    "error " + HttpDownload.ERROR_NETWORK + " 168"), events);
        }
    }
}
