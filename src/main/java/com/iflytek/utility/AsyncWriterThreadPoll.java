/*
 * Saves text built by an XmlSource, either as an app-private config or as a file at a given path,
 * meant to run off the calling thread. A WriterTask gets its text once from toXML. For internal
 * storage it stores that text in SharedPreferences named after the file under key "config", and
 * also writes it to a private file with the same name. For external storage it writes straight to
 * mFileName as a path. run() wraps saveTask and only prints exceptions.
 */
package com.iflytek.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.ui.MyApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 异步方式写配置文件<br>
 */
public class AsyncWriterThreadPoll {
    /**
     * 提供需要写入的XML数据的接口
     */
    public interface XmlSource {
        /**
         * 把对象转化成XML存储的文本数据，方便存储在XML文件中
         */
        String toXML();

    }

    /**
     * 写入任务，主要用于缓存保存的任务的信息
     * <p>
     * 参数：文件名,文件数据
     * <p>
     */
    public final static class WriterTask implements Serializable, Runnable {
        private static final long serialVersionUID = 1L;

        /**
         * Used only in the log message when no application context is available.
         */
        final public int mID;
        final public boolean mIsExternDisk;
        final public String mFileName;
        final public XmlSource mXmlWriter;

        /**
         * 写入任务的初始化
         * 
         * @param ID
         * @param isExternDisk
         * @param fileName
         * @param xmlWriter
         */
        public WriterTask(int ID, boolean isExternDisk, String fileName,
                XmlSource xmlWriter) {
            mID = ID;
            mIsExternDisk = isExternDisk;
            mFileName = fileName;
            mXmlWriter = xmlWriter;
        }

        /**
         * 把任务中需要存储的XML数据写入文本
         * 
         * @throws IOException
         * 
         */
        public final void saveTask() throws IOException {

            // toXML is called before the context check, so the source is serialized even if the
            // save is then abandoned.
            String xmlStr = mXmlWriter.toXML();

            {
                // 获取全局context
                Context context = MyApplication.getInstance();
                // Without the application instance there is nowhere to write, so the task logs and
                // gives up.
                if (context == null) {
                    AppLog.logError("IOAsyncThread", "保存失败, ID=" + mID);
                    return;
                }

                if (!mIsExternDisk) {

                    SharedPreferences configPrfer = context
                            .getSharedPreferences(mFileName, 0);

                    // 更新SharedPreferences中的配置
                    SharedPreferences.Editor cEditor = configPrfer.edit();
                    // commit writes synchronously on the task's thread. This runs even when xmlStr
                    // is null, before the null check below.
                    cEditor.putString("config", xmlStr);
                    cEditor.commit();

                }

                // A null text ends the task here, so for internal storage only the preferences are
                // updated.
                if (xmlStr == null) {
                    return;
                }

                FileOutputStream out = null;

                // 写入文件
                if (!mIsExternDisk) {
                    // Internal storage uses mFileName as a plain name in the app's private files
                    // directory.
                    out = context.openFileOutput(mFileName, Context.MODE_PRIVATE);
                } else {
                    //透传进来的mFileName为文件路径
                    out = new FileOutputStream(mFileName);
                }
                // The text is encoded with the platform default charset.
                FileUtil.write(out, xmlStr.getBytes());
                FileUtil.close(out);
            }

        }

        /**
         * 以线程的方式执行任务
         */
        @Override
        public final void run() {
            // Exceptions, including I/O failures from saveTask, are printed and never propagate to
            // the thread.
            try {
                saveTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
