/*
 * Shows a filter menu of options, each with a name and a second label, and highlights the row at
 * selectedIndex. The index starts at 0, so the first row is highlighted until setSelectedIndex
 * changes it. Highlight colours are set on every bind, so recycled rows never keep an old
 * highlight.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单列表选项
 */
public class OptionFilterAdapter extends BaseAdapter {
	private Context context;

	private List<Option> options;

	private LayoutInflater inflater;
	/**
	 * Defaults to the first row; any value outside the list highlights nothing.
	 */
	private int selectedIndex = 0;

	public OptionFilterAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.options = new ArrayList<Option>();
	}
	public OptionFilterAdapter(Context context,List<Option> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.options = data;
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
	
	/**
	 * Only stores the index; the caller must refresh the list, for example with
	 * notifyDataSetChanged, before the highlight moves.
	 */
	public void setSelectedIndex(int position) {
		selectedIndex = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_customer_condition_filter_1, null);
		}
		TextView textView = (TextView)ViewHolders.findView(convertView, R.id.item_customer_condition_filter_1_name);
		TextView tv_num = (TextView)ViewHolders.findView(convertView, R.id.tv_filter_num);
		// The whole row is reset to white on every bind; only the name view below switches between
		// the gray highlight and white.
		convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		Option option = options.get(position);
		textView.setText(option.getName());
		tv_num.setText(option.getOptionName());
		if (position == selectedIndex) {
			textView.setBackgroundColor(context.getResources().getColor(R.color.filter_gray_color));
		} else {
			textView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}
}
