package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's PoiSearch. It searches PlaceTable instead of AMap's
 * servers: places whose name or address holds the keyword, in the query's city, within the
 * bound's radius (nearest first when the bound asks so), one page at a time. The result reaches
 * the listener on the main looper with code 0.
 */
public class PoiSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        // The search and paging run on the calling thread, before the post, unlike the AMap SDK,
        // which searches its server away from that thread. Only the listener call is deferred to
        // the main looper.
        final PoiResult result = search();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, 0);
                }
            }
        });
    }

    private PoiResult search() {
        List<PoiItem> found = new ArrayList<>();
        // The table's places have no discount or group-buy offers.
        boolean offersOnly = query.limitDiscount || query.limitGroupbuy;
        for (PoiItem item : PlaceTable.PLACES) {
            if (offersOnly) {
                break;
            }
            if (!isEmpty(query.queryString) && !item.getTitle().contains(query.queryString)
                    && !item.getSnippet().contains(query.queryString)) {
                continue;
            }
            if (!isEmpty(query.city) && !item.getCityName().startsWith(query.city)) {
                continue;
            }
            if (bound != null && PlaceTable.distance(bound.center, item.getLatLonPoint()) > bound.radiusInMeters) {
                continue;
            }
            found.add(item);
        }
        if (bound != null && bound.isDistanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(PlaceTable.distance(bound.center, a.getLatLonPoint()),
                            PlaceTable.distance(bound.center, b.getLatLonPoint()));
                }
            });
        }
        int from = Math.min(query.pageNum * query.pageSize, found.size());
        int to = Math.min(from + query.pageSize, found.size());
        int pageCount = (found.size() + query.pageSize - 1) / query.pageSize;
        return new PoiResult(query, new ArrayList<>(found.subList(from, to)), pageCount);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {

        private final String queryString;
        private final String category;
        private final String city;
        private int pageNum;
        private int pageSize = 20;
        private boolean limitDiscount;
        private boolean limitGroupbuy;

        /**
         * keyword, category and city; an empty one does not narrow the search. The place table
         * has no categories, so the category narrows nothing either.
         */
        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.category = category;
            this.city = city;
        }

        /** Pages are counted from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setLimitDiscount(boolean limitDiscount) {
            this.limitDiscount = limitDiscount;
        }

        public void setLimitGroupbuy(boolean limitGroupbuy) {
            this.limitGroupbuy = limitGroupbuy;
        }
    }

    public static class SearchBound {

        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }
    }
}
