/*
 * Base type for approval requests: proposer, auditor, audit outcome, deletion flag, comments and
 * reviewer list. The request kinds shown here extend it and add their own fields. No getter
 * returns null: text getters give "" and list getters give a new empty ArrayList in place of a
 * missing value. Callers can therefore format or iterate without checks. The int fields read 0
 * when unset.
 */
package cn.obsaren.energon.model.application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Application implements Serializable {
    /**
     * Protected so subclasses can read the fields directly, which skips the null-to-empty handling
     * in the getters.
     */
    protected String ApplicationId;
    protected String Proposer;
    protected String ProposeDate;
    protected String Auditor;
    protected String AuditDate;
    /**
     * Audit outcome code; 0 when no value has been set.
     */
    protected int AuditResult;
    protected int IsDelete;
    protected String LastUpdateTime;
    protected List<ApplicationComment> CommentList;
    protected List<ApplicationReviewer> ReviewerList;

    public String getApplicationId() {
        return ApplicationId != null ? ApplicationId
                : "";
    }

    public void setApplicationId(String applicationId) {
        ApplicationId = applicationId;
    }

    public String getProposer() {
        return Proposer != null ? Proposer
                : "";
    }

    public void setProposer(String proposer) {
        Proposer = proposer;
    }

    public String getProposeDate() {
        return ProposeDate != null ? ProposeDate
                : "";
    }

    public void setProposeDate(String proposeDate) {
        ProposeDate = proposeDate;
    }

    public String getAuditor() {
        return Auditor != null ? Auditor
                : "";
    }

    public void setAuditor(String auditor) {
        Auditor = auditor;
    }

    public String getAuditDate() {
        return AuditDate != null ? AuditDate
                : "";
    }

    public void setAuditDate(String auditDate) {
        AuditDate = auditDate;
    }

    public int getAuditResult() {
        return AuditResult;
    }

    public void setAuditResult(int auditResult) {
        AuditResult = auditResult;
    }

    public int getIsDelete() {
        return IsDelete;
    }

    public void setIsDelete(int isDelete) {
        IsDelete = isDelete;
    }

    public String getLastUpdateTime() {
        return LastUpdateTime != null ? LastUpdateTime
                : "";
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        LastUpdateTime = lastUpdateTime;
    }

    public List<ApplicationReviewer> getReviewerList() {
        // The fallback list is new on each call and is not stored, so adding to it while
        // ReviewerList is null changes nothing here; attach a list with setReviewerList first.
        return ReviewerList != null ? ReviewerList : new ArrayList<ApplicationReviewer>();
    }

    public void setReviewerList(List<ApplicationReviewer> reviewerList) {
        ReviewerList = reviewerList;
    }

    public List<ApplicationComment> getCommentList() {
        // Same rule as getReviewerList: the empty fallback is not kept in the object.
        return CommentList != null ? CommentList : new ArrayList<ApplicationComment>();
    }

    public void setCommentList(List<ApplicationComment> commentList) {
        CommentList = commentList;
    }
}
