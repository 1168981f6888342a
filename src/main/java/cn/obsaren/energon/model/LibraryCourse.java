/*
 * Describes one course, whether cloud, offline or online, as read from JSON by Gson. Most fields
 * are bound by @SerializedName to capitalized keys such as "OnlineCourseId" and "AverageStar".
 * ReleaseState has no annotation and is read from a key of the same name. The class is
 * Serializable with a fixed version id. Courses carries it in a list, and DetailCourse holds it as
 * the main course of a detail page.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 云课程，离线课程，在线课程实体类
 */
public class LibraryCourse implements Serializable {
    /**
     * Fixed so that Java serialization keeps accepting forms written earlier while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -2667199618484519301L;
    @SerializedName("OnlineCourseId")
    private String onlineCourseId;//课程ID
    @SerializedName("Topic")
    private String topic;
    @SerializedName("Introduction")
    private String introduction;
    @SerializedName("Icon")
    private String icon;
    /**
     * The int counters, such as view, favorite and comment counts and the time length, stay 0 when
     * their key is missing.
     */
    @SerializedName("AccessCount")
    private int accessCount;//浏览数
    /**
     * Kept as a float, so Gson rounds the JSON number to single precision; a value of 4.5 survives
     * exactly, while long decimals lose digits.
     */
    @SerializedName("AverageStar")
    private float averageStar;//平均评分
    @SerializedName("CourseType")
    private int courseType;//课程类型
    /**
     * Kept as text rather than a flag, so the caller must compare it against the string values the
     * data uses.
     */
    @SerializedName("KeepType")
    private String KeepType;//是否保存到本地

    @SerializedName("Author")
    private String author;
    @SerializedName("FavoriteCount")
    private int favoriteCount;
    @SerializedName("CommentCount")
    private int commentCount;
    @SerializedName("CourseTimeLen")
    private int courseTimeLen;
    private int ReleaseState;


    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCourseTimeLen() {
        return courseTimeLen;
    }

    public void setCourseTimeLen(int courseTimeLen) {
        this.courseTimeLen = courseTimeLen;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getOnlineCourseId() {
        return onlineCourseId;
    }

    public void setOnlineCourseId(String onlineCourseId) {
        this.onlineCourseId = onlineCourseId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getAccessCount() {
        return accessCount;
    }

    public void setAccessCount(int accessCount) {
        this.accessCount = accessCount;
    }

    public float getAverageStar() {
        return averageStar;
    }

    public void setAverageStar(float averageStar) {
        this.averageStar = averageStar;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public String getKeepType() {
        return KeepType;
    }

    public void setKeepType(String keepType) {
        KeepType = keepType;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getReleaseState() {
        return ReleaseState;
    }

    public void setReleaseState(int releaseState) {
        ReleaseState = releaseState;
    }

    @Override
    public String toString() {
        // Wraps string fields in single quotes so empty and null values can be told apart in logs;
        // numbers print bare.
        return "LibraryCourse{" +
                "onlineCourseId='" + onlineCourseId + '\'' +
                ", topic='" + topic + '\'' +
                ", introduction='" + introduction + '\'' +
                ", icon='" + icon + '\'' +
                ", accessCount=" + accessCount +
                ", averageStar=" + averageStar +
                ", courseType=" + courseType +
                ", KeepType='" + KeepType + '\'' +
                ", author='" + author + '\'' +
                ", favoriteCount=" + favoriteCount +
                ", commentCount=" + commentCount +
                ", courseTimeLen=" + courseTimeLen +
                ", ReleaseState=" + ReleaseState +
                '}';
    }
}
