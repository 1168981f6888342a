/*
 * File helpers for plain paths and for uris. getFileFromUri tries three ways in turn: the uri's
 * own path for file uris, the _data column a content provider may expose, and last a copy of the
 * stream into the cache directory. copyFile and that last step share copy, which closes the output
 * stream while each caller closes its own input.
 */
package com.talvevo.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    public static boolean fileExists(String path) {
        // false for a null path instead of throwing.
        return path != null && new File(path).exists();
    }

    /**
     * The lower-case extension without the dot ("doc" for "a/b.DOC"); "" when there is none.
     */
    public static String getFileExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "a.b/c" has no extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        // Example: "a/b.tar.GZ" gives "gz", the part after the last dot.
        return path.substring(dot + 1).toLowerCase(Locale.getDefault());
    }

    public static void copyFile(String srcPath, String destPath) throws IOException {
        InputStream in = new FileInputStream(srcPath);
        try {
            // The destination is created or overwritten, and its parent folder must already exist.
            copy(in, new File(destPath));
        } finally {
            in.close();
        }
    }

    /**
     * The file behind a file:// or content:// uri. Content without a file path is copied into
     * the cache directory.
     */
    public static File getFileFromUri(Context context, Uri uri) throws IOException {
        // A uri without a scheme is read as a plain path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return new File(uri.getPath());
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                // No row, or a null value in that row, falls through to the stream copy below.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return new File(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        // Named by the current time, so each call makes a new cache file; none are deleted here.
        File file = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis());
        try {
            copy(in, file);
        } finally {
            in.close();
        }
        return file;
    }

    private static void copy(InputStream in, File dest) throws IOException {
        OutputStream out = new FileOutputStream(dest);
        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream, writing only
            // len bytes because the last read may not fill the buffer.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
    }
}
