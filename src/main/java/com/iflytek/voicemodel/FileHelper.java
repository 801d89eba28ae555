package com.iflytek.voicemodel;

import java.io.File;

/**
 * File helpers of the audio tasks: removes a temporary or partial output.
 */
public class FileHelper {

    /**
     * Deletes the file at path if it exists; a blank path does nothing.
     */
    public static void deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
