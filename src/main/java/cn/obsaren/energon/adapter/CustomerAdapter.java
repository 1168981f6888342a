/*
 * Backs a sticky-header list of customers where one row is ticked at a time. Section letters come
 * from the caller and are read by the same positions as customers. The selected position starts at
 * 0 and changes on tap, and each tap redraws the list so only the matching row shows its tick.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.crm.CrmCustomer;

import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.widget.addressbook.StickyHeaderAdapter;

import java.util.List;

public class CustomerAdapter extends BaseAdapter implements StickyHeaderAdapter {

    /**
     * Index of the ticked row; the default of 0 ticks the first row before any tap.
     */
    private int selectedPosition = 0;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Expected to hold one entry per customer in the same order, since headers and header ids read
     * it by row position.
     */
    private List<String> sectionLetters;

    private List<CrmCustomer> customers;

    public CustomerAdapter(Context context, List<CrmCustomer> customers, List<String> sectionLetters) {
        inflater = LayoutInflater.from(context);
        this.customers = customers;
        this.context = context;
        this.sectionLetters = sectionLetters;
    }

    public List<String> getSectionLetters() {
        return sectionLetters;
    }

    @Override
    public int getCount() {
        return customers.size();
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
            // Inflated with no parent, so the root layout params of item_option are not applied.
            view = inflater.inflate(R.layout.item_option, null);
        }

        ImageView checkbox = (ImageView) ViewHolders.findView(view, R.id.item_option_checkbox);
        TextView name = (TextView) ViewHolders.findView(view, R.id.item_option_name);

        if (selectedPosition == position) {
            checkbox.setSelected(true);
        } else {
            checkbox.setSelected(false);
        }

        // A tap stores this row's position and redraws every row, which clears the tick on the
        // previously chosen one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        name.setText(customers.get(position).getName());

        return view;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already drawn keep their old tick until the list
     * redraws.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            TextView tv = new TextView(context);
            view = tv;
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            tv.setBackgroundColor(Color.parseColor("#f5f5f5"));
            int padding = DensityUtil2.dip2px(context, 5.0F);
            tv.setPadding(padding << 1, padding, padding << 1, padding);
            tv.setTextColor(Color.parseColor("#b6b6b6"));
        }

        TextView tv = (TextView)view;
        if (position < sectionLetters.size()) {
            tv.setText(sectionLetters.get(position));
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Out-of-range positions get -1. Otherwise the id is the code of the first char, e.g. "B"
        // gives 66, so neighbouring rows that share it fall under one header.
        if (position >= sectionLetters.size()) {
            return -1;
        }
        return sectionLetters.get(position).charAt(0);
    }
}
