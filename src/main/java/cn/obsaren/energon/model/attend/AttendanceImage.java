/*
 * Pairs a numeric Id with an ImageId string and an OutRecord string, with plain getters and
 * setters and a toString that prints all three.
 */
package cn.obsaren.energon.model.attend;

public class AttendanceImage {
    private int    Id;
    private String ImageId;
    private String OutRecord;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getImageId() {
        return ImageId;
    }

    public void setImageId(String imageId) {
        this.ImageId = imageId;
    }

    public String getOutRecord() {
        return OutRecord;
    }

    public void setOutRecord(String outRecord) {
        this.OutRecord = outRecord;
    }

    /**
     * Quotes both strings; a null one prints inside the quotes, for example ImageId='null'.
     */
    @Override
    public String toString() {
        return "AttendanceImage{" +
                       "Id=" + Id +
                       ", ImageId='" + ImageId + '\'' +
                       ", OutRecord='" + OutRecord + '\'' +
                       '}';
    }
}
