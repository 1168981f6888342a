/*
 * Shows sales opportunities with name, customer, sales value and win rate. The amount is grouped
 * into digit blocks by StringUtils.groupDigits and placed after a fixed prefix. The rate is
 * wrapped in a fixed format string that ends with a literal percent sign.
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

import com.talvevo.lib.util.StringUtils;

import java.util.List;

public class OpportunityListAdapter extends BaseAdapter {

	private List<CrmChance> chances;
	private LayoutInflater inflater;
	
	public OpportunityListAdapter(Context context, List<CrmChance> chances) {
		this.inflater = LayoutInflater.from(context);
		this.chances = chances;
	}

	@Override
	public int getCount() {
		return chances.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CrmChance.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_customer_opportinuty, parent, false);
		}
		TextView nameView = (TextView)ViewHolders.findView(convertView, R.id.opportinuty_name);
		TextView companyView = (TextView)ViewHolders.findView(convertView, R.id.opportinuty_company);
		TextView statusView = (TextView)ViewHolders.findView(convertView, R.id.opportinuty_status);
		TextView moneyView = (TextView)ViewHolders.findView(convertView, R.id.opportinuty_money);
		
		CrmChance record = chances.get(position);
		nameView.setText(record.getChanceName());
		companyView.setText(record.getCustomerName());
		// The grouped value is placed into the format string through %s, so whatever groupDigits
		// returns is shown unchanged.
		moneyView.setText(String.format("\uffe5%s", StringUtils.groupDigits(record.getSalesValue())));
		// "%%" in the format produces one literal percent sign after the rate.
		statusView.setText(String.format("\u8d62\u7387\uff08%s%%\uff09", record.getChanceRate()));
		return convertView;
	}

}
