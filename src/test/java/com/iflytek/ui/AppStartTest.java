package com.iflytek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.iflytek.ui.AppHost.shows;
import static com.iflytek.ui.AppHost.visible;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;

import activity.iflytek.com.commonlib.android.ClientSettings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.cache.CacheManager;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.gg.Resources2;
import com.iflytek.gg.dialog.ExitAdDialog;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querycolumnlist.QueryColumnListResult;
import com.iflytek.utility.AudioInfoData;
import com.iflytek.voiceshow.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app started from the launcher as Android does (AppHost), with the stand-in
 * server; and its start without network or without the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final String HOME = HomeTabFragmentActivity.class.getName();

    @BeforeClass
    public static void host() {
        AppHost.beforeApplication();
    }

    /** Splash, config, home with its tabs and the first column's rings; the caches. */
    @Test
    public void launcherStartShowsHomeAndFillsCaches() throws Exception {
        File mp3 = new File(Environment.getExternalStorageDirectory(), "qqmusic/song/Found.mp3");
        mp3.getParentFile().mkdirs();
        Files.write(mp3.toPath(), new byte[16]);
        try (AppHost host = AppHost.online()) {
            host.launch(null);
            assertTrue("first column's rings shown",
                    host.runUntil(2000, () -> shows(host.top(), "Morning Love")));
            assertEquals(Arrays.asList(SplashActivity.class.getName(), HOME), host.reached());
            assertTrue("config answer saved",
                    StringUtils.isNotBlank(ConfigInfo.load(RuntimeEnvironment.getApplication()).getSid()));
            for (String tab : new String[] {"精选", "创作", "发现", "我的"}) {
                assertTrue(tab, shows(host.top(), tab));
            }
            assertTrue("start requests answered into the caches", host.runUntil(1000,
                    () -> CacheForEverHelper.loadServerConfigs() != null && CacheForEverHelper.loadRevbs() != null
                            && CacheForEverHelper.loadImportConfigs() != null
                            && CacheForEverHelper.loadRecordExamples() != null
                            && CacheForEverHelper.load("voice_model") != null));
            assertTrue("MP3 of a music folder in the local list", host.runUntil(100, () -> {
                AudioInfoData local = CacheManager.loadLocalAudio(true);
                return local != null && local.getList().stream().anyMatch(a -> mp3.getPath().equals(a.mPath));
            }));
            DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            KuRingManagerService.upgradeApp(RuntimeEnvironment.getApplication(),
                    "http://res.service.example/media/app/a1.apk", "1");
            assertTrue("app download queued", host.runUntil(100, () -> shadowOf(downloads).getRequestCount() == 1));
        }
    }

    /** With the welcome audio setting on, the start plays the welcome sound. */
    @Test
    public void startPlaysWelcomeAudioWhenTheSettingIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        ClientSettings settings = ClientSettings.loadSettings(app);
        settings.setIsPlayStartAudio(true);
        settings.save(app);
        // The device: its ring stream is not muted.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        try (AppHost host = AppHost.offline()) {
            host.launch(null);
            assertTrue(host.runUntil(100, () -> players.stream().anyMatch(p -> p.getSourceResId() == R.raw.start_client_audio
                    && p.getState() == ShadowMediaPlayer.State.STARTED)));
        }
    }

    /** Back on home offers the exit ad; confirming it leaves the app. */
    @Test
    public void backOnHomeOffersExitAdThenLeaves() throws Exception {
        try (AppHost host = AppHost.home()) {
            host.pressBack();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ExitAdDialog && dialog.isShowing());
            dialog.findViewById(Resources2.ViewIds.dlg_ok).performClick();
            assertTrue(host.runUntil(50, () -> host.top() == null));
        }
    }

    /**
     * Without network the splash gives up on `config` and home opens; its page says the network
     * failed, unless an earlier start left the column list in the cache (then that list shows).
     */
    @Test
    public void offlineStartReachesHomeAndSaysSo() {
        try (AppHost host = AppHost.offline()) {
            QueryColumnListResult cached = CacheForEverHelper.loadCategory();
            String expected = cached != null && cached.size() > 0 ? cached.getItem(0).name
                    : RuntimeEnvironment.getApplication().getString(R.string.net_fail_tip);
            host.launch(null);
            assertTrue(host.runUntil(2000, () -> shows(host.top(), expected)));
            assertEquals(Arrays.asList(SplashActivity.class.getName(), HOME), host.reached());
        }
    }

    /** Refusing the storage permission: the splash explains and closes; home never opens. */
    @Test
    public void refusedPermissionClosesSplash() {
        try (AppHost host = AppHost.offline().answerPermissions(false)) {
            host.launch(null);
            assertTrue(host.runUntil(200, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            String msg = RuntimeEnvironment.getApplication().getString(R.string.sd_permission_msg);
            assertTrue(shows(dialog.getWindow().getDecorView(), msg));
            dialog.dismiss();
            host.runUntil(50, () -> host.top() == null);
            assertNull(host.top());
            assertFalse(host.reached().contains(HOME));
        }
    }

    /** The splash shows the ad's picture (the ad SDK's placeholder) before home comes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco's decoder reuses bitmaps, which only real bitmaps do
    public void splashShowsTheAdPictureBeforeHome() throws Exception {
        // Frames follow the device's clock, so the ad's seconds pass step by step.
        ShadowChoreographer.setPaused(true);
        try (AppHost host = AppHost.online()) {
            host.launch(null);
            assertTrue("ad picture shown on the splash", host.runUntil(200, () -> {
                Activity top = host.top();
                View picture = top instanceof SplashActivity
                        ? visible(top.getWindow().getDecorView(), R.id.splash_ad_sv) : null;
                return picture != null && ((SimpleDraweeView) picture).getHierarchy().hasImage();
            }));
        }
    }
}
