/*
 * Cuts the byte range between startTime and endTime (milliseconds) out of a 16-bit PCM file at
 * inputPath and writes it to outputPath. It either copies the range as is or, when the source is
 * multi-channel or not 44100 Hz, builds stereo output through AudioResample.resampleStereo at
 * 44100. Conversion first writes left and right channel files next to the output, wraps each in a
 * WAV header in place, then resamples both together. Once that stage begins, the channel files are
 * deleted on every exit. Errors report -1, or -3 when disk space runs out, and a successful
 * conversion also deletes the input file.
 */
package com.iflytek.ui.create.runnable;

import com.iflytek.audioresample.AudioResample;
import com.iflytek.codec.MP3DecoderEx;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.utility.WavHeaderWriter;
import com.iflytek.voicemodel.FileHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 立体声转换
 */
public class StereoConvertTask extends AudioTask {
    /**
     * Byte offsets into the PCM data, aligned down to whole frames.
     */
    private int startBytes;
    private int endBytes;
    private int channels;
    private int sampleRate;
    /**
     * Decided by the constructor and replaceable through setConvert before run.
     */
    private boolean needsConversion = false;

    public StereoConvertTask(String inputPath, String outputPath, Listener listener, int startTime, int endTime, int channels, int sampleRate) {
        super(inputPath, outputPath, listener);
        // Type code 5 identifies this task in listener callbacks.
        taskType = 5;

        this.channels = channels;
        this.sampleRate = sampleRate;
        if (this.channels > 1 || this.sampleRate != 44100) {
            needsConversion = true;
        }
        // Milliseconds to bytes at 2 bytes per sample per channel; e.g. 10 ms at 11025 Hz stereo
        // gives 441, stepped down to 440 so the cut starts on a 4-byte frame.
        startBytes = (int) (startTime / 1000.0 * sampleRate * 2 * this.channels);
        int dataAlignment = 2 * this.channels;
        while (startBytes % dataAlignment != 0) {
            startBytes--;
        }
        endBytes = (int) (endTime / 1000.0 * sampleRate * 2 * this.channels);
        while (endBytes % dataAlignment != 0) {
            endBytes--;
        }
    }

    /**
     * Overrides the constructor's choice; only takes effect if called before run.
     */
    public void setConvert(boolean needsConversion) {
        this.needsConversion = needsConversion;
    }

    private void deleteFile(String fpath) {
        FileHelper.deleteFile(fpath);
    }

    @Override
    public void run() {
        // Removes any earlier output first, so a failed run does not leave stale data at
        // outputPath.
        deleteFile(outputPath);
        if (needsConversion) {
            convertStereo();
        } else {
            copyRange(inputPath, outputPath, true);
        }
    }

    private void convertStereo() {
        // Exactly two channels are split; any other count copies the same range into both channel
        // files.
        boolean isStereo = channels == 2 ? true : false;
        String leftChannelPath = outputPath + "lc";
        String rightChannelPath = outputPath + "rc";
        int result = -1;
        if (isStereo) {
            // The split receives the aligned byte range; any non-zero result is reported as -1.
            result = MP3DecoderEx.divideStereoPcm(inputPath, leftChannelPath, rightChannelPath, startBytes, endBytes);
            if (result != 0) {
                reportError(-1);
                return;
            }
        } else {
            // needsReport is false here so the per-channel copies never report completion; the
            // later existence check catches a left file deleted after a failed copy.
            if (!copyRange(inputPath, leftChannelPath, false)) {
                deleteFile(leftChannelPath);
            }
            if (cancelled) return;
            if (!copyRange(inputPath, rightChannelPath, false)) {
                deleteFile(leftChannelPath);
                deleteFile(rightChannelPath);
                return;
            }
        }
        // One buffer is reused by both WAV writes.
        byte[] readBuffer = new byte[bufferSize];
        boolean failed = false;
        try {
            writeWav(readBuffer, leftChannelPath);
            if (cancelled) return;
            writeWav(readBuffer, rightChannelPath);
            if (cancelled) return;
            File lfile = new File(leftChannelPath);
            File rfile = new File(rightChannelPath);
            if (!(lfile.exists() && rfile.exists())) {
                reportError(-1);
                return;
            }
            // resampleStereo must return 0 for success.
            result = AudioResample.resampleStereo(leftChannelPath, rightChannelPath, 44100, outputPath);
            if (result != 0) {
                reportError(-1);
                return;
            } else {
                reportComplete();
                // The input is removed only after a successful resample has been reported.
                deleteFile(inputPath);
            }
        } catch (IOException e) {
            deleteFile(outputPath);
            // The -3 report returns at once, but finally still clears the temporary files.
            if (e.getMessage() != null && e.getMessage().contains("No space left on device")) {
                reportError(-3);
                return;
            }
            e.printStackTrace();
            failed = true;
        } catch (Exception e) {
            deleteFile(outputPath);
            e.printStackTrace();
            failed = true;
        } finally {
            // On cancel the partial output is removed; the channel files are always removed.
            if (cancelled) deleteFile(outputPath);
            deleteFile(leftChannelPath);
            deleteFile(rightChannelPath);
        }
        // 临时文件删除后再报告错误
        if (failed) {
            reportError(-1);
        }
    }

