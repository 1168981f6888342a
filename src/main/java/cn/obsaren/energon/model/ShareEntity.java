/*
 * Gathers what one share needs: a title, body text, an image URL for the preview and the URL being
 * shared, each a plain string with a getter and a setter, and Serializable so it can be passed
 * whole.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

public class ShareEntity implements Serializable {

    private String title;
    private String content;
    private String imageUrl;
    private String shareUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
