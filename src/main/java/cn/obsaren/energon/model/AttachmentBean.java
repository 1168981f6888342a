/*
 * Attachment record kept in public fields with no accessors or checks; callers assign and read
 * them directly.
 */
package cn.obsaren.energon.model;

/**
 * 附件信息Bean类
 */
public class AttachmentBean {
	
	public String AttachmentName;

	public String CustomerId;

	public String DataFormId;

	public String FileId;

	public int AttachmentType;//附件类型

	public int FileSize;//附件大小

	public String FileType;//文件类型

	public String DateStr;//附件时间

	public String CreateBy;//附件所属人
}
