/*
 * Builds its content in code: a vertical column of centered TextViews, one per type name, all 44dp
 * tall and full width. Each row's click listener captures its own type code, closes the window and
 * then reports the code to the listener, if one is set.
 */
package cn.obsaren.energon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Drop-down list of the application types; picking one closes it and reports the type
 * {1:请假, 2:出差, 3:报销, 4:借款, 5:加班, 6:补卡, 7:其他}.
 */
public class ApplicationTypePopupWindow extends PopupWindow {

    public interface OnTypeSelectedListener {
        void onTypeSelected(int type);
    }

    /**
     * The array order fixes the reported codes: index i reports i + 1, so inserting a name shifts
     * every later code.
     */
    private static final String[] TYPE_NAMES = {"请假", "出差", "报销", "借款", "加班", "补卡", "其他"};

    private OnTypeSelectedListener onTypeSelectedListener;

    public ApplicationTypePopupWindow(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int itemHeight = dp(context, 44);
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            // This final copy is what the anonymous listener captures; for example, i = 2 (报销)
            // reports 3.
            final int type = i + 1;
            TextView item = new TextView(context);
            item.setText(TYPE_NAMES[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(Color.DKGRAY);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The listener is optional; without one, a tap only closes the window.
                    if (onTypeSelectedListener != null) {
                        onTypeSelectedListener.onTypeSelected(type);
                    }
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touches enabled and a non-null background lets a touch outside
        // the window or the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.onTypeSelectedListener = listener;
    }

    /**
     * Converts dp to pixels using the screen density and truncates the result: 44dp gives 88 px at
     * density 2 and 66 px at density 1.5.
     */
    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
