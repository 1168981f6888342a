/*
 * Integer codes for worklog types, with getText mapping a code to its display label.
 */
package cn.obsaren.energon.model.worklog;

public class WorklogType {
	public static final int ALL = -1;
	public static final int DAY_WORKLOG = 0;
	public static final int WEEKDAY_WORKLOG = 1;
	public static final int MONTH_WORKLOG = 2;

	public static String getText(int type) {
		// Starts as the day label, so DAY_WORKLOG and any unknown code, such as 7, both return it.
		String result = "日报";
		switch (type) {
			case ALL:
				result = "全部";
				break;
			case DAY_WORKLOG:
				break;
			case WEEKDAY_WORKLOG:
				result = "周报";
				break;
			case MONTH_WORKLOG:
				result = "月报";
				break;
			default:
				break;
		}
		return result;
	}
}
