/*
 * Reads the file at inputPath in 4096-byte chunks, passes each through AACEncoder.encode and
 * appends the returned bytes to outputPath. The encoder is initialised from the configured
 * parameters at the start of run and uninitialised in finally, including after an early return.
 * The loop ends on end of file, cancellation, thread interruption or a null encode result, and
 * each of these ends still reaches reportComplete, which stays silent once cancelled. An open or
 * I/O failure deletes the output and reports -1, or -3 when the message says the device is out of
 * space.
 */
package com.iflytek.ui.create.runnable;

import com.iflytek.codec.AACEncoder;
import com.iflytek.common.utils.IoUtils;
import com.iflytek.voicemodel.FileHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AacEncodeTask extends AudioTask {

    /**
     * Defaults of 16000 Hz, mono, 128000 bps and 16 bits, used unless setParams overrides them.
     */
    private int sampleRate = 16000;
    private int channels = 1;
    private long bitrate = 128000;
    private int bitsPerSample = 16;

    public AacEncodeTask(String inputPath, String outputPath, Listener listener) {
        super(inputPath, outputPath, listener);
        // Type code 8 identifies this task in every listener callback.
        taskType = 8;
    }

    /**
     * Zero or negative arguments keep the current value; call before run, since the encoder reads
     * these once at start.
     */
    public void setParams(int sampleRate, int channels, long bitrate, int bitsPerSample) {
        if (sampleRate > 0) {
            this.sampleRate = sampleRate;
        }
        if (channels > 0) {
            this.channels = channels;
        }
        if (bitrate > 0) {
            this.bitrate = bitrate;
        }
        if (bitsPerSample > 0) {
            this.bitsPerSample = bitsPerSample;
        }
    }

    /**
     * Caps the written length at the buffer size.
     */
    private void writeChunk(FileOutputStream outStream, byte[] writeBuffer, int length) throws IOException {
        if (length > 0) {
            int len = length > writeBuffer.length ? writeBuffer.length : length;
            outStream.write(writeBuffer, 0, len);
        }
    }

    /**
     * A null stream throws IOException, which run reports as -1.
     */
    private int readChunk(FileInputStream inStream, byte[] readBuffer) throws IOException {
        if (inStream == null) {
            throw new IOException();
        }
        return inStream.read(readBuffer);
    }

    @Override
    public void run() {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try {
			// The long bitrate is narrowed to int for the encoder.
			AACEncoder.init((int) bitrate, channels, sampleRate, bitsPerSample);
			if (cancelled) {
				return;
			}
			inStream = new FileInputStream(inputPath);
			outStream = new FileOutputStream(outputPath);
			byte[] readBuffer = new byte[4096];
			int readBytes = readChunk(inStream, readBuffer);
			// read returns -1 at end of file, which ends the loop.
			while (readBytes > 0 && !cancelled) {
				if ((Thread.interrupted()) || cancelled) {
					break;
				}
				// A short last chunk is copied to exactly readBytes so the encoder gets no stale
				// bytes, e.g. a 10000-byte file gives chunks of 4096, 4096 and a copied 1808.
				byte[] res = AACEncoder.encode(readBytes < readBuffer.length ? Arrays.copyOf(readBuffer, readBytes) : readBuffer);
				if (res == null) {
					break;
				}
				if (cancelled) {
					break;
				}
				writeChunk(outStream, res, res.length);
				if (cancelled) {
					break;
				}
				readBytes = readChunk(inStream, readBuffer);
			}
			reportComplete();
		} catch (FileNotFoundException e) {
			FileHelper.deleteFile(outputPath);
			reportError(-1);
			e.printStackTrace();
		} catch (IOException e) {
			FileHelper.deleteFile(outputPath);
			if (e.getMessage() != null && e.getMessage().contains("No space left on device")) {
				reportError(-3);
			} else {
				reportError(-1);
			}
			e.printStackTrace();
		} finally {
			// Runs even on the early cancelled return, so every init is paired with an uninit.
			AACEncoder.uninit();
			IoUtils.closeQuietly(inStream);
			IoUtils.closeQuietly(outStream);
		}
    }
}
