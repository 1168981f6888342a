/*
 * Describes one image attached to an object: its ids, URL, display position, title, description, a
 * flag and a BatId. It is Serializable, so instances can be written through Java serialization,
 * for example into an Android Bundle or Intent extra. Values are read and written through getters
 * and setters, and toString prints all fields.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

/**
 * Every field is a String or an int, all of which Java serialization can write.
 */
public class ObjectImagesInfo implements Serializable{
    private String ImageId;
    private String ObjectId;
    private String ImageURL;
    /**
     * DisplayIndex is public, so callers can change it directly without going through
     * setDisplayIndex; it defaults to 0 until set.
     */
    public int DisplayIndex;
    /**
     * Title and Description are declared together but are separate fields, each with its own
     * getter and setter.
     */
    private String Title, Description;
    /**
     * IfFlag is public like DisplayIndex and also defaults to 0; the shown code gives no meaning
     * to its values.
     */
    public int IfFlag;
    private String BatId;

    public String getImageId() {
        return ImageId;
    }

    public void setImageId(String imageId) {
        ImageId = imageId;
    }

    public String getObjectId() {
        return ObjectId;
    }

    public void setObjectId(String objectId) {
        ObjectId = objectId;
    }

    public String getImageURL() {
        return ImageURL;
    }

    public void setImageURL(String imageURL) {
        ImageURL = imageURL;
    }

    public int getDisplayIndex() {
        return DisplayIndex;
    }

    public void setDisplayIndex(int displayIndex) {
        DisplayIndex = displayIndex;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getIfFlag() {
        return IfFlag;
    }

    public void setIfFlag(int ifFlag) {
        IfFlag = ifFlag;
    }

    public String getBatId() {
        return BatId;
    }

    public void setBatId(String batId) {
        BatId = batId;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and ints are printed bare, so a null title prints
        // as Title='null'.
        return "ObjectImagesInfo{" +
                "ImageId='" + ImageId + '\'' +
                ", ObjectId='" + ObjectId + '\'' +
                ", ImageURL='" + ImageURL + '\'' +
                ", DisplayIndex=" + DisplayIndex +
                ", Title='" + Title + '\'' +
                ", Description='" + Description + '\'' +
                ", IfFlag=" + IfFlag +
                ", BatId='" + BatId + '\'' +
                '}';
    }
}
