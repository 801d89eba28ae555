package com.iflytek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.iflytek.ui.AppHost.find;
import static com.iflytek.ui.AppHost.home;
import static com.iflytek.ui.AppHost.row;
import static com.iflytek.ui.AppHost.shows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.iflytek.common.utils.StoragePaths;
import com.iflytek.control.dialog.ReportWorkDialog;
import com.iflytek.control.gnpush.UserInfoHelper;
import com.iflytek.gg.Resources2;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.savework.SaveWorkRequest;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.login.LoginHelper;
import com.iflytek.utility.log.AppLogger;
import com.iflytek.voiceshow.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The account jobs, each run from the launcher with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String PHONE = "13912345678";

    @BeforeClass
    public static void host() {
        AppHost.beforeApplication();
    }

    /** Phone + SMS code from the outbox signs in; the token is kept and the login broadcast sent. */
    @Test
    public void phoneLoginWithSmsCode() throws Exception {
        try (AppHost host = home()) {
            signIn(host, PHONE);
            assertTrue(shows(host.top(), PHONE + "的彩铃"));
            assertTrue(UserInfoHelper.getToken(RuntimeEnvironment.getApplication()).length() > 0);
            boolean broadcast = false;
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                broadcast |= LoginHelper.LOGIN_ACTION.equals(i.getAction());
            }
            assertTrue("login broadcast", broadcast);
        }
    }

    /**
     * After a wrong SMS code the server asks for a picture code for that number. The app
     * keeps a number's operator info while it runs and, within a minute, reuses its last code
     * request (Robolectric keeps the process), so the user leaves the app and comes back a minute
     * later. A wrong picture code is refused, the one shown signs in.
     */
    @Test
    public void pictureCodeAfterWrongSmsCode() throws Exception {
        String phone = "13912340001";
        try (AppHost host = home()) {
            Dialog first = askCode(host, phone);
            String wrong = String.format("%06d", (Integer.parseInt(host.server().outboxCode(phone)) + 1) % 1000000);
            ok(first, R.id.input_caller_codeedit, wrong);
            assertTrue(host.runUntil(400, () -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast())));
            first.findViewById(R.id.dlg_cancel).performClick();
            host.pressBack();
            ShadowDialog.getLatestDialog().findViewById(Resources2.ViewIds.dlg_ok).performClick();
            assertTrue(host.runUntil(50, () -> host.top() == null));
            Thread.sleep(61000);
            host.launch(null);
            assertTrue(host.runUntil(2000, () -> shows(host.top(), "Morning Love")));
            Dialog d = askCode(host, phone);
            assertEquals(View.VISIBLE, d.findViewById(R.id.pic_code_layout).getVisibility());
            ((TextView) d.findViewById(R.id.pic_code_et)).setText("----");
            ok(d, R.id.input_caller_codeedit, host.server().outboxCode(phone));
            assertEquals(host.top().getString(R.string.input_correct_code), ShadowToast.getTextOfLatestToast());
            ok(d, R.id.pic_code_et, pictureCode());
            assertTrue("signed in", host.runUntil(400, () -> phone.equals(config().getCaller()) && !d.isShowing()));
        }
    }

    /** Log out from Mine after confirming. */
    @Test
    public void logoutFromMine() throws Exception {
        try (AppHost host = home()) {
            signIn(host, PHONE);
            View logout = host.top().findViewById(R.id.logout_btn);
            logout.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
            assertTrue(config().isNotLogin());
            assertEquals(View.GONE, logout.getVisibility());
            assertTrue(shows(host.top(), "查看彩铃需要登录"));
        }
    }

    /** Like a home ring from its row menu; it shows in the liked list; unlike it there. */
    @Test
    public void likeFromHomeAndUnlikeFromLikedList() throws Exception {
        try (AppHost host = home()) {
            signIn(host, PHONE);
            host.tap("精选");
            host.tap("Morning Love");
            press(host, "Morning Love", R.id.work_store_ring);
            host.runUntil(50, () -> false);
            host.tap("我的");
            host.tap("我的收藏");
            assertTrue("liked list", host.runUntil(400, () -> host.top() instanceof UserWorkActivity
                    && shows(host.top(), "Morning Love")));
            press(host, "Morning Love", R.id.ringitem_enjoy_image_container);
            ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
            assertTrue("unliked", host.runUntil(400, () -> shows(host.top(), "你收藏的铃声会在这里")));
        }
    }

    /** A ring downloaded from home is listed under Mine's local rings, plays there with no network, and can be deleted. */
    @Test
    public void downloadedRingListedAndDeleted() throws Exception {
        try (AppHost host = home()) {
            host.tap("Morning Love");
            press(host, "Morning Love", R.id.work_download_ring);
            File dir = new File(StoragePaths.getInstance().getRingDir());
            assertTrue("downloaded", host.runUntil(600, () -> dir.list() != null && dir.list().length == 1
                    && !dir.list()[0].endsWith(".tmp")));
            host.tap("我的");
            host.tap("本地铃声");
            assertTrue("downloaded list", host.runUntil(400, () -> host.top() instanceof UserWorkActivity
                    && shows(host.top(), "Morning Love")));
            // The device's media store (Robolectric has none); it has indexed no file.
            AppHost.DeviceProvider.install("media");
            // The file is on the device: it plays with the network gone too.
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            PlayerService player = PlayerHelper.getPlayerService();
            PlayableItem fromHome = player.getCurrentItem();
            host.tap("Morning Love");
            assertTrue("plays", host.runUntil(200, () -> player.getCurrentItem() != fromHome
                    && player.getPlayState() == PlayState.PLAYING));
            press(host, "Morning Love", R.id.work_delete);
            ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
            host.runUntil(5, () -> false);
            assertFalse(shows(host.top(), "Morning Love"));
            assertEquals(0, dir.list().length);
        }
    }

    /** A user signed in without a number (an account kept from before) binds one from Mine. */
    @Test
    public void bindPhoneNumber() throws Exception {
        try (AppHost host = home()) {
            signedInWithoutNumber();
            signIn(host, PHONE);
            assertEquals("u77", config().getUserId());
            assertTrue(shows(host.top(), PHONE + "的彩铃"));
        }
    }

    /** A number bound to another account (u500 in the server's data) moves here once the user confirms. */
    @Test
    public void forcedRebindAfterConfirm() throws Exception {
        String bound = "13800000001";
        try (AppHost host = home()) {
            signedInWithoutNumber();
            Dialog d = askCode(host, bound);
            ok(d, R.id.input_caller_codeedit, host.server().outboxCode(bound));
            assertTrue("asks", host.runUntil(400, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue("bound", host.runUntil(400, () -> bound.equals(config().getCaller()) && !d.isShowing()));
            assertEquals("u77", config().getUserId());
        }
    }

    /**
     * The nickname screen (no first-commit screen starts it) refuses an unchanged and an empty
     * name without asking the server, and keeps the name the server accepts.
     */
    @Test
    public void changeNicknameRefusesEmptyNameAndKeepsANewOne() throws Exception {
        try (AppHost host = home()) {
            signIn(host, PHONE);
            open(host, new Intent(host.top(), ModifyNickNameActivity.class));
            TextView name = (TextView) host.top().findViewById(R.id.edit_user_nickname);
            assertEquals(config().getNickName(), name.getText().toString());
            host.top().findViewById(R.id.right_btn).performClick();
            assertEquals("请输入新昵称", ShadowToast.getTextOfLatestToast());
            name.setText(" ");
            host.top().findViewById(R.id.right_btn).performClick();
            assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
            assertTrue(host.top() instanceof ModifyNickNameActivity);
            name.setText("Nick2");
            host.top().findViewById(R.id.right_btn).performClick();
            assertTrue(host.runUntil(400, () -> "Nick2".equals(config().getNickName())));
        }
    }

    /**
     * My works list shows the user's saved work; deleting it empties the list. The work is
     * saved with the app's own s_wk request (what SaveWorkDialog sends); no first-commit screen
     * opens UserWorkActivity with type 0, so its intent comes as another screen would send it.
     */
    @Test
    public void myWorksListAndDelete() throws Exception {
        try (AppHost host = home()) {
            signIn(host, PHONE);
            boolean[] saved = {false};
            SaveWorkRequest save = new SaveWorkRequest("http://media.example/w.mp3", "My Song", "1", "2");
            RequestDispatcher.sendRequestWithContext(save, new HttpRequestListener() {
                public void onHttpRequestCompleted(BaseResult r, int id) {
                    saved[0] = r != null && r.requestSuccess();
                }

                public void onHttpRequestError(int t, int id, String m) {
                }
            }, save.getPostContent(), host.top());
            assertTrue("work saved", host.runUntil(200, () -> saved[0]));
            open(host, new Intent(host.top(), UserWorkActivity.class).putExtra("isme", true).putExtra("type", 0));
            assertTrue(host.runUntil(400, () -> shows(host.top(), "My Song")));
            press(host, "My Song", R.id.work_store_ring);
            ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
            assertTrue(host.runUntil(400, () -> shows(host.top(), "你还没有创作过铃声呢")));
        }
    }

    /** Reporting a home ring with a preset reason sends m_rpt_wk (no first-commit screen opens the dialog). */
    @Test
    public void reportWork() throws Exception {
        try (AppHost host = home()) {
            View row = row(find(decor(host), "Morning Love"));
            android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
            RingResItem item = (RingResItem) list.getItemAtPosition(list.getPositionForView(row));
            new ReportWorkDialog(host.top(), item).show();
            ShadowDialog.getLatestDialog().findViewById(R.id.report0).performClick();
            String reason = host.top().getString(R.string.report_reason0);
            assertTrue(host.runUntil(200, () -> host.server().reports().contains(item.getId() + "|" + reason)));
        }
    }

    // ---- helpers ----

    private static ConfigInfo config() {
        return SessionManager.getInstance().getConfigInfo();
    }

    /** Opens Mine, taps the colour ring row and enters phone and the SMS code in its dialog. */
    private static void signIn(AppHost host, String phone) {
        Dialog d = askCode(host, phone);
        ok(d, R.id.input_caller_codeedit, host.server().outboxCode(phone));
        assertTrue("signed in", host.runUntil(400, () -> phone.equals(config().getCaller()) && !d.isShowing()));
    }

    /** Opens Mine, taps the colour ring row and enters phone in its dialog, until the SMS code is sent. */
    private static Dialog askCode(AppHost host, String phone) {
        host.tap("我的");
        host.top().findViewById(R.id.cur_colorring_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ok(d, R.id.input_caller_numedit, phone);
        assertTrue("code sent", host.runUntil(400, () -> host.server().outboxCode(phone) != null
                && d.findViewById(R.id.input_caller_codeedit_layout).getVisibility() == View.VISIBLE));
        return d;
    }

    /** Types text into the dialog's field and taps OK. */
    private static void ok(Dialog d, int field, String text) {
        ((TextView) d.findViewById(field)).setText(text);
        d.findViewById(R.id.dlg_ok).performClick();
    }

    /** The picture code the login dialog shows, as the user reads it (the app logs the code it drew). */
    private static String pictureCode() {
        String drawn = "图形验证码已经生成：";
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppLogger.TAG)) {
            if (item.msg.contains(drawn)) {
                code = item.msg.substring(item.msg.indexOf(drawn) + drawn.length()).split(" ")[0];
            }
        }
        return code;
    }

    /** An account kept from before that has no number. */
    private static void signedInWithoutNumber() {
        AccountInfo account = new AccountInfo();
        account.mId = "u77";
        config().setAccountInfo(account);
    }

    /** Another screen's intent, as Android delivers it. */
    private static void open(AppHost host, Intent intent) {
        Activity before = host.top();
        before.startActivity(intent);
        assertTrue(host.runUntil(100, () -> host.top() != before));
    }

    private static View decor(AppHost host) {
        return host.top().getWindow().getDecorView();
    }

    /** Taps the button id in the list row showing text, once the row shows it. */
    private static void press(AppHost host, String text, int id) {
        View[] button = {null};
        assertTrue("button in row " + text, host.runUntil(100, () -> {
            button[0] = row(find(decor(host), text)).findViewById(id);
            return button[0].hasOnClickListeners();
        }));
        button[0].performClick();
    }
}
