/*
 * Runs VoiceChangeTask directly on PCM files in a temporary folder and measures what comes out.
 * sine makes test tones. run writes the input with writePcm, runs the task on the calling thread,
 * and reads the output back only if completion was reported. frequency and peak measure pitch and
 * loudness, and frequency is also used by RecordRingActivityTest. One test checks that pitch
 * voices keep length, tempo voices keep pitch, echo adds a delayed copy and robot pulses. The
 * other checks that type 3 and a missing source file both end in onRunError.
 */
package com.iflytek.ui.create.runnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.player.streamplayer.AudioParam;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each voice does to the recording what its name says. */
public class VoiceChangeTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final int RATE = VoiceChangeTask.SAMPLE_RATE;

    static short[] sine(double hz, double seconds, int amplitude) {
        // The length is truncated to whole samples, so 2 s gives RATE × 2 samples.
        short[] s = new short[(int) (RATE * seconds)];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) (amplitude * Math.sin(2 * Math.PI * hz * i / RATE));
        }
        return s;
    }

    /** Frequency from the zero crossings of the middle half. */
    public static double frequency(short[] s, int rate) {
        // Only the middle half is counted, from a quarter to three quarters of the samples. A sine
        // crosses zero twice per cycle: 400 crossings over 1 s of middle gives 400 / 2 / 1 = 200
        // Hz.
        int from = s.length / 4;
        int to = s.length * 3 / 4;
        int crossings = 0;
        for (int i = from + 1; i < to; i++) {
            // A crossing is counted when one sample is negative and its neighbour is not; zero
            // counts as non-negative.
            if ((s[i - 1] < 0) != (s[i] < 0)) {
                crossings++;
            }
        }
        return crossings / 2.0 / ((to - from) / (double) rate);
    }

    private short[] run(short[] in, int type, boolean[] failed) throws Exception {
        File src = tmp.newFile();
        File dst = new File(tmp.getRoot(), "out" + type + ".pcm");
        VoiceChangeTask.writePcm(src.getPath(), in);
        // Slot 0 is set on completion and slot 1 on error.
        final boolean[] result = new boolean[2];
        new VoiceChangeTask(src.getPath(), dst.getPath(), new AudioTask.Listener() {
            public void onRunProgress(int progress, int upper, int taskType) {
            }

            public void onRunComplete(String fpath, int taskType) {
                // Whatever voice type is run, the completion callback must report task type 3.
                assertEquals(3, taskType);
                result[0] = true;
            }

            public void onRunError(int errorCode, int taskType) {
                result[1] = true;
            }

            public void onUpdateDuration(int duration) {
            }

            public void onUpdateAudioParam(AudioParam audioParam) {
            }
        }, type).run();
        // Each call overwrites failed[0], so the check at the end of the first test sees only the
        // robot run.
        failed[0] = result[1];
        // Without a completion report the output is not read and null is returned.
        return result[0] ? VoiceChangeTask.readPcm(dst.getPath()) : null;
    }

    @Test
    public void pitchAndTempoVoicesMoveOnlyWhatTheyNameAndEchoRepeats() throws Exception {
        boolean[] failed = new boolean[1];
        short[] in = sine(200, 2, 8000);

        short[] kid = run(in, VoiceChangeTask.TYPE_KID, failed);
        assertEquals(in.length, kid.length);
        assertEquals(200 * VoiceChangeTask.PITCH_KID, frequency(kid, RATE), 8);

        short[] teen = run(in, VoiceChangeTask.TYPE_TEEN, failed);
        assertEquals(200 * VoiceChangeTask.PITCH_TEEN, frequency(teen, RATE), 8);

        short[] faster = run(in, VoiceChangeTask.TYPE_FASTER, failed);
        // The output length must be the input length divided by the tempo factor, within 2
        // samples.
        assertEquals(in.length / VoiceChangeTask.TEMPO_FASTER, faster.length, 2);
        assertEquals(200, frequency(faster, RATE), 6);

        short[] slower = run(in, VoiceChangeTask.TYPE_SLOWER, failed);
        assertEquals(in.length / VoiceChangeTask.TEMPO_SLOWER, slower.length, 2);
        assertEquals(200, frequency(slower, RATE), 6);

        // a 50 ms burst then silence: the echo comes 250 ms later at 45 %
        short[] burst = new short[RATE];
        System.arraycopy(sine(400, 0.05, 10000), 0, burst, 0, RATE / 20);
        short[] echo = run(burst, VoiceChangeTask.TYPE_ECHO, failed);
        // Echo adds exactly RATE samples, one second, to the length.
        assertEquals(burst.length + RATE, echo.length);
        int delay = RATE * VoiceChangeTask.ECHO_DELAY_MS / 1000;
        // The echo's peak must be the first 800 input samples' peak times ECHO_DECAY, within 100.
        assertEquals(peak(burst, 0, 800) * VoiceChangeTask.ECHO_DECAY, peak(echo, delay, delay + 800), 100);
        // Between sample 1000 and 10 samples before the delay, the output must stay under 10,
        // which is near silence.
        assertTrue(peak(echo, 1000, delay - 10) < 10);

        // robot: the voice pulses with the 50 Hz carrier, silent at its zeros (every 10 ms)
        short[] robot = run(in, VoiceChangeTask.TYPE_ROBOT, failed);
        assertEquals(in.length, robot.length);
        // Around RATE/2 the peak must be under a tenth of the peak 60–100 samples later, which
        // shows the carrier's zero.
        assertTrue(peak(robot, RATE / 2 - 8, RATE / 2 + 8) * 10 < peak(robot, RATE / 2 + 60, RATE / 2 + 100));
        assertFalse(failed[0]);
    }

    @Test
    public void unknownVoiceAndMissingRecordingReportAnError() throws Exception {
        boolean[] failed = new boolean[1];
        // Voice type 3 gives no output and reports an error.
        assertEquals(null, run(sine(200, 0.2, 8000), 3, failed));
        assertTrue(failed[0]);

        final boolean[] error = new boolean[1];
        // The source file is never created, so the task has no recording to read.
        new VoiceChangeTask(new File(tmp.getRoot(), "none.pcm").getPath(), tmp.newFile().getPath(), new AudioTask.Listener() {
            public void onRunProgress(int progress, int upper, int taskType) {
            }

            public void onRunComplete(String fpath, int taskType) {
            }

            public void onRunError(int errorCode, int taskType) {
                error[0] = true;
            }

            public void onUpdateDuration(int duration) {
            }

            public void onUpdateAudioParam(AudioParam audioParam) {
            }
        }, VoiceChangeTask.TYPE_KID).run();
        assertTrue(error[0]);
    }

    static int peak(short[] s, int from, int to) {
        int p = 0;
        // The range is clipped to the array; an empty range returns 0.
        for (int i = Math.max(0, from); i < Math.min(to, s.length); i++) {
            p = Math.max(p, Math.abs(s[i]));
        }
        return p;
    }
}
