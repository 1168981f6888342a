/*
 * Keeps the last confirmed year, month and quarter as state, starting from the current date.
 * show(mode) loads these values into the two NumberPickers and records the mode, confirm reads the
 * pickers back in that mode, derives the other period, then dismisses and reports. 取消 only
 * dismisses, so the next show starts from the last confirmed values. show must run before 确定 can
 * be tapped, since confirm relies on the mode that show records.
 */
package cn.obsaren.energon.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Bottom picker of a year and a month or a quarter, starting at the current one. 确定 reports
 * year, month and quarter together: the one not picked follows the one picked (month 5 gives
 * quarter 2; quarter 3 gives its first month, 7, unless the month already lies in it).
 */
public class DatePickerPopupWindow extends PopupWindow {

    public enum DisplayMode {
        MONTH, QUARTER
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int quarter);
    }

    private static final String[] QUARTER_NAMES = {"第一季度", "第二季度", "第三季度", "第四季度"};
    /**
     * The lowest selectable year; the upper bound is next year, fixed once in the constructor.
     */
    private static final int FIRST_YEAR = 2000;

    private final Activity activity;
    private final NumberPicker yearPicker;
    private final NumberPicker periodPicker;
    /**
     * Written by show and read by confirm to tell whether the period picker holds months or
     * quarters.
     */
    private DisplayMode displayMode = DisplayMode.MONTH;
    private OnDateSelectedListener onDateSelectedListener;

    /**
     * These start at today's values and change only in confirm.
     */
    private int year;
    private int month;
    private int quarter;

    public DatePickerPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so adding 1 gives a value from 1 to 12.
        month = calendar.get(Calendar.MONTH) + 1;
        // Maps months 1 to 3 to quarter 1, 4 to 6 to quarter 2, and so on; month 11 gives 10 / 3 =
        // 3, plus 1 is 4.
        quarter = (month - 1) / 3 + 1;

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelView = createButton("取消");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView okView = createButton("确定");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // Zero width with weight 1 splits the bar evenly between the two buttons.
        bar.addView(cancelView, new LinearLayout.LayoutParams(0, dp(44), 1));
        bar.addView(okView, new LinearLayout.LayoutParams(0, dp(44), 1));
        content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout pickers = new LinearLayout(activity);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        yearPicker = new NumberPicker(activity);
        yearPicker.setMinValue(FIRST_YEAR);
        // The range is fixed when the window is built: a window built in year Y offers 2000 to Y +
        // 1 for as long as it lives.
        yearPicker.setMaxValue(year + 1);
        // Blocking focus on the inner text field keeps the soft keyboard from opening, so values
        // change only by scrolling.
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        periodPicker = new NumberPicker(activity);
        periodPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        pickers.addView(yearPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(periodPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(pickers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    /**
     * Shows the picker at the bottom of the activity, for months or quarters.
     */
    public void show(DisplayMode mode) {
        displayMode = mode;
        yearPicker.setValue(year);
        // the quarter names must go before the range grows to twelve months
        periodPicker.setDisplayedValues(null);
        if (mode == DisplayMode.MONTH) {
            periodPicker.setMinValue(1);
            periodPicker.setMaxValue(12);
            // The value is set after the range so it is not clamped to the previous range.
            periodPicker.setValue(month);
        } else {
            periodPicker.setMinValue(1);
            periodPicker.setMaxValue(4);
            periodPicker.setDisplayedValues(QUARTER_NAMES);
            periodPicker.setValue(quarter);
        }
        // Anchoring on the decor view places the window at the bottom of the screen, whichever
        // view has focus.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void confirm() {
        year = yearPicker.getValue();
        if (displayMode == DisplayMode.MONTH) {
            month = periodPicker.getValue();
            // For example, month 8 gives (8 - 1) / 3 + 1 = 3.
            quarter = (month - 1) / 3 + 1;
        } else {
            quarter = periodPicker.getValue();
            // A month that already lies in the chosen quarter is kept: month 8 with quarter 3
            // stays 8, while with quarter 1 it becomes (1 - 1) * 3 + 1 = 1.
            if ((month - 1) / 3 + 1 != quarter) {
                month = (quarter - 1) * 3 + 1;
            }
        }
        // All state is updated before the callback, so a show called from the listener opens at
        // the new values.
        dismiss();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(year, month, quarter);
        }
    }

    private TextView createButton(String text) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.DKGRAY);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /**
     * Same truncating dp-to-pixel conversion, using the activity's display metrics.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
