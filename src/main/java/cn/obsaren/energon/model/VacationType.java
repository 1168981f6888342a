package cn.obsaren.energon.model;

public class VacationType
{
	public static final int SICK_LEAVE = 0;
	public static final int ABSENCE_LEAVE = 1;
	public static final int OFF = 2;
	public static final int OTHER = 3;

	/**
	 * The text starts as the sick-leave text, so any code outside 0 to 3 yields the same text as
	 * SICK_LEAVE. The case labels are the constants above.
	 */
	public static String getText(int vacationType)
	{
		String vacationText = "病假";
		switch (vacationType)
		{
			case SICK_LEAVE:
				vacationText = "病假";
				break;
			case ABSENCE_LEAVE:
				vacationText = "事假";
				break;
			case OFF:
				vacationText = "调休";
				break;
			case OTHER:
				vacationText = "其它";
				break;
		}
		return vacationText;
	}

}
