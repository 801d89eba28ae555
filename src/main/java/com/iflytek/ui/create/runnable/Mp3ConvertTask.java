/*
 * The source format is picked from the file's first 12 bytes, not from its extension. An ID3 tag
 * or MPEG sync leads to a plain copy, an ADTS sync leads to a MediaCodec decode loop feeding
 * Mp3Writer, and a RIFF tag leads to a header parse feeding Mp3Writer. All three paths share
 * mReadBytes and mTotalBytes through progress, which maps bytes read onto 0..95, and run adds the
 * final 100. A failure or cancel deletes the partial output; a failure reports an error, while a
 * cancel reports nothing.
 */
package com.iflytek.ui.create.runnable;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.iflytek.codec.AACEncoder;
import com.iflytek.common.utils.IoUtils;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.voicemodel.FileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Makes the ring file of a work: the work's audio (ADTS AAC from AacEncodeTask, WAV, or an MP3)
 * becomes name + ext in the ring folder as MP3. AAC is decoded with Android's MediaCodec and the
 * MP3 is encoded by jump3r (a pure-Java LAME); an MP3 source is copied as it is. Reports
 * complete with the new file's path (task type 9).
 */
public class Mp3ConvertTask extends AudioTask {

    /**
     * Wait for each MediaCodec dequeue call, in microseconds (10 ms).
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Number of passes in a row in which no input is taken and no output is given before the
     * decode loop stops. Each such pass waits up to 10 ms.
     */
    private static final int MAX_IDLE = 300;

    private long mTotalBytes;
    private long mReadBytes;
    private int mLastProgress = -1;

    public Mp3ConvertTask(String inputPath, String name, String ext, Listener listener) {
        super(inputPath, outputPathFor(name, ext), listener);
        taskType = 9;
    }

    /** The ring folder's file for a work name; path separators in the name become '_'. */
    static String outputPathFor(String name, String ext) {
        // Example: name "a/b" with ext ".mp3" gives "a_b.mp3" in the ring folder. A null or blank
        // name gives "work" plus ext, and a null ext adds nothing.
        String safe = name == null || name.trim().length() == 0 ? "work" : name.replace('/', '_').replace('\\', '_');
        return StoragePaths.getInstance().getRingDir() + safe + (ext == null ? "" : ext);
    }

    @Override
    public void run() {
        // A task cancelled while still queued ends here without any report.
        if (cancelled) {
            return;
        }
        File src = inputPath == null ? null : new File(inputPath);
        // A missing, non-regular or empty input is an error at once, before any output file is
        // created.
        if (src == null || !src.isFile() || src.length() == 0) {
            reportError(-1);
            return;
        }
        // The source size is the denominator for progress on every path, and it includes the ADTS
        // headers and the WAV header.
        mTotalBytes = src.length();
        boolean ok;
        try {
            byte[] head = new byte[12];
            int n = readHead(src, head);
            // isMp3 is tested before isAdts. Both accept a 0xFFF sync but split on the two layer
            // bits, so a frame header matches only one of them.
            if (isMp3(head, n)) {
                ok = copy(src);
            } else if (isAdts(head, n)) {
                ok = convertAac(src);
            } else if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F') {
                ok = convertWav(src);
            } else {
                ok = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            FileHelper.deleteFile(outputPath);
            String msg = e.getMessage();
            // Disk-full errors are told apart by the message text (ENOSPC or "no space left on
            // device") and reported as -3. Every other IOException is reported as -1.
            reportError(msg != null && (msg.contains("ENOSPC") || msg.toLowerCase().contains("no space left on device")) ? -3 : -1);
            return;
        } catch (RuntimeException e) {
            // a codec that fails to start or dies on the stream
            e.printStackTrace();
            // Runtime failures, such as a codec that won't configure, take the ordinary failure
            // path below: the output is deleted and -1 is reported.
            ok = false;
        }
        // Checked before ok, because copy and both converters leave their loops on cancel and
        // still return true, leaving an incomplete file that must not be reported.
        if (cancelled) {
            FileHelper.deleteFile(outputPath);
            return;
        }
        if (!ok) {
            FileHelper.deleteFile(outputPath);
            reportError(-1);
            return;
        }
        // Progress stays at or below 95 while working, so 100 is only reached here, on success.
        reportProgress(100);
        reportComplete();
    }

