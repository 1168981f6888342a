/*
 * Carries one page of the user's own worklogs: the total count, the query's time stamp and the
 * WorklogRecord list. Fields are stored and returned as given, and nothing is defaulted, so the
 * list may be null.
 */
package cn.obsaren.energon.model.worklog;

import java.util.List;

public class QueryWorklogRecord {
	/** 自己所有日志的数量 */
	private int TotalWorklog;
	/** 要查询的自己的日志添加时间 */
	private String TimeStamp;
	/** 自己要查询的日志 */
	private List<WorklogRecord> WorklogList;

	public int getTotalWorklog() {
		return TotalWorklog;
	}

	public void setTotalWorklog(int totalWorklog) {
		TotalWorklog = totalWorklog;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}

	public List<WorklogRecord> getWorklogList() {
		return WorklogList;
	}

	public void setWorklogList(List<WorklogRecord> worklogList) {
		WorklogList = worklogList;
	}
}
