/*
 * Runs support flows from a started app: deep links, push notifications, feedback, version
 * updates, the about page, side menu, quiet hours, ads, the H5 bridge and phone-show. Some tests
 * start the host with online() and send it URIs through launch(); others start it at home with
 * home(). Tests that change shared state (the FunctionConfig flags, the no-disturb cache entry,
 * RingStatusCache) restore it in finally so later tests start from the defaults. The private
 * phone() helper changes the call state and broadcasts it, then drains the main looper so the
 * app's receivers have run before the next assertion.
 */
package com.iflytek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.iflytek.ui.AppHost.click;
import static com.iflytek.ui.AppHost.find;
import static com.iflytek.ui.AppHost.home;
import static com.iflytek.ui.AppHost.row;
import static com.iflytek.ui.AppHost.shows;
import static com.iflytek.ui.AppHost.tap;
import static com.iflytek.ui.AppHost.visible;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;

import activity.iflytek.com.jinlilib.push.GNPushMessage;

import com.iflytek.business.model.RingStatusCache;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.FunctionConfig;
import com.iflytek.control.gnpush.PushMessageTransitReceiver;
import com.iflytek.config.AppConfig;
import com.iflytek.control.dialog.AskUpdateDlg;
import com.iflytek.gg.data.AdsAnalyseReceiver;
import com.iflytek.gg.dialog.PlayRingAdDialog;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.phoneshow.activity.PermissionActivity;
import com.iflytek.ui.search.SearchResultActivity;
import com.iflytek.utility.PhoneNoDisturb;
import com.iflytek.voiceshow.R;

