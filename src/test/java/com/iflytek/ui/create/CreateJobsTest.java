package com.iflytek.ui.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import de.sciss.jump3r.lowlevel.LameEncoder;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The create jobs: cut a local song, set it and save it to the server; a ring made from text. */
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

    /** A file of the device in a music folder that the app scans at start. */
    private static File songInMusicFolder(String name) {
        File song = new File(Environment.getExternalStorageDirectory(), "qqmusic/song/" + name);
        song.getParentFile().mkdirs();
        return song;
    }

    /** Home's create tab, its "cut music" entry; the song of that name picked from the local list. */
    private static LocalMusicEditActivity pickSong(AppHost host, String name) {
        host.tap("创作");
        host.top().findViewById(R.id.music_cut).performClick();
        assertTrue(host.runUntil(100, () -> host.top() instanceof LocalMusicEditActivity));
        LocalMusicEditActivity screen = (LocalMusicEditActivity) host.top();
        screen.findViewById(R.id.music_edit_select).performClick();
        assertTrue(host.runUntil(100, () -> host.top() instanceof LocalMusicActivity));
        Activity picker = host.top();
        host.step();
        ListView songs = (ListView) picker.findViewById(R.id.local_music_list);
        View row = AppHost.row(AppHost.find(songs, name));
        songs.performItemClick(row, songs.getPositionForView(row), 0);
        picker.findViewById(R.id.diy).performClick();
        assertTrue(picker.isFinishing());
        return screen;
    }

    /**
     * A song cut between two marks with a fade-in is set as a ring; saved as a work, the
     * file goes up (`v5/u_wk`), the work is kept (`s_wk`) and shared (`s_voice_sh`).
     */
    @Test
    public void songIsCutSetAndSavedAsAWork() throws Exception {
        writeMp3(songInMusicFolder("晴天.mp3"), 22050, 6);

        try (final AppHost host = AppHost.home()) {
            // signed in earlier (SMS-code login)
            AccountInfo account = new AccountInfo();
            account.mId = "u13912345678";
            account.mCaller = "13912345678";
            SessionManager.getInstance().getConfigInfo().setAccountInfo(account);

            final LocalMusicEditActivity screen = pickSong(host, "晴天");
            final TextView end = (TextView) screen.findViewById(R.id.music_edit_end_time);
            assertTrue(host.runUntil(300, () -> end.length() > 0));
            assertEquals("0.00", ((TextView) screen.findViewById(R.id.music_edit_start_time)).getText().toString());
            assertEquals(6.0, Double.parseDouble(end.getText().toString()), 0.15);
            final LocalMusicEditFragment editor = (LocalMusicEditFragment) screen.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);

            // marks dragged to 1 s and 5 s, fade-in of 3 s from the fade popup
            float song = Float.parseFloat(end.getText().toString());
            float second = screen.findViewById(R.id.music_edit_wave_layout).getWidth() / song;
            slide(screen.findViewById(R.id.music_edit_start_line), Math.round(second));
            slide(screen.findViewById(R.id.music_edit_end_line), Math.round(-second * (song - 5)));
            assertEquals(4.0, Double.parseDouble(((TextView) screen.findViewById(R.id.music_edit_length)).getText().toString()), 0.05);
            screen.findViewById(R.id.music_edit_fade).performClick();
            PopupWindow fade = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            fade.getContentView().findViewById(R.id.fade_in_3).performClick();

            // save and set: the work is made, then written as an MP3 to the ring folder
            screen.findViewById(R.id.music_edit_set).performClick();
            assertTrue(host.runUntil(600, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.set_ringtone_btn) != null));
            // the work: 4 s of 44.1 kHz stereo (whole ADTS frames; the encoder pads its last block)
            File aac = new File(StoragePaths.getInstance().getMyWorksDir(), "edit_work.aac");
            short[] pcm = adtsPayload(aac);
            assertEquals(4.0, pcm.length / 2 / 44100.0, 0.05);
            int full = envelope(pcm, 44100 * 7 / 2);
            assertTrue(envelope(pcm, 44100 / 50) < full / 20);
            assertEquals(0.25, envelope(pcm, 44100 * 3 / 4) / (double) full, 0.06);
            assertEquals(0.5, envelope(pcm, 44100 * 3 / 2) / (double) full, 0.06);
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
            byte[] work = Files.readAllBytes(aac.toPath());
            save.findViewById(R.id.dlg_ok).performClick();
            assertTrue(host.runUntil(400, () -> !save.isShowing()));
            assertNotNull(editor.mShareWorkNo);
            assertArrayEquals(work, get(editor.mServerAudioUrl));
            // the saved work is shared (`s_voice_sh`) and its share URL kept
            assertTrue(host.runUntil(200, () -> editor.mShareUrl != null));
            assertTrue(host.server().shares().get(0).contains("|" + editor.mShareWorkNo + "|"));

            // a changed cut is another work: saving again uploads its file, not the first one
            slide(screen.findViewById(R.id.music_edit_start_line), Math.round(second));
            screen.findViewById(R.id.music_edit_save).performClick();
            assertTrue(host.runUntil(600, () -> ShadowDialog.getLatestDialog() instanceof SaveWorkDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            final Dialog again = ShadowDialog.getLatestDialog();
            byte[] changed = Files.readAllBytes(aac.toPath());
            assertFalse(Arrays.equals(work, changed));
            again.findViewById(R.id.dlg_ok).performClick();
            assertTrue(host.runUntil(400, () -> !again.isShowing()));
            assertArrayEquals(changed, get(editor.mServerAudioUrl));
        }
    }

    /** A file in the music folder that is no song is refused; back then leaves the editor at once. */
    @Test
    public void songThatCannotBeDecodedIsRefused() throws Exception {
        Files.write(songInMusicFolder("readme.mp3").toPath(), "these are words, not music".getBytes("utf-8"));
        try (final AppHost host = AppHost.home()) {
            LocalMusicEditActivity screen = pickSong(host, "readme");
            String refused = screen.getString(R.string.music_edit_open_failed);
            assertTrue(host.runUntil(200, () -> refused.equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(0, ((TextView) screen.findViewById(R.id.music_edit_end_time)).length());
            host.pressBack();
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * The text-to-ring request chain (DiyRingByTtsRequest, its handler's diyringbytts URL, DiyRingTtsResultParser):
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

    /** A song: 300 Hz on the left channel, silence on the right, as a stereo MP3. */
    private static void writeMp3(File file, int rate, int seconds) throws IOException {
        int frames = rate * seconds;
        byte[] pcm = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            short s = (short) (9000 * Math.sin(2 * Math.PI * 300 * i / rate));
            pcm[4 * i] = (byte) s;
            pcm[4 * i + 1] = (byte) (s >> 8);
        }
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(rate, 16, 2, true, false), 128,
                LameEncoder.CHANNEL_MODE_STEREO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] buf = new byte[encoder.getMP3BufferSize()];
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int off = 0; off < pcm.length; off += encoder.getPCMBufferSize()) {
                int n = encoder.encodeBuffer(pcm, off, Math.min(encoder.getPCMBufferSize(), pcm.length - off), buf);
                out.write(buf, 0, n);
            }
            out.write(buf, 0, encoder.encodeFinish(buf));
        }
        encoder.close();
    }

    /** A finger that moves a cut line sideways by dx pixels. */
    private static void slide(View line, float dx) {
        long t = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 1 + dx, 1, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 1 + dx, 1, 0));
    }

    /** The bytes inside the ADTS frames (the codec passes PCM through under Robolectric). */
    private static short[] adtsPayload(File aac) throws Exception {
        byte[] data = Files.readAllBytes(aac.toPath());
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int pos = 0;
        while (pos + 7 <= data.length) {
            assertEquals(0xFF, data[pos] & 0xff);
            int length = ((data[pos + 3] & 0x03) << 11) | ((data[pos + 4] & 0xff) << 3) | ((data[pos + 5] & 0xff) >> 5);
            pcm.write(data, pos + 7, length - 7);
            pos += length;
        }
        byte[] b = pcm.toByteArray();
        short[] s = new short[b.length / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) ((b[2 * i + 1] << 8) | (b[2 * i] & 0xff));
        }
        return s;
    }

    /** Peak of the left channel over 20 ms from frame. */
    private static int envelope(short[] stereo, int frame) {
        int peak = 0;
        for (int f = frame; f < frame + 882 && 2 * f < stereo.length; f++) {
            peak = Math.max(peak, Math.abs(stereo[2 * f]));
        }
        return peak;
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
