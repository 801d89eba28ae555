/*
 * Returns the name of the process the code runs in. From API 28 it uses the platform call; before
 * that it reads the first NUL-terminated string of /proc/self/cmdline. Any read failure gives
 * null.
 */
package com.iflytek.ipc;

import android.app.Application;
import android.os.Build;

import java.io.FileInputStream;

/**
 * The name of the process this code runs in (the app runs in several: main, daemon, float view).
 */
public class ProcessUtil {

    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            // At most 256 bytes are read, so a longer name is cut at that length.
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            // cmdline separates arguments with zero bytes, so the name ends at the first zero or
            // at the bytes read; if read returns -1 the loop does not run and the name is empty.
            while (end < len && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
