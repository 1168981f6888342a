/*
 * Pairs an image's id with the URL it is served from; both are plain strings with matching getters
 * and setters.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

/**
 * An image attached to a CRM customer, contact or chance.
 */
public class ImageEntity implements Serializable {

    private String ImageId;
    private String ImageURL;

    public String getImageId() {
        return ImageId;
    }

    public void setImageId(String imageId) {
        ImageId = imageId;
    }

    public String getImageURL() {
        return ImageURL;
    }

    public void setImageURL(String imageURL) {
        ImageURL = imageURL;
    }
}
