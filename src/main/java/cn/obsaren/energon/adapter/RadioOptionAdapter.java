/*
 * Lists the options of a single-choice question, each showing "index:text", an optional image and
 * a selection marker. selectedIndex holds the chosen position, or -1 when none is chosen. A tap
 * toggles it, and notifyDataSetChanged makes every row redraw its marker from that value, so only
 * one row can appear selected. When selectable is false, taps are ignored, but setSelectedIndex
 * can still set the choice.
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
import cn.obsaren.energon.model.QuestionOption;

import com.talvevo.lib.util.ImageLoaderUtil;
import com.talvevo.lib.util.StringUtil;

import java.util.List;

/**
 * 
 * Class name: RadioOptionAdapter <br>
 * Description: 单选题成员Adapter
 */
public class RadioOptionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<QuestionOption> options;
	private int selectedIndex = -1;
	private Context context;
	private boolean selectable = true;

	public RadioOptionAdapter(Context context, List<QuestionOption> options, boolean selectable) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.options = options;
		this.selectable = selectable;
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
	public View getView(final int position, View contentView, ViewGroup parent) {

		if (contentView == null) {
			contentView = inflater.inflate(R.layout.item_radio_option, parent,
					false);
		}

		TextView title = ViewHolders.findView(contentView,
				R.id.item_radio_option_title);
		final ImageView imageView = (ImageView) ViewHolders.findView(contentView,
				R.id.item_radio_option_icon);
		ImageView img = ViewHolders.findView(contentView,
				R.id.item_radio_option_img);

		QuestionOption option = options.get(position);
		title.setText(option.getIndex()+":"+option.getText());
		// The image appears only for type 1 options with non-empty media. Other rows hide it, so a
		// reused row drops an earlier image.
		if (!StringUtil.isEmpty(option.getMedia())
				&& option.getType() == 1) {
			img.setVisibility(View.VISIBLE);
			ImageLoaderUtil.displayImage(context, img, option.getMedia());
		} else {
			img.setVisibility(View.GONE);
		}

		if (position == selectedIndex)
			imageView.setSelected(true);
		else
			imageView.setSelected(false);
		
		contentView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!selectable)
					return;
				// Tapping the selected row clears the choice to -1. Tapping another row moves the
				// choice there, and the redraw below unmarks the old row.
				if (imageView.isSelected()) {
					imageView.setSelected(false);
					selectedIndex = -1;
				} else {
					imageView.setSelected(true);
					selectedIndex = position;
				}
				notifyDataSetChanged();
			}
		});

		return contentView;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Does not refresh the list; callers must call notifyDataSetChanged before the marker moves.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

}
