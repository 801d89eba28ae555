/*
 * Uploads a 250 KB random file through MultiFileUploader to a LocalServer that appends each
 * request body and gives every request the same success answer carrying a url. The listener counts
 * down a latch on V5 completion or on error, and the test waits up to ten seconds for it. It then
 * checks that the joined bodies equal the file, that there were exactly three requests, and that
 * each request's query carries the earlier answer's url, the block index and the total.
 */
package com.iflytek.ui.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.http.LocalServer;
import com.iflytek.http.protocol.uploadscript.UploadScriptResult;
import com.iflytek.http.protocol.uploadscript.UploadScriptResultV5;
import com.iflytek.http.protocol.uploadscript.UploadScriptV5Uploader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A work file goes up in blocks, each naming the server path of the ones before it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiFileUploaderTest {

    @Test
    public void blocksArriveWholeAndInOrder() throws Exception {
        // Seed 7 gives the same bytes on every run. Three requests for 250 KB means a block size s
        // with ceil(250/s) = 3, so 84 KB ≤ s < 125 KB.
        byte[] data = new byte[250 * 1024];
        new Random(7).nextBytes(data);
        File file = File.createTempFile("work", ".aac");
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();

        final ByteArrayOutputStream stored = new ByteArrayOutputStream();
        final UploadScriptResultV5[] result = new UploadScriptResultV5[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Runs once per request. Appending each body in arrival order lets the byte comparison
        // check completeness and order at once.
        try (LocalServer server = new LocalServer((hit, ex) -> {
            stored.write(hit.body);
            // Every block gets this same answer, so any later block can only name this url.
            LocalServer.reply(ex, 200, ("{\"result\":{\"status\":\"success\",\"returncode\":\"0000\"},"
                    + "\"url\":\"http://res.example/w1.aac\"}").getBytes("utf-8"));
        })) {
            MultiFileUploader uploader = new MultiFileUploader();
            uploader.setFilePath(file.getPath());
            uploader.setUploader(new UploadScriptV5Uploader("aac"));
            // Only the V5 callback records a result; onUploadComplete is left empty, so reaching
            // it would make the test time out.
            uploader.setListener(new MultiFileUploader.UploadListener() {
                @Override
                public void onUploadComplete(UploadScriptResult r) {
                }

                @Override
                public void onUploadV5Complete(UploadScriptResultV5 r) {
                    result[0] = r;
                    done.countDown();
                }

                @Override
                public void onUploadError(int errorCode) {
                    // Counting down on error ends the wait early; result[0] then stays null and
                    // the url assertion fails.
                    done.countDown();
                }
            });
            uploader.start(true, RuntimeEnvironment.getApplication());
            assertTrue(done.await(10, TimeUnit.SECONDS));

            assertEquals("http://res.example/w1.aac", result[0].mServerAudioUrl);
            assertArrayEquals(data, stored.toByteArray());
            assertEquals(3, server.hits.size());
            // The first block has an empty url parameter because no answer has come back yet. It
            // is index 1 of 3, with the format given to the V5 uploader.
            assertTrue(server.hits.get(0).url, server.hits.get(0).url.contains("&url=&index=1&total=3&fmt=aac"));
            // The third block names the url from the server's earlier answer.
            assertTrue(server.hits.get(2).url, server.hits.get(2).url.contains("&url=http://res.example/w1.aac&index=3&total=3"));
        } finally {
            file.delete();
        }
    }
}
