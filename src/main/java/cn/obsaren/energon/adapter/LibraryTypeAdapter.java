/*
 * Presents library categories as a multi-select list and turns the chosen rows into a
 * comma-separated ID string. The selection is kept as a list of row positions. getView draws each
 * row's check image from that list, and a row tap toggles both the list entry and the image in
 * place. Callers read the result with getSelectedCategoryIds and reset it with clearSelection.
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
import cn.obsaren.energon.model.LibraryType;

import java.util.ArrayList;
import java.util.List;

public class LibraryTypeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LibraryType> types;
    /**
     * Positions are kept in the order they were picked, with no duplicates, since a tap removes a
     * position that is already there.
     */
    private List<Integer> selectedPositions;

    public LibraryTypeAdapter(Context context, List<LibraryType> types) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.types = types;
        selectedPositions = new ArrayList<Integer>();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_library_type, viewGroup, false);
        }
        TextView textView = ViewHolders.findView(view, R.id.item_library_type);
        final ImageView imageView =  ViewHolders.findView(view, R.id.item_library_type_img);
        textView.setText(types.get(position).getCategoryName());
        if(selectedPositions.contains(position)) {
            imageView.setSelected(true);
        } else {
            imageView.setSelected(false);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedPositions.contains(position)) {
                    // Boxing with Integer.valueOf makes this call remove the matching element
                    // instead of the element at index position.
                    selectedPositions.remove(Integer.valueOf(position));
                    // The image is updated directly, so the tapped row needs no
                    // notifyDataSetChanged.
                    imageView.setSelected(false);
                } else {
                    selectedPositions.add(position);
                    imageView.setSelected(true);
                }

            }
        });
        return view;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep their selected image
     * until they are bound again.
     */
    public void clearSelection () {
        selectedPositions.clear();
    }

    /**
     * Example: picking rows whose category IDs are 7 and then 3 builds "7,3,", and dropping the
     * last character gives "7,3". With no selection it returns an empty string.
     */
    public String getSelectedCategoryIds () {
        StringBuffer stringBuffer = new StringBuffer();
        for(Integer position : selectedPositions) {
            stringBuffer.append(types.get(position).getCategoryID() + ",");
        }
        if(stringBuffer.length() > 0)
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        return stringBuffer.toString();
    }
}
