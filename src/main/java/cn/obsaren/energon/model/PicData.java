/*
 * Pairs one size tag with the URL of that stored rendition, both as plain strings.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

/**
 * One stored size of an uploaded image: Type is its size tag ("120", ...), Url where it is served.
 */
public class PicData implements Serializable {

    /**
     * Text, so a tag is matched with equals, e.g. "120".equals(getType()).
     */
    private String Type;
    private String Url;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
