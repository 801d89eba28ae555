/*
 * Checks the storage-path helpers and two audio-cache clean-ups under a plain Application, so none
 * of the app's own start-up code runs. Before each test the audio cache directory is deleted, so
 * sizes start from zero. write creates a file of a given length and last-modified time. One test
 * sends the clean-cache request through BackgroundRequestManager and polls, because deletion does
 * not finish at once. The other registers a cache file and checks which files the size limit
 * removed.
 */
package com.iflytek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.iflytek.cache.CacheFileUtils;
import com.iflytek.common.utils.StoragePaths;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Storage paths and the cache clean-ups: "clear cache", and the played-ring cache limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheCleanupTest {

    @Before
    public void emptyAudioCache() {
        StoragePaths.deleteRecursively(new File(StoragePaths.getInstance().getAudioCacheDir()));
    }

    private static File write(String path, int bytes, long modified) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        // setLength makes the file the requested size without writing its contents.
        out.setLength(bytes);
        out.close();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void clearCacheEmptiesPlayedRingsAndKeepsDownloads() throws Exception {
        StoragePaths paths = StoragePaths.getInstance();
        File ring = write(paths.getRingDir() + "downloaded.mp3", 10, System.currentTimeMillis());
        File cached = write(paths.getAudioFilePath("http://ring.example/a.mp3", "mp3"), 5, System.currentTimeMillis());
        write(paths.getAudioCacheDir() + "part/b.aac", 3, System.currentTimeMillis());
        File cacheDir = new File(paths.getAudioCacheDir());
        // 5 + 3 = 8 bytes under the cache dir; the 10-byte ring lives in the ring dir and is not
        // counted.
        assertEquals(8, paths.getDirSize(cacheDir));

        Application app = RuntimeEnvironment.getApplication();
        new BackgroundRequestManager(app, null, null, (AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .handleBroadcast(new Intent(), "method_clean_cache");
        // Deletion finishes later, so the size is polled for up to 100 rounds of 50 ms.
        for (int i = 0; i < 100 && paths.getDirSize(cacheDir) > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, paths.getDirSize(cacheDir));
        assertFalse(cached.exists());
        assertTrue(ring.exists());
    }

    @Test
    public void playedRingCacheDropsLeastRecentlyUsedFirst() throws Exception {
        String dir = StoragePaths.getInstance().getAudioCacheDir();
        long now = System.currentTimeMillis();
        int mb = 1024 * 1024;
        // Four 15 MB files, 60 MB in all, with ages ordered as streaming.tmp oldest, then oldest,
        // older and played.
        File oldest = write(dir + "oldest", 15 * mb, now - 40000);
        File older = write(dir + "older", 15 * mb, now - 30000);
        File stream = write(dir + "streaming.tmp", 15 * mb, now - 50000);
        File played = write(dir + "played", 15 * mb, now - 20000);

        // Registering "oldest" counts as using it now, so the test expects "older" to be removed
        // as the least recently used, while the .tmp file is kept despite its age.
        CacheFileUtils.registerCacheFile(oldest.getPath());

        assertTrue(oldest.exists());
        assertTrue(stream.exists());
        assertFalse(older.exists());
        assertTrue(played.exists());
    }
}
