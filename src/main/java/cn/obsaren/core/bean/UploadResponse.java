/*
 * Gson reads the reply's FileId key into this field.
 */
package cn.obsaren.core.bean;

/**
 * description: 文件上传接口的返回字段
 */

public class UploadResponse {

    public String FileId;

}
