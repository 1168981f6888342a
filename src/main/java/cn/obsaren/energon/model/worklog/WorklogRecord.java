/*
 * Extends Worklog with local bookkeeping: the current user; JSON text fields for images, voice
 * clips and cc entries; integer commit, review, need-review, sync, keep and delete states; and a
 * remind time string. Nothing here converts between the JSON fields and the inherited ImageList,
 * VoiceList and CcList, so the two forms match only if callers set both.
 */
package cn.obsaren.energon.model.worklog;

import java.io.Serializable;

/**
 * Worklog already implements Serializable, so repeating it here adds nothing.
 */
public class WorklogRecord extends Worklog implements Serializable  {

	/**当前登录用户*/
	private String CurrentUser;
	/**
	 * Text held apart from the inherited ImageList; setting one leaves the other unchanged.
	 */
	private String ImageJSON;
	private String VoiceJSON;
	private String CcJSON;
	private int CommitState;
	private int ReviewState;
	private int NeedReview;
	private int IsSync;
	private int KeepState;
	private String IsRemindTime;
	private int IsDelete;

	public String getCurrentUser() {
		return CurrentUser;
	}
	public void setCurrentUser(String currentUser) {
		CurrentUser = currentUser;
	}
	public String getImageJSON() {
		return ImageJSON;
	}
	public void setImageJSON(String imageJSON) {
		ImageJSON = imageJSON;
	}
	public String getVoiceJSON() {
		return VoiceJSON;
	}
	public void setVoiceJSON(String voiceJSON) {
		VoiceJSON = voiceJSON;
	}
	public String getCcJSON() {
		return CcJSON;
	}
	public void setCcJSON(String ccJSON) {
		CcJSON = ccJSON;
	}
	public int getCommitState() {
		return CommitState;
	}
	public void setCommitState(int commitState) {
		CommitState = commitState;
	}
	public int getReviewState() {
		return ReviewState;
	}
	public void setReviewState(int reviewState) {
		ReviewState = reviewState;
	}
	public int getNeedReview() {
		return NeedReview;
	}
	public void setNeedReview(int needReview) {
		NeedReview = needReview;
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
	public String getIsRemindTime() {
		return IsRemindTime;
	}
	public void setIsRemindTime(String isRemindTime) {
		IsRemindTime = isRemindTime;
	}
	public int getIsDelete() {
		return IsDelete;
	}
	public void setIsDelete(int isDelete) {
		IsDelete = isDelete;
	}
	
	
}
