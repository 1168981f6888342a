/*
 * Binds CRM customer records into rows that show name, industry, class, stage and owner, with
 * section headers taken from a list of letters indexed by row position. getView fetches the row's
 * child views once per new view, keeps them in a holder and then fills them. A divider at the
 * bottom of each row is hidden on the last row of a letter group. That test compares this row's
 * letter with the next row's. The header methods read the same letter list, so it must match the
 * records one for one.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.crm.CrmCustomer;
import cn.obsaren.energon.model.crm.CrmCustomerRecord;

import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.widget.addressbook.SectionHeaderAdapter;

import java.util.List;

/**
 * 客户Adapter
 */
public class CustomerListAdapter extends BaseAdapter implements SectionHeaderAdapter {

    private List<CrmCustomerRecord> records;
    private LayoutInflater inflater;
    private Context context;
    private List<String> sectionLetters;
    private int selectedPosition = -1;


    /**
     * 客户Adapter
     */
    public CustomerListAdapter(Context context, List<CrmCustomerRecord> records, List<String> sectionLetters) {

        this.inflater = LayoutInflater.from(context);
        this.records = records;
        this.context = context;
        this.sectionLetters = sectionLetters;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position, not the record.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        CustomerViewHolder viewHolder = null;
        if (arg1 == null) {
            // A new row resolves its children once and stores them in the holder with setTag; a
            // recycled row reuses that holder.
            arg1 = inflater.inflate(R.layout.item_constomer, arg2, false);

            viewHolder = new CustomerViewHolder();
            viewHolder.nameView = (TextView) ViewHolders.findView(arg1, R.id.item_customer_name);
            viewHolder.typeView = (TextView) ViewHolders.findView(arg1, R.id.item_customer_type);
            viewHolder.levelView = (TextView) ViewHolders.findView(arg1, R.id.item_customer_level);
            viewHolder.visitView = (TextView) ViewHolders.findView(arg1, R.id.item_customer_visit);
            viewHolder.visitOwnerView = (TextView) ViewHolders.findView(arg1, R.id.item_customer_visit_owner);
            viewHolder.lineView = ViewHolders.findView(arg1, R.id.item_customer_line);
            arg1.setTag(viewHolder);
        } else {
            viewHolder = (CustomerViewHolder) arg1.getTag();
        }

        CrmCustomer record = records.get(arg0);
        viewHolder.nameView.setText(record.getName());
        viewHolder.typeView.setText(record.getIndustryName());
        viewHolder.levelView.setText(record.getClassName());
        viewHolder.visitOwnerView.setText(record.getOwnerName());
        viewHolder.visitView.setText(record.getPhraseName());
        // Reset to visible first, because a recycled row may still have its divider hidden from an
        // earlier position.
        viewHolder.lineView.setVisibility(View.VISIBLE);

        try {
            // The divider hides when the next row starts a new letter. For letters [A, A, B]: row
            // 0 keeps it, row 1 hides it. For row 2, get(3) throws, the exception is caught and
            // printed, and the divider stays visible.
            if (!sectionLetters.get(arg0).equals(sectionLetters.get(arg0 + 1))) {
                viewHolder.lineView.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return arg1;
    }

    @Override
    public View getSectionView(int position, View convertView, ViewGroup parent) {
        // The header is a TextView built in code with 5dp vertical and 10dp horizontal padding,
        // the left and right values coming from seg shifted left by one.
        if (convertView == null) {
            TextView section = new TextView(context);
            convertView = section;
            section.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            section.setBackgroundResource(R.color.bg_gray);
            int seg = DensityUtil2.dpToPx(context, 5.0F);
            section.setPadding(seg << 1, seg, seg << 1, seg);
            section.setTextColor(context.getResources().getColor(R.color.section_txt_color));
        }
        TextView section = (TextView) convertView;

        // Positions beyond the letter list keep the text the recycled header already had.
        if (position < sectionLetters.size()) {
            String ts = sectionLetters.get(position);
            section.setText(ts);
        }

        return convertView;
    }

    @Override
    public long getSectionId(int position) {
        // Using the first character's code as the id groups all rows sharing a leading letter
        // under one header; out-of-range positions return -1, and an empty letter string throws.
        if (position >= sectionLetters.size()) {
            return -1;
        }

        String l = sectionLetters.get(position);
        char firstChar = l.charAt(0);

        return firstChar;
    }

    public List<String> getSectionLetters() {
        return sectionLetters;
    }

    /**
     * Cached values.
     */
    private class CustomerViewHolder {

        /**
         * 姓名
         */
        public TextView nameView;

        /**
         * 行业
         */
        public TextView typeView;

        /**
         * 级别
         */
        public TextView levelView;

        /**
         * 阶段
         */
        public TextView visitView;

        /**
         * 负责人
         */
        public TextView visitOwnerView;

        /**
         * 分隔线
         */
        public View lineView;
    }
}
