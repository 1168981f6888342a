/*
 * Shows a full-screen popup with a translucent backdrop that lists filter options for one of four
 * categories, chosen by the adapter's filter type. Categories 1 and 2 allow up to three selections
 * and show a header with clear and confirm buttons. Categories 3 and 4 are single-choice and
 * confirm at once when a different item is tapped. The caller loads the option lists and the type
 * through the setters, then calls showAsDropDown, which sets up the header and empty text for that
 * type. Confirming dismisses the popup and passes all four chosen values from the adapter to the
 * listener.
 */
package cn.obsaren.energon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.FilterAdapter;
import cn.obsaren.energon.model.cloudbp.InvestField;
import cn.obsaren.energon.model.cloudbp.InvestMoney;
import cn.obsaren.energon.model.cloudbp.InvestRound;
import cn.obsaren.energon.model.cloudbp.SortType;

import java.util.List;
import java.util.Set;

/**
 * 筛选条件弹出框。可选投资领域、投资阶段、投资金额、排序方式。
 */
public class FilterPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * This may be null, in which case confirming only dismisses the popup.
     */
    private OnConditionsConfirmedListener listener;
    /**
     * All selection state is held in this adapter, and each setter and click handler here
     * delegates to it.
     */
    private FilterAdapter conditionsAdapter;
    private TextView emptyView, conditionsTypeText;
    private LinearLayout conditionsTypeLayout;
    private Button clearButton, confirmButton;

    /**
     * 设置条件类型。
     * @param type 筛选的条件类型。
     */
    public void setConditionsType(int type) {
        // Call this before showAsDropDown, because the header, buttons and empty text are chosen
        // from the type only when the popup is shown.
        conditionsAdapter.setFilterType(type);
    }

    /**
     * 设置条件被确认时的监听器。
     * @param listener 监听器回调。
     */
    public void setConditionsListener(OnConditionsConfirmedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置投资领域列表。
     * @param fields 投资领域列表。
     */
    public void setFields(List<InvestField> fields) {
        conditionsAdapter.setFields(fields);
    }

    /**
     * 设置投资阶段列表。
     * @param rounds 投资阶段列表。
     */
    public void setRounds(List<InvestRound> rounds) {
        conditionsAdapter.setRounds(rounds);
    }

    /**
     * 设置投资金额列表。
     * @param moneys 投资金额列表。
     */
    public void setMoneys(List<InvestMoney> moneys) {
        conditionsAdapter.setMoneys(moneys);
    }

    /**
     * 设置排序方式列表。
     * @param sortTypes 排序方式列表。
     */
    public void setSortTypes(List<SortType> sortTypes) {
        conditionsAdapter.setSorts(sortTypes);
    }

    public FilterPopupWindow(Context context) {
        View convertView = View.inflate(context, R.layout.popup_bp_filter, null);
        setContentView(convertView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A touch that reaches the root layout dismisses the popup. Returning false leaves the
        // event unconsumed.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        // Being focusable and outside-touchable lets the popup take input, and a touch outside it
        // dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set so that the outside touch behaviour applies, and it tints
        // the area behind the list with semi-transparent black.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));

        ListView conditionsList = (ListView) convertView.findViewById(R.id.lv_filterConditions);
        emptyView = (TextView) convertView.findViewById(R.id.emptyView);
        conditionsTypeLayout = (LinearLayout) convertView.findViewById(R.id.ll_conditionsType);
        conditionsTypeText = (TextView) convertView.findViewById(R.id.tv_conditionsType);
        clearButton = (Button) convertView.findViewById(R.id.btn_clear);
        confirmButton = (Button) convertView.findViewById(R.id.btn_confirm);

        conditionsList.setEmptyView(emptyView);
        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        conditionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's position is the selection key. The adapter is assigned after this
                // listener is attached, but clicks only arrive after the constructor has finished,
                // so it is not null by then.
                switch (conditionsAdapter.getFilterType()) {
                    case 1:
                        // 投资领域可以多选，最多3个，超过3选时无效。
                        Set<Integer> fields = conditionsAdapter.getSelectedFields();
                        if (fields.contains(position)) {
                            conditionsAdapter.deselectField(position);
                        } else {
                            // This keeps the three-item cap. For example, with {0, 2, 5} selected,
                            // tapping 7 is ignored, tapping 2 deselects it, and then tapping 7
                            // selects it.
                            if (fields.size() < 3) {
                                conditionsAdapter.selectField(position);
                            }
                        }
                        break;
                    case 2:
                        // 投资阶段可以多选，最多3个，超过3选时无效。
                        Set<Integer> rounds = conditionsAdapter.getSelectedRounds();
                        if (rounds.contains(position)) {
                            conditionsAdapter.deselectRound(position);
                        } else {
                            if (rounds.size() < 3) {
                                conditionsAdapter.selectRound(position);
                            }
                        }
                        break;
                    case 3:
                        // 投资金额只能单选，选择其他项时，直接按“确定”回调。
                        if (conditionsAdapter.getSelectedMoney() != position) {
                            conditionsAdapter.setSelectedMoney(position);
                            // This confirms programmatically through the same path as the confirm
                            // button, which dismisses the popup and reports the current choices.
                            onClick(confirmButton);
                        }
                        break;
                    case 4:
                        // 排序方式只能单选，选择其他项时，直接按“确定”回调。
                        if (conditionsAdapter.getSelectedSort() != position) {
                            conditionsAdapter.setSelectedSort(position);
                            onClick(confirmButton);
                        }
                        break;
                }
            }
        });
        conditionsAdapter = new FilterAdapter(context);
        conditionsList.setAdapter(conditionsAdapter);
    }

    /**
     * 按钮点击监听。
     * @param view 被点击的View.
     */
    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id, so this method only reacts to the confirm and clear
        // buttons it is registered on, or when it is called directly.
        switch (view.getId()) {
            case R.id.btn_confirm:
                // The popup is dismissed before the listener is called, so the callback runs with
                // the popup already closed.
                dismiss();
                if (listener != null) {
                    // The four chosen values are always reported together, whatever the current
                    // filter type, so every category's current choice goes back to the caller.
                    listener.onConditionsConfirmed(conditionsAdapter.getChosenFields(),
                            conditionsAdapter.getChosenRounds(), conditionsAdapter.getChosenMoney(),
                            conditionsAdapter.getChosenSort());
                }
                break;
            case R.id.btn_clear:
                // Only the multi-select categories have anything to clear. For types 3 and 4,
                // clear does nothing, and their buttons are hidden anyway.
                switch (conditionsAdapter.getFilterType()) {
                    case 1:
                        conditionsAdapter.clearSelectedFields();
                        break;
                    case 2:
                        conditionsAdapter.clearSelectedRounds();
                        break;
                }
                break;
        }
    }

    /**
     * 显示弹出框。
     * @param anchor view for anchor
     */
    @Override
    public void showAsDropDown(View anchor) {
        // The window is shown first, and then the views inside it are set up for the current
        // filter type. A type outside 1 to 4 leaves the views as they were.
        super.showAsDropDown(anchor);
        switch (conditionsAdapter.getFilterType()) {
            case 1:
                conditionsTypeLayout.setVisibility(View.VISIBLE);
                conditionsTypeText.setText("\u6295\u8d44\u9886\u57df");
                clearButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                emptyView.setText("\u6682\u65e0\u6295\u8d44\u9886\u57df~");
                break;
            case 2:
                conditionsTypeLayout.setVisibility(View.VISIBLE);
                conditionsTypeText.setText("\u6295\u8d44\u9636\u6bb5");
                clearButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                emptyView.setText("\u6682\u65e0\u6295\u8d44\u9636\u6bb5~");
                break;
            case 3:
                conditionsTypeLayout.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                emptyView.setText("\u6682\u65e0\u6295\u8d44\u91d1\u989d~");
                break;
            case 4:
                conditionsTypeLayout.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                emptyView.setText("\u6682\u65e0\u6392\u5e8f\u65b9\u5f0f~");
                break;
        }
    }

    public interface OnConditionsConfirmedListener {

        /**
         * 条件被确认时回调。
         * @param fields 投资领域列表。
         * @param rounds 投资阶段列表。
         * @param money 投资金额。
         * @param sort 排序方式。
         */
        void onConditionsConfirmed(List<InvestField> fields,
                                   List<InvestRound> rounds,
                                   InvestMoney money,
                                   SortType sort);
    }
}
