/*
 * Runs MusicDownloadTask synchronously against LocalServer over a 30000-byte partial file and
 * checks that the finished file matches the 120000 source bytes. download() uses Robolectric
 * shadows to set up mounted storage, a Wi-Fi connection and free-space stats. It then runs the
 * task, checks the first Range request and the removal of the .temp file, and returns the folder.
 * Each test supplies only the server's Answer.
 */
package com.iflytek.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** A ring download picks up where its partial ".temp" file ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MusicDownloadTaskTest {

    @Test
    public void resumesWithRangeFromPartialTempFile() throws Exception {
        final byte[] data = data();
        File dir = download(data, (hit, ex) -> {
            // Parses "bytes= 30000-81200": the prefix is cut, the leading space is trimmed, and
            // the two numbers are split at the dash.
            String[] range = hit.range.substring("bytes=".length()).trim().split("-");
            int start = Integer.parseInt(range[0]);
            // Clamps the end to the last byte, index 119999. Here 81200 is lower, so bytes 30000
            // to 81200 (51201 bytes) go back in a 206 reply with a matching Content-Range.
            int end = Math.min(Integer.parseInt(range[1]), data.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            LocalServer.reply(ex, 206, Arrays.copyOfRange(data, start, end + 1));
        });
        // Passing means the bytes kept from the .temp file and the bytes received join into
        // exactly the source data.
        assertArrayEquals(data, LocalServer.read(new FileInputStream(new File(dir, "song.mp3"))));
    }

    /** A server that ignores Range sends the whole file: it replaces the partial bytes. */
    @Test
    public void wholeFileReplyReplacesPartialTempFile() throws Exception {
        final byte[] data = data();
        // Status 200 with all 120000 bytes, whatever the Range header asks for.
        File dir = download(data, (hit, ex) -> LocalServer.reply(ex, 200, data));
        assertArrayEquals(data, LocalServer.read(new FileInputStream(new File(dir, "song.mp3"))));
    }

    private static byte[] data() {
        byte[] data = new byte[120000];
        // The fixed seed 3 gives every run the same bytes.
        new Random(3).nextBytes(data);
        return data;
    }

    /** Downloads song.mp3 over a 30000-byte partial ".temp" file; returns the folder. */
    private static File download(byte[] data, LocalServer.Answer answer) throws Exception {
        File dir = Files.createTempDirectory("ring").toFile();
        FileOutputStream partial = new FileOutputStream(new File(dir, "song.mp3.temp"));
        // The first 30000 source bytes are the part already fetched, so a resume should start at
        // offset 30000.
        partial.write(data, 0, 30000);
        partial.close();
        // Mounted storage, an active connected Wi-Fi network and 100000 free blocks are set, so
        // the task sees a device ready to download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

        // try-with-resources closes the server and restores the proxy selector even when an
        // assertion fails.
        try (LocalServer server = new LocalServer(answer)) {
            WebMusicItem item = new WebMusicItem();
            item.setFileName("song.mp3");
            item.setFileDownloadUrl("http://ring.example/song.mp3");
            // run() is called on this thread, so the download has finished when it returns. The
            // folder path is passed with a trailing slash.
            new MusicDownloadTask(item, RuntimeEnvironment.getApplication(), dir.getPath() + "/", false).run();

            // The first request must ask for data from offset 30000, right after the partial
            // bytes. The exact text, with its space after "bytes=" and its end offset 81200, is
            // what the task is expected to send.
            assertEquals("bytes= 30000-81200", server.hits.get(0).range);
            // Once the download completes, the .temp file is gone and the item keeps its plain
            // file name.
            assertFalse(new File(dir, "song.mp3.temp").exists());
            assertEquals("song.mp3", item.getFileName());
        }
        return dir;
    }
}
