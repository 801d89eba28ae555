package com.iflytek.ui.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.iflytek.codec.CreateAudioChainTest;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.ui.AppHost;
import com.iflytek.voiceshow.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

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

/** J39: pick a local song, cut it between two marks with a fade; the work goes to the set dialog. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicEditActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppHost host;
    private Application app;

    @BeforeClass
    public static void beforeApplication() {
        AppHost.beforeApplication();
    }

    @Before
    public void setUp() {
        StoragePaths.getInstance().setRootDir(tmp.getRoot().getPath() + "/");
        app = RuntimeEnvironment.getApplication();
    }

    /** Home's create tab, its "cut music" entry. */
    private LocalMusicEditFragment openEditor() {
        host.tap("创作");
        host.top().findViewById(R.id.music_cut).performClick();
        assertTrue(host.runUntil(100, () -> host.top() instanceof LocalMusicEditActivity));
        host.step();
        return (LocalMusicEditFragment) host.find(LocalMusicEditActivity.class).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    @Test
    public void pickedSongIsCutBetweenTheMarksAndFaded() throws Exception {
        CreateAudioChainTest.songInMusicFolder(6);

        host = AppHost.home();
        try {
            final LocalMusicEditFragment editor = openEditor();
            final LocalMusicEditActivity screen = host.find(LocalMusicEditActivity.class);

            // pick the song in the local list; its result comes back to the editor
            screen.findViewById(R.id.music_edit_select).performClick();
            assertTrue(host.runUntil(100, new AppHost.Condition() {
                public boolean holds() {
                    return host.find(LocalMusicActivity.class) != null;
                }
            }));
            LocalMusicActivity picker = host.find(LocalMusicActivity.class);
            host.step();
            ListView songs = (ListView) picker.findViewById(R.id.local_music_list);
            assertEquals(1, songs.getAdapter().getCount());
            songs.performItemClick(null, 0, 0);
            picker.findViewById(R.id.diy).performClick();
            assertTrue(picker.isFinishing());
            assertTrue(host.runUntil(300, new AppHost.Condition() {
                public boolean holds() {
                    return editor.needSaveData();
                }
            }));
            assertEquals(0, editor.getStartMs());
            assertEquals(6000, editor.getEndMs(), 150);

            // marks at 1 s and 5 s, fade-in of 3 s from the fade popup
            editor.setCut(1000, 5000);
            screen.findViewById(R.id.music_edit_fade).performClick();
            PopupWindow fade = shadowOf(app).getLatestPopupWindow();
            fade.getContentView().findViewById(R.id.fade_in_3).performClick();

            screen.findViewById(R.id.music_edit_set).performClick();
            final File aac = new File(StoragePaths.getInstance().getMyWorksDir(), "edit_work.aac");
            assertTrue(host.runUntil(600, new AppHost.Condition() {
                public boolean holds() {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.set_ringtone_btn) != null;
                }
            }));
            // the work: 4 s of 44.1 kHz stereo (whole ADTS frames; the encoder pads its last block)
            short[] work = adtsPayload(aac);
            assertEquals(4.0, work.length / 2 / 44100.0, 0.05);
            int quarter = envelope(work, 44100 * 3 / 4);
            int half = envelope(work, 44100 * 3 / 2);
            int full = envelope(work, 44100 * 7 / 2);
            assertTrue(envelope(work, 44100 / 50) < full / 20);
            assertEquals(0.25, quarter / (double) full, 0.06);
            assertEquals(0.5, half / (double) full, 0.06);
        } finally {
            host.close();
        }
    }

    @Test
    public void songThatCannotBeDecodedIsRefused() throws Exception {
        File text = tmp.newFile("readme.mp3");
        FileOutputStream out = new FileOutputStream(text);
        out.write("these are words, not music".getBytes("utf-8"));
        out.close();
        host = AppHost.home();
        try {
            final LocalMusicEditFragment editor = openEditor();
            editor.openMusic(text.getPath(), "readme.mp3");
            final String refused = app.getString(R.string.music_edit_open_failed);
            assertTrue(host.runUntil(200, new AppHost.Condition() {
                public boolean holds() {
                    return refused.equals(ShadowToast.getTextOfLatestToast());
                }
            }));
            assertFalse(editor.needSaveData());
            // nothing to leave: back closes the editor at once
            assertFalse(editor.showExitDialog());
        } finally {
            host.close();
        }
    }

    /** The bytes inside the ADTS frames (the codec passes PCM through under Robolectric). */
    private static short[] adtsPayload(File aac) throws Exception {
        byte[] data = CreateAudioChainTest.read(aac);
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

}
