/*
 * Writes a file or a whole directory tree into a zip archive by walking it recursively, building
 * each entry path from the names above it. zip owns the output stream and closes it even when a
 * read or write fails, and addEntry owns each input stream it opens.
 */
package cn.obsaren.core.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static final int BUFF_SIZE = 8 * 1024;

    /**
     * Zips a file, or a folder with everything under it, into zipFile. Entries are named relative
     * to the source's parent, so a folder "log" gives "log/a.txt", "log/sub/b.txt".
     */
    public static void zip(File src, File zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            addEntry(out, src, src.getName());
        } finally {
            out.close();
        }
    }

    /**
     * A directory gets its own entry ending in "/", so empty directories survive. listFiles
     * returns null when a directory cannot be read, and such a directory is stored as empty.
     */
    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new BufferedInputStream(new FileInputStream(file), BUFF_SIZE);
        try {
            byte[] buffer = new byte[BUFF_SIZE];
            int len;
            // Copies in BUFF_SIZE chunks. read returns -1 only at end of file, and len can be
            // smaller than the buffer, so only the bytes actually read are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
