/*
 * Backs one list that shows one of four option groups at a time, chosen by filterType: 1 fields, 2
 * rounds, 3 money ranges, 4 sort orders. Fields and rounds allow several choices and are kept as
 * sets of positions. Money and sort allow one choice each and are kept as a single position that
 * starts at 0. A row shows its option text and a check icon when its position is selected in the
 * current group. The getChosen methods turn the stored positions back into objects from the lists
 * passed to the setters, so selections stay valid only while those lists keep the same order and
 * length. Any other filterType shows no rows.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.cloudbp.InvestField;
import cn.obsaren.energon.model.cloudbp.InvestMoney;
import cn.obsaren.energon.model.cloudbp.InvestRound;
import cn.obsaren.energon.model.cloudbp.SortType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 可输入 自定义过滤
 */
public class FilterAdapter extends BaseAdapter {


    /**
     * Positions into fields. Being a set, a repeated select has no effect. HashSet iteration order
     * is undefined, so getChosenFields returns fields in no set order.
     */
    private Set<Integer> selectedFields = new HashSet<>();
    private Set<Integer> selectedRounds = new HashSet<>();

    public Set<Integer> getSelectedFields() {
        return selectedFields;
    }

    public void selectField(int position) {
        selectedFields.add(position);
        notifyDataSetChanged();
    }

    public void deselectField(int position) {
        // Set has only remove(Object), so the int is boxed and the matching value is removed, not
        // an index.
        selectedFields.remove(position);
        notifyDataSetChanged();
    }

    public void clearSelectedFields() {
        selectedFields.clear();
        notifyDataSetChanged();
    }

    public Set<Integer> getSelectedRounds() {
        return selectedRounds;
    }

    public void selectRound(int position) {
        selectedRounds.add(position);
        notifyDataSetChanged();
    }

    public void deselectRound(int position) {
        selectedRounds.remove(position);
        notifyDataSetChanged();
    }

    public void clearSelectedRounds() {
        selectedRounds.clear();
        notifyDataSetChanged();
    }

    /**
     * Starts at 0, so the first money option counts as chosen before any selection is made.
     */
    private int selectedMoney;

    public int getSelectedMoney() {
        return selectedMoney;
    }

    public void setSelectedMoney(int selectedMoney) {
        this.selectedMoney = selectedMoney;
        notifyDataSetChanged();
    }

    /**
     * Also starts at 0, so the first sort option is the default.
     */
    private int selectedSort;

    public int getSelectedSort() {
        return selectedSort;
    }

    public void setSelectedSort(int selectedSort) {
        this.selectedSort = selectedSort;
        notifyDataSetChanged();
    }

    private LayoutInflater inflater;

    /**
     * Starts at 0, so getCount returns 0 until this is set to a value from 1 to 4.
     */
    private int filterType;

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        // Redraws only when the group actually changes.
        if (this.filterType != filterType) {
            this.filterType = filterType;
            notifyDataSetChanged();
        }
    }

    public FilterAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    private List<InvestField> fields;
    private List<InvestRound> rounds;
    private List<InvestMoney> moneys;
    private List<SortType> sorts;

    /**
     * Replacing the list does not clear selectedFields; stale positions beyond the new size would
     * fail in getChosenFields. The other list setters behave the same way with their own
     * selections.
     */
    public void setFields(List<InvestField> fields) {
        this.fields = fields;
        notifyDataSetChanged();
    }

    public void setRounds(List<InvestRound> rounds) {
        this.rounds = rounds;
        notifyDataSetChanged();
    }

    public void setMoneys(List<InvestMoney> moneys) {
        this.moneys = moneys;
        notifyDataSetChanged();
    }

    public void setSorts(List<SortType> sorts) {
        this.sorts = sorts;
        notifyDataSetChanged();
    }

    public List<InvestField> getChosenFields() {
        List<InvestField> chosenFields = new ArrayList<>();
        for (Integer i : selectedFields) {
            // Each stored position must still be a valid index into fields.
            InvestField field = fields.get(i);
            chosenFields.add(field);
        }
        return chosenFields;
    }

    public List<InvestRound> getChosenRounds() {
        List<InvestRound> chosenRounds = new ArrayList<>();
        for (Integer i : selectedRounds) {
            InvestRound round = rounds.get(i);
            chosenRounds.add(round);
        }
        return chosenRounds;
    }

    public InvestMoney getChosenMoney() {
        // Returns null when no money list is set. Otherwise selectedMoney must be a valid index;
        // for example, 0 with an empty list throws.
        return moneys != null ? moneys.get(selectedMoney) : null;
    }

    public SortType getChosenSort() {
        return sorts != null ? sorts.get(selectedSort) : null;
    }

    @Override
    public int getCount() {
        int size = 0;

        // The count follows the active group, and a null list counts as zero rows.
        if (filterType == 1) {
            if (fields != null) size = fields.size();
        } else if (filterType == 2) {
            if (rounds != null) size = rounds.size();
        } else if (filterType == 3) {
            if (moneys != null) size = moneys.size();
        } else if (filterType == 4) {
            if (sorts != null) size = sorts.size();
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        // Called only for positions below getCount, so the active list is non-null here. Other
        // types return null.
        switch (filterType) {
            case 1:
                object = fields.get(position);
                break;
            case 2:
                object = rounds.get(position);
                break;
            case 3:
                object = moneys.get(position);
                break;
            case 4:
                object = sorts.get(position);
                break;

            default:
                break;
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_bp_filter, parent, false);

            holder.label = (TextView) convertView.findViewById(R.id.tv_conditionName);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Groups 1 and 2 check membership in their set. Groups 3 and 4 compare against a single
        // index, so exactly one row is checked; for example, selectedMoney 2 checks the third row.
        // The icon is hidden otherwise so recycled views lose old checks.
        switch (filterType) {
            case 1:
                InvestField field = (InvestField) getItem(position);
                holder.label.setText(field.getOptionText());
                if (selectedFields.contains(position)) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
                break;
            case 2:
                InvestRound round = (InvestRound) getItem(position);
                holder.label.setText(round.getOptionText());
                if (selectedRounds.contains(position)) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
                break;
            case 3:
                InvestMoney money = (InvestMoney) getItem(position);
                holder.label.setText(money.getAmouentText());
                if (selectedMoney == position) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
                break;
            case 4:
                SortType sort = (SortType) getItem(position);
                holder.label.setText(sort.getOptionText());
                if (selectedSort == position) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }


        return convertView;
    }

    private class ViewHolder {
        TextView label;
        ImageView checkIcon;
    }

}
