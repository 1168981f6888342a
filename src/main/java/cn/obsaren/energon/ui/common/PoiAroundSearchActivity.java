/*
 * Lets the user pick a nearby place and returns it to the caller as a PointItem extra. The search
 * centre comes from "latitude"/"longitude" extras when "hasLatLon" is set; otherwise it comes from
 * a single location fix, after which location updates stop. searchPois sends an asynchronous AMap
 * POI search of 10 results per page within 2000 metres. onPoiSearched replaces the list on page 0
 * and appends later pages, which loadNextPage requests. "show_type" 0 starts in list view and 1 in
 * map view. The map shows up to the first 10 listed places.
 */
package cn.obsaren.energon.ui.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.PoiAdapter;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class PoiAroundSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AMap.OnMapLoadedListener, PoiSearch.OnPoiSearchListener {

    @ViewInject(R.id.btn_show_list)
    private Button btnShowList;
    @ViewInject(R.id.btn_show_map)
    private Button btnShowMap;
    @ViewInject(R.id.btn_next_page)
    private Button btnNextPage;
    @ViewInject(R.id.lv_poi_list)
    private PullToRefreshListView pullToRefreshListView;
    @ViewInject(R.id.map_poi_marker)
    private MapView mapView;
    @ViewInject(R.id.head_left_btn)
    private ImageView ivBack;
    @ViewInject(R.id.head_right_btn)
    private ImageView ivMore;
    @ViewInject(R.id.head_title)
    private TextView tvTitle;
    /**
     * Zero-based result page last requested. It is reset by searchPois and moved forward by
     * loadNextPage.
     */
    private int pageIndex;
    private int searchType;
    private LatLonPoint searchCenterPoint;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    /**
     * Last accepted search result. loadNextPage needs it to know the page count.
     */
    private PoiResult poiResult;
    private ArrayList<PoiItem> pois;
    private AMap aMap;
    private PoiOverlay poiOverlay;
    private LocationManagerProxy locationManager;
    /**
     * Set only by onMapLoaded. Once true, initMapView skips re-creating the map.
     */
    private boolean mapLoaded;
    private int showType;
    /**
     * Kept from onCreate because the map view may only be created later, when the user switches to
     * the map.
     */
    private Bundle mapSavedState;
    /**
     * Backing list shared by the list adapter, item clicks and the map overlay.
     */
    private ArrayList<PoiItem> lvPoiDatas = new ArrayList<PoiItem>();
    private PoiAdapter poiAdapter;
    private boolean hasLatLon;
    private PopupWindow pw;
    /**
     * Place the caller already chose, if any. It is pinned as a header row and left out of the
     * search results.
     */
    private PointItem selectedPoint;
    private ProgressDialog progDialog = null;

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Acts on the first non-null fix only, then removes and destroys the location manager,
            // so the search starts once per screen.
            if (aMapLocation != null) {
                searchCenterPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                searchPois();
                locationManager.removeUpdates(locationListener);
                locationManager.destroy();
                locationManager = null;
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }

        @Override
        public void onLocationChanged(Location location) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_poi_around_search;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        btnShowList.setOnClickListener(this);
        btnShowMap.setOnClickListener(this);
        btnNextPage.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivMore.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.loc));
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    protected boolean isNotCheckNetwork() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for initMapView, which may run long after onCreate.
        mapSavedState = savedInstanceState;
        Bundle bundle = getIntent().getExtras();
        // A failure reading the extra is ignored and leaves selectedPoint null; a missing key also
        // gives null.
        try {
            selectedPoint = (PointItem) bundle.getSerializable("PointItem");
        } catch (Exception e) {
        }
        hasLatLon = bundle.getBoolean("hasLatLon", false);
        showType = bundle.getInt("show_type", 0);
        // With no coordinates given, the search waits for the location listener to supply a
        // centre.
        if (hasLatLon) {
            searchCenterPoint = new LatLonPoint(bundle.getDouble("latitude"), bundle.getDouble("longitude"));
            searchPois();
        } else {
            startLocation();
        }
        updateViewVisibility();
        // Values other than 0 and 1 set up neither view.
        if (showType == 0) {
            initListView();
        } else if (showType == 1) {
            initMapView();
        }
    }

    /* 初始化列表视图 */
    private void initListView() {
        // First header row: tapping it returns RESULT_OK with no PointItem.
        View head = LayoutInflater.from(this).inflate(R.layout.poi_list_head, null);
        ImageView iv = (ImageView) head.findViewById(R.id.iv_selected_state);
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                terminate(view);
            }
        });
        pullToRefreshListView.getRefreshableView().addHeaderView(head);
        // When a place is already chosen, its selected mark moves from the first header to a
        // second header that returns that same place.
        if (selectedPoint != null) {
            iv.setVisibility(View.INVISIBLE);
            View v = LayoutInflater.from(this).inflate(R.layout.poi_item, null);
            TextView title = (TextView) v.findViewById(R.id.tv_loc_title);
            TextView addr = (TextView) v.findViewById(R.id.tv_loc_addr);
            ImageView selected = (ImageView) v.findViewById(R.id.iv_loc_state);
            title.setText(selectedPoint.getTitle());
            addr.setText(selectedPoint.getAddress());
            selected.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_OK, new Intent().putExtra("PointItem", selectedPoint));
                    terminate(view);
                }
            });
            pullToRefreshListView.getRefreshableView().addHeaderView(v);
        }
        // Only pulling up from the end triggers a refresh, and that loads the next page rather
        // than reloading.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });
        pullToRefreshListView.setOnItemClickListener(this);
        poiAdapter = new PoiAdapter(this, lvPoiDatas);
        pullToRefreshListView.setAdapter(poiAdapter);
    }

    /* 初始化地图视图 */
    private void initMapView() {
        if (!mapLoaded) {
            mapView.onCreate(mapSavedState);
            aMap = mapView.getMap();
            aMap.setOnMapLoadedListener(this);
        }
    }

    /* 更新显示试图 */
    private void updateViewVisibility() {
        if (showType == 0) {
            pullToRefreshListView.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
        } else if (showType == 1) {
            pullToRefreshListView.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
        }
    }

    protected void searchPois() {
        showProgress();
        pageIndex = 0;
        // Empty keyword, category and city, so the result comes from the circular bound set below.
        query = new PoiSearch.Query("", "", "");
        query.setPageSize(10);
        query.setPageNum(pageIndex);
        // Forced to 0, so only the first case runs and neither the group-buy nor the discount
        // limit is applied.
        searchType = 0;
        switch (searchType) {
            case 0:
                query.setLimitDiscount(false);
                query.setLimitGroupbuy(false);
                break;
            case 1:
                query.setLimitGroupbuy(true);
                query.setLimitDiscount(false);
                break;
            case 2:
                query.setLimitGroupbuy(false);
                query.setLimitDiscount(true);
                break;
            case 3:
                query.setLimitGroupbuy(true);
                query.setLimitDiscount(true);
                break;
            default:
                break;
        }
        if (searchCenterPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Circle of 2000 metres around the centre. The true flag asks for results sorted by
            // distance.
            poiSearch.setBound(new PoiSearch.SearchBound(searchCenterPoint, 2000, true));
            poiSearch.searchPOIAsyn();
        } else {
            UiHelper.showToastRes(this, R.string.no_result);
        }
    }

    /**
     * 加载下一页数据
     */
    public void loadNextPage() {
        // Paging needs a prior accepted result. Otherwise the pull spinner is just stopped.
        if (query != null && poiSearch != null && poiResult != null) {
            // Page numbers are zero-based. For example, with 3 pages a pageIndex of 1 requests
            // page 2, and at pageIndex 2 the no-result toast ends paging.
            if (poiResult.getPageCount() - 1 > pageIndex) {
                pageIndex++;
                // Reuses the same query object, so the equality check in onPoiSearched accepts the
                // next page.
                query.setPageNum(pageIndex);
                poiSearch.searchPOIAsyn();
            } else {
                UiHelper.showToastRes(this, R.string.no_result);
                pullToRefreshListView.onRefreshComplete();
            }
        } else {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    /* 开始定位 */
    private final void startLocation() {
        locationManager = LocationManagerProxy.getInstance(this);
        locationManager.setGpsEnable(true);
        // Asks for updates every 3000 ms or 10 m of movement. In practice it stops after the first
        // fix.
        locationManager.requestLocationUpdates("lbs", 3000, 10, locationListener);
    }

    /**
     * 过滤选中的数据
     */
    private ArrayList<PoiItem> filterOutSelected(ArrayList<PoiItem> pois) {
        ArrayList<PoiItem> data = new ArrayList<PoiItem>();
        if (selectedPoint != null) {
            for (PoiItem i : pois) {
                if (!selectedPoint.getTitle().equals(i.getTitle())) {
                    data.add(i);
                }
            }
        } else {
            data = pois;
        }
        return data;
    }

    private void showProgress() {
        // The dialog is reused across searches and only re-configured and shown again.
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在搜索中");
        progDialog.show();
    }

    private void hideProgress() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int i) {
        // The spinner and pull-to-refresh are stopped first, whatever the outcome.
        hideProgress();
        pullToRefreshListView.onRefreshComplete();
        if (i == 0) {
            if (result != null && result.getQuery() != null) {
                // A result for any query other than the current one is dropped without a message.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    pois = poiResult.getPois();
                    poiResult.getSearchSuggestionCitys();
                    if (pois != null && pois.size() > 0) {
                        // Page 0 results replace the list. Later pages are appended.
                        if (pageIndex <= 0) {
                            lvPoiDatas.clear();
                            lvPoiDatas.addAll(0, filterOutSelected(pois));
                            poiAdapter.notifyDataSetChanged();
                        } else {
                            lvPoiDatas.addAll(lvPoiDatas.size(), filterOutSelected(pois));
                            poiAdapter.notifyDataSetChanged();
                        }
                    } else {
                        UiHelper.showToastRes(this, R.string.no_result);
                    }
                }
            } else {
                UiHelper.showToastRes(this, R.string.no_result);
            }
        } else if (i == 27) {
            UiHelper.showToastRes(this, R.string.error_network);
        } else if (i == 32) {
            UiHelper.showToastRes(this, R.string.error_key);
        } else {
            UiHelper.showToast(this, getString(R.string.error_other) + i);
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(v);
                break;
            case R.id.head_right_btn:
                // Popup offering the list and map views. Its two entries come back to this same
                // onClick.
                View root = LayoutInflater.from(this).inflate(R.layout.poi_show_type, null);
                root.findViewById(R.id.tv_show_list).setOnClickListener(this);
                root.findViewById(R.id.tv_show_map).setOnClickListener(this);
                pw = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setContentView(root);
                pw.setOutsideTouchable(true);
                pw.setFocusable(true);
                pw.showAsDropDown(v);
                break;
            case R.id.btn_show_list:
                // Starts the search again from page 0 without changing which view is visible.
                searchPois();
                break;
            case R.id.btn_next_page:
                loadNextPage();
                break;
            case R.id.tv_show_list:
                pullToRefreshListView.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                // Only reachable from the popup, so pw is already set here.
                pw.dismiss();
                break;
            case R.id.btn_show_map:
            case R.id.tv_show_map:
                pullToRefreshListView.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                // Makes sure aMap exists when the screen started in list mode.
                initMapView();
                aMap.clear();
                // At most the first 10 listed places go on the map. For example, 23 items map 0–9,
                // and 4 items map all 4.
                int size = lvPoiDatas.size() < 10 ? lvPoiDatas.size() : 10;
                poiOverlay = new PoiOverlay(aMap, lvPoiDatas.subList(0, size));
                poiOverlay.removeFromMap();
                poiOverlay.addToMap();
                poiOverlay.zoomToSpan();
                // pw is null when the map button was used before the popup ever opened.
                if (pw != null) {
                    pw.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list position counts header rows. For example, with two headers, position 2 is the
        // first search result.
        PoiItem item = lvPoiDatas.get(i - pullToRefreshListView.getRefreshableView().getHeaderViewsCount());
        Intent intent = new Intent();
        intent.putExtra("PointItem", new PointItem(item.getTitle(), item.getSnippet(), item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
        setResult(RESULT_OK, intent);
        terminate(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards lifecycle calls to the map view, which needs them to run.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Still set only if no location fix arrived, so updates are stopped here instead.
        if (null != locationManager) {
            locationManager.removeUpdates(locationListener);
            locationManager.destory();
        }
        locationManager = null;
    }

}
