/*
 * Records one file download so it can be stored in an xUtils DbUtils table and found again: the
 * source url, where the file lands on the device, a checksum, and progress as bytes received so
 * far against the total.
 */
package cn.obsaren.energon.model;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * A downloaded (or downloading) file, stored by DbUtils and looked up by url.
 */
public class DownloadFileEntity implements Serializable {

    @Id
    private int id;
    private String url;
    private String localPath;
    private String checksum;
    /**
     * Both sizes are long, so byte counts above Integer.MAX_VALUE (about 2 GB) still fit.
     */
    private long currentSize;
    private long totalSize;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
