/*
 * Describes one device file by name, full path and size, and is Serializable so it can be passed
 * between screens.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

/**
 * A file on the device, as listed by the file screens.
 */
public class FileEntity implements Serializable {

    private String fileName;
    private String filePath;
    /**
     * A long, so sizes beyond the int range fit; it stays 0 until setFileSize runs.
     */
    private long fileSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
