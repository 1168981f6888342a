/*
 * Shows one row per customer record, copying its name, industry name, class name, owner name and
 * phrase name into the item_constomer layout. No clicks are handled, and nothing is kept beyond
 * the list passed in. getItem and getItemId both return the position.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.crm.CrmCustomer;
import cn.obsaren.energon.model.crm.CrmCustomerRecord;

import java.util.List;

public class CustomerRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CrmCustomerRecord> records;
	private int selectedIndex = -1;
	public CustomerRecordAdapter(Context context, List<CrmCustomerRecord> records) {
		this.inflater = LayoutInflater.from(context);
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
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
	public View getView(final int position, View contentView, ViewGroup parent) {

		// Rows are inflated only when no view is reused. Every text is set below, so a reused row
		// carries nothing over from its last item.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.item_constomer, parent,
					false);
		}

		TextView name = ViewHolders.findView(contentView, R.id.item_customer_name);
		TextView type = ViewHolders.findView(contentView, R.id.item_customer_type);
		TextView level = ViewHolders.findView(contentView, R.id.item_customer_level);
		TextView visit = ViewHolders.findView(contentView, R.id.item_customer_visit);
		TextView owner = ViewHolders.findView(contentView, R.id.item_customer_visit_owner);

		// Each record is read through the CrmCustomer type for the five text fields.
		CrmCustomer customer = records.get(position);
		name.setText(customer.getName());
		type.setText(customer.getIndustryName());
		level.setText(customer.getClassName());
		owner.setText(customer.getOwnerName());
		visit.setText(customer.getPhraseName());

		return contentView;
	}

}
