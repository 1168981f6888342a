/*
 * Row type for the xUtils database that links one file to the record it belongs to: a post, a
 * series data entry or a text message. It also keeps the image order, a length mode, a
 * description, and use and upload flags. All state lives in plain fields with getters and setters.
 */
package cn.obsaren.energon.model;

import com.lidroid.xutils.db.annotation.Id;

//自定义文件实体类
public class FileRelation {

	/**
	 * String primary key, so the caller must supply a unique id before saving.
	 */
	@Id
	private String FileRelationId;						// 文件关系ID
	private String FileId;								// 文件ID
	private String RelationId;							// 发帖ID/系列数据ID/发短信ID
	private int FileIndex;								// 图片次序
	private int FileLength;								// 文件长度:0表示网站单位长度，1表示手机端设备
	private String Desc;								// 文件描述
	/**
	 * These are ints, so a fresh object reads as relation type 0 (CRM post), IsUse 0 and IsSync 0
	 * until they are set.
	 */
	private int RelationType;							// 关联类型:0表示CRM发帖；1表示系列数据；2表示发短信
	private int IsUse;									// 是否使用:0表示取消使用；1表示使用。手机端上传文件默认为“1”，接口确认成功后，改为“0”
	private int IsSync;									// 是否上传
	
	public String getFileRelationId() {
		return FileRelationId;
	}
	public void setFileRelationId(String fileRelationId) {
		FileRelationId = fileRelationId;
	}
	public String getFileId() {
		return FileId;
	}
	public void setFileId(String fileId) {
		FileId = fileId;
	}
	public String getRelationId() {
		return RelationId;
	}
	public void setRelationId(String relationId) {
		RelationId = relationId;
	}
	public int getFileIndex() {
		return FileIndex;
	}
	public void setFileIndex(int fileIndex) {
		FileIndex = fileIndex;
	}
	public int getFileLength() {
		return FileLength;
	}
	public void setFileLength(int fileLength) {
		FileLength = fileLength;
	}
	public String getDesc() {
		return Desc;
	}
	public void setDesc(String desc) {
		Desc = desc;
	}
	public int getRelationType() {
		return RelationType;
	}
	public void setRelationType(int relationType) {
		RelationType = relationType;
	}
	public int getIsUse() {
		return IsUse;
	}
	public void setIsUse(int isUse) {
		IsUse = isUse;
	}
	public int getIsSync() {
		return IsSync;
	}
	public void setIsSync(int isSync) {
		IsSync = isSync;
	}
}
