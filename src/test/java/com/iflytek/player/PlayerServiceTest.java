/*
 * Creates a fresh PlayerService for each test, with MediaPlayer shadowed to report 500 ms media,
 * and records every player broadcast in events. Each test plays one kind of item: a local file, a
 * network URL with a cache file, a PCM file, or playback driven through the notification button.
 * It then compares the recorded sequence of states and actions. idle() runs posted main-looper
 * work at once, while await() polls for events that come from other threads. tearDown closes any
 * server started and destroys the service.
 */
package com.iflytek.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.http.LocalServer;
import com.iflytek.player.item.LocalFileItem;
import com.iflytek.player.item.NetUrlItem;
import com.iflytek.player.item.PcmPlayableItem;
import com.iflytek.playnotification.RPNReceiver;
import com.iflytek.playnotification.RingPlayAtNotificationManager;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player's states and broadcasts for local files, streamed rings and PCM, the notification's play button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerServiceTest {

    /**
     * These are the action suffixes; each is registered with the shared prefix in setUp and
     * recorded without it.
     */
    private static final String[] ACTIONS = {"requesturl.start", "requesturl.end", "playstatechanged",
            "playbackprepare", "playbackcomplete", "playbackerror", "buffering", "streamdata_end"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ServiceController<PlayerService> controller;
    private PlayerService player;
    /** Each broadcast as its action suffix; playstatechanged as the state at delivery. */
    private final List<String> events = new ArrayList<String>();
    /**
     * Every data source the MediaPlayer shadow is asked about, in order, so a test can check what
     * was actually opened.
     */
    private final List<DataSource> sources = new ArrayList<DataSource>();
    private LocalServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                sources.add(source);
                // This reports 500 ms duration with no preparation delay, which is why getDuration
                // returns 500 and completion needs more than 500 ms of looper time.
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        controller = Robolectric.buildService(PlayerService.class).create();
        player = controller.get();
        IntentFilter filter = new IntentFilter();
        for (String a : ACTIONS) {
            filter.addAction("com.iflytek.ringdiy." + a);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String a = intent.getAction().substring("com.iflytek.ringdiy.".length());
                // The state is read when the broadcast is delivered, not when it is sent, so a
                // later state change can show up in an earlier event.
                events.add(a.equals("playstatechanged") ? player.getPlayState().name() : a);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // The server is null in tests that never start one, and after it is closed mid-test.
        if (server != null) {
            server.close();
        }
        controller.destroy();
    }

    @Test
    public void localFilePlaysPausesStopsAndCompletes() throws Exception {
        File file = tmp.newFile("ring.mp3");
        LocalFileItem item = new LocalFileItem(file.getPath());
        player.play(item);
        idle();
        // A local file skips OPENING and the requesturl events and goes straight to PREPARE.
        assertEquals(Arrays.asList("PREPARE", "playbackprepare", "PLAYING"), events);
        assertEquals(500, player.getDuration());
        // Each of pause, resume and stop must produce exactly one state broadcast, giving PAUSED,
        // PLAYING and UNINIT.
        player.pauseForCall();
        idle();
        player.resumeAfterCall();
        idle();
        player.stop();
        idle();
        assertEquals(Arrays.asList("PREPARE", "playbackprepare", "PLAYING", "PAUSED", "PLAYING", "UNINIT"), events);
        // Stopping leaves the stopped item as the current item.
        assertTrue(player.getCurrentItem() == item);

        events.clear();
        player.play(item);
        // Advancing 600 ms moves past the 500 ms duration, so completion fires: UNINIT arrives
        // first, then playbackcomplete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("PREPARE", "playbackprepare", "PLAYING", "UNINIT", "playbackcomplete"), events);
    }

    @Test
    public void ringStreamsToItsCacheFileAndTheSecondPlayUsesIt() throws Exception {
        // Filling the bytes with i mod 256 makes the byte-for-byte comparison below catch
        // truncation or reordering.
        final byte[] ring = new byte[20000];
        for (int i = 0; i < ring.length; i++) {
            ring[i] = (byte) i;
        }
        server = new LocalServer(new LocalServer.Answer() {
            @Override
            public void answer(LocalServer.Hit hit, com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
                LocalServer.reply(exchange, 200, ring);
            }
        });
        // The test never creates the audio subfolder, so the read at the assertion below only
        // passes if the player creates it.
        File cache = new File(tmp.getRoot(), "audio/a.mp3.tmp");
        NetUrlItem item = new NetUrlItem("http://ring.example/res/a.mp3", null);
        item.setCacheFilePath(cache.getPath());
        player.play(item);
        await("PLAYING");
        assertEquals(Arrays.asList("OPENING", "requesturl.start", "requesturl.end", "PREPARE", "playbackprepare",
                "buffering", "streamdata_end", "PLAYING"), events);
        assertArrayEquals(ring, Files.readAllBytes(cache.toPath()));
        // The last source opened is the cache file's path, so playback reads the downloaded file
        // rather than the URL.
        assertEquals(DataSource.toDataSource(cache.getPath()), sources.get(sources.size() - 1));

        player.stop();
        idle();
        events.clear();
        NetUrlItem again = new NetUrlItem("http://ring.example/res/a.mp3", null);
        again.setCacheFilePath(cache.getPath());
        player.play(again);
        idle();
        assertEquals(Arrays.asList("PREPARE", "playbackprepare", "PLAYING"), events);
        // The server saw one request in total, so the second play was served from the cache file
        // alone.
        assertEquals(1, server.hits.size());
    }

    @Test
    public void badUrlGivesPlaybackError() throws Exception {
        server = new LocalServer(new LocalServer.Answer() {
            @Override
            public void answer(LocalServer.Hit hit, com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
                // This answers 404 with an empty body.
                LocalServer.reply(exchange, 404, new byte[0]);
            }
        });
        File cache = new File(tmp.getRoot(), "b.mp3.tmp");
        NetUrlItem item = new NetUrlItem("http://ring.example/res/missing.mp3", null);
        item.setCacheFilePath(cache.getPath());
        player.play(item);
        await("playbackerror");
        // On failure the request still ends, and the player goes to UNINIT and reports the error
        // without any PREPARE.
        assertEquals(Arrays.asList("OPENING", "requesturl.start", "requesturl.end", "UNINIT", "playbackerror"), events);
        // A failed download leaves no cache file behind.
        assertFalse(cache.exists());

        // No answer at all: the request still ends before the error.
        server.close();
        server = null;
        LocalServer.routeToClosedPort();
        // Delivers any events still pending from the first play, so they are cleared before the
        // second play starts.
        idle();
        events.clear();
        player.play(item);
        await("playbackerror");
        assertEquals(Arrays.asList("OPENING", "requesturl.start", "requesturl.end", "UNINIT", "playbackerror"), events);
    }

    @Test
    public void notificationPlayButtonReachesThePageThenTogglesThePlayer() throws Exception {
        final int[] posts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                posts[0]++;
            }
        }, new IntentFilter(RPNReceiver.ACTION_POST_PLAY));
        player.play(new LocalFileItem(tmp.newFile("c.mp3").getPath()));
        idle();
        RingPlayAtNotificationManager notifications = RingPlayAtNotificationManager.getInstance();
        notifications.setCurrentItem(new RingPlayAtNotificationManager.NotificationData("2", "r1", "Ring", "Singer", null));

        // The notification's current item is set at this point, so the first click goes to the
        // page: one ACTION_POST_PLAY, and the player stays PLAYING.
        clickPlay();
        assertEquals(1, posts[0]);
        assertEquals(PlayState.PLAYING, player.getPlayState());

        // Once the second page is marked exited, clicks toggle the player directly and post
        // nothing, which is why the count stays at 1.
        notifications.markExitSecondPage();
        clickPlay();
        assertEquals(PlayState.UNINIT, player.getPlayState());
        // After stopping, the first action's title switches to the play label.
        assertEquals(app.getString(R.string.player_notify_play), notification().actions[0].title.toString());
        clickPlay();
        assertEquals(PlayState.PLAYING, player.getPlayState());
        assertEquals(1, posts[0]);

        RingPlayAtNotificationManager.cancelAll();
        // cancelAll must remove every notification, not just the player's.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    @Test
    public void pcmPlaysThroughAudioTrackFromItsStartTime() throws Exception {
        File pcm = tmp.newFile("voice.pcm");
        Files.write(pcm.toPath(), new byte[3200]); // 100 ms at 16 kHz, mono, 16 bit
        final int[] written = {0};
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                written[0] += data.length;
            }
        });
        PcmPlayableItem item = new PcmPlayableItem(1, new String[] {pcm.getPath()}, 16000, 1, 16);
        // At 16000 Hz, mono, 16 bit, 50 ms is 16000 × 0.05 × 2 = 1600 bytes skipped. That leaves
        // 3200 − 1600 = 1600 bytes written, as asserted below.
        item.setStartTime(50);
        player.play(item);
        await("playbackcomplete");
        // PREPARE and PLAYING are set in one go, so both changes arrive while PLAYING.
        assertEquals(Arrays.asList("PLAYING", "playbackprepare", "PLAYING", "UNINIT", "playbackcomplete"), events);
        assertEquals(1600, written[0]);
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(RingPlayAtNotificationManager.NOTIFICATION_ID);
    }

    private void clickPlay() throws Exception {
        // Sends the first action's PendingIntent directly, then idles so the resulting broadcasts
        // and state changes are handled.
        notification().actions[0].actionIntent.send();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Streaming and PCM run off the main thread, so this sleeps 20 ms and idles up to 750 times
     * (about 15 s) until the event appears, then fails with the recorded list in the message.
     */
    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 750 && !events.contains(event); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(events + " has " + event, events.contains(event));
    }
}
