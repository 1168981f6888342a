/*
 * A serializable pair of URLs. NineGridView shows thumbnailUrl in the grid, and
 * NineGridPreviewAdapter sends bigImageUrl to the pager, using thumbnailUrl instead when it is
 * null. Because the four full-size setters write the same field, whichever is called last wins.
 */
package cn.obsaren.energon.reslib.widget.ninegrid;

import java.io.Serializable;

/**
 * One image of a NineGridView: the thumbnail shown in the grid and the full-size image shown in
 * the preview. The original/origin/image/big setters all set the full-size URL.
 */
public class NineGridImageInfo implements Serializable {

    private String thumbnailUrl;
    private String bigImageUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.bigImageUrl = originalUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.bigImageUrl = originUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.bigImageUrl = imageUrl;
    }
}
