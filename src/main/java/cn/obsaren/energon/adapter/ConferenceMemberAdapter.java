/*
 * Lists conference members as rows with an avatar, a selection marker and a name, and turns the
 * last row into an invite entry. Tapping an avatar toggles that row's position in
 * selectedPositions. That list starts holding 0 and is capped at eight entries. Tapping the last
 * row instead opens MultiSelectOwnerActivity with the whole contact list. Each toggle calls
 * notifyDataSetChanged, so getView redraws every marker from selectedPositions, and
 * getSelectedPositions hands that same list to callers.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.BitmapUtil;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.ui.chat.MultiSelectOwnerActivity;

import com.talvevo.lib.util.ImageLoaderUtil;
import com.talvevo.lib.util.StringUtil;
import com.talvevo.lib.util.ToastUtil;
import com.talvevo.lib.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 会议成员适配器
 */
public class ConferenceMemberAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Contact> contacts;
	/**
	 * Holds the positions of selected rows as values, which is why removal below goes through a
	 * boxed Integer.
	 */
	private List<Integer> selectedPositions;

	public ConferenceMemberAdapter(Context context, List<Contact> constacts) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.contacts = constacts;

		selectedPositions = new ArrayList<Integer>();
		// Position 0 starts selected, and the click handler ignores position 0, so it can never be
		// removed from this list.
		selectedPositions.add(0);
	}

	@Override
	public int getCount() {
		return contacts.size();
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
			contentView = inflater.inflate(R.layout.item_start_conf, parent,
					false);
		}

		final ImageView icon = ViewHolders.findView(contentView,
				R.id.item_start_conf_img);
		final ImageView selectState = ViewHolders.findView(contentView,
				R.id.item_conf_img_select_state);
		selectState.setVisibility(View.VISIBLE);
		TextView name = ViewHolders.findView(contentView,
				R.id.item_start_conf_name);

		Contact contact = contacts.get(position);
		name.setText(contact.getUser_name());

		String sex = contact.getUser_gender();
        // An empty gender or "1" takes this branch and "2" takes the next one. Any other value
        // sets neither the icon nor the marker here.
        if (StringUtil.isEmpty(sex) || sex.equals("1")) {//男
            if (!StringUtil.isEmpty(contact.getHighImageUrl())) {
                String iconUrl = contact.getHighImageUrl();
                String path = BitmapUtil.resolveImagePath(iconUrl, "cache_a_image");
                ImageLoaderUtil.displayImage(context, icon, path, 0, R.drawable.conf_male_selected, 0, null);
            } else {
                icon.setImageResource(R.drawable.conf_male_unselected);
            }

            if(selectedPositions.contains(position)){
                selectState.setSelected(true);
            }else{
                selectState.setSelected(false);
            }

        } else if (sex.equals("2")) {//女
            if (!StringUtil.isEmpty(contact.getHighImageUrl())) {
                String iconUrl = contact.getHighImageUrl();
                String path = BitmapUtil.resolveImagePath(iconUrl, "cache_a_image");
                ImageLoaderUtil.displayImage(context, icon, path, 0, R.drawable.conf_male_selected, 0, null);
            } else {
                icon.setImageResource(R.drawable.conf_female_selected);
            }

            if(selectedPositions.contains(position)){
                selectState.setSelected(true);
            }else{
                selectState.setSelected(false);
            }
        }

        // 最后一项为 "邀请参会成员"
        if (position == contacts.size() - 1) {
            // This runs after the gender branch, so the invite row's icon, hidden marker and name
            // override whatever that branch set. The else branch resets the colour because row
            // views are reused.
            icon.setImageResource(R.drawable.conf_add_person);
            selectState.setVisibility(View.GONE);
            name.setText("邀请参会成员");
            name.setTextColor(Color.parseColor("#dba449"));
        } else {
            name.setTextColor(Color.parseColor("#333333"));
        }
		// The listener captures this row's position and selectState, so each tap acts on the row
		// it was bound to.
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if( position != 0 ){
					// On the last row, the cast needs the list passed to the constructor to be an
					// ArrayList. The activity is started with request code 0.
					if (position == contacts.size() - 1) {
						Bundle data = new Bundle();
						data.putSerializable("contacts",
								(ArrayList<Contact>) contacts);
						UiHelper.startActivityForResultWithBundle(context, MultiSelectOwnerActivity.class, data, 0);
					} else {
						if (selectedPositions.contains(position)) {
							// Integer.valueOf makes remove drop the value position, not the
							// element at that index. For example, with [0, 3], remove(3) by index
							// would throw instead of removing 3.
							selectedPositions.remove(Integer.valueOf(position));
							selectState.setSelected(false);
						} else {
							// More than 7 entries means 8 are already chosen, counting position 0.
							// A ninth tap therefore shows a toast and leaves the list unchanged.
							if (selectedPositions.size() > 7) {
                                ToastUtil.showShortToast(context,
										"会议最多允许8人");
								return;
							}
							selectedPositions.add(position);
							selectState.setSelected(true);
						}
						// Redraws all rows so that every marker matches selectedPositions.
						notifyDataSetChanged();
					}
				}
			}
		});
		return contentView;
	}

	/**
	 * Returns the live list, including the initial 0, so changes made by the caller affect what
	 * getView draws.
	 */
	public List<Integer> getSelectedPositions() {
		return selectedPositions;
	}

}
