/*
 * Lists sales opportunities, binding for each record its name, customer, owner, a
 * currency-prefixed sales value and a win-rate label. Rows are read by position from the list
 * given to the constructor.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.crm.CrmChance;
import cn.obsaren.energon.model.crm.CrmChanceRecord;

import com.talvevo.lib.util.StringUtils;

import java.util.List;

public class OpportunityAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<CrmChanceRecord> records;

    public OpportunityAdapter(Context context, List<CrmChanceRecord> records) {
        inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the record.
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
            view = inflater.inflate(R.layout.item_opportinuty, parent, false);
        }

        // 商机名称|客户|金额|担当人
        TextView oppName = (TextView) ViewHolders.findView(view, R.id.item_opp_name);
        TextView oppMoney = (TextView) ViewHolders.findView(view, R.id.item_opp_money);
        TextView oppCompany = (TextView) ViewHolders.findView(view, R.id.item_opp_company);
        TextView oppOwner = (TextView) ViewHolders.findView(view, R.id.item_opp_owner);
        TextView oppRatio = (TextView) ViewHolders.findView(view, R.id.item_opp_ratio);

        // Each record is read through its CrmChance type.
        CrmChance opp = records.get(position);

        oppName.setText(opp.getChanceName());
        // The sales value is passed through StringUtils.groupDigits and prefixed with the yuan
        // sign.
        oppMoney.setText(String.format("￥%s",  StringUtils.groupDigits(opp.getSalesValue())));
        oppCompany.setText(opp.getCustomerName());
        // The %% prints a literal percent sign, so a rate of "30" shows as 赢率(30%).
        oppRatio.setText(String.format("赢率(%s%%)", opp.getChanceRate()));
        oppOwner.setText(opp.getOwnerName());

        return view;
    }
}
