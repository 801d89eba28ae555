/*
 * Records a 1.5 s, 300 Hz tone through Robolectric's ShadowAudioRecord, applies the child voice
 * and saves the result as a ring, then checks the MP3 in the ring folder. setUp points storage at
 * a temporary folder and installs the microphone source. The test opens the record screen from
 * home's create tab, presses record twice, picks grid position 2 and clicks save, and after each
 * step it polls with host.runUntil for a file, the player's item or a toast. decodeMp3 turns the
 * saved MP3 back into samples so its rate, length and pitch can be measured, with pitch measured
 * by VoiceChangeTaskTest.frequency.
 */
package com.iflytek.ui.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.iflytek.common.utils.StoragePaths;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.PcmPlayableItem;
import com.iflytek.ui.AppHost;
import com.iflytek.ui.create.runnable.VoiceChangeTaskTest;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.nio.ByteBuffer;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Record, hear a changed voice, save it as a ring (MP3 in the ring folder). */
@RunWith(RobolectricTestRunner.class)
public class RecordRingActivityTest {

    private static final int RATE = 16000;
    /**
     * 16000 samples a second times 2 bytes times 1.5 s gives 48000 bytes, the size the recording
     * file must reach.
     */
    private static final int RECORDED = RATE * 2 * 3 / 2; // 1.5 s of 16-bit mono

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void beforeApplication() {
        AppHost.beforeApplication();
    }

