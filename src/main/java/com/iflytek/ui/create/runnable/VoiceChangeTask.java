package com.iflytek.ui.create.runnable;

import com.iflytek.voicemodel.FileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Voice change of a recording: reads the recorder's PCM (16 kHz, mono, 16-bit), applies the
 * effect of the chosen voice and writes the result as PCM of the same form. Pitch moves keep the
 * length (time stretch by WSOLA, then resampling); tempo changes keep the pitch.
 */
public class VoiceChangeTask extends AudioTask {

    /** The recorder's format, which every voice-change input has. */
    public static final int SAMPLE_RATE = 16000;

    /** Voice ids as the record screen lists them. */
    public static final int TYPE_TOMCAT = 1;
    public static final int TYPE_KID = 2;
    public static final int TYPE_TEEN = 4;
    public static final int TYPE_FASTER = 5;
    public static final int TYPE_SLOWER = 6;
    public static final int TYPE_ECHO = 7;
    public static final int TYPE_ROBOT = 8;

    /** Pitch factors: cat very high, child high, adolescent (breaking voice) lower. */
    static final double PITCH_TOMCAT = 1.8;
    static final double PITCH_KID = 1.4;
    static final double PITCH_TEEN = 0.75;
    /** Tempo factors: 1.5 times as fast, or two thirds the speed. */
    static final double TEMPO_FASTER = 1.5;
    static final double TEMPO_SLOWER = 2.0 / 3.0;
    /** Echo: repeats every 250 ms, each at 45 % of the one before, with one second of tail. */
    static final int ECHO_DELAY_MS = 250;
    static final double ECHO_DECAY = 0.45;
    /** Robot: ring modulation with a 50 Hz carrier. */
    static final double ROBOT_CARRIER_HZ = 50;

    private static final int WINDOW = 640;
    private static final int HOP = WINDOW / 2;
    private static final int TOLERANCE = 80;

    private final int mType;

    public VoiceChangeTask(String inputPath, String outputPath, Listener listener, int type) {
        super(inputPath, outputPath, listener);
        taskType = 3;
        mType = type;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        short[] in;
        try {
            in = readPcm(inputPath);
        } catch (IOException e) {
            e.printStackTrace();
            reportError(-1);
            return;
        }
        if (in.length == 0) {
            reportError(-1);
            return;
        }
        short[] out = process(in, mType);
        if (out == null) {
            if (!cancelled) {
                reportError(-1);
            }
            return;
        }
        if (cancelled) {
            return;
        }
        try {
            writePcm(outputPath, out);
        } catch (IOException e) {
            FileHelper.deleteFile(outputPath);
            reportError(e.getMessage() != null && e.getMessage().contains("No space left on device") ? -3 : -1);
            return;
        }
        if (cancelled) {
            FileHelper.deleteFile(outputPath);
            return;
        }
        reportProgress(100);
        reportComplete();
    }

    /**
     * The effect of voice type on 16 kHz mono samples; null for an unknown type or when
     * cancelled.
     */
    short[] process(short[] in, int type) {
        switch (type) {
        case TYPE_TOMCAT:
            return pitchShift(in, PITCH_TOMCAT);
        case TYPE_KID:
            return pitchShift(in, PITCH_KID);
        case TYPE_TEEN:
            return pitchShift(in, PITCH_TEEN);
        case TYPE_FASTER:
            return toShorts(stretch(in, TEMPO_FASTER));
        case TYPE_SLOWER:
            return toShorts(stretch(in, TEMPO_SLOWER));
        case TYPE_ECHO:
            return echo(in);
        case TYPE_ROBOT:
            return robot(in);
        default:
            return null;
        }
    }

    /** Pitch times factor, same length: stretched by factor, then resampled back. */
    private short[] pitchShift(short[] in, double factor) {
        float[] stretched = stretch(in, 1.0 / factor);
        if (stretched == null) {
            return null;
        }
        short[] out = new short[in.length];
        for (int i = 0; i < out.length; i++) {
            double pos = i * factor;
            int j = (int) pos;
            if (j + 1 >= stretched.length) {
                break;
            }
            double frac = pos - j;
            out[i] = clip(stretched[j] + (stretched[j + 1] - stretched[j]) * frac);
        }
        return out;
    }

