/*
 * Shows map point-of-interest results from the AMap services library as rows of title and address
 * snippet. Rows are recycled through a holder kept in the view's tag. The whole inflate-and-bind
 * step runs inside a catch-all, so a failure is printed and does not propagate out of getView.
 */
package cn.obsaren.energon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obsaren.energon.R;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<PoiItem> items;
    private Context context;

    public PoiAdapter(Context context, ArrayList<PoiItem> items) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, since size is read with no guard.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getPoi(i);
    }

    public PoiItem getPoi(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        // Any exception from inflating or binding is caught here. getView then returns whatever
        // convertView holds at that point, which may be a recycled row that was not fully rebound.
        try {

            PoiViewHolder holder;
            if (convertView == null) {
                holder = new PoiViewHolder();
                convertView = inflater.inflate(R.layout.
                        poi_item, null);
                holder.titleView = (TextView) convertView.
                        findViewById(R.id.tv_loc_title);
                holder.addrView = (TextView) convertView.
                        findViewById(R.id.tv_loc_addr);
                convertView.setTag(holder);
            } else {
                holder = (PoiViewHolder) convertView.getTag();
            }

            // Looks the item up again by position rather than caching it in the holder, so a
            // recycled row always shows its current item.
            PoiItem poiItem = getPoi(i);
            holder.titleView.setText(poiItem.getTitle());
            holder.addrView.setText(poiItem.getSnippet());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class PoiViewHolder {
        TextView titleView;
        TextView addrView;
    }
}
