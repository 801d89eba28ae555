package com.iflytek.codec;

import com.iflytek.player.streamplayer.AudioParam;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * MP3 decoding and PCM channel splitting for the local-music editor. Decoding hands on to
 * JLayer (javazoom), a pure-Java MP3 decoder.
 */
public class MP3DecoderEx {

    /**
     * Decodes the MP3 file at mp3Path into 16-bit little-endian PCM (interleaved when stereo) at
     * pcmPath. Returns the PCM's format, or null when the file can't be read or holds no MP3
     * frame (the partial output is then deleted). A set cancel flag (cancel[0]) stops the decoding
     * and also gives null.
     */
    public static AudioParam decodeToPcm(String mp3Path, String pcmPath, boolean[] cancel) {
        InputStream in = null;
        OutputStream out = null;
        Bitstream bitstream = null;
        int sampleRate = 0;
        int channels = 0;
        long samples = 0;
        boolean ok = false;
        try {
            in = new BufferedInputStream(new FileInputStream(mp3Path), 16384);
            out = new BufferedOutputStream(new FileOutputStream(pcmPath), 16384);
            bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            byte[] bytes = new byte[0];
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                if (cancel != null && cancel[0]) {
                    return null;
                }
                SampleBuffer frame = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                if (sampleRate == 0) {
                    sampleRate = frame.getSampleFrequency();
                    channels = frame.getChannelCount();
                }
                int len = frame.getBufferLength();
                short[] pcm = frame.getBuffer();
                if (bytes.length < len * 2) {
                    bytes = new byte[len * 2];
                }
                for (int i = 0; i < len; i++) {
                    bytes[2 * i] = (byte) pcm[i];
                    bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                }
                out.write(bytes, 0, len * 2);
                samples += len;
                bitstream.closeFrame();
            }
            ok = samples > 0;
        } catch (Exception e) {
            // JLayer reports broken streams as its own exceptions or as index errors
            e.printStackTrace();
        } finally {
            if (bitstream != null) {
                try {
                    bitstream.close();
                } catch (Exception e) {
                    // closed with the stream below
                }
            }
            closeQuietly(in);
            closeQuietly(out);
            if (!ok) {
                new File(pcmPath).delete();
            }
        }
        return ok ? new AudioParam(sampleRate, channels, 16) : null;
    }

    /**
     * Splits bytes [startBytes, endBytes) of the interleaved 16-bit stereo PCM file at stereoPath
     * into two mono PCM files, leftPath and rightPath. The end is clamped to the file length.
     * Returns 0 on success and -1 for a bad range or an I/O error.
     */
    public static int divideStereoPcm(String stereoPath, String leftPath, String rightPath, int startBytes, int endBytes) {
        File src = new File(stereoPath);
        long length = src.length();
        if (!src.isFile() || startBytes < 0 || startBytes % 4 != 0) {
            return -1;
        }
        long end = Math.min(endBytes, length);
        end -= end % 4;
        if (end <= startBytes) {
            return -1;
        }
        InputStream in = null;
        OutputStream left = null;
        OutputStream right = null;
        try {
            in = new BufferedInputStream(new FileInputStream(src), 16384);
            left = new BufferedOutputStream(new FileOutputStream(leftPath), 8192);
            right = new BufferedOutputStream(new FileOutputStream(rightPath), 8192);
            long skipped = 0;
            while (skipped < startBytes) {
                long n = in.skip(startBytes - skipped);
                if (n <= 0) {
                    return -1;
                }
                skipped += n;
            }
            byte[] buf = new byte[16384];
            long remaining = end - startBytes;
            while (remaining > 0) {
                int want = (int) Math.min(buf.length, remaining);
                int got = readFully(in, buf, want);
                if (got < want) {
                    return -1;
                }
                for (int i = 0; i < got; i += 4) {
                    left.write(buf, i, 2);
                    right.write(buf, i + 2, 2);
                }
                remaining -= got;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            closeQuietly(in);
            closeQuietly(left);
            closeQuietly(right);
        }
    }

    private static int readFully(InputStream in, byte[] buf, int want) throws IOException {
        int got = 0;
        while (got < want) {
            int n = in.read(buf, got, want - got);
            if (n < 0) {
                break;
            }
            got += n;
        }
        return got;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
