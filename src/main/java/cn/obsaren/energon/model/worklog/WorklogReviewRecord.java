/*
 * Adds local state to WorklogReview: the current user, integer commit, sync and keep states, and a
 * boolean remind flag. QueryReviewRecord and Worklog carry lists of this type.
 */
package cn.obsaren.energon.model.worklog;

public class WorklogReviewRecord extends WorklogReview  {
	/**当前登录用户*/
	private String CurrentUser;
	private int CommitState;
	private int IsSync;
	private int KeepState;
	private boolean IsRemind;

	public String getCurrentUser() {
		return CurrentUser;
	}
	public void setCurrentUser(String currentUser) {
		CurrentUser = currentUser;
	}
	public int getCommitState() {
		return CommitState;
	}
	public void setCommitState(int commitState) {
		CommitState = commitState;
	}
	public int getIsSync() {
		return IsSync;
	}
	public void setIsSync(int isSync) {
		IsSync = isSync;
	}
	public int getKeepState() {
		return KeepState;
	}
	public void setKeepState(int keepState) {
		KeepState = keepState;
	}

	/**
	 * These accessors are named isRemind and setRemind, dropping the Is of the IsRemind field.
	 */
	public boolean isRemind() {
		return IsRemind;
	}

	public void setRemind(boolean remind) {
		IsRemind = remind;
	}
}
