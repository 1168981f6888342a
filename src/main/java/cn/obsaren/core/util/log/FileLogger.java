/*
 * Appends timestamped, level-tagged lines to a daily log file on external storage and prunes old
 * days by file name. Every level method goes through write, which makes the folder on demand,
 * picks today's file from the current time, and opens, appends to and closes it for each line.
 * write and checkAndFreeLogFiles are synchronized on the same instance, so pruning never overlaps
 * a write, and the two SimpleDateFormat fields, which are not thread-safe, are used only inside
 * write.
 */
package cn.obsaren.core.util.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to one file per day ("yyyy-MM-dd.log") under getLogRoot(). Each line is
 * "HH:mm:ss.SSS L/tag: msg".
 */
public class FileLogger {
    /**
     * checkAndFreeLogFiles keeps this many of the newest day files.
     */
    private static final int MAX_LOG_FILES = 7;

    /**
     * Locale.US keeps the digits in the file names ASCII whatever the device language, and the
     * name sort in checkAndFreeLogFiles depends on that.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    public File getLogRoot() {
        return new File(Environment.getExternalStorageDirectory(), "JitLog" + File.separator + "log");
    }

    public void d(String tag, String msg) {
        write("D", tag, msg);
    }

    public void e(String tag, String msg) {
        write("E", tag, msg);
    }

    public void i(String tag, String msg) {
        write("I", tag, msg);
    }

    public void v(String tag, String msg) {
        write("V", tag, msg);
    }

    public void w(String tag, String msg) {
        write("W", tag, msg);
    }

    /**
     * Deletes the oldest day files so that at most MAX_LOG_FILES remain.
     */
    public synchronized void checkAndFreeLogFiles() {
        File[] files = getLogRoot().listFiles();
        if (files == null || files.length <= MAX_LOG_FILES) {
            return;
        }
        // Day names sort in date order.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        // With 10 files sorted oldest first, indexes 0 to 2 are deleted and the newest 7 remain; a
        // failed delete is ignored.
        for (int i = 0; i < files.length - MAX_LOG_FILES; i++) {
            files[i].delete();
        }
    }

    private synchronized void write(String level, String tag, String msg) {
        File root = getLogRoot();
        // When the folder is missing and cannot be made, the line is dropped without any report.
        if (!root.exists() && !root.mkdirs()) {
            return;
        }
        Date now = new Date();
        File file = new File(root, dayFormat.format(now) + ".log");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(timeFormat.format(now) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
