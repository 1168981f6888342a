/*
 * Flat record of one approval request for local storage, with the xUtils @Id on its id. The typed
 * request classes hold lists and sub-objects, while this record keeps scalar columns plus a text
 * body in bodyJson. No getter returns null. Text fields give "" when unset, and bodyJson gives
 * "{}", so rows with null columns still read as usable text.
 */
package cn.obsaren.energon.model.application;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class ApplicationDao implements Serializable {
    /**
     * Key column; getId returns "" when unset, so callers cannot tell an absent id from an empty
     * one.
     */
    @Id
    private String id;
    private String proposer;
    private String proposeDate;
    /**
     * The ints state and type default to 0 when never set.
     */
    private int state;
    private String description;
    private int type;
    private boolean isSubmitToMe;
    private boolean isCopyToMe;
    private boolean isMySubmitting;
    private boolean isDelete;
    private String lastUpdateTime;
    /**
     * Body text; when null, the getter returns "{}" so a JSON parser receives an empty object
     * instead of null.
     */
    private String bodyJson;

    public String getId() {
        return id != null ? id : "";
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProposer() {
        return proposer != null ? proposer : "";
    }

    public void setProposer(String proposer) {
        this.proposer = proposer;
    }

    public String getProposeDate() {
        return proposeDate != null ? proposeDate : "";
    }

    public void setProposeDate(String proposeDate) {
        this.proposeDate = proposeDate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Bean-style boolean pair: the field is isSubmitToMe, the getter keeps the is prefix, and the
     * setter drops it.
     */
    public boolean isSubmitToMe() {
        return isSubmitToMe;
    }

    public void setSubmitToMe(boolean submitToMe) {
        isSubmitToMe = submitToMe;
    }

    public boolean isCopyToMe() {
        return isCopyToMe;
    }

    public void setCopyToMe(boolean copyToMe) {
        isCopyToMe = copyToMe;
    }

    public boolean isMySubmitting() {
        return isMySubmitting;
    }

    public void setMySubmitting(boolean mySubmitting) {
        isMySubmitting = mySubmitting;
    }

    /**
     * A boolean here, while Application keeps IsDelete as an int.
     */
    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime != null ? lastUpdateTime : "";
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getBodyJson() {
        return bodyJson != null ? bodyJson : "{}";
    }

    public void setBodyJson(String bodyJson) {
        this.bodyJson = bodyJson;
    }
}
