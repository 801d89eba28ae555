package com.iflytek.ui.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.codec.CreateAudioChainTest;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.control.dialog.SaveWorkDialog;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.diyringbytts.DiyRingByTtsRequest;
import com.iflytek.http.protocol.diyringbytts.DiyRingTTSResult;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.ui.AppHost;
import com.iflytek.ui.SessionManager;
import com.iflytek.voiceshow.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The create jobs: J38 save and set a work, save it to the server; J40 a ring made from text. */
@RunWith(RobolectricTestRunner.class)
public class CreateJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void beforeApplication() {
        AppHost.beforeApplication();
    }

    @Before
    public void setUp() {
        StoragePaths.getInstance().setRootDir(tmp.getRoot().getPath() + "/");
    }

    /** J38: a cut song saved as a work: the file goes up (`v5/u_wk`), the work is kept (`s_wk`) and shared (`s_voice_sh`). */
    @Test
    public void cutSongIsUploadedAndSavedAsAWork() throws Exception {
        CreateAudioChainTest.songInMusicFolder(2);

        try (final AppHost host = AppHost.home()) {
            // signed in earlier (J29)
            AccountInfo account = new AccountInfo();
            account.mId = "u13912345678";
            account.mCaller = "13912345678";
            SessionManager.getInstance().getConfigInfo().setAccountInfo(account);

            host.tap("创作");
            host.top().findViewById(R.id.music_cut).performClick();
            assertTrue(host.runUntil(100, () -> host.top() instanceof LocalMusicEditActivity));
            final LocalMusicEditActivity screen = (LocalMusicEditActivity) host.top();
            final LocalMusicEditFragment editor = (LocalMusicEditFragment) screen.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
            screen.findViewById(R.id.music_edit_select).performClick();
            assertTrue(host.runUntil(100, () -> host.top() instanceof LocalMusicActivity));
            Activity picker = host.top();
            host.step();
            ((ListView) picker.findViewById(R.id.local_music_list)).performItemClick(null, 0, 0);
            picker.findViewById(R.id.diy).performClick();
            assertTrue(host.runUntil(300, () -> editor.needSaveData()));
            // save and set: the work becomes an MP3 in the ring folder, handed to the ring setter
            screen.findViewById(R.id.music_edit_set).performClick();
            assertTrue(host.runUntil(600, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.set_ringtone_btn) != null));
            final Dialog set = ShadowDialog.getLatestDialog();
            set.findViewById(R.id.set_ringtone_btn).performClick();
            assertTrue(host.runUntil(400, () -> !set.isShowing()));
            String[] rings = new File(StoragePaths.getInstance().getRingDir()).list();
            assertTrue(rings.length == 1 && rings[0].startsWith("晴天") && rings[0].endsWith(".mp3"));

            // save: the work's file goes up (the server keeps its bytes), then the work is kept
            screen.findViewById(R.id.music_edit_save).performClick();
            assertTrue(host.runUntil(600, () -> ShadowDialog.getLatestDialog() instanceof SaveWorkDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            final Dialog save = ShadowDialog.getLatestDialog();
            assertTrue(((EditText) save.findViewById(R.id.edit_work_name)).getText().toString().startsWith("晴天_"));
            byte[] work = CreateAudioChainTest.read(new File(StoragePaths.getInstance().getMyWorksDir(), "edit_work.aac"));
            save.findViewById(R.id.dlg_ok).performClick();
            assertTrue(host.runUntil(400, () -> !save.isShowing()));
            assertNotNull(editor.mShareWorkNo);
            assertArrayEquals(work, get(editor.mServerAudioUrl));
            // the saved work is shared (`s_voice_sh`) and its share URL kept
            assertTrue(host.runUntil(200, () -> editor.mShareUrl != null));
            assertTrue(host.server().shares().get(0).contains("|" + editor.mShareWorkNo + "|"));
        }
    }

    /**
     * J40's request chain (DiyRingByTtsRequest, its handler's diyringbytts URL, DiyRingTtsResultParser):
     * the text comes back as the URL of a spoken ring. No screen of the app sends it yet.
     */
    @Test
    public void textIsMadeIntoARing() throws Exception {
        try (AppHost host = AppHost.online()) {
            DiyRingByTtsRequest request = new DiyRingByTtsRequest();
            request.setText("您好，我现在不方便接听");
            request.setAnchorId("1");
            final BaseResult[] answer = new BaseResult[1];
            RequestDispatcher.sendRequestWithContext(request, new HttpRequestListener() {
                public void onHttpRequestError(int mode, int type, String error) {
                }

                public void onHttpRequestCompleted(BaseResult result, int type) {
                    answer[0] = result;
                }
            }, request.getPostContent(), RuntimeEnvironment.getApplication());
            assertTrue(host.runUntil(200, () -> answer[0] != null));
            assertTrue(answer[0].requestSuccess());
            byte[] ring = get(((DiyRingTTSResult) answer[0]).mAudioUrl);
            assertEquals("RIFF", new String(ring, 0, 4, "US-ASCII"));
        }
    }

    private static byte[] get(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
