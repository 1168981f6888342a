/*
 * Pairs the uploaded file's PicData with a list of thumbnail PicData entries; both setters store
 * the given reference, so the list may be null or shared with whoever set it.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;
import java.util.List;

/**
 * Data.UploadImageInfo of an image upload: the original file and its thumbnails.
 */
public class UploadImageInfo implements Serializable {

    private PicData File;
    private List<PicData> Thumbs;

    public PicData getFile() {
        return File;
    }

    public void setFile(PicData file) {
        File = file;
    }

    public List<PicData> getThumbs() {
        return Thumbs;
    }

    public void setThumbs(List<PicData> thumbs) {
        Thumbs = thumbs;
    }
}
