package com.iflytek.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC-LC encoder of 16-bit PCM for the record and edit screens, handed on to Android's
 * MediaCodec. Each encoded frame comes out with a 7-byte ADTS header, so the chunks returned by
 * encode can be written one after the other into a playable .aac file. One encoder at a time.
 */
public class AACEncoder {

    public static final String MIME = "audio/mp4a-latm";
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};
    private static final long TIMEOUT_US = 10000;

    private static MediaCodec sCodec;
    private static int sFreqIndex;
    private static int sChannels;
    private static int sFrameBytes;
    private static int sSampleRate;
    private static long sFedBytes;

    /**
     * Starts an encoder for PCM of the given form. bitrate is in bits per second. Throws
     * IOException when the rate has no ADTS index or no encoder can be had.
     */
    public static synchronized void init(int bitrate, int channels, int sampleRate, int bitsPerSample)
            throws IOException {
        uninit();
        int index = -1;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                index = i;
            }
        }
        if (index < 0 || channels < 1 || channels > 2 || bitsPerSample != 16) {
            throw new IOException("unsupported PCM format " + sampleRate + "/" + channels + "/" + bitsPerSample);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        MediaCodec codec = MediaCodec.createEncoderByType(MIME);
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (RuntimeException e) {
            codec.release();
            throw new IOException("encoder could not start", e);
        }
        sCodec = codec;
        sFreqIndex = index;
        sChannels = channels;
        sSampleRate = sampleRate;
        sFrameBytes = channels * 2;
        sFedBytes = 0;
    }

    /**
     * Encodes all of pcm and returns the ADTS frames that the encoder has ready (possibly none,
     * as the encoder may hold back a frame). Returns null when no encoder is running.
     */
    public static synchronized byte[] encode(byte[] pcm) {
        if (sCodec == null || pcm == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(pcm.length / 4 + 64);
        try {
            int offset = 0;
            int waits = 0;
            while (offset < pcm.length) {
                int index = sCodec.dequeueInputBuffer(TIMEOUT_US);
                if (index < 0) {
                    // a stuck encoder (no free input for about two seconds) ends the encoding
                    if (++waits > 200) {
                        return null;
                    }
                    drain(out);
                    continue;
                }
                waits = 0;
                ByteBuffer buffer = sCodec.getInputBuffer(index);
                buffer.clear();
                int n = Math.min(buffer.remaining(), pcm.length - offset);
                n -= n % sFrameBytes;
                if (n <= 0) {
                    n = Math.min(buffer.remaining(), pcm.length - offset);
                }
                buffer.put(pcm, offset, n);
                sCodec.queueInputBuffer(index, 0, n, presentationTimeUs(), 0);
                sFedBytes += n;
                offset += n;
                drain(out);
            }
            drain(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Stops and releases the encoder. Frames still inside it are dropped.
     */
    public static synchronized void uninit() {
        if (sCodec == null) {
            return;
        }
        try {
            sCodec.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        sCodec.release();
        sCodec = null;
    }

    private static long presentationTimeUs() {
        return sFedBytes / sFrameBytes * 1000000L / sSampleRate;
    }

    private static void drain(ByteArrayOutputStream out) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = sCodec.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
            if (index < 0) {
                // format or buffer set changed: nothing to write
                continue;
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                ByteBuffer buffer = sCodec.getOutputBuffer(index);
                byte[] frame = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(frame, 0, info.size);
                byte[] header = adtsHeader(info.size + 7);
                out.write(header, 0, header.length);
                out.write(frame, 0, frame.length);
            }
            sCodec.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }
        }
    }

    /** ADTS header of an AAC-LC frame of frameLength bytes, header included, without CRC. */
    private static byte[] adtsHeader(int frameLength) {
        int profile = 2; // AAC LC
        byte[] h = new byte[7];
        h[0] = (byte) 0xFF;
        h[1] = (byte) 0xF1;
        h[2] = (byte) (((profile - 1) << 6) | (sFreqIndex << 2) | (sChannels >> 2));
        h[3] = (byte) (((sChannels & 3) << 6) | (frameLength >> 11));
        h[4] = (byte) ((frameLength & 0x7FF) >> 3);
        h[5] = (byte) (((frameLength & 7) << 5) | 0x1F);
        h[6] = (byte) 0xFC;
        return h;
    }
}
