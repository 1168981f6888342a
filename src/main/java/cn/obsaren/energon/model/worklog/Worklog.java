/*
 * A stored work log entry, keyed by Worklog_id through the xUtils Id annotation. It holds text,
 * author, reviewer, post time and type, plus lists of reviews, images, voice clips and cc entries.
 * All members are bare accessors, and the lists stay null until set, so callers must check for
 * null. WorklogRecord extends this class with local state.
 */
package cn.obsaren.energon.model.worklog;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class Worklog implements Serializable {
	/**
	 * xUtils database annotation making Worklog_id the key column.
	 */
	@Id
	private String Worklog_id;
    private String Worklog_content;
    private String Author;
    private String Reviewer;
    private String Post_time;
    private int Worklog_type;
    private List<WorklogReviewRecord> ReviewList;

    private List<WorklogImage> ImageList;
    private List<WorklogVoice> VoiceList;
    private List<WorklogCc> CcList;
    
	public String getWorklog_id() {
		return Worklog_id;
	}
	public void setWorklog_id(String worklog_id) {
		this.Worklog_id = worklog_id;
	}
	public String getWorklog_content() {
		return Worklog_content;
	}
	public void setWorklog_content(String worklog_content) {
		this.Worklog_content = worklog_content;
	}
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		this.Author = author;
	}
	public String getReviewer() {
		return Reviewer;
	}
	public void setReviewer(String reviewer) {
		this.Reviewer = reviewer;
	}
	public List<WorklogImage> getImageList() {
		return ImageList;
	}
	public void setImageList(List<WorklogImage> imagelist) {
		this.ImageList = imagelist;
	}
	public List<WorklogVoice> getVoiceList() {
		return VoiceList;
	}
	public void setVoiceList(List<WorklogVoice> voicelist) {
		this.VoiceList = voicelist;
	}
	/**
	 * These accessors are spelled Cclist, unlike the CcList field and unlike the other list
	 * accessors.
	 */
	public List<WorklogCc> getCclist() {
		return CcList;
	}
	public void setCclist(List<WorklogCc> cclist) {
		this.CcList = cclist;
	}
	public String getPost_time() {
		return Post_time;
	}
	public void setPost_time(String post_time) {
		this.Post_time = post_time;

	}
	public int getWorklog_type() {
		return Worklog_type;
	}
	public void setWorklog_type(int worklog_type) {
		this.Worklog_type = worklog_type;
	}
	public List<WorklogReviewRecord> getReviewList() {
		return ReviewList;
	}
	public void setReviewList(List<WorklogReviewRecord> reviewList) {
		ReviewList = reviewList;
	}
}
