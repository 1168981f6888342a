/*
 * Lists Option names as single-text rows for a popup picker. Each row's TextView is looked up
 * through ViewHolders.findView on every bind, with no holder built when the row is inflated.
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

import java.util.List;

public class OptionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Option> options;
    private int selectedPosition = 0;

    public OptionAdapter(Context context, List<Option> options) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, since it is read with no guard.
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    public Option getOption(int position) {
        return this.options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_popup_select,null);
        }

        // The view is found again on each bind, so the same lookup serves both fresh and recycled
        // rows.
        TextView nameView = (TextView) ViewHolders.findView(convertView,R.id.tv_select);

        nameView.setText(options.get(position).getName());

        return convertView;
    }
}
