package com.iflytek.utility;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes the 44-byte RIFF/WAVE header of 16-bit PCM at the start of a file.
 */
public class WavHeaderWriter {

    public static final int HEADER_SIZE = 44;

    /**
     * Writes the header at offset 0 of raf and leaves the file pointer after it. dataLen is the
     * byte count of the samples that follow (0 when they are appended later; readers then take
     * the data to the end of the file).
     */
    public static void writeHeader(RandomAccessFile raf, int dataLen, int channels, int sampleRate, int bitsPerSample)
            throws IOException {
        int blockAlign = channels * bitsPerSample / 8;
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, 36 + dataLen);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        putInt(h, 28, sampleRate * blockAlign);
        putShort(h, 32, blockAlign);
        putShort(h, 34, bitsPerSample);
        putAscii(h, 36, "data");
        putInt(h, 40, dataLen);
        raf.seek(0);
        raf.write(h);
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
