/*
 * A row of a file listing, holding a name, a directory flag and an icon. Rows sort by the
 * case-sensitive String order of their names, and a name starting with a dot counts as hidden.
 */
package cn.obsaren.energon.ui.chat.model;

import android.graphics.drawable.Drawable;

public class SDCardFile implements Comparable<SDCardFile> {
    public String fileName;// 文件名称
    public boolean isDirectory;// 是否为文件夹
    public Drawable drawable;

    @Override
    public int compareTo(SDCardFile another) {
        return this.fileName.compareTo(another.fileName);
    }

    public boolean isHidden() {
        return this.fileName.startsWith(".");
    }

    public boolean isDirectory() {
        return this.isDirectory;
    }
}
