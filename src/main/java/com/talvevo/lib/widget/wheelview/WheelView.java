/*
 * Extends NumberPicker with two-digit labels and index-based access: setCurrentItem and
 * getCurrentItem translate between an index counted from the minimum and the picker's value.
 */
package com.talvevo.lib.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A scrolling wheel of numbers, shown with two digits, addressed by item index from the first
 * value.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus on the picker's inner text field, so values are chosen by scrolling and no
        // keyboard opens.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setFormatter(new Formatter() {
            @Override
            public String format(int value) {
                // Pads to at least two digits, so 5 shows as 05 and a four-digit year is shown
                // unchanged.
                return String.format("%02d", value);
            }
        });
    }

    public WheelView(Context context, int minValue, int maxValue, int value) {
        this(context);
        // The value is set last because NumberPicker clamps it to the current range; NumberPicker
        // also rejects a negative minimum.
        setMinValue(minValue);
        setMaxValue(maxValue);
        setValue(value);
    }

    public void setCurrentItem(int index) {
        // With a minimum of 1, index 0 selects 1 and index 11 selects 12.
        setValue(getMinValue() + index);
    }

    public int getCurrentItem() {
        return getValue() - getMinValue();
    }
}
