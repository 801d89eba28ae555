/*
 * Runs a SmartCallRequest carrying OrderBziParams on the Volley stack against a LocalServer. The
 * server handler decrypts the upload with an AES key taken from the t and f request headers and
 * answers with gzipped JSON. The listener receives an HttpResponse and a flag. These tests see
 * flag 0 after a successful reply and flag 1 after a 500 or a refused connection, and in both
 * cases the response carries the request that produced it. send() keeps running queued main-looper
 * work until the flag is set, or until 10 seconds pass.
 */
package com.iflytek.http.protocol.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.framework.http.HttpResponse;
import com.iflytek.framework.http.HttpResponseListener;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.LocalServer;
import com.iflytek.http.protocol.orderbiz.OrderBizResult;
import com.iflytek.http.protocol.orderbiz.OrderBziParams;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The smart-call stack on Volley: encrypted JSON out, JSON result back to the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmartCallRequestTest {

    private HttpResponse response;
    /**
     * -1 means no callback yet; send() waits until the listener replaces it with a value of 0 or
     * more.
     */
    private int flag = -1;

    private final HttpResponseListener listener = new HttpResponseListener() {
        @Override
        public void onRequestResponse(HttpResponse r, int f) {
            response = r;
            flag = f;
        }
    };

    @After
    public void tearDown() {
        HttpCancelHelper.release();
    }

    /**
     * Sends one request for a fixed phone number and returns it, so tests can check that the
     * response points back to this same object.
     */
    private SmartCallRequest<OrderBziParams> send() throws Exception {
        OrderBziParams params = new OrderBziParams();
        params.phone = "13800000000";
        SmartCallRequest<OrderBziParams> request = new SmartCallRequest<OrderBziParams>("sid1", listener, params);
        request.startRequest(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 10000;
        while (flag < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return request;
    }

    @Test
    public void postArrivesDecryptableAndReplyIsParsed() throws Exception {
        final String[] body = new String[1];
        try (LocalServer server = new LocalServer((hit, ex) -> {
            // The key is made from characters 2–4 of t and characters 7–19 of f, which gives 3 +
            // 13 = 16 characters, a 16-byte AES key for ASCII text.
            String t = ex.getRequestHeaders().getFirst("t");
            String f = ex.getRequestHeaders().getFirst("f");
            try {
                Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                        (t.substring(2, 5) + f.substring(7, 20)).getBytes("utf-8"), "AES"));
                // The upload is undone in reverse order: gunzip, then Base64-decode, then
                // AES-decrypt to get the JSON text.
                body[0] = new String(aes.doFinal(Base64.getDecoder().decode(LocalServer.gunzip(hit.body))), "utf-8");
            } catch (Exception e) {
                // The handler can only throw IOException, so checked crypto exceptions are wrapped
                // in one.
                throw new java.io.IOException(e);
            }
            LocalServer.reply(ex, 200, LocalServer.gzip("{\"retcode\":\"0000\",\"retdesc\":\"ok\"}".getBytes("utf-8")));
        })) {
            SmartCallRequest<OrderBziParams> request = send();
            // The request goes to a fixed o_biz URL with no query string; t and f travel as
            // headers instead.
            assertEquals("http://client.service.example/core/o_biz", server.hits.get(0).url);
            // The decrypted body is used as the failure message, so a failed check shows the JSON
            // that was actually sent.
            assertTrue(body[0], body[0].contains("\"phone\":\"13800000000\""));
            // A retcode "0000" reply gives flag 0 and an OrderBizResult that reports success.
            assertEquals(0, flag);
            assertTrue(response instanceof OrderBizResult);
            assertTrue(response.requestSuc());
            assertSame(request, response.getHttpRequest());
        }
    }

    @Test
    public void serverErrorAndRefusedConnectionGiveTheErrorResult() throws Exception {
        try (LocalServer server = new LocalServer((hit, ex) -> LocalServer.reply(ex, 500, new byte[0]))) {
            SmartCallRequest<OrderBziParams> request = send();
            // A 500 still gives an OrderBizResult, but with flag 1 and requestSuc false, and it
            // still points back to the request.
            assertEquals(1, flag);
            assertTrue(response instanceof OrderBizResult);
            assertFalse(response.requestSuc());
            assertSame(request, response.getHttpRequest());

            // Reset so that the second send() waits for its own callback instead of returning at
            // once on the old flag.
            flag = -1;
            LocalServer.routeToClosedPort();
            send();
            // A refused connection also ends with flag 1.
            assertEquals(1, flag);
        }
    }
}
