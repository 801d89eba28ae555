package com.iflytek.audioresample;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sample-rate conversion of 16-bit PCM: two mono WAV files (left and right) become one
 * interleaved stereo PCM file at the wanted rate, by linear interpolation.
 */
public class AudioResample {

    private static final int WAV_HEADER_SIZE = 44;

    /**
     * Reads the mono WAV files leftPath and rightPath (44-byte header, the rate at offset 24, the
     * samples to the end of the file), resamples both to sampleRate and writes them interleaved
     * (left, right; 16-bit little-endian, no header) to outPath. The shorter channel sets the
     * length. Returns 0 on success and -1 on any error.
     */
    public static int resampleStereo(String leftPath, String rightPath, int sampleRate, String outPath) {
        if (leftPath == null || rightPath == null || outPath == null || sampleRate <= 0) {
            return -1;
        }
        ChannelReader left = null;
        ChannelReader right = null;
        OutputStream out = null;
        try {
            left = new ChannelReader(leftPath, sampleRate);
            right = new ChannelReader(rightPath, sampleRate);
            out = new BufferedOutputStream(new FileOutputStream(outPath), 8192);
            while (true) {
                int l = left.next();
                int r = right.next();
                if (l == Integer.MIN_VALUE || r == Integer.MIN_VALUE) {
                    break;
                }
                out.write(l);
                out.write(l >> 8);
                out.write(r);
                out.write(r >> 8);
            }
            out.flush();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            close(left == null ? null : left.in);
            close(right == null ? null : right.in);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already reported through the return value
                }
            }
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /** One mono WAV channel, read forward and interpolated to the output rate. */
    private static final class ChannelReader {
        final DataInputStream in;
        final double step;
        double pos = 0;
        long index = -1;
        int cur;
        int next;
        boolean ended;

        ChannelReader(String path, int outRate) throws IOException {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(path), 8192));
            try {
                byte[] header = new byte[WAV_HEADER_SIZE];
                in.readFully(header);
                if (header[0] != 'R' || header[1] != 'I' || header[2] != 'F' || header[3] != 'F') {
                    throw new IOException("not a WAV file: " + path);
                }
                int inRate = (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16
                        | (header[27] & 0xff) << 24;
                if (inRate <= 0) {
                    throw new IOException("bad sample rate in " + path);
                }
                step = inRate / (double) outRate;
                cur = readSample();
                next = readSample();
                index = 0;
            } catch (IOException e) {
                close(in);
                throw e;
            }
        }

        private int readSample() throws IOException {
            try {
                int lo = in.readUnsignedByte();
                int hi = in.readByte();
                return (hi << 8) | lo;
            } catch (EOFException e) {
                ended = true;
                return Integer.MIN_VALUE;
            }
        }

        /** The next output sample, or Integer.MIN_VALUE at the end. */
        int next() throws IOException {
            long i = (long) pos;
            while (index < i) {
                cur = next;
                next = ended ? Integer.MIN_VALUE : readSample();
                index++;
            }
            if (cur == Integer.MIN_VALUE) {
                return Integer.MIN_VALUE;
            }
            double frac = pos - i;
            int value = next == Integer.MIN_VALUE ? cur : (int) Math.round(cur + (next - cur) * frac);
            pos += step;
            return value;
        }
    }
}
