/*
 * Single-choice list of options. One row is ticked, starting with the first, and tapping a row
 * moves the tick there and redraws the list. The chosen index is read or set by position.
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
import cn.obsaren.energon.model.Option;

import java.util.List;

public class OptionSingleAdapter extends BaseAdapter {

    /**
     * Row index currently ticked; the default of 0 pre-chooses the first option before any tap.
     */
    private int selectedPosition = 0;

    private LayoutInflater inflater;
    private List<Option> options;

    public OptionSingleAdapter(Context context, List<Option> options) {
        inflater = LayoutInflater.from(context);
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_option, null);
        }

        ImageView checkbox = (ImageView) ViewHolders.findView(view, R.id.item_option_checkbox);
        TextView name = (TextView) ViewHolders.findView(view, R.id.item_option_name);

        // Set on every bind because recycled views keep the previous row's checkbox state.
        if (selectedPosition == position) {
            checkbox.setSelected(true);
        } else {
            checkbox.setSelected(false);
        }

        // The tap stores this position, and notifyDataSetChanged makes every visible row rebind,
        // so the old row loses its tick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        name.setText(options.get(position).getName());

        return view;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index. If rows are already shown, call notifyDataSetChanged or they keep the
     * old tick.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
