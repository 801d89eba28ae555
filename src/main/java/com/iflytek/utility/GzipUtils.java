/*
 * Gzips and un-gzips byte buffers held in ByteArrayOutputStream objects. Each method copies the
 * input's bytes into a new output stream and returns that stream. Compression logs and swallows
 * I/O errors, while decompression logs them and rethrows them.
 */
package com.iflytek.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    /**
     *     压缩
     */
    public static final ByteArrayOutputStream compress(ByteArrayOutputStream instr){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(instr.toByteArray());

        GZIPOutputStream gout = null;
        try {
            gout = new GZIPOutputStream(out);
            // Copies in 3072-byte chunks, so a 5000-byte input is written as 3072 and then 1928
            // bytes before read returns -1.
            byte[] buf = new byte[3072];
            int len;
            while((len = in.read(buf)) != -1){
                gout.write(buf, 0, len);
            }
            // finish writes the gzip trailer into out, so the returned bytes form a complete gzip
            // stream before any stream is closed.
            gout.finish();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.close(in);
            FileUtil.close(gout);
            FileUtil.close(out);
        }
        return out;
    }

    /**
     * 解压缩
     */
    public static final ByteArrayOutputStream decompress(ByteArrayOutputStream instr) throws IOException {
        ByteArrayInputStream in = null;
        GZIPInputStream gout =  null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try{
            in = new ByteArrayInputStream(instr.toByteArray());
            gout = new GZIPInputStream(in);
            byte[] buf = new byte[102400];
            int len;
            while((len = gout.read(buf)) != -1){
                out.write(buf, 0 , len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after logging, so corrupt or non-gzip input reaches the
            // caller instead of yielding a partial result.
            throw e;
        }
        finally {
            FileUtil.close(in);
            FileUtil.close(gout);
        }
        return out;
    }
}
