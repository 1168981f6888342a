/*
 * Shows a list of options with check marks, where tapping a row toggles that option in a set of
 * selected positions. The click handler flips the row's check view directly, with no full refresh.
 * getView re-reads the selection on every bind, so recycled rows show the right state.
 * getSelectedValues turns the selected positions into a comma-joined string of each option's index
 * value.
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

import java.util.ArrayList;
import java.util.List;

public class MultiSelectFilterAdapter extends BaseAdapter {
	private Context context;

	// 已选择选项下标的列表
	private List<Integer> selectedIndexes;
	private List<Option> options;


	private LayoutInflater inflater;

	public MultiSelectFilterAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.selectedIndexes = new ArrayList<Integer>();
		this.options = new ArrayList<Option>();
	}
	public MultiSelectFilterAdapter(Context context, List<Option> options) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.selectedIndexes = new ArrayList<Integer>();
		this.options = options;
	}


	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Option.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = null;
		if(convertView == null) {
			itemView  = inflater.inflate(R.layout.item_customer_filter, parent, false);
		}
		else {
			itemView = convertView;
		}
		TextView typeView = (TextView)ViewHolders.findView(itemView, R.id.item_library_type);
		final ImageView checkView = (ImageView)ViewHolders.findView(itemView, R.id.item_library_type_img);
		Option model = options.get(position);
		typeView.setText(model.getName());
		
		// Positions are stored as boxed Integers, so contains compares values.
		if(selectedIndexes.contains(position)) {
			checkView.setSelected(true);
		}
		else {
			checkView.setSelected(false);
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedIndexes.contains(position)) {
					// The cast makes remove(Object) drop the value; without it remove(int) would
					// remove by index and take out the wrong entry or throw.
					selectedIndexes.remove((Integer)position);
					checkView.setSelected(false);
				}
				else {
					selectedIndexes.add(position);
					checkView.setSelected(true);
				}
			}
		});
		return itemView;
	}
	
	/**
	 * Only the stored positions are cleared; check marks on screen stay until the rows are bound
	 * again, for example after notifyDataSetChanged.
	 */
	public void clearSelection() {
		selectedIndexes.clear();
	}
	
	/**
	 * Values follow the order of selection. Choosing rows 2 then 0, with index values "c" and "a",
	 * gives "c,a"; no selection gives an empty string.
	 */
	public String getSelectedValues() {
		StringBuffer sbIndexes = new StringBuffer();
		for(Integer index : selectedIndexes) {
			sbIndexes.append(options.get(index).getIndexValue() + ",");
		}
		if(sbIndexes.length() > 0) {
			// Removes the comma left after the last value.
			sbIndexes.deleteCharAt(sbIndexes.length() - 1);
		}
		return sbIndexes.toString();
	}
}
