/*
 * Appends timestamped log lines to dalmeria/installer.log on external storage through one lazily
 * created process-wide instance. The writer opens on the first writeLog and is flushed after every
 * line. Any error or a close call drops it, after which the next writeLog reopens the file in
 * append mode. Both methods are synchronized on the instance, so lines from different threads do
 * not interleave.
 */
package com.dalmeria.core.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 将日志追加写入存储卡 dalmeria/installer.log
 */
public class SdLogHelper {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile SdLogHelper mIns;

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized writeLog.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private Writer mWriter;

    private SdLogHelper() {
    }

    public static SdLogHelper getInstance() {
        if (mIns == null) {
            synchronized (SdLogHelper.class) {
                if (mIns == null) {
                    mIns = new SdLogHelper();
                }
            }
        }
        return mIns;
    }

    /**
     * 写入一行日志 首次写入时才打开文件 写入失败直接忽略
     */
    public synchronized void writeLog(String tag, String msg) {
        try {
            if (mWriter == null) {
                File file = new File(Environment.getExternalStorageDirectory(), "dalmeria/installer.log");
                // The mkdirs result is ignored; if the directory is missing the FileWriter
                // constructor throws and the catch below handles it.
                file.getParentFile().mkdirs();
                mWriter = new FileWriter(file, true);
            }
            // Each line is the timestamp, a space, the tag, a colon and space, the message, then a
            // newline.
            mWriter.write(mDateFormat.format(new Date()) + " " + tag + ": " + msg + "\n");
            // Flushing every line keeps the file current even though the writer stays open between
            // calls.
            mWriter.flush();
        } catch (Exception e) {
            // Closing and nulling the writer on failure makes the next call try to reopen the file
            // instead of reusing a broken writer.
            close();
        }
    }

    /**
     * 释放文件 之后再写入会重新打开
     */
    public synchronized void close() {
        FileUtils.close(mWriter);
        mWriter = null;
    }
}
