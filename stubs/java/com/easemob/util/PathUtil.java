// Stands in for the EaseMob chat SDK (no registry serves it): the folders where chat files are kept,
// under the app's external files folder, one per logged-in user.
package com.easemob.util;

import android.content.Context;

import java.io.File;

public class PathUtil {

    private static PathUtil instance = new PathUtil();

    private File imagePath;
    private File voicePath;

    public static PathUtil getInstance() {
        return instance;
    }

    /** user null: the folders of no particular user (before login). */
    public void initDirs(String user, Context context) {
        File dir = context.getExternalFilesDir(null);
        if (user != null) {
            dir = new File(dir, user);
        }
        imagePath = new File(dir, "image");
        imagePath.mkdirs();
        voicePath = new File(dir, "voice");
        voicePath.mkdirs();
    }

    public File getImagePath() {
        return imagePath;
    }

    public File getVoicePath() {
        return voicePath;
    }
}
