/*
 * Holds one comment on a course: its id, title, body text, the reviewer's name, the date as a
 * string and a star rating, each reached through plain accessors, and Serializable so the whole
 * object can be passed along.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

public class CourseComment implements Serializable {

    private String CommentId;
    private String Title;
    private String Content;
    private String Reviewer;
    private String Date;
    /**
     * Star is a float, so a rating can be fractional; a Java float field is 0 when nothing assigns
     * it.
     */
    private float Star;

    public String getCommentId() {
        return CommentId;
    }

    public void setCommentId(String commentId) {
        CommentId = commentId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getReviewer() {
        return Reviewer;
    }

    public void setReviewer(String reviewer) {
        Reviewer = reviewer;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public float getStar() {
        return Star;
    }
}
