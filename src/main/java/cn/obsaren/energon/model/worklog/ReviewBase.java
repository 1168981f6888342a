/*
 * Plain payload for a worklog review: the worklog id, reviewer, worklog author, text, a voice
 * reference with its length, and a position Index. It holds the same kinds of values as
 * WorklogReview under camel-case names, but has no review id and no post time. Nothing is
 * validated or defaulted, so unset strings stay null and ints stay 0.
 */
package cn.obsaren.energon.model.worklog;

public class ReviewBase {

	/***日志Id*/
	private String WorklogId;
	/***评论者*/
	private String Reviewer;
	/***日志作者*/
	private String WorklogAuthor;
	/***评论内容*/
	private String ReviewContent;
	/***语音评论*/
	private String ReviewVoice;
	/***语音长度*/
	private int VoiceLength;
    
	public String getReviewContent() {
		return ReviewContent;
	}
	public void setReviewContent(String reviewContent) {
		ReviewContent = reviewContent;
	}
	public String getReviewVoice() {
		return ReviewVoice;
	}
	public void setReviewVoice(String reviewVoice) {
		ReviewVoice = reviewVoice;
	}
	public String getReviewer() {
		return Reviewer;
	}
	public void setReviewer(String reviewer) {
		Reviewer = reviewer;
	}
	public int getVoiceLength() {
		return VoiceLength;
	}
	public void setVoiceLength(int voiceLength) {
		VoiceLength = voiceLength;
	}
	public String getWorklogAuthor() {
		return WorklogAuthor;
	}
	public void setWorklogAuthor(String worklogAuthor) {
		WorklogAuthor = worklogAuthor;
	}
	public String getWorklogId() {
		return WorklogId;
	}
	public void setWorklogId(String worklogId) {
		WorklogId = worklogId;
	}

	private int Index;

	public int getIndex() {
		return Index;
	}

	public void setIndex(int index) {
		Index = index;
	}
}
