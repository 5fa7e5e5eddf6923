/*
 * Routes log messages to the console and to hourly text files under a "logcat" directory.
 * queueEvent puts messages whose tag matches Dt.Companion.getTag() into an unbounded blocking
 * queue. startWriter must be called to start a background loop on FileUtil's executor that takes
 * each message and hands it to writeLog. writeLog, writeError and writeHttp all name their file
 * through writeLine, and writeLog also deletes files not modified today, at most once per two
 * hours. HTTP lines skip the queue and are written by a separate executor task.
 */
package com.norsavo.blewatch.base.Util;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.norsavo.blewatch.base.sdk.SdkClient;

import common.LogConfig;
import util.FileUtil;
import util.TimeUtil;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;

public class LogWriter {

    /**
     * Epoch milliseconds of the last cleanup; starting at 0 makes the first writeLog call run
     * deleteOldFiles.
     */
    public long lastCleanupTime = 0;
    /**
     * Shared between every caller of queueEvent and the consumer loop started by startWriter;
     * being unbounded, put never waits for space.
     */
    public final LinkedBlockingQueue<String> messageQueue = new LinkedBlockingQueue<>();
    public LogWriter() {
        //延迟始始化
    }

    public static class Holder {
        public final static LogWriter INSTANCE = new LogWriter();

        public static LogWriter getInstance() {
            return INSTANCE;
        }
    }

    public static LogWriter getInstance() {
        return Holder.getInstance();
    }

    public void startWriter(String appVer) {
        if (!LogConfig.INSTANCE.isFileLogEnabled())  return;
        //从队列取消息
        FileUtil.getExecutor().execute(() -> {
            // The outer loop resumes taking after an InterruptedException, so the task never ends
            // on its own.
            for (; ; ) {
                try {
                    for (; ; ) {
                        String takeStr = messageQueue.take();
                        if (!TextUtils.isEmpty(takeStr)) {
                            // Lines are written under Dt.Companion.getTag(), which is the only tag
                            // queueEvent lets into the queue.
                            writeLog(Dt.Companion.getTag(), takeStr);
                        }
                    }
                } catch (InterruptedException e) {
                    Log.d("data****", "writeEvent linkedQueue take() InterruptedException=" + e.getMessage());
                }
            }
        });
    }

    public void queueEvent(String tag, String event) {
        // With no application set, the message is dropped for both file and console.
        if (SdkClient.mApplication == null) return;
        // Only messages tagged with Dt.Companion.getTag() reach the file; tag must be non-null or
        // equals throws.
        if (LogConfig.INSTANCE.isFileLogEnabled() && tag.equals(Dt.Companion.getTag())) {
            try {
                messageQueue.put(event);
            } catch (InterruptedException e) {
                Log.d("data****", "writeEvent linkedQueue put() InterruptedException=" + e.getMessage());
            }
        }
        // Console output does not depend on the tag check above, so every tag is printed when
        // console logging is on.
        if (LogConfig.INSTANCE.isConsoleLogEnabled()) {
            Log.d(tag, event);
        }
    }

    public void d(String tag, String msg) {
        queueEvent(tag, msg);
    }

    public void e(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before it is queued.
        queueEvent(tag, String.valueOf(msg));
    }

    /**
     * All three write methods are synchronized on this instance, so their lines never interleave;
     * writeLog skips everything when the directory path is empty.
     */
    public synchronized void writeLog(String tag, String text) {
        String dirPath = FileUtil.getInstance().getDir("logcat");
        if (TextUtils.isEmpty(dirPath)) return;
        File f = new File(dirPath);
        writeLine(".txt", f, tag, text);
        // 2 * 60 * 60 * 1000 = 7,200,000 ms, so cleanup runs at most once per two hours of writes.
        if (System.currentTimeMillis() - lastCleanupTime >= 2 * 60 * 60 * 1000) {
            Dt.d("writeEvent deleteFiles entry");
            lastCleanupTime = System.currentTimeMillis();
            deleteOldFiles(f);
        }
    }

    public synchronized void writeError(String tag, String text) {
        String dirPath = FileUtil.getInstance().getDir("logcat");
        File f = new File(dirPath);
        writeLine("error.txt", f, tag, text);
    }

    public synchronized void writeHttp(String tag, String text) {
        String dirPath = FileUtil.getInstance().getDir("logcat");
        File f = new File(dirPath);
        writeLine("http.txt", f, tag, text);
    }

    public void logHttp(String tag, String text) {
        if (SdkClient.mApplication == null) return;
        if (LogConfig.INSTANCE.isFileLogEnabled()) {
            FileUtil.getExecutor().execute(() -> {
                writeHttp(tag, text);
            });
        }
        if (LogConfig.INSTANCE.isConsoleLogEnabled()) {
            Log.e(tag, text);
        }
    }

    // 删除存储的log（保留今天的）
    public final void deleteOldFiles(File rootDir) {
        if (rootDir == null || !rootDir.exists()) {
            return;
        }
        File[] files = rootDir.listFiles();
        if (files == null || files.length < 1) {
            return;
        }
        // A file is kept only when its modified month and day of month equal today's; the year is
        // not compared. Example: run on March 5, a file changed March 5 is kept and one changed
        // March 4 is deleted if writable. Time.month and Calendar.MONTH are both 0-based, so the
        // comparison lines up.
        for (File f : files) {
            long m = f.lastModified();
            Time time = new Time();
            time.set(m);

            int cm = Calendar.getInstance().get(Calendar.MONTH);
            int cd = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            boolean isToday = (time.month == cm && time.monthDay == cd);

            Dt.d("LogUtil deleteFiles compare isToday=" + isToday + ", m=" + time.month + ",d=" + time.monthDay + ", cm=" + cm + ", cd=" + cd);

            if (isToday) {
                continue;
            }
            try {
                // Files that cannot be written are left in place, and the result of delete is
                // ignored.
                if (f.canWrite()) {
                    f.delete();
                }
            } catch (Exception e) {
                Dt.d("LogUtil deleteFiles Exception=" + e.getMessage());
            }
        }

    }


    /**
     * Builds the relative name "/" + yyyy-MM-dd + "-" + hour + type, so hour 9 with ".txt" gives
     * "/<date>-9.txt" and with "error.txt" gives "/<date>-9error.txt"; the hour is not zero-padded
     * and each hour gets new files. Each line is "yyyy-MM-dd HH:mm:ss|tag|text" ended by a
     * carriage return only.
     */
    public final StringBuilder writeLine(String type, File f, String tag, String text) {
        //写内容
        Calendar calendar = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        // TimeUtil.format is given milliseconds divided by 1000; date and hour come from separate
        // clock reads.
        String timeStr = TimeUtil.format(Calendar.getInstance().getTimeInMillis() / 1000, "yyyy-MM-dd");
        sb.append("/").append(timeStr).append("-").append(calendar.get(Calendar.HOUR_OF_DAY)).append(type);
        FileUtil.getInstance().writeLog(f.getPath() + sb,
                (TimeUtil.format(Calendar.getInstance().getTimeInMillis() / 1000, "yyyy-MM-dd HH:mm:ss") + "|" + tag + "|" + text + "\r").getBytes());
        return sb;
    }


}
