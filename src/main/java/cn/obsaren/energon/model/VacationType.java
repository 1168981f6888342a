package cn.obsaren.energon.model;

public class VacationType
{
	public static final int SICK_LEAVE = 0;
	public static final int ABSENCE_LEAVE = 1;
	public static final int OFF = 2;
	public static final int OTHER = 3;

	/**
	 * The text starts as the sick-leave text, so any code outside 0 to 3 yields the same text as
	 * SICK_LEAVE. The case labels are literals matching the constants above.
	 */
	public static String getText(int vacationType)
	{
		String vacationText = "病假";
		switch (vacationType)
		{
			case 0:
				vacationText = "病假";
				break;
			case 1:
				vacationText = "事假";
				break;
			case 2:
				vacationText = "调休";
				break;
			case 3:
				vacationText = "其它";
				break;
		}
		return vacationText;
	}

}
