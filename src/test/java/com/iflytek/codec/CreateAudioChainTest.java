package com.iflytek.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.iflytek.common.utils.StoragePaths;
import com.iflytek.player.streamplayer.AudioParam;
import com.iflytek.recoder.Recorder;
import com.iflytek.ui.create.AudioCutHelper;
import com.iflytek.ui.create.runnable.AacEncodeTask;
import com.iflytek.ui.create.runnable.AudioTask;
import com.iflytek.ui.create.runnable.Mp3ConvertTask;
import com.iflytek.ui.create.runnable.StereoConvertTask;
import com.iflytek.ui.create.runnable.VoiceChangeTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * J37/J39 audio chain: the microphone through the voice change and the encoders to a ring MP3;
 * a local MP3 decoded, cut between two marks and brought to 44.1 kHz stereo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CreateAudioChainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        StoragePaths.getInstance().setRootDir(tmp.getRoot().getPath() + "/");
        // the tasks check for free space before writing
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** Reports of one AudioTask run synchronously. */
    static class Result implements AudioTask.Listener {
        String path;
        int error = 1;

        public void onRunProgress(int progress, int upper, int taskType) {
        }

        public void onRunComplete(String fpath, int taskType) {
            path = fpath;
        }

        public void onRunError(int errorCode, int taskType) {
            error = errorCode;
        }

        public void onUpdateDuration(int duration) {
        }

        public void onUpdateAudioParam(AudioParam audioParam) {
        }
    }

    @Test
    public void recordingBecomesAPlayableRingWithTheVoiceChanged() throws Exception {
        final int rate = 16000;
        final int total = rate * 2 * 2; // two seconds of 16-bit mono
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int produced;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, total - produced) & ~1;
                for (int i = 0; i < n; i += 2) {
                    int index = (produced + i) / 2;
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 250 * index / rate));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                produced += n;
                if (n == 0) {
                    // the "microphone" has nothing more: wait like a blocking read would
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return n;
            }
        });
        File pcm = tmp.newFile("record.pcm");
        final FileOutputStream out = new FileOutputStream(pcm);
        final CountDownLatch enough = new CountDownLatch(1);
        final int[] frames = new int[1];
        Recorder recorder = new Recorder();
        recorder.configure(1, rate, 16);
        recorder.setRecordListener(new Recorder.RecordListener() {
            int written;

            public void onRecordStart(Recorder r) {
            }

            public void onRecordData(Recorder r, byte[] data, int length) {
                // the record screen cuts each buffer into 640-byte frames for its waveform
                assertEquals(0, length % 640);
                try {
                    out.write(data, 0, length);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                written += length;
                frames[0] += length / 640;
                if (written >= total) {
                    enough.countDown();
                }
            }

            public void onRecordEnd(Recorder r) {
            }

            public void onRecordError(Recorder r, int err) {
            }
        });
        assertTrue(recorder.start());
        assertTrue(enough.await(10, TimeUnit.SECONDS));
        recorder.stop();
        out.close();
        assertEquals(total / 640, frames[0]);

        Result change = new Result();
        File kid = new File(tmp.getRoot(), "kid.pcm");
        new VoiceChangeTask(pcm.getPath(), kid.getPath(), change, VoiceChangeTask.TYPE_KID).run();
        assertEquals(kid.getPath(), change.path);

        Result encode = new Result();
        File aac = new File(tmp.getRoot(), "record.aac");
        new AacEncodeTask(kid.getPath(), aac.getPath(), encode).run();
        assertEquals(aac.getPath(), encode.path);
        byte[] adts = read(aac);
        assertEquals(0xFF, adts[0] & 0xff);
        assertEquals(0xF1, adts[1] & 0xff);

        Result ring = new Result();
        new Mp3ConvertTask(aac.getPath(), "my/work", ".mp3", ring).run();
        assertEquals(StoragePaths.getInstance().getRingDir() + "my_work.mp3", ring.path);
        short[] decoded = decodeMp3(new File(ring.path), new int[2]);
        // the encoder pads its last 4096-byte block and MP3 adds a frame of delay
        assertEquals(2.0, decoded.length / (double) rate, 0.25);
        assertEquals(250 * 1.4, zeroCrossingHz(decoded, rate), 10);
    }

    @Test
    public void localMp3IsCutBetweenTheMarksAndResampled() throws Exception {
        // three seconds of 22050 Hz stereo: left 300 Hz, right silent
        int rate = 22050;
        File mp3 = tmp.newFile("song.mp3");
        writeMp3(mp3, rate, 3);
        File pcm = new File(tmp.getRoot(), "song.pcm");
        AudioParam param = MP3DecoderEx.decodeToPcm(mp3.getPath(), pcm.getPath(), null);
        assertEquals(rate, param.getSampleRate());
        assertEquals(2, param.getChannels());

        // marks at 0.5 s and 2.0 s, as byte offsets of whole frames
        int start = (int) (0.5 * rate) * 4;
        int end = 2 * rate * 4;
        File cut = new File(tmp.getRoot(), "cut.pcm");
        final CountDownLatch done = new CountDownLatch(1);
        final int[] err = {1};
        AudioCutHelper helper = new AudioCutHelper(start, end, pcm.getPath(), cut.getPath());
        helper.setListener(new AudioCutHelper.OnAudioCutHelperListener() {
            public void onAudioCutStart() {
            }

            public void onAudioCutFinishWithError(int e, String in, String outFile) {
                err[0] = e;
                done.countDown();
            }
        });
        helper.startCut();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, err[0]);
        assertEquals(end - start, cut.length());

        // to 44.1 kHz stereo: twice the frames, the tone's pitch kept
        Result convert = new Result();
        File work = new File(tmp.getRoot(), "work.pcm");
        new StereoConvertTask(cut.getPath(), work.getPath(), convert, 0, 1500, 2, rate).run();
        assertEquals(work.getPath(), convert.path);
        assertEquals(1.5 * 44100 * 4, work.length(), 8);
        short[] stereo = com.iflytek.ui.create.runnable.VoiceChangeTask.readPcm(work.getPath());
        short[] left = new short[stereo.length / 2];
        for (int i = 0; i < left.length; i++) {
            left[i] = stereo[2 * i];
        }
        assertEquals(300, zeroCrossingHz(left, 44100), 6);

        // a file that is no MP3 can't be opened
        File text = tmp.newFile("notes.mp3");
        FileOutputStream o = new FileOutputStream(text);
        o.write("not a song at all, just some words".getBytes("utf-8"));
        o.close();
        assertNull(MP3DecoderEx.decodeToPcm(text.getPath(), new File(tmp.getRoot(), "x.pcm").getPath(), null));
        Result bad = new Result();
        new Mp3ConvertTask(text.getPath(), "x", ".mp3", bad).run();
        assertEquals(-1, bad.error);
        assertTrue(!new File(StoragePaths.getInstance().getRingDir() + "x.mp3").exists());
    }

    /** A song on the device: an MP3 of 22.05 kHz in a music folder that the app scans at start. */
    public static void songInMusicFolder(int seconds) throws IOException {
        File song = new File(Environment.getExternalStorageDirectory(), "qqmusic/song/晴天.mp3");
        song.getParentFile().mkdirs();
        writeMp3(song, 22050, seconds);
    }

    public static void writeMp3(File file, int rate, int seconds) throws IOException {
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
        FileOutputStream out = new FileOutputStream(file);
        for (int off = 0; off < pcm.length; off += encoder.getPCMBufferSize()) {
            int n = encoder.encodeBuffer(pcm, off, Math.min(encoder.getPCMBufferSize(), pcm.length - off), buf);
            out.write(buf, 0, n);
        }
        out.write(buf, 0, encoder.encodeFinish(buf));
        encoder.close();
        out.close();
    }

    public static short[] decodeMp3(File file, int[] format) throws Exception {
        Bitstream bitstream = new Bitstream(new FileInputStream(file));
        Decoder decoder = new Decoder();
        ByteBuffer all = ByteBuffer.allocate((int) file.length() * 40);
        Header header;
        while ((header = bitstream.readFrame()) != null) {
            SampleBuffer frame = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            format[0] = frame.getSampleFrequency();
            format[1] = frame.getChannelCount();
            for (int i = 0; i < frame.getBufferLength(); i++) {
                all.putShort(frame.getBuffer()[i]);
            }
            bitstream.closeFrame();
        }
        bitstream.close();
        short[] samples = new short[all.position() / 2];
        all.flip();
        all.asShortBuffer().get(samples);
        return samples;
    }

    public static double zeroCrossingHz(short[] s, int rate) {
        int from = s.length / 4;
        int to = s.length * 3 / 4;
        int crossings = 0;
        for (int i = from + 1; i < to; i++) {
            if ((s[i - 1] < 0) != (s[i] < 0)) {
                crossings++;
            }
        }
        return crossings / 2.0 / ((to - from) / (double) rate);
    }

    public static byte[] read(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(file);
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
