/*
 * Lists customer phases as a single-choice list, with a check mark on the row at selectedIndex,
 * which starts at 0. Tapping a row stores its position and refreshes the whole list, so the old
 * check mark clears and the new one shows. Callers read the choice with getSelectedIndex.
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
import cn.obsaren.energon.model.CustomerPhase;

import java.util.List;

public class SinglePhaseAdapter extends BaseAdapter {

	private List<CustomerPhase> phases;

	private LayoutInflater inflater;
	/**
	 * The first phase counts as chosen until the user taps or setSelectedIndex changes it.
	 */
	private int selectedIndex  = 0;

	public SinglePhaseAdapter(Context context, List<CustomerPhase> phases) {
		this.inflater = LayoutInflater.from(context);
		this.phases = phases;
	}

	@Override
	public int getCount() {
		return phases.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the phase.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = null;
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.item_option, null);
		}
		else {
			itemView = convertView;
		}
		final ImageView checkBoxView = (ImageView)ViewHolders.findView(itemView, R.id.item_option_checkbox);
		TextView textView = (TextView)ViewHolders.findView(itemView, R.id.item_option_name);
		// The check state is set on every bind, so a recycled row never keeps the previous row's
		// mark.
		if(selectedIndex == position) {
			checkBoxView.setSelected(true);
		}
		else {
			checkBoxView.setSelected(false);
		}
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedIndex =  position;
				// Rebinding all visible rows is what clears the mark on the previously selected
				// row.
				notifyDataSetChanged();
			}
		});
		CustomerPhase phase = phases.get(position);
		textView.setText(phase.getName());
		return itemView;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Does not refresh the list; visible rows show the new choice only after the next bind.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
}
