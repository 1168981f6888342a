/*
 * Shows question options as rows that can each be toggled on or off, and tracks the chosen rows as
 * a list of positions. Each row shows "index:text". An option of type 1 with non-blank media also
 * shows an image loaded from that media value. Tapping a row flips its icon, adds or removes its
 * position in selected, and redraws. When checkable is false, a tap does nothing. Callers read the
 * positions with getSelected or seed them with setSelected.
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

import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckOptionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<QuestionOption> options;
    /**
     * Positions into options, in the order they were tapped.
     */
    private List<Integer> selected;
    private boolean checkable = true;

    public CheckOptionAdapter(Context context, List<QuestionOption> options,boolean checkable) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.options = options;
        selected = new ArrayList<>();
        this.checkable = checkable;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the QuestionOption.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_check_option, viewGroup, false);
        }
        final TextView titleTv = ViewHolders.findView(view, R.id.item_radio_option_title);
        final ImageView iconIv = ViewHolders.findView(view, R.id.item_radio_option_icon);
        final ImageView imgIv = ViewHolders.findView(view, R.id.item_radio_option_img);

        QuestionOption option = options.get(position);
        titleTv.setText(option.getIndex() + ":" + option.getText());

        // Rows without an image have it hidden, so a recycled view does not keep another option's
        // picture.
        if(!StringUtils.isBlank(option.getMedia())
                && option.getType() == 1){
            imgIv.setVisibility(View.VISIBLE);
            GlideImageLoader2.load(context, imgIv, option.getMedia());
        } else {
            imgIv.setVisibility(View.GONE);
        }

        // The icon state comes from selected on every bind, so a recycled view does not carry
        // another row's check.
        if (selected.contains(position))
            iconIv.setSelected(true);
        else iconIv.setSelected(false);

        // A new listener is set on each bind so it captures this row's position and icon.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkable) {
                    if (iconIv.isSelected()) {
                        iconIv.setSelected(false);
                        // Integer.valueOf makes this call remove(Object), which removes the value;
                        // a plain int would pick remove(int) and remove by index.
                        selected.remove(Integer.valueOf(position));
                    } else {
                        iconIv.setSelected(true);
                        selected.add(position);
                    }
                    notifyDataSetChanged();
                }

            }
        });
        return view;
    }

    public List<Integer> getSelected() {
        return selected;
    }

    public void setSelected(List<Integer> selected) {
        // Replaces the list by reference without redrawing, so the caller must call
        // notifyDataSetChanged to show the new state.
        this.selected = selected;
    }
}
