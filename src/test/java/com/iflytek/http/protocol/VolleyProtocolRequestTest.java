/*
 * Sends a SaveUserAdviceRequest through RequestBridge on the Volley queue that
 * HttpCancelHelper.init sets up, against a LocalServer, and checks the upload and the callback.
 * The callback runs on the main looper, so send() keeps running queued main-looper work until the
 * callback has set isError, or until 10 seconds pass. setUp loads the config into SessionManager
 * before any request is built. tearDown releases the queue.
 */
package com.iflytek.http.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.iflytek.AppConfig;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.LocalServer;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.saveuseradvices.SaveUserAdviceRequest;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.ByteEncryptor;
import com.iflytek.utility.SecurityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Volley path: RequestBridge, VolleyProtocolRequest and the HttpCancelHelper queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VolleyProtocolRequestTest {

    /**
     * All three are filled by the callback; isError stays null until a callback has arrived, and
     * send() waits on exactly that.
     */
    private BaseResult result;
    private int typeId;
    private Boolean isError;

    @Before
    public void setUp() throws Exception {
        SessionManager.getInstance().setConfigInfo(ConfigInfo.load(RuntimeEnvironment.getApplication()), false);
        HttpCancelHelper.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        HttpCancelHelper.release();
    }

    private void send() throws InterruptedException {
        // Cleared before each send so the second send in a test waits for its own callback instead
        // of seeing the first one.
        isError = null;
        RequestBridge.createRequest(new SaveUserAdviceRequest("hello", "5"), new RequestBridge.RequestCallback() {
            @Override
            public void onVolleyResponse(BaseResult r, int id, boolean error) {
                result = r;
                typeId = id;
                isError = error;
            }
        }).send();
        // idle() runs the work queued on the Robolectric main looper, where the Volley response is
        // delivered; the sleep lets the network thread move on between checks.
        long end = System.currentTimeMillis() + 10000;
        while (isError == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void postComesBackParsedAndServerErrorIsAnError() throws Exception {
        // One-element arrays let the server lambda record the f header and switch the reply
        // status, because a lambda can only capture effectively final variables.
        final String[] nonce = new String[1];
        final int[] status = {200};
        byte[] reply = "{\"result\":{\"status\":\"success\",\"returncode\":\"0000\"}}".getBytes("utf-8");
        try (LocalServer server = new LocalServer((hit, ex) -> {
            nonce[0] = ex.getRequestHeaders().getFirst("f");
            LocalServer.reply(ex, status[0], status[0] == 200 ? LocalServer.gzip(reply) : new byte[0]);
        })) {
            send();
            LocalServer.Hit hit = server.hits.get(0);
            String t = Uri.parse(hit.url).getQueryParameter("t");
            // The request goes to the v5/s_usr_adv endpoint with the same t, zipup and zipdown
            // query parameters as the dispatcher path.
            assertEquals(AppConfig.serverUrl + "v5/s_usr_adv?t=" + t + "&zipup=1&zipdown=1", hit.url);
            // Gunzip first, then decrypt with the key built from t, the same reverse order as on
            // the HttpURLConnection path; the advice text "hello" is in the plaintext.
            byte[] plain = ByteEncryptor.decrypt(LocalServer.gunzip(hit.body), SecurityUtils.buildKey(null, t, false));
            assertTrue(new String(plain, "utf-8").contains("hello"));
            assertNotNull(nonce[0]);
            assertFalse(isError);
            // 241 is the type id the callback reports for this request.
            assertEquals(241, typeId);
            assertTrue(result.requestSuccess());

            // The same server now answers 500 with an empty body, so the callback reports an error
            // and hands over a null result.
            status[0] = 500;
            send();
            assertTrue(isError);
            assertNull(result);
        }
    }
}
