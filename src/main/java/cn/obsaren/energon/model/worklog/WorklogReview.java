/*
 * One stored review of a worklog, keyed by Review_id through the xUtils Id annotation. It holds
 * the worklog id, reviewer, worklog author, text content, a voice reference with its length, and
 * the post time. Fields use underscore names and plain accessors with no checks.
 * WorklogReviewRecord extends it, and Worklog holds a list of that subclass.
 */
package cn.obsaren.energon.model.worklog;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class WorklogReview implements Serializable {
    /**
     * xUtils database annotation making Review_id the key column.
     */
    @Id
	private String Review_id;
    private String Worklog_id;
    private String Reviewer;
    private String Worklog_author;
    private String Review_content;
    private String Review_voice;
    /**
     * Stored as an int, the same way VoiceItemBase and WorklogVoice hold clip lengths.
     */
    private int Voice_length;
    private String Post_time;
	public String getReview_id() {
		return Review_id;
	}
	public void setReview_id(String review_id) {
		Review_id = review_id;
	}

	public String getWorklog_id() {
		return Worklog_id;
	}
	public void setWorklog_id(String worklog_id) {
		this.Worklog_id = worklog_id;
	}
	public String getReviewer() {
		return Reviewer;
	}
	public void setReviewer(String reviewer) {
		this.Reviewer = reviewer;
	}
	public String getWorklog_author() {
		return Worklog_author;
	}
	public void setWorklog_author(String worklog_author) {
		this.Worklog_author = worklog_author;
	}
	public String getReview_content() {
		return Review_content;
	}
	public void setReview_content(String review_content) {
		this.Review_content = review_content;
	}
	public String getReview_voice() {
		return Review_voice;
	}
	public void setReview_voice(String review_voice) {
		this.Review_voice = review_voice;
	}
	public int getVoice_length() {
		return Voice_length;
	}
	public void setVoice_length(int voice_length) {
		this.Voice_length = voice_length;
	}
	public String getPost_time() {
		return Post_time;
	}
	public void setPost_time(String post_time) {
		Post_time = post_time;
	}
    
}
