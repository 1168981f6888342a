/*
 * Static logging facade that routes tagged messages to the Android console, to one shared
 * FileLogger, or to both, by a mode that setLogMode switches (console plus file by default). The
 * two-argument d, i and v only emit while debugMode is true, and so does w with a Throwable. The
 * two-argument e and w emit regardless of debugMode. The Throwable overloads ignore the mode and
 * write to the console only. getLogRoot and freeLogFiles hand the shared FileLogger's directory
 * handling on to callers such as LogHelper.
 */
package cn.obsaren.core.util.log;

import android.util.Log;

import java.io.File;

public class JitLog {
    /**
     * One FileLogger instance serves every call across the process, so all file output lands under
     * the same log root.
     */
    private static FileLogger mFileLog = new FileLogger();

    /**
     * False by default, so d, i, v and the Throwable variant of w produce nothing until a caller
     * sets this.
     */
    public static boolean debugMode = false;

    private static ELogMode mLogMode = ELogMode.KLogConsoleFile; // default

    public static void d(String tag, String msg) {
        if (debugMode) {
            switch (mLogMode) {
                case KLogConsoleOnly:
                    Log.d(tag, msg);
                    break;
                case KLogFileOnly:
                    mFileLog.d(tag, msg);
                    break;
                case KLogConsoleFile:
                    // only the console output gets the &quot; entities unescaped
                    String consoleMsg = msg;
                    // replaceAll takes a regex, but "&quot;" has no metacharacters, so it matches
                    // literally.
                    if (consoleMsg.contains("&quot;")) {
                        consoleMsg = consoleMsg.replaceAll("&quot;", "\"");
                    }
                    // For example, msg {&quot;a&quot;:1} is printed as {"a":1} on the console.
                    Log.d(tag, consoleMsg);
                    // The file receives the original msg, with the entities still in place.
                    mFileLog.d(tag, msg);
                    break;
                default:
                    Log.d(tag, msg);
                    break;
            }
        }
    }

    /**
     * Bypasses mLogMode, so the stack trace reaches the console only and never the file.
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (debugMode) {
            Log.d(tag, msg, tr);
        }
    }

    /**
     * Not gated by debugMode, unlike d, i and v.
     */
    public static void e(String tag, String msg) {
        switch (mLogMode) {
            case KLogConsoleOnly:
                Log.e(tag, msg);
                break;
            case KLogFileOnly:
                mFileLog.e(tag, msg);
                break;
            case KLogConsoleFile:
                Log.d(tag, msg);
                mFileLog.e(tag, msg);
                break;
            default:
                Log.e(tag, msg);
                break;
        }
    }

    /**
     * Ignores both debugMode and mLogMode.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (debugMode) {
            switch (mLogMode) {
                case KLogConsoleOnly:
                    Log.i(tag, msg);
                    break;
                case KLogFileOnly:
                    mFileLog.i(tag, msg);
                    break;
                case KLogConsoleFile:
                    Log.i(tag, msg);
                    mFileLog.i(tag, msg);
                    break;
                default:
                    Log.i(tag, msg);
                    break;
            }
        }
    }

    public static void v(String tag, String msg) {
        if (debugMode) {
            switch (mLogMode) {
                case KLogConsoleOnly:
                    Log.v(tag, msg);
                    break;
                case KLogFileOnly:
                    mFileLog.v(tag, msg);
                    break;
                case KLogConsoleFile:
                    Log.v(tag, msg);
                    mFileLog.v(tag, msg);
                    break;
                default:
                    Log.v(tag, msg);
                    break;
            }
        }
    }

    /**
     * Not gated by debugMode, so warnings are written even in release configuration.
     */
    public static void w(String tag, String msg) {
        switch (mLogMode) {
            case KLogConsoleOnly:
                Log.w(tag, msg);
                break;
            case KLogFileOnly:
                mFileLog.w(tag, msg);
                break;
            case KLogConsoleFile:
                Log.w(tag, msg);
                mFileLog.w(tag, msg);
                break;
            default:
                Log.w(tag, msg);
                break;
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (debugMode) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Affects every later call from any caller, since the mode is a single static field.
     */
    public static void setLogMode(ELogMode logMode) {
        mLogMode = logMode;
    }

    public static File getLogRoot() {
        return mFileLog.getLogRoot();
    }

    /**
     * LogHelper calls this before zipping the log root, so the archive holds the set of files left
     * after FileLogger's cleanup.
     */
    public static void freeLogFiles() {
        mFileLog.checkAndFreeLogFiles();
    }

    public enum ELogMode {
        KLogConsoleOnly, KLogFileOnly, KLogConsoleFile
    }
}
