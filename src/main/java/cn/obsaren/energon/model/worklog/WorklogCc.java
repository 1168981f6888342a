/*
 * Holds one entry of a Worklog's CcList: an Id, a UserWorklog string and a UserId, each stored and
 * returned as given.
 */
package cn.obsaren.energon.model.worklog;

import java.io.Serializable;

public class WorklogCc implements Serializable {
    private String Id;
    private String UserWorklog;
    private String UserId;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		this.Id = id;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		this.UserId = userId;
	}
	public String getUserWorklog() {
		return UserWorklog;
	}
	public void setUserWorklog(String userWorklog) {
		this.UserWorklog = userWorklog;
	}
}
