/*
 * Renders sort and filter options as text rows in which one arrow character is drawn in the golden
 * color. For each row, the category name is searched for an arrow, and the matching range is
 * wrapped in a ForegroundColorSpan. The row background is chosen by comparing the position with
 * selectedPosition.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.LibraryType;

import java.util.List;

public class LibraryFilterAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LibraryType> types;


    public LibraryFilterAdapter(Context context, List<LibraryType> types) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_library_filter, viewGroup, false);
        }
        String name = types.get(position).getCategoryName();
        // Position 1 looks for "↑" and every other position looks for "↓". The name must contain
        // that arrow, because indexOf returns -1 otherwise and that start would be passed to
        // setSpan.
        String s = "↓";
        if(position == 1) {
            s = "↑";
        }
        int start = name.indexOf(s);
        int end = start + s.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name);
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the same color.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.golden)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView textView = ViewHolders.findView(view, R.id.item_library_type);
        textView.setText(spannableStringBuilder);

        if(position == selectedPosition) {
            textView.setSelected(true);
            textView.setBackgroundColor(context.getResources().getColor(R.color.golden));
        } else {
            textView.setSelected(true);
            textView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        return view;
    }

    /**
     * Starts at -1, which matches no position, so rows take the transparent background.
     */
    private int selectedPosition = -1;

}
