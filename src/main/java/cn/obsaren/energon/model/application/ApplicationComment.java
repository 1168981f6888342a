/*
 * One comment on an approval request, held in Application's CommentList. Each getter turns a null
 * field into an empty string, so display code needs no null checks.
 */
package cn.obsaren.energon.model.application;

public class ApplicationComment {
    private String CommentId;
    private String Content;
    private String CreateBy;
    /**
     * Kept as text; no date format is enforced here.
     */
    private String CreateTime;

    public String getCommentId() {
        return CommentId != null ? CommentId : "";
    }

    public void setCommentId(String commentId) {
        CommentId = commentId;
    }

    public String getContent() {
        return Content != null ? Content : "";
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getCreateTime() {
        return CreateTime != null ? CreateTime : "";
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getCreateBy() {
        return CreateBy != null ? CreateBy : "";
    }

    public void setCreateBy(String createBy) {
        CreateBy = createBy;
    }
}
