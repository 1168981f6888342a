/*
 * Plain holder for one image attached to an outgoing worklog: a numeric id, the image's string id
 * and its position Index.
 */
package cn.obsaren.energon.model.worklog;

public class ImageItemBase {
	private int Id;
	private String ImageId;
	private int Index;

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

	public int getIndex() {
		return Index;
	}

	public void setIndex(int index) {
		this.Index = index;
	}
}
