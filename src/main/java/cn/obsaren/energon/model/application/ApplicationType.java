/*
 * Integer codes for the kinds of approval request plus ALL (-1), and a lookup from a code to its
 * label in the app's string resources.
 */
package cn.obsaren.energon.model.application;

import android.content.Context;

import cn.obsaren.energon.R;

public class ApplicationType {
    public static final int ALL = -1;
    public static final int VACATION = 1;
    public static final int BUSINESS = 2;
    public static final int EXPENSE = 3;
    public static final int LOAN = 4;
    public static final int OVERTIME = 5;
    public static final int FILLCLOCK = 6;
    public static final int OTHER = 7;

    /**
     * Needs a non-null Context, since the first line reads its resources. The text starts as the
     * vacation label and the default case keeps it. So ALL, 0 or an unlisted code such as 9
     * returns the same string as VACATION, never null.
     */
    public static String getText(int type, Context context) {
        String text = context.getResources().getString(R.string.vacation);
        switch (type) {
            case VACATION:
                text = context.getResources().getString(R.string.vacation);
                break;
            case BUSINESS:
                text = context.getResources().getString(R.string.business_trip);
                break;
            case EXPENSE:
                text = context.getResources().getString(R.string.expense);
                break;
            case LOAN:
                text = context.getResources().getString(R.string.loan);
                break;
            case OVERTIME:
                text = context.getResources().getString(R.string.overtime);
                break;
            case FILLCLOCK:
                text = context.getResources().getString(R.string.fillclock);
                break;
            case OTHER:
                text = context.getResources().getString(R.string.other);
                break;
            default:
                break;
        }
        return text;
    }
}
