/*
 * Turns each string item into an image by looking up a drawable resource of that name in the app
 * package when the cell is bound. Recycled ImageViews are reused, so only the image changes per
 * cell. The textViewResourceId passed to the superclass is never inflated here, since getView
 * builds its own views.
 */
package cn.obsaren.energon.widget.easemobichat.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of the expression panel: each item is a drawable name (ee_1 ... or the delete key),
 * shown as that image.
 */
public class EmojiGridAdapter extends ArrayAdapter<String> {

    public EmojiGridAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(getContext());
            // Cells are 40dp tall with padding of a sixth of that; at density 3.0 the size is 120
            // px and the padding 20 px.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getContext().getResources().getDisplayMetrics());
            int padding = size / 6;
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView = (ImageView) convertView;
        }
        String filename = getItem(position);
        // getIdentifier returns 0 for a name that has no drawable.
        int resId = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
        imageView.setImageResource(resId);
        return imageView;
    }
}