    @Before
    public void setUp() {
        StoragePaths.getInstance().setRootDir(tmp.getRoot().getPath() + "/");
        // the microphone hears a 300 Hz tone for 1.5 s
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts the bytes handed out across all reads; a new source is built in each setUp,
            // so every test starts at zero.
            int produced;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Takes the smaller of the requested size and the bytes left, never below zero,
                // then clears the low bit so only whole 16-bit samples are written. For example,
                // size 4097 with 48000 left gives 4096.
                int n = Math.max(0, Math.min(size, RECORDED - produced)) & ~1;
                for (int i = 0; i < n; i += 2) {
                    // The sample index continues from earlier reads, so the sine has no jump
                    // between buffers.
                    int index = (produced + i) / 2;
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 300 * index / RATE));
                    // Low byte first: little-endian 16-bit PCM.
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                if (n == 0) {
                    // nothing more to hear: wait as a blocking read would
                    SystemClock.sleep(5);
                }
                produced += n;
                return n;
            }
        });
    }

    private static void press(View view) {
        // Down and up at the same point (10, 10) with no move in between, so the view sees a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static File first(File dir, final String prefix, final String contains) {
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                return name.startsWith(prefix) && name.contains(contains);
            }
        });
        // listFiles gives null for a missing or unreadable folder; that case and no match both
        // return null. With several matches, the file returned depends on the listing order.
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void recordChangeTheVoiceAndSaveItAsARing() throws Exception {
        try (final AppHost host = AppHost.home()) {
            // the start tone lasts 100 ms
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
            // home's create tab, its "record" entry
            host.tap("创作");
            host.top().findViewById(R.id.record_change_voice).performClick();
            assertTrue(host.runUntil(100, new AppHost.Condition() {
                public boolean holds() {
                    return host.find(RecordRingActivity.class) != null && PlayerService.getRunningService() != null;
                }
            }));
            final RecordRingActivity screen = host.find(RecordRingActivity.class);
            for (int i = 0; i < 5; i++) {
                host.step();
            }
            final File works = new File(StoragePaths.getInstance().getMyWorksDir());

            // press: the start tone, then the recorder; press again to pause
            press(screen.findViewById(R.id.record));
            assertTrue(host.runUntil(400, new AppHost.Condition() {
                public boolean holds() {
                    File pcm = first(works, "record", ".pcm");
                    return pcm != null && pcm.length() >= RECORDED;
                }
            }));
            press(screen.findViewById(R.id.record));
            host.step();
            // The recording is read from the works folder by its "record" prefix and ".pcm" part
            // of the name.
            File recording = first(works, "record", ".pcm");
            long recorded = recording.length();
            assertTrue(recorded >= RECORDED);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.save_layout).getVisibility());

            // the voice strip: position 2 is the child's voice; it is made and played
            ViewGroup strip = (ViewGroup) screen.findViewById(R.id.voice_change_container_layout);
            // The grid is the first child of the strip's second child. The click below passes a
            // null view with position 2 and id 2.
            GridView grid = (GridView) ((ViewGroup) strip.getChildAt(1)).getChildAt(0);
            grid.performItemClick(null, 2, 2);
            assertTrue(host.runUntil(600, new AppHost.Condition() {
                public boolean holds() {
                    PlayerService player = PlayerService.getRunningService();
                    return player != null && player.getCurrentItem() instanceof PcmPlayableItem
                            && ((PcmPlayableItem) player.getCurrentItem()).getFiles()[0].endsWith("娃娃音");
                }
            }));
            File kid = new File(((PcmPlayableItem) PlayerService.getRunningService().getCurrentItem()).getFiles()[0]);
            // The child voice must keep the recording's byte count, since it changes pitch and not
            // length.
            assertEquals(recorded, kid.length());

            // save: encoded (AAC), then written to the ring folder as MP3
            screen.findViewById(R.id.save).performClick();
            final File rings = new File(StoragePaths.getInstance().getRingDir());
            // Saving encodes the audio and then writes the MP3, so the wait is long: up to 1200
            // steps. It ends once an MP3 exists and the latest toast contains the ring folder's
            // path.
            assertTrue(host.runUntil(1200, new AppHost.Condition() {
                public boolean holds() {
                    return first(rings, "", ".mp3") != null && ShadowToast.getTextOfLatestToast() != null
                            && ShadowToast.getTextOfLatestToast().contains(rings.getPath());
                }
            }));
            File mp3 = first(rings, "", ".mp3");
            assertTrue(mp3.getName().startsWith("娃娃音"));
            int[] format = new int[2];
            short[] decoded = decodeMp3(mp3, format);
            assertEquals(RATE, format[0]);
            // Both sides are in seconds. 48000 bytes / 2 / 16000 is 1.5 s, against the decoded
            // sample count over RATE; 0.3 s allows for encoder padding.
            assertEquals(recorded / 2.0 / RATE, decoded.length / (double) RATE, 0.3);
            // The expected pitch is 300 Hz × 1.4 = 420 Hz, within 12 Hz.
            assertEquals(300 * 1.4, VoiceChangeTaskTest.frequency(decoded, RATE), 12);
        }
    }

    private static short[] decodeMp3(File file, int[] format) throws Exception {
        Bitstream bitstream = new Bitstream(new FileInputStream(file));
        Decoder decoder = new Decoder();
        // Room for 40 bytes of output, 20 shorts, per byte of MP3; more decoded data than that
        // makes putShort throw BufferOverflowException.
        ByteBuffer all = ByteBuffer.allocate((int) file.length() * 40);
        Header header;
        while ((header = bitstream.readFrame()) != null) {
            SampleBuffer frame = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            // Only the last frame's rate and channel count remain; the caller reads format[0].
            format[0] = frame.getSampleFrequency();
            format[1] = frame.getChannelCount();
            // getBufferLength is the number of valid shorts in this frame, which can be fewer than
            // the array holds.
            for (int i = 0; i < frame.getBufferLength(); i++) {
                all.putShort(frame.getBuffer()[i]);
            }
            bitstream.closeFrame();
        }
        bitstream.close();
        short[] samples = new short[all.position() / 2];
        // flip sets the limit to the bytes written. The short view then reads them back in the
        // same big-endian order putShort used.
        all.flip();
        all.asShortBuffer().get(samples);
        return samples;
    }
}
