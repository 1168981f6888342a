/*
 * Holds one entry of a Worklog's ImageList: an int Id, a UserWorklog string, the Image_id and a
 * position Index. It carries the same values as ImageItemBase, plus UserWorklog, with the image id
 * under the underscore name Image_id.
 */
package cn.obsaren.energon.model.worklog;

import java.io.Serializable;

public class WorklogImage implements Serializable {
	private int Id;
	private String UserWorklog;
	private String Image_id;
	private int Index;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getImage_id() {
		return Image_id;
	}

	public void setImage_id(String image_id) {
		this.Image_id = image_id;
	}

	public int getIndex() {
		return Index;
	}

	public void setIndex(int index) {
		Index = index;
	}

	public String getUserWorklog() {
		return UserWorklog;
	}

	public void setUserWorklog(String userWorklog) {
		UserWorklog = userWorklog;
	}

}
