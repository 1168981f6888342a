/*
 * One reviewer entry in an approval request's ReviewerList: an auditor type code, a user id and
 * who added it. Text getters return "" in place of null.
 */
package cn.obsaren.energon.model.application;

public class ApplicationReviewer {
    /**
     * An int code; reads 0 when unset.
     */
    private int AuditorType;
    private String UserId;
    private String CreateBy;

    public int getAuditorType() {
        return AuditorType;
    }

    public void setAuditorType(int auditorType) {
        AuditorType = auditorType;
    }

    public String getUserId() {
        return UserId != null ? UserId : "";
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getCreateBy() {
        return CreateBy != null ? CreateBy : "";
    }

    public void setCreateBy(String createBy) {
        CreateBy = createBy;
    }
}