    /**
     * WSOLA time stretch: the output is in.length / tempo samples long with the pitch unchanged.
     * Hann windows of 40 ms overlap by half; each next window is taken within 5 ms of its target
     * where it best continues the one before.
     */
    private float[] stretch(short[] in, double tempo) {
        int outLength = (int) (in.length / tempo);
        float[] out = new float[outLength + WINDOW];
        float[] window = new float[WINDOW];
        for (int i = 0; i < WINDOW; i++) {
            window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / WINDOW));
        }
        int frames = outLength / HOP + 1;
        int previous = 0;
        for (int k = 0; k < frames; k++) {
            if (cancelled) {
                return null;
            }
            int target = (int) Math.round(k * HOP * tempo);
            int selected = k == 0 ? 0 : bestOffset(in, previous + HOP, target);
            int outStart = k * HOP;
            for (int i = 0; i < WINDOW && outStart + i < out.length; i++) {
                int src = selected + i;
                if (src >= in.length) {
                    break;
                }
                out[outStart + i] += in[src] * window[i];
            }
            previous = selected;
            if (frames > 10 && k % (frames / 10) == 0) {
                reportProgress(k * 90 / frames);
            }
        }
        float[] result = new float[outLength];
        System.arraycopy(out, 0, result, 0, outLength);
        return result;
    }

    /**
     * The start in [target - TOLERANCE, target + TOLERANCE] whose samples best match those that
     * naturally follow the previous window (largest cross-correlation, every second sample).
     */
    private static int bestOffset(short[] in, int natural, int target) {
        int best = Math.max(0, Math.min(target, in.length - 1));
        double bestScore = -Double.MAX_VALUE;
        int length = WINDOW - HOP;
        if (natural + length > in.length) {
            return best;
        }
        for (int candidate = target - TOLERANCE; candidate <= target + TOLERANCE; candidate++) {
            if (candidate < 0 || candidate + length > in.length) {
                continue;
            }
            double score = 0;
            for (int i = 0; i < length; i += 2) {
                score += (double) in[candidate + i] * in[natural + i];
            }
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    /** Feedback echo with a one-second tail added. */
    private short[] echo(short[] in) {
        int delay = SAMPLE_RATE * ECHO_DELAY_MS / 1000;
        float[] out = new float[in.length + SAMPLE_RATE];
        for (int i = 0; i < out.length; i++) {
            if (cancelled) {
                return null;
            }
            float dry = i < in.length ? in[i] : 0;
            out[i] = (float) (dry + (i >= delay ? out[i - delay] * ECHO_DECAY : 0));
        }
        return toShorts(out);
    }

    /** Ring modulation: the voice times a 50 Hz sine, which gives the metallic robot sound. */
    private short[] robot(short[] in) {
        short[] out = new short[in.length];
        double step = 2 * Math.PI * ROBOT_CARRIER_HZ / SAMPLE_RATE;
        for (int i = 0; i < in.length; i++) {
            out[i] = clip(in[i] * Math.sin(i * step) * 1.4);
        }
        return out;
    }

    private static short[] toShorts(float[] in) {
        if (in == null) {
            return null;
        }
        short[] out = new short[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = clip(in[i]);
        }
        return out;
    }

    private static short clip(double v) {
        if (v > Short.MAX_VALUE) {
            return Short.MAX_VALUE;
        }
        if (v < Short.MIN_VALUE) {
            return Short.MIN_VALUE;
        }
        return (short) Math.round(v);
    }

    public static short[] readPcm(String path) throws IOException {
        File file = new File(path);
        int count = (int) (file.length() / 2);
        short[] samples = new short[count];
        InputStream in = new BufferedInputStream(new FileInputStream(file), 16384);
        try {
            byte[] buf = new byte[16384];
            int index = 0;
            int carry = -1;
            int n;
            while ((n = in.read(buf)) > 0 && index < count) {
                for (int i = 0; i < n && index < count; i++) {
                    if (carry < 0) {
                        carry = buf[i] & 0xff;
                    } else {
                        samples[index++] = (short) ((buf[i] << 8) | carry);
                        carry = -1;
                    }
                }
            }
        } finally {
            in.close();
        }
        return samples;
    }

    public static void writePcm(String path, short[] samples) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(path), 16384);
        try {
            byte[] buf = new byte[16384];
            int pos = 0;
            for (short s : samples) {
                buf[pos++] = (byte) s;
                buf[pos++] = (byte) (s >> 8);
                if (pos == buf.length) {
                    out.write(buf, 0, pos);
                    pos = 0;
                }
            }
            out.write(buf, 0, pos);
        } finally {
            out.close();
        }
    }
}
