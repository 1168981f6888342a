/*
 * Carries one page of the user's own reviews: the total review count, the time stamp the query
 * refers to, and the returned WorklogReviewRecord list.
 */
package cn.obsaren.energon.model.worklog;

import java.util.List;

public class QueryReviewRecord {
	/** 自己所有评论的数量 */
	private int TotalReview;
	/** 要查询的自己的评论添加时间 */
	private String TimeStamp;
	/** 自己要查询的评论 */
	public List<WorklogReviewRecord> ReviewList;

	public int getTotalReview() {
		return TotalReview;
	}

	public void setTotalReview(int totalReview) {
		TotalReview = totalReview;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}

	public List<WorklogReviewRecord> getReviewList() {
		return ReviewList;
	}

	public void setReviewList(List<WorklogReviewRecord> reviewList) {
		ReviewList = reviewList;
	}

}
