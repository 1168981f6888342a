/*
 * Serializable holder for one course attachment. Gson names map capitalised JSON keys onto
 * camelCase fields, and a roomInfo field has no annotation. CourseMaterial extends this class and
 * overrides the room accessors.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 培训课程的附件信息实体类
 */
public class CourseAttach implements Serializable {

	/**
	 * Fixed so Java serialization reads instances from other builds while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -4980188892418026158L;
	@SerializedName("CourseWareId")
	private String courseWareId;
	@SerializedName("CourseWareFile")
	private String courseWareFile;
	@SerializedName("Checksum")
	private String checksum;
	@SerializedName("OriginalName")
	private String originalName;
	@SerializedName("ExtName")
	private String extName;
	@SerializedName("Icon")
	private String icon;
	/**
	 * An int flag rather than a boolean; this class does not interpret its values.
	 */
	@SerializedName("Downloadable")
	private int downloadable;
	@SerializedName("ContentId")
	private String contentId;
	/**
	 * Size is kept as a string, so it is whatever text the source supplied; parse it before any
	 * arithmetic.
	 */
	@SerializedName("Size")
	private String size;
	@SerializedName("CourseTime")
	private int courseTime;
	@SerializedName("CourseFee")
	private double courseFee;
	@SerializedName("Integral")
	private int integral;
	/**
	 * Has no SerializedName, so Gson's default naming maps it under the key roomInfo. Under Java
	 * serialization, a non-null value requires WTxRoomInfo to be Serializable, or writing the
	 * object fails.
	 */
	private WTxRoomInfo roomInfo;
	
	public WTxRoomInfo getRoomInfo() {
		return roomInfo;
	}
	public void setRoomInfo(WTxRoomInfo roomInfo) {
		this.roomInfo = roomInfo;
	}
	public int getCourseTime() {
		return courseTime;
	}
	public void setCourseTime(int courseTime) {
		this.courseTime = courseTime;
	}
	public double getCourseFee() {
		return courseFee;
	}
	public void setCourseFee(double courseFee) {
		this.courseFee = courseFee;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public String getChecksum() {
		return checksum;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	public String getCourseWareId() {
		return courseWareId;
	}
	public void setCourseWareId(String courseWareId) {
		this.courseWareId = courseWareId;
	}
	public String getCourseWareFile() {
		return courseWareFile;
	}
	public void setCourseWareFile(String courseWareFile) {
		this.courseWareFile = courseWareFile;
	}
	public String getOriginalName() {
		return originalName;
	}
	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}
	public String getExtName() {
		return extName;
	}
	public void setExtName(String extName) {
		this.extName = extName;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getDownloadable() {
		return downloadable;
	}
	public void setDownloadable(int downloadable) {
		this.downloadable = downloadable;
	}
	public String getContentId() {
		return contentId;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	/**
	 * Leaves out checksum, courseTime, courseFee, integral and roomInfo, so two attachments
	 * differing only in those fields print the same.
	 */
	@Override
	public String toString() {
		return "CourseAttach [courseWareId=" + courseWareId
				+ ", courseWareFile=" + courseWareFile + ", originalName="
				+ originalName + ", extName=" + extName + ", icon=" + icon
				+ ", downloadable=" + downloadable + ", contentId=" + contentId
				+ ", size=" + size + "]";
	}
	
	
	
	
}