    /**
     * Returns true if cancelled before starting, so callers do not treat it as a failure;
     * otherwise true only when the whole range was written without cancellation. Failures report
     * errors themselves.
     */
    private boolean copyRange(String inputPath, String outputPath, boolean needsReport) {
        boolean res = false;
        if (!isValidRange()) {
            reportError(-1);
        } else if (cancelled) {
            return true;
        } else {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(inputPath);
                // available() on a freshly opened file stream is used as the file's length.
                int available = fis.available();
                if (startBytes > available) {
                    fis.close();
                    reportError(-1);
                } else {
                    // The clamp changes the field, so a second call, such as the right channel
                    // copy, uses the clamped end.
                    if (endBytes > available) {
                        endBytes = available;
                    }
                    fos = new FileOutputStream(outputPath);
                    // If the start equals the clamped end, nothing is written and -1 is reported.
                    if (endBytes > startBytes) {
                        int byteCount = endBytes - startBytes;
                        fis.skip(startBytes);
                        int len = 0;
                        byte[] buffer = new byte[bufferSize];
                        // Limited by both what the file still holds and what the range still
                        // needs.
                        int remaining = Math.min(fis.available(), byteCount);
                        while (remaining > 0 && !cancelled) {
                            // For a 10000-byte range this reads 4096, 4096, then exactly the
                            // remaining 1808 bytes.
                            if (remaining > bufferSize) {
                                int read = fis.read(buffer);
                                fos.write(buffer, 0, read);
                                len += read;
                            } else {
                                fis.read(buffer, 0, remaining);
                                len += remaining;
                                fos.write(buffer, 0, remaining);
                            }
                            // Stops once the counted bytes reach the range length.
                            if (!(len < byteCount)) {
                                break;
                            }
                            remaining = Math.min(fis.available(), byteCount - len);
                        }

                        fis.close();
                        fos.close();

                        if (!cancelled) {
                            if (needsReport) {
                                reportComplete();
                            }
                            res = true;
                        }
                    } else {
                        reportError(-1);
                        fis.close();
                        fos.close();
                    }
                }
            } catch (IOException e) {
                if (e.getMessage() != null && e.getMessage().contains("No space left on device")) {
                    reportError(-3);
                } else {
                    reportError(-1);
                }
                e.printStackTrace();
            } catch (Exception e) {
                reportError(-1);
            } finally {
                closeQuietly(fis);
                closeQuietly(fos);
            }
        }

        return res;
    }

    private void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Both paths must be non-blank and the aligned range non-empty and non-negative.
     */
    private boolean isValidRange() {
        return !StringUtils.isBlank(inputPath) && !StringUtils.isBlank(outputPath) && startBytes >= 0 && endBytes >= 0 && endBytes > startBytes;
    }


    /**
     * Turns a raw channel file into a WAV file under the same name. It requires free space above
     * the file size plus the 44-byte header, writes a mono 16-bit header at sampleRate into a
     * sibling ".wav" file and appends the raw bytes after it. It then deletes the original and
     * renames the sibling into its place.
     */
    private void writeWav(byte[] buffer, String _wavPath) throws FileNotFoundException, Exception, IOException {
        long available = NetworkUtils.getAvailableSpace();
        File f = new File(_wavPath);
        if (available > (f.length() + 44)) {
            FileInputStream fis = new FileInputStream(_wavPath);
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(_wavPath + ".wav", "rw");
                WavHeaderWriter.writeHeader(raf, (int) raf.length(), 1, sampleRate, 16);
                int len = fis.read(buffer);
                while (len > 0 && !cancelled) {
                    // Seeking to the current end appends each chunk after the header.
                    raf.seek(raf.length());
                    raf.write(buffer, 0, len);

                    if (cancelled) break;
                    len = fis.read(buffer);
                }
                fis.close();
                raf.close();
            } finally {
                closeQuietly(fis);
                closeQuietly(raf);
            }
            File wav = new File(_wavPath + ".wav");
            f.delete();
            wav.renameTo(f);
        } else {
            // The -3 report is sent before cancelled is set, because reportError stays silent once
            // cancelled; setting cancelled then stops the caller's remaining steps.
            reportError(-3);
            cancelled = true;
        }
    }
}
