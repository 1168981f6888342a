/*
 * Returns the tail of a file name from its last dot. At class load it tries once to load the
 * native "access" library, storing the result in a static flag and logging a failure instead of
 * throwing.
 */
package cn.obsaren.energon.ui.chat.mimetype;

import android.util.Log;

public class ExtensionUtils
{
    private static boolean libraryLoaded;
    private static int loadAttempts;
    
    static {
        ExtensionUtils.loadAttempts = 0;
        try {
            System.loadLibrary("access");
            ExtensionUtils.libraryLoaded = true;
        }
        catch (UnsatisfiedLinkError error) {
            ExtensionUtils.libraryLoaded = false;
            Log.d("FileUtils", "libaccess.so failed to load.");
        }
    }
    
    public static String getExtension(final String s) {
        String substring;
        if (s == null) {
            substring = null;
        }
        else {
            // The dot is kept and path separators are ignored: "report.final.PDF" gives ".PDF",
            // "README" gives "", and "a.b/c" gives ".b/c".
            final int lastIndex = s.lastIndexOf(".");
            substring = "";
            if (lastIndex >= 0) {
                substring = s.substring(lastIndex);
            }
        }
        return substring;
    }
}
