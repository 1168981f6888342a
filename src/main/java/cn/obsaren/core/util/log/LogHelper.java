/*
 * Starts a background thread that packs JitLog's log directory into a JitLog.zip archive placed
 * next to it, deleting any earlier archive first. Before zipping, it asks JitLog to free log
 * files. When the directory is missing, it only logs a warning.
 */
package cn.obsaren.core.util.log;

import android.content.Context;

import cn.obsaren.core.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class LogHelper {

    private static final String TAG = "LogHelper";

    static final String UUID = "uuid";

    static final String TOKEN_ENTITY = "entities";

    public static void uploadLog(final Context context, final String host) {
        new Thread() {
            @Override
            public void run() {
                try {
                    File rootFp = JitLog.getLogRoot();
                    // The null check covers a FileLogger that has no log root yet.
                    if (rootFp != null && rootFp.exists()) {
                        JitLog.freeLogFiles();
                        File zipRoot = rootFp.getParentFile();

                        // The archive sits in the root's parent directory rather than inside the
                        // root, so it is not zipped into itself.
                        File zipFile = new File(zipRoot, "JitLog.zip");
                        if (zipFile.exists()) {
                            zipFile.delete();
                            JitLog.d(TAG, "zipFile was deleted!");
                        }

                        ZipUtils.zip(rootFp, zipFile);

                        String path = "http://" + host + "/" + "easemob#logger".replaceFirst("#", "/") + "/" + "chatfiles/";
                        new HashMap<>();
                    } else {
                        JitLog.w(TAG, "log root did not exist");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
