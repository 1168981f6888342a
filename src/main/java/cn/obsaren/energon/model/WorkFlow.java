/*
 * Represents one timeline entry with an ID, a WorkFlowType and a time string, and orders entries
 * newest first by parsed time. getDate normalizes the stored string in place and parses it with
 * one static formatter; getFormattedTime, getTimeMillis and compareTo all go through it, so any of
 * them may rewrite the time field as a side effect. An unparsable time yields millis 0 and formats
 * as the epoch instant.
 */
package cn.obsaren.energon.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WorkFlow implements Comparable<WorkFlow>
{

	/**
	 * 0:日程 1:工作日志 2:上班打卡 3:下班打卡 4:外勤打卡 5:休假 6:出差 7:报销 8:借款 9:加班 10:新增客户 11:新增联系人
	 * 12:新增机会 13:新增任务
	 */
	public enum WorkFlowType
	{
		/**
		 * Declaration order matches the numbers in the comment above, so each constant's ordinal
		 * equals its listed code; inserting a constant shifts every later one.
		 */
		AGENDA, WORK_LOG, ATTEND_IN, ATTEND_OUT, OUT_ATTEND, APPLICATION_VACATION, APPLICATION_TRIP, APPLICATION_EXPENSE, APPLICATION_LOAN, APPLICATION_OVERTIME, CUSTOMER, CONTACT, CHANCE, TASK
	};

	/**
	 * One formatter shared by all instances, with the same pattern for parsing and formatting.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private String id;
	private WorkFlowType type;
	private String time;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public WorkFlowType getType()
	{
		return type;
	}

	public void setType(WorkFlowType type)
	{
		this.type = type;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	// Normalizes the stored time to "yyyy-MM-dd HH:mm:ss" before parsing
	private Date getDate()
	{
		Date date = null;
		if (time == null)
		{
			// The epoch string is stored back into time, so later calls see it as well.
			time = "1970-01-01 00:00:00";
		}
		else
		{
			// Keeps the first 19 characters, so input shaped like yyyy-MM-ddTHH:mm:ss.SSS becomes
			// yyyy-MM-dd HH:mm:ss once the T is replaced.
			if (time.length() > 19)
			{
				time = time.substring(0, 19);
			}
			time = time.replace('T', ' ');
			time = time.replace('+', ':');
			// Slashes become dashes, so yyyy/MM/dd input parses with the same pattern.
			time = time.replace('/', '-');
		}

		try
		{
			date = sdf.parse(time);
		}
		catch (ParseException e)
		{
			// On failure the trace is printed and null is returned; callers turn that into epoch
			// or 0.
			e.printStackTrace();
		}
		return date;
	}

	public String getFormattedTime()
	{
		Date date = getDate();
		return sdf.format(date != null ? date : new Date(0));
	}

	public long getTimeMillis()
	{
		return getDate() != null ? getDate().getTime() : 0;
	}

	public String getWordDescription()
	{
		String description = "word description";
		// A null type throws NullPointerException here; all 14 constants have a case, so the
		// placeholder text survives only for a constant added without one.
		switch (type)
		{
			case AGENDA:
				description = "新创建一项日程";
				break;
			case WORK_LOG:
				description = "提交一篇日志";
				break;
			case ATTEND_IN:
				description = "上班签到";
				break;
			case ATTEND_OUT:
				description = "下班签退";
				break;
			case OUT_ATTEND:
				description = "外勤签到";
				break;
			case APPLICATION_VACATION:
				description = "提交一项请假申请";
				break;
			case APPLICATION_TRIP:
				description = "提交一项出差审请";
				break;
			case APPLICATION_EXPENSE:
				description = "提交一项报销审请";
				break;
			case APPLICATION_LOAN:
				description = "提交一项借款审请";
				break;
			case APPLICATION_OVERTIME:
				description = "提交一项加班申请";
				break;
			case CUSTOMER:
				description = "新增一个客户";
				break;
			case CONTACT:
				description = "新增一个联系人";
				break;
			case CHANCE:
				description = "新增一个机会";
				break;
			case TASK:
				description = "新增一项任务";
				break;
		}
		return description;
	}

	// Newer entries sort first
	@Override
	public int compareTo(WorkFlow flow)
	{
		// Example: own time 2000 ms against 1000 ms returns -1, so the newer entry comes first;
		// unparsable times count as 0 and sort last.
		long selfTimeMillis = getTimeMillis();
		long comparedTimeMillis = flow.getTimeMillis();
		if (selfTimeMillis > comparedTimeMillis)
		{
			return -1;
		}
		else if (selfTimeMillis < comparedTimeMillis)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
}
