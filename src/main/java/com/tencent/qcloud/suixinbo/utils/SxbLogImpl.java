/*
 * Keeps the file chosen by init and appends one stamped line per write, opening and closing the
 * file each time. Writes are serialized on the class lock, so lines from different threads never
 * interleave.
 */
package com.tencent.qcloud.suixinbo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends SxbLog lines to files/sxb_log/sxb.log of the app.
 */
public class SxbLogImpl {

    private static File logFile;

    public static void init(Context context) {
        File dir = new File(context.getFilesDir(), "sxb_log");
        // The mkdirs result is not checked; if the folder is missing, the later FileWriter throws
        // and write swallows the error.
        dir.mkdirs();
        logFile = new File(dir, "sxb.log");
    }

    static synchronized void write(String level, String tag, String msg) {
        if (logFile == null) {
            // Before init, lines go to logcat only.
            return;
        }
        // The true argument opens the file for append, so lines from earlier runs stay in it.
        try (Writer writer = new FileWriter(logFile, true)) {
            writer.write(SxbLog.getTime() + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Failures are printed and swallowed, so a logging call never throws to its caller.
            e.printStackTrace();
        }
    }
}
