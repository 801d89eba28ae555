/*
 * Reads a local mock response from <root>/localMock/<fileName>.txt as UTF-8 text, so a name of
 * login reads localMock/login.txt. It returns null when the file is missing, has length zero, or
 * reading fails, and logs the text it read.
 */
package com.iflytek.test;

import com.iflytek.common.utils.StoragePaths;
import com.iflytek.utility.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * description:本地测试工具类
 */
public class LocalMockHelper {

    /**
     * The directory is fixed once, when the class loads, from the StoragePaths root.
     */
    private static final String mockDirectory = StoragePaths.getInstance().getRootDir() + File.separator + "localMock";

    public static String readMockResponse(String fileName) {
        File file = new File(mockDirectory, fileName + ".txt");
        if (!file.exists()) {
            return null;
        }
        if (file.length() <= 0) {
            return null;
        }

        try {
            FileInputStream os = new FileInputStream(file);

            // Copies in 1024-byte chunks until read returns -1 at end of file; for example, a
            // 2500-byte file takes reads of 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int n;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            while ((n = os.read(buffer)) > 0) {
                stream.write(buffer, 0, n);
                stream.flush();
            }

            String result = stream.toString("utf-8");
            stream.close();
            os.close();

            AppLog.logError("LocalMockHelper", "result:" + result);
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }   //readMockResponse()-end.-
}