import org.apache.cordova.ExposedJsApi;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/** The support jobs run from the app's start (AppHost): deep links, push, feedback, update, Mine / Set, ads. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    /**
     * The Robolectric application of the current test, used for system services, broadcasts and
     * strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void host() {
        // Runs once before any test in the class, ahead of the Application that each host starts.
        AppHost.beforeApplication();
    }

    /** kuyin://opensearch opens the search result, KYClient:// and kyactwebpage:// the H5 page, kuyin://openhome and KYClient://action=KYSplash home. */
    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        // online() starts a host with nothing launched, so the first launch goes through the app's
        // full start path.
        try (AppHost host = AppHost.online()) {
            host.launch(Uri.parse("kuyin://opensearch?keyword=Love"));
            assertTrue(host.runUntil(1000, () -> host.top() instanceof SearchResultActivity
                    && shows(host.top(), "Morning Love")));
            // The whole path taken by the first deep link: splash, then home, then the search
            // result.
            assertEquals(Arrays.asList(SplashActivity.class.getName(), HomeTabFragmentActivity.class.getName(),
                    SearchResultActivity.class.getName()), host.reached());
            host.launch(Uri.parse("KYClient://action=KYActWebPage&pageurl=h5.service.example/act.html"));
            assertTrue(host.runUntil(20, () -> host.top() instanceof KuRingCordovaActivity));
            assertEquals("http://h5.service.example/act.html", loadedUrl(host.top()));
            host.launch(Uri.parse("kyactwebpage://open?pageurl=h5.service.example/act2.html"));
            // This call only lets the app run briefly before the loaded URL is read from the page
            // already on top.
            host.runUntil(5, () -> false);
            assertEquals("http://h5.service.example/act2.html", loadedUrl(host.top()));
            host.launch(Uri.parse("kuyin://openhome"));
            assertTrue(host.runUntil(200, () -> host.top() instanceof HomeTabFragmentActivity));
            // Opening home this way passes through the splash screen again, so splash is the
            // latest entry in reached().
            assertEquals(SplashActivity.class.getName(), host.reached().get(host.reached().size() - 1));
            host.launch(Uri.parse("KYClient://action=KYSplash"));
            // The KYSplash action also passes through splash before home is on top.
            assertTrue(host.runUntil(400, () -> host.top() instanceof HomeTabFragmentActivity
                    && host.reached().get(host.reached().size() - 1).equals(SplashActivity.class.getName())));
        }
    }

    /** Opening a push notification of an activity: a closed app starts and then shows its page; so does a running app. */
    @Test
    public void pushNotificationOpensItsPage() throws Exception {
        GNPushMessage msg = new GNPushMessage();
        msg.mID = "m1";
        msg.mMsgType = GNPushMessage.TYPE_NOTIFICATION;
        msg.mMsgSubType = PushMessageTransitReceiver.MST_ACT_MESSAGE;
        msg.mTitle = "Summer event";
        msg.mDescription = "New rings";
        msg.mUrl = "h5.service.example/event.html";
        // setClass makes the broadcast explicit, so it reaches the app's transit receiver
        // directly.
        Intent open = new Intent(PushMessageTransitReceiver.BROADCAST_ATION)
                .setClass(app, PushMessageTransitReceiver.class).putExtra(PushMessageTransitReceiver.KEY_MESSAGE, msg);
        // The partner edition (isGN), whose push service sends the broadcast; the app is closed.
        FunctionConfig config = AppConfig.getInstance(app).functionConfig;
        // AppConfig's config object is shared by the whole run, so the flag is reset in finally.
        config.gn = true;
        try (AppHost host = AppHost.online()) {
            // The app is not running yet, so this broadcast must start it.
            app.sendBroadcast(open);
            // The partner's notice of network use comes first: the user goes on.
            assertTrue(host.runUntil(40, () -> shadowOf(app).getLatestPopupWindow() != null));
            // Presses the button with this label in the network-use notice.
            tap(shadowOf(app).getLatestPopupWindow().getContentView(), "继续");
            assertTrue(host.runUntil(40, () -> host.top() instanceof KuRingCordovaActivity));
            // The push page comes only after splash and home have started.
            assertEquals(Arrays.asList(SplashActivity.class.getName(), HomeTabFragmentActivity.class.getName(),
                    KuRingCordovaActivity.class.getName()), host.reached());
            assertTrue(shows(host.top(), "Summer event"));
            assertEquals("http://h5.service.example/event.html", loadedUrl(host.top()));
        } finally {
            // Put back before the second run, which checks the ordinary build.
            config.gn = false;
        }
        try (AppHost host = home()) {
            // The device lists the app's running background service.
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            // The app is running now; its background service is listed as running for the second
            // broadcast.
            running.service = new ComponentName(app, KuRingManagerService.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.singletonList(running));
            app.sendBroadcast(open);
            // With the app running, the page opens straight on top of home.
            assertTrue(host.runUntil(20, () -> host.top() instanceof KuRingCordovaActivity));
            assertTrue(shows(host.top(), "Summer event"));
            assertEquals("http://h5.service.example/event.html", loadedUrl(host.top()));
        }
    }

    /** Mine -> feedback; the text reaches the server (useradvice) and the form closes with thanks. */
    @Test
    public void feedbackFromMineReachesServer() throws Exception {
        try (AppHost host = home()) {
            // Opens the fourth tab by its string resource.
            tap(host.top(), app.getString(R.string.tab_4));
            assertTrue(host.runUntil(100, () -> shows(host.top(), "意见反馈")));
            tap(host.top(), "意见反馈");
            assertTrue(host.runUntil(20, () -> host.top() instanceof FeedbackActivity));
            Activity form = host.top();
            ((EditText) form.findViewById(R.id.editfeedbackcontent)).setText("MoreRockRings");
            form.findViewById(R.id.feedbackcommit).performClick();
            // Waiting on isFinishing ties the pass to the form closing after the commit.
            assertTrue(host.runUntil(200, form::isFinishing));
            // The server records each feedback text it receives; the first entry must hold the
            // submitted text.
            assertTrue(host.server().feedback().toString(), host.server().feedback().get(0).contains("MoreRockRings"));
            assertEquals(app.getString(R.string.commitsuccess), ShadowToast.getTextOfLatestToast());
        }
    }

    /** An older version installed: Mine -> check for update asks; the update downloads the server's package. */
    @Test
    public void checkUpdateByHandAsksThenDownloads() throws Exception {
        // Version 0.9 is below the server's 1.0, so the manual check finds an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        try (AppHost host = home()) {
            tap(host.top(), app.getString(R.string.tab_4));
            assertTrue(host.runUntil(100, () -> shows(host.top(), "检查更新")));
            // Kept so that a dialog left over from earlier doesn't count as the update dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            tap(host.top(), "检查更新");
            assertTrue(host.runUntil(200, () -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog() instanceof AskUpdateDlg));
            Dialog ask = ShadowDialog.getLatestDialog();
            // The dialog text includes the server's version number.
            assertTrue(shows(ask.getWindow().getDecorView(), "发现新版本1.0"));
            ask.findViewById(R.id.dlg_ok).performClick();
            DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            // Confirming hands the package download to DownloadManager; the first request must
            // point at the server's apk.
            assertTrue(host.runUntil(100, () -> shadowOf(dm).getRequestCount() > 0));
            assertEquals("http://res.service.example/media/app/voiceshow.apk",
                    shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        }
    }

    /** Below the server's minimum version the update is forced: declining it closes home. */
    @Test
    public void declinedForcedUpdateClosesHome() throws Exception {
        // 0.4 is below the server's minimum version, which makes the update forced.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.4";
        try (AppHost host = home()) {
            Activity home = host.top();
            tap(home, app.getString(R.string.tab_4));
            assertTrue(host.runUntil(100, () -> shows(home, "检查更新")));
            Dialog before = ShadowDialog.getLatestDialog();
            tap(home, "检查更新");
            assertTrue(host.runUntil(200, () -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog() instanceof AskUpdateDlg));
            ShadowDialog.getLatestDialog().findViewById(R.id.dlg_cancel).performClick();
            // Declining a forced update must finish the home activity.
            assertTrue(host.runUntil(50, () -> home.isFinishing()));
        }
    }

    /** The about page shows name, version and the configured QQ group, and dials the service number. */
    @Test
    public void aboutPageShowsVersionAndDials() throws Exception {
        try (AppHost host = home()) {
            // The about page reads the server configs, so the test waits until they have loaded.
            assertTrue(host.runUntil(200, () -> MyApplication.getInstance().getConfigs() != null));
            // No screen of the first commit links the page: it opens as Android starts it.
            app.startActivity(new Intent(app, AboutContentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            assertTrue(host.runUntil(20, () -> host.top() instanceof AboutContentActivity));
            Activity about = host.top();
            // The page name, the installed version and the configured group number.
            for (String text : new String[] {"关于铃声秀", "当前版本：1.0", "100001"}) {
                assertTrue(text, shows(about, text));
            }
            tap(about, "客服电话");
            // The dial intent is recorded as started rather than opened, so its action and number
            // can be checked.
            Intent dial = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:4000000000", dial.getDataString());
        }
    }

    /** A side-menu build: the home header's menu opens Mine and Set with their rows. */
    @Test
    public void sideMenuOpensMineAndSet() throws Exception {
        FunctionConfig config = AppConfig.getInstance(app).functionConfig;
        // Kept so that the header style can be restored in finally.
        int style = config.homeHeaderStyle;
        // Header style 4 puts the menu in the home header.
        config.homeHeaderStyle = 4;
        try (AppHost host = home()) {
            tap(host.top(), app.getString(R.string.ui_base_menu));
            // Lets the menu open before its rows are clicked.
            host.runUntil(5, () -> false);
            host.top().findViewById(R.id.mine_layout).performClick();
            assertTrue(host.runUntil(20, () -> host.top() instanceof MineActivity));
            assertTrue(shows(host.top(), app.getString(R.string.mine_tab_phone_ring)));
            // Back from Mine must return to home, whose menu holds the settings row.
            host.pressBack();
            assertTrue(host.runUntil(20, () -> host.top() instanceof HomeTabFragmentActivity));
            host.top().findViewById(R.id.setting_layout).performClick();
            assertTrue(host.runUntil(20, () -> host.top() instanceof SetActivity));
            for (String text : new String[] {"检查更新", "清除缓存", "意见反馈"}) {
                assertTrue(text, shows(host.top(), text));
            }
        } finally {
            config.homeHeaderStyle = style;
        }
    }

    /** Quiet hours on now: a ringing stranger is silenced, a white-listed number is not; an SMS too. */
    @Test
    public void quietHoursSilenceCallsAndSms() throws Exception {
        // The current hour is used so that quiet hours cover the moment the test runs.
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        HashMap<String, String> white = new HashMap<>();
        white.put("13800000001", "Mum");
        // The hours one before and one after the current one, wrapping at midnight: at h = 0 they
        // are 23 and 1; at h = 14 they are 13 and 15.
        PhoneNoDisturb quiet = new PhoneNoDisturb(white, (h + 23) % 24, 0, (h + 1) % 24, 59);
        // Switched on before saving, so the saved object is already active.
        quiet.mWorking = true;
        CacheForEverHelper.init(app);
        // Saved before the app starts, so the app reads it while starting.
        CacheForEverHelper.saveNoDisturbWhiteList(quiet);
        try (AppHost host = home()) {
            // Confirms the app loaded the saved setting and that it is active.
            assertTrue(host.runUntil(100, () -> MyApplication.getInstance().getNoDisturb().mWorking));
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            // A white-listed caller leaves the ringer mode unchanged.
            phone("13800000001");
            assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
            phone(null);
            // An unknown caller silences the ringer, and going idle brings back the normal mode.
            phone("13900000002");
            assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
            phone(null);
            assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
            audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
            // Tells the app's SMS inbox observer that a message arrived.
            app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
            shadowOf(Looper.getMainLooper()).idle();
            // Right after the SMS the ring volume drops to 0.
            assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
            host.runUntil(60, () -> false);
            // After the app runs for a while the volume returns to its earlier 5.
            assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        } finally {
            // Removes the saved list so later tests start without quiet hours.
            CacheForEverHelper.remove("key_phone_white_list");
        }
    }

    /** A free user gets the play-ring ad, its events reach AdsAnalyseReceiver; a DIY member gets no exit ad. */
    @Test
    public void adsShowForFreeUsersOnly() throws Exception {
        try (AppHost host = home()) {
            // Every played source reports a 3000 ms duration with no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            // The play-ring ad comes with the fifth play: the user plays and stops a ring five times.
            SharedPreferences plays = app.getSharedPreferences("ring_config", Context.MODE_PRIVATE);
            View play = row(find(host.top().getWindow().getDecorView(), "Morning Love")).findViewById(R.id.ringitem_play_btn);
            for (int i = 1; i <= 5; i++) {
                // The lambda below needs an effectively final copy of i.
                int count = i;
                play.performClick();
                // The app counts plays in its ring_config preferences; each click must raise the
                // count by one.
                assertTrue("play " + i, host.runUntil(300, () -> plays.getInt("play_ring_index", 0) == count));
                // Plays one to four are stopped by a second click; the fifth keeps playing and
                // brings the ad.
                if (i < 5) {
                    play.performClick();
                    host.runUntil(5, () -> false);
                }
            }
            assertTrue(host.runUntil(100, () -> ShadowDialog.getLatestDialog() instanceof PlayRingAdDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            Intent exposure = shadowOf(app).getBroadcastIntents().stream()
                    .filter(i -> "evt_analyse_exposure".equals(i.getStringExtra("ext_analyse_evt"))).findFirst().get();
            // The manifest must route that broadcast to AdsAnalyseReceiver.
            assertTrue(shadowOf(app).getReceiversForIntent(exposure).get(0) instanceof AdsAnalyseReceiver);
            ShadowDialog.getLatestDialog().dismiss();
            QueryUserRingStatusResultV5 member = new QueryUserRingStatusResultV5();
            member.mDiyRingStatus = "1";
            // Marks this number as a DIY member, so the exit path below offers no ad.
            RingStatusCache.getInstance().setRingStatus("13900000003", member);
            host.pressBack();
            // Back on home shows the exit toast instead of an exit ad.
            assertEquals(app.getString(R.string.press_back_exit), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Clears the cached status for the tests that follow.
            RingStatusCache.getInstance().setRingStatus(null, null);
        }
    }

    /** The app's own H5 page (http) reaches ClientInfoPlugin through Cordova's JS bridge and gets the client info. */
    @Test
    public void h5PageGetsClientInfoThroughTheBridge() throws Exception {
        try (AppHost host = AppHost.home()) {
            // the device's last known place
            Location here = new Location(LocationManager.NETWORK_PROVIDER);
            here.setLatitude(31.82);
            here.setLongitude(117.23);
            ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            location.setLocationEnabled(true);
            location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            // The last known network location, which the client info must report.
            location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
            host.launch(Uri.parse("kyactwebpage://open?pageurl=h5.service.example/act.html"));
            assertTrue(host.runUntil(20, () -> host.top() instanceof KuRingCordovaActivity));
            WebView page = (WebView) find(host.top().getWindow().getDecorView(), v -> v instanceof WebView);
            // As cordova.js does in the page: prompt('', 'gap_init:3') asks for the bridge secret, then exec().
            JsPromptResult secret = new JsPromptResult(result -> { });
            // The chrome client answers cordova's init prompt by putting the bridge secret in the
            // result.
            shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), "", "gap_init:3", secret);
            // The interface that cordova.js calls as _cordovaNative.
            ExposedJsApi bridge = (ExposedJsApi) shadowOf(page).getJavascriptInterface("_cordovaNative");
            // The messages exec() hands back to cordova.js: the plugin's success for the page's callback id.
            String answer = bridge.exec(Integer.parseInt(secret.getStringResult()), "ClientInfoPlugin",
                    "cdv_getClientInfo", "ClientInfoPlugin1", "[]");
            // The answer holds the success message for callback id ClientInfoPlugin1, including
            // the app code and the coordinates set above.
            assertTrue(answer, answer.contains("S01 ClientInfoPlugin1 s{") && answer.contains("\"appcode\"")
                    && answer.contains("\"latitude\":\"31.82\"") && answer.contains("\"longitude\":\"117.23\""));
        }
    }

    /** Home's phone-show button opens the phone-show "my" page, whose display help opens. */
    @Test
    public void phoneShowMyPageOpensDisplayHelp() throws Exception {
        try (AppHost host = home()) {
            // Clicks the phone-show button only once it is visible.
            click(visible(host.top().getWindow().getDecorView(), R.id.phoneshow_float));
            assertTrue(host.runUntil(20, () -> host.top() instanceof PhoneShowActivity && shows(host.top(), "显示帮助")));
            tap(host.top(), "显示帮助");
            assertTrue(host.runUntil(20, () -> host.top() instanceof PermissionActivity));
            // The display help opens the permission page with its floating-window entry.
            assertTrue(shows(host.top(), "悬浮窗"));
        }
    }

    /** The phone rings from number, or goes idle (null), and the telephony broadcast tells the app. */
    private void phone(String number) {
        // A null number means idle; any other number means ringing from that number.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(
                number == null ? TelephonyManager.CALL_STATE_IDLE : TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Runs the app's phone-state receivers before the caller checks the ringer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loadedUrl(Activity page) {
        // The WebView is the last child of root_layout; its last loaded URL is returned.
        ViewGroup root = (ViewGroup) page.findViewById(R.id.root_layout);
        return shadowOf((WebView) root.getChildAt(root.getChildCount() - 1)).getLastLoadedUrl();
    }
}