    private static int readHead(File src, byte[] head) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            int got = 0;
            int n;
            // read may return fewer bytes than asked, so this loops until the array is full or the
            // stream ends. The count returned can be below 12 for tiny files.
            while (got < head.length && (n = in.read(head, got, head.length - got)) > 0) {
                got += n;
            }
            return got;
        } finally {
            in.close();
        }
    }

    /** An ID3 tag or an MPEG audio frame sync whose layer bits are not 00 (00 is ADTS). */
    static boolean isMp3(byte[] h, int n) {
        if (n >= 3 && h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
            return true;
        }
        // The sync is 0xFF followed by the top three bits of the second byte. Bits 1-2 of that
        // byte are the layer, which ADTS always sets to 00.
        return n >= 2 && (h[0] & 0xff) == 0xff && (h[1] & 0xe0) == 0xe0 && (h[1] & 0x06) != 0;
    }

    static boolean isAdts(byte[] h, int n) {
        // Mask 0xF6 keeps the sync bits and the layer bits and ignores the MPEG version and
        // protection bits, so ADTS with or without CRC matches. Seven bytes is the shortest ADTS
        // header.
        return n >= 7 && (h[0] & 0xff) == 0xff && (h[1] & 0xf6) == 0xf0;
    }

    private boolean copy(File src) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(src), bufferSize * 4);
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(outputPath), bufferSize * 4);
            byte[] buf = new byte[bufferSize];
            int n;
            while ((n = in.read(buf)) > 0 && !cancelled) {
                out.write(buf, 0, n);
                progress(n);
            }
            return true;
        } finally {
            IoUtils.closeQuietly(in);
            if (out != null) {
                out.close();
            }
        }
    }

    private boolean convertWav(File src) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(src), bufferSize * 4));
        Mp3Writer writer = null;
        try {
            byte[] header = new byte[44];
            in.readFully(header);
            // Fields are read little-endian at fixed offsets of a 44-byte header: the channel
            // count at 22, the sample rate at 24 and the bits per sample at 34. Everything after
            // byte 44 is streamed to the encoder as PCM.
            int channels = (header[22] & 0xff) | (header[23] & 0xff) << 8;
            int rate = (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16 | (header[27] & 0xff) << 24;
            int bits = (header[34] & 0xff) | (header[35] & 0xff) << 8;
            // Only 16-bit mono or stereo is accepted, because Mp3Writer is built for 16-bit
            // little-endian samples.
            if (bits != 16 || channels < 1 || channels > 2 || rate <= 0) {
                return false;
            }
            // Counts the header toward progress, so the total can reach the full file size.
            progress(44);
            writer = new Mp3Writer(outputPath, rate, channels);
            byte[] buf = new byte[bufferSize];
            int n;
            while ((n = in.read(buf)) > 0 && !cancelled) {
                writer.write(buf, 0, n);
                progress(n);
            }
            writer.finish();
            return true;
        } finally {
            IoUtils.closeQuietly(in);
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Decodes the ADTS frames with MediaCodec (the raw frames with their AudioSpecificConfig as
     * csd-0) and passes the PCM to the MP3 writer.
     */
    private boolean convertAac(File src) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(src), bufferSize * 4));
        MediaCodec decoder = null;
        Mp3Writer writer = null;
        try {
            byte[] header = new byte[7];
            // The header is read ahead and then reset, so readAdtsFrame later reads the first
            // frame from its start. mark(16) covers the 7 bytes.
            in.mark(16);
            in.readFully(header);
            in.reset();
            // In the ADTS header, the profile is bits 7-6 of byte 2 and the object type is profile
            // + 1. The sampling-frequency index is bits 5-2, and the 3-bit channel configuration
            // spans bit 0 of byte 2 and bits 7-6 of byte 3.
            int objectType = ((header[2] & 0xff) >> 6) + 1;
            int freqIndex = ((header[2] & 0xff) >> 2) & 0x0f;
            int channels = ((header[2] & 0x01) << 2) | ((header[3] & 0xff) >> 6);
            int rate = AACEncoderRates.rate(freqIndex);
            if (rate <= 0 || channels < 1 || channels > 2) {
                return false;
            }
            MediaFormat format = MediaFormat.createAudioFormat(AACEncoder.MIME, rate, channels);
            // The two-byte AudioSpecificConfig packs 5 bits of object type, 4 bits of frequency
            // index and 4 bits of channels. Example: AAC LC (type 2), index 4 (44100 Hz) and
            // stereo give 0x12, 0x10.
            byte[] asc = new byte[] {(byte) ((objectType << 3) | (freqIndex >> 1)),
                    (byte) (((freqIndex & 1) << 7) | (channels << 3))};
            format.setByteBuffer("csd-0", ByteBuffer.wrap(asc));
            decoder = MediaCodec.createDecoderByType(AACEncoder.MIME);
            decoder.configure(format, null, null, 0);
            decoder.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outRate = rate;
            int outChannels = channels;
            boolean inputDone = false;
            boolean outputDone = false;
            int idle = 0;
            // Holds one frame's payload. readAdtsFrame throws on any payload larger than 8192
            // bytes.
            byte[] frame = new byte[8192];
            while (!outputDone && !cancelled) {
                boolean busy = false;
                // everything the decoder has ready is taken before more input goes in
                while (!outputDone) {
                    // Output is polled without waiting while input remains, so the loop goes on to
                    // feed input. Once the end is queued, it waits up to 10 ms for the last
                    // buffers.
                    int out = decoder.dequeueOutputBuffer(info, inputDone ? TIMEOUT_US : 0);
                    if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        break;
                    }
                    // Any result other than try-again, format changes included, counts as activity
                    // and resets the idle counter.
                    busy = true;
                    // The decoder may report its real sample rate and channel count here, and
                    // these replace the values taken from the ADTS header.
                    if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat changed = decoder.getOutputFormat();
                        if (changed.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            outRate = changed.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        }
                        if (changed.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                            outChannels = changed.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        }
                    } else if (out >= 0) {
                        if (info.size > 0) {
                            ByteBuffer buffer = decoder.getOutputBuffer(out);
                            byte[] pcm = new byte[info.size];
                            buffer.position(info.offset);
                            buffer.get(pcm);
                            // The writer is created at the first non-empty PCM buffer, after any
                            // format change has arrived, so the MP3 uses the decoder's actual rate
                            // and channels.
                            if (writer == null) {
                                writer = new Mp3Writer(outputPath, outRate, outChannels);
                            }
                            writer.write(pcm, 0, pcm.length);
                        }
                        // Every dequeued buffer is handed back, empty or not, so that the decoder
                        // keeps output buffers to fill.
                        decoder.releaseOutputBuffer(out, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputDone = true;
                        }
                    }
                }
                if (!inputDone && !outputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        busy = true;
                        int size = readAdtsFrame(in, frame);
                        if (size < 0) {
                            // An empty buffer flagged end-of-stream tells the decoder to flush
                            // what it still holds.
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            ByteBuffer buffer = decoder.getInputBuffer(index);
                            buffer.clear();
                            buffer.put(frame, 0, size);
                            // Every frame is queued with presentation time 0; timestamps are not
                            // used here.
                            decoder.queueInputBuffer(index, 0, size, 0, 0);
                        }
                    }
                }
                // a decoder that gives nothing back for a while after the end is taken as done
                idle = busy ? 0 : idle + 1;
                // A stall before the end of input is a failure. A stall after it ends decoding
                // with what has been written so far.
                if (idle > MAX_IDLE) {
                    if (!inputDone) {
                        return false;
                    }
                    outputDone = true;
                }
            }
            // No PCM came out at all, so there is no MP3 to finish.
            if (writer == null) {
                return false;
            }
            writer.finish();
            return true;
        } finally {
            IoUtils.closeQuietly(in);
            if (writer != null) {
                writer.close();
            }
            if (decoder != null) {
                try {
                    // stop may throw on a codec in an error state; release runs regardless.
                    decoder.stop();
                } catch (RuntimeException e) {
                    // released below in any case
                }
                decoder.release();
            }
        }
    }

    /** Reads the next ADTS frame's payload into frame; -1 at the end of the stream. */
    private int readAdtsFrame(DataInputStream in, byte[] frame) throws IOException {
        byte[] header = new byte[7];
        try {
            in.readFully(header);
        } catch (EOFException e) {
            return -1;
        }
        // Each frame must start at a sync word. Anything else aborts the conversion through the
        // IOException handling in run.
        if ((header[0] & 0xff) != 0xff || (header[1] & 0xf6) != 0xf0) {
            throw new IOException("lost ADTS sync");
        }
        // A protection_absent bit of 0 means a 2-byte CRC follows the 7-byte header; the CRC is
        // read and discarded.
        boolean crc = (header[1] & 0x01) == 0;
        // The 13-bit frame length includes the header. Example: a length of 371 gives a 364-byte
        // payload without CRC, or 362 with it.
        int length = ((header[3] & 0x03) << 11) | ((header[4] & 0xff) << 3) | ((header[5] & 0xff) >> 5);
        int headerLength = crc ? 9 : 7;
        if (crc) {
            in.readFully(new byte[2]);
        }
        int size = length - headerLength;
        if (size < 0 || size > frame.length) {
            throw new IOException("bad ADTS frame length " + length);
        }
        in.readFully(frame, 0, size);
        // Progress counts the whole frame, header included, so the progress counts add up to the
        // file size.
        progress(length);
        return size;
    }

    private void progress(long bytes) {
        mReadBytes += bytes;
        // Bytes read map onto 0..95, and a report is made only when the value moves into a
        // different band of five. Example: with 1,000,000 bytes in total and 300,000 read, p is
        // 28, which is reported if the last report was outside 25..29.
        int p = (int) (mReadBytes * 95 / Math.max(1, mTotalBytes));
        if (p / 5 != mLastProgress / 5) {
            mLastProgress = p;
            reportProgress(p);
        }
    }

    /** The ADTS sampling-frequency table. */
    private static final class AACEncoderRates {
        /**
         * Indexes 0 to 12. rate returns -1 for 13 to 15, which convertAac treats as a failure.
         */
        private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
                11025, 8000, 7350};

        static int rate(int index) {
            return index >= 0 && index < RATES.length ? RATES[index] : -1;
        }
    }

    /** 16-bit little-endian PCM in, MP3 out (jump3r). */
    private static final class Mp3Writer {
        private final LameEncoder mEncoder;
        private final OutputStream mOut;
        private final byte[] mMp3;
        private final int mChunk;

        Mp3Writer(String path, int rate, int channels) throws IOException {
            javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(rate, 16, channels, true, false);
            // 128 kbps for rates of 32 kHz and above, 64 kbps below. The input is signed,
            // little-endian, 16-bit PCM.
            int kbps = rate >= 32000 ? 128 : 64;
            mEncoder = new LameEncoder(format, kbps, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
            // The encoder sizes the MP3 buffer for one PCM buffer of mChunk bytes, which is why
            // write never passes more than mChunk bytes at once.
            mMp3 = new byte[mEncoder.getMP3BufferSize()];
            mChunk = mEncoder.getPCMBufferSize();
            mOut = new BufferedOutputStream(new FileOutputStream(path), 16384);
        }

        void write(byte[] pcm, int offset, int length) throws IOException {
            while (length > 0) {
                int n = Math.min(length, mChunk);
                // Example: with a chunk of 4000 bytes, 10000 bytes of PCM go in as 4000, 4000 and
                // 2000.
                int encoded = mEncoder.encodeBuffer(pcm, offset, n, mMp3);
                mOut.write(mMp3, 0, encoded);
                offset += n;
                length -= n;
            }
        }

        void finish() throws IOException {
            // Flushes the samples the encoder still holds into the last frames. It is called
            // before close, on success only.
            int encoded = mEncoder.encodeFinish(mMp3);
            mOut.write(mMp3, 0, encoded);
        }

        /**
         * Called from the finally blocks on every path, after a failure too.
         */
        void close() {
            mEncoder.close();
            IoUtils.closeQuietly(mOut);
        }
    }
}
