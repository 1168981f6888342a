/*
 * Holds one comment on an agenda entry, linked to it by AgendaId, with AgendaReviewId as the
 * xUtils key column. When serialized with Gson, PostTime is written and read under the JSON name
 * CreateTime. So code uses PostTime, while the JSON uses CreateTime. AgendaInfo keeps lists of
 * these objects in its ReviewJson text.
 */
package cn.obsaren.energon.model.agenda;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 日程点评
 */
public class Review implements Serializable {
    /**
     * Key column for the xUtils database annotations.
     */
    @Id
    private String AgendaReviewId;
    private String Content;
    /**
     * Renaming this Java field leaves the JSON key unchanged; editing the annotation value changes
     * the key Gson expects.
     */
    @SerializedName("CreateTime")
    private String PostTime;
    private String Reviewer;
    private String AgendaId;

    public String getAgendaReviewId() {
        return AgendaReviewId;
    }

    public void setAgendaReviewId(String agendaReviewId) {
        AgendaReviewId = agendaReviewId;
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

    public String getAgendaId() {
        return AgendaId;
    }

    public void setAgendaId(String agendaId) {
        AgendaId = agendaId;
    }

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String postTime) {
        PostTime = postTime;
    }

    @Override
    public String toString() {
        // Prints every field, including PostTime under its Java name.
        return "Review{" +
                "AgendaReviewId='" + AgendaReviewId + '\'' +
                ", Content='" + Content + '\'' +
                ", Reviewer='" + Reviewer + '\'' +
                ", AgendaId='" + AgendaId + '\'' +
                ", PostTime='" + PostTime + '\'' +
                '}';
    }
}
