/*
 * Holds one news item: a title, the URL of its picture and the URL of its full content, each a
 * plain string with a getter and a setter.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

public class News implements Serializable {

    private String NewsTitle;
    private String ImageUrl;
    private String ContentUrl;

    public String getNewsTitle() {
        return NewsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        NewsTitle = newsTitle;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getContentUrl() {
        return ContentUrl;
    }

    public void setContentUrl(String contentUrl) {
        ContentUrl = contentUrl;
    }
}
