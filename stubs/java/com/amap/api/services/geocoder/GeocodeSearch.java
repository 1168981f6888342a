package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's GeocodeSearch. It geocodes against PlaceTable instead of
 * AMap's servers: a place matches when its name or address holds the query's name, or the name
 * holds the place's name (as in "上海市人民广场附近"). The result reaches the listener on the
 * main looper with code 0; a blank name finds nothing.
 */
public class GeocodeSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        // The lookup runs on the calling thread, before the post, unlike the AMap SDK, which
        // queries its server away from the calling thread. Only the callback arrives later.
        final GeocodeResult result = new GeocodeResult(geocode(query));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, 0);
                }
            }
        });
    }

    private static List<GeocodeAddress> geocode(GeocodeQuery query) {
        List<GeocodeAddress> found = new ArrayList<>();
        String name = query.locationName == null ? "" : query.locationName.trim();
        if (name.isEmpty()) {
            return found;
        }
        for (PoiItem item : PlaceTable.PLACES) {
            if (query.city != null && !query.city.isEmpty() && !item.getCityName().startsWith(query.city)) {
                continue;
            }
            String address = item.getCityName() + item.getSnippet();
            if (item.getTitle().contains(name) || address.contains(name) || name.contains(item.getTitle())) {
                found.add(new GeocodeAddress(address, item.getTitle(), item.getLatLonPoint()));
            }
        }
        return found;
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
