/*
 * Builds a full-width white panel of buttons in rows and shows it at the bottom of the screen with
 * a staggered entry animation. initView must run before show, because show animates the buttons
 * that initView creates and stores in buttons. Ids and labels come from two parallel arrays read
 * by the same index.
 */
package cn.obsaren.energon.widget.effect;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.obsaren.energon.R;

/**
 * Quick actions of the chat tab, shown at the bottom of the screen with the buttons rising into
 * place one after another. The host binds the buttons by id (btn_act_group ... btn_act_worklog)
 * through getContentView() and dismisses the window when one is used; a tap outside closes it.
 */
public class ActionPopupWindow extends PopupWindow {

    /**
     * BUTTON_IDS and BUTTON_NAMES must keep the same length and order: entry i of each makes
     * button i.
     */
    private static final int[] BUTTON_IDS = {R.id.btn_act_group, R.id.btn_act_customer, R.id.btn_act_chance,
            R.id.btn_act_application, R.id.btn_act_attend, R.id.btn_act_worklog};
    private static final String[] BUTTON_NAMES = {"发起群聊", "新建客户", "新建日程", "发起审批", "外勤签到", "写日志"};
    private static final int COLUMNS = 3;

    private final Activity activity;
    private final Button[] buttons = new Button[BUTTON_IDS.length];

    public ActionPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void initView() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = dp(16);
        content.setPadding(padding, padding, padding, padding);

        LinearLayout row = null;
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // A new row starts every COLUMNS buttons; with six buttons and three columns, rows
            // begin at i = 0 and i = 3.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            Button button = new Button(activity);
            button.setId(BUTTON_IDS[i]);
            button.setText(BUTTON_NAMES[i]);
            // Width 0 with weight 1 splits each row's width equally among its buttons, each 64 dp
            // tall.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(64), 1);
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            row.addView(button, params);
            buttons[i] = button;
        }
        // Taps on the padding around the buttons close the window.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Together with focusable and outside-touchable, a background drawable lets a tap outside
        // close the popup; being transparent, it leaves the white panel as the only visible
        // surface.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the window at the bottom of parent's window, bottomOffset pixels up.
     */
    public void show(LinearLayout parent, int bottomOffset) {
        showAtLocation(parent, Gravity.BOTTOM, 0, bottomOffset);
        for (int i = 0; i < buttons.length; i++) {
            AnimationSet rise = new AnimationSet(true);
            // Each button starts 200 dp below its place and fully transparent, and reaches its
            // place and full opacity over 300 ms.
            TranslateAnimation translate = new TranslateAnimation(0, 0, dp(200), 0);
            rise.addAnimation(translate);
            rise.addAnimation(new AlphaAnimation(0f, 1f));
            rise.setDuration(300);
            // Each button starts 50 ms after the one before: button 0 at 0 ms, button 5 at 250 ms,
            // so the last one settles at 550 ms.
            rise.setStartOffset(i * 50);
            buttons[i].startAnimation(rise);
        }
    }

    /**
     * Converts dp to pixels for this display and drops the fraction; at density 2, dp(16) gives
     * 32.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
