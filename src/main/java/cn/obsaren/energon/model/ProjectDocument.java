/*
 * Describes one document attached to a project: its ids, type, file, name, author, size in bytes
 * and creation time. It is Serializable so it can be passed in Intent extras, and it is filled and
 * read only through getters and setters.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

/**
 * 项目文件实体类
 */
public class ProjectDocument implements Serializable{
    private String DocumentId;// 文档Id		string
    private String BindingId;// 项目Id		string
    /**
     * The type is text, so checks compare strings, for example "2".equals(getDocumentType()), not
     * the number 2.
     */
    private String DocumentType;// 文档类型  2  图片		string
    private String FileId;// 文件Id		string
    private String Name;// 文档名称		string
    private String AuthorName;//	创建人	string	否
    /**
     * Size is an int byte count, so the largest size it can hold is 2147483647 bytes, just under 2
     * GB; a larger file overflows the field.
     */
    private int Size;// 文件大小(字节数)	int	否
    /**
     * CreateTime is kept as the raw string and never parsed, so any formatting or ordering by date
     * happens in the caller.
     */
    private String CreateTime;// 创建时间		string

    public String getAuthorName() {
        return AuthorName;
    }

    public void setAuthorName(String authorName) {
        AuthorName = authorName;
    }

    public String getBindingId() {
        return BindingId;
    }

    public void setBindingId(String bindingId) {
        BindingId = bindingId;
    }

    public String getDocumentId() {
        return DocumentId;
    }

    public void setDocumentId(String documentId) {
        DocumentId = documentId;
    }

    public String getDocumentType() {
        return DocumentType;
    }

    public void setDocumentType(String documentType) {
        DocumentType = documentType;
    }

    public String getFileId() {
        return FileId;
    }

    public void setFileId(String fileId) {
        FileId = fileId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getSize() {
        return Size;
    }

    public void setSize(int size) {
        Size = size;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }
}
