/*
 * Multi-select list of solutions. The constructor pre-ticks each solution whose non-blank id
 * appears in the given id list, storing it in a SparseArray keyed by list index. Taps add or
 * remove entries, and callers read the result from getSelectedSolutions.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.Solution;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;

import java.util.List;

public class SolutionMultiAdapter extends BaseAdapter {

    private Context context;
    private List<Solution> solutions;
    // 数据索引
    private SparseArray<Solution> selectedSolutions;

    public SolutionMultiAdapter(Context context,List<Solution> solutions, List<String> selected) {
        this.context = context;
        this.solutions = solutions;

        this.selectedSolutions = new SparseArray<>();

        // 已选择的进行匹配
        if (!CollectionUtil.isEmpty(selected) && !CollectionUtil.isEmpty(solutions)) {
            // For each solution, the first id in selected that equals its id marks it; a blank
            // solution id never matches. indexOf supplies the list position used as the key.
            for (Solution d : solutions) {
                for (String dt : selected) {
                    if (!StringUtils.isBlank(d.getSolutionId()) && dt.equals(d.getSolutionId())) {
                        selectedSolutions.put(solutions.indexOf(d), d);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the live map keyed by position, which later taps keep changing.
     */
    public SparseArray<Solution> getSelectedSolutions() {
        return selectedSolutions;
    }

    @Override
    public int getCount() {
        return solutions.size();
    }

    @Override
    public Object getItem(int position) {
        return getSolution(position);
    }

    public Solution getSolution(int position) {
        return solutions.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Solution item = getSolution(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_option_mutil, parent, false);
        }

        final ImageView checkBox = (ImageView)view.findViewById(R.id.item_option_checkbox);
        TextView itemName = (TextView)view.findViewById(R.id.item_option_name);
        itemName.setText(item.getName());

        // Forces the checkbox to 45 by 45 pixels on every bind, overriding the size from the
        // layout.
        ViewGroup.LayoutParams params = checkBox.getLayoutParams();
        params.height = 45;
        params.width = 45;
        checkBox.setLayoutParams(params);

        // The listener is set again on each bind so that position and item refer to the row now
        // shown. It flips the tick and updates the map without redrawing other rows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isSelected()) {
                    selectedSolutions.remove(position);
                    checkBox.setSelected(false);
                } else {
                    if (selectedSolutions.get(position) == null) {
                        selectedSolutions.put(position, item);
                    }
                    checkBox.setSelected(true);
                }
            }
        });

        // Tick state comes from the map, since a recycled view may carry another row's state.
        if (selectedSolutions.get(position) != null) {
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);
        }

        return view;
    }
}
