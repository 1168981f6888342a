/*
 * Does the calendar arithmetic for the attendance grid: a Gregorian leap-year test, month lengths,
 * and the weekday index of a month's first day, which the adapter uses as the number of leading
 * blank cells.
 */
package cn.obsaren.energon.ui.attend;

import java.util.Calendar;

public class CalendarHelper {

    /**
     * Hold the most recent results of daysInMonth and firstWeekday.
     */
    private int day = 0;
    private int week = 0;

    /**
     * A year divisible by 100 counts as leap only if it is also divisible by 400; any other year
     * counts as leap when divisible by 4.
     */
    public boolean isLeapYear(int year) {
        if (year % 100 == 0 && year % 400 == 0) {
            return true;
        } else if (year % 100 != 0 && year % 4 == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes a 1-based month; only February depends on the leap flag.
     */
    public int daysInMonth(boolean isLeapyear, int month) {
        switch (month) {
        case 1:
        case 3:
        case 5:
        case 7:
        case 8:
        case 10:
        case 12:
            day = 31;
            break;
        case 4:
        case 6:
        case 9:
        case 11:
            day = 30;
            break;
        case 2:
            if (isLeapyear) {
                day = 29;
            } else {
                day = 28;
            }
            break;
        }

        return day;
    }

    /**
     * Sets day 1 of the month, with month - 1 because Calendar months are 0-based, then turns
     * DAY_OF_WEEK into 0 for Sunday through 6 for Saturday.
     */
    public int firstWeekday(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return week;
    }

}
