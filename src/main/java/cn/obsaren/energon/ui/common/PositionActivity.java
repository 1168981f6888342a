/*
 * Shows a place on a map with nearby points of interest and returns the place the user picks to
 * the calling screen. The starting point comes from one of three places: an address passed in and
 * geocoded, a passed point in view-only mode, or the device's first location fix. Each of these
 * routes ends in showPosition, which places a marker, moves the camera and starts a paged 2000 m
 * POI search around searchCenter. Search results fill poiItemList, which backs the list adapter.
 * Tapping an entry returns it as a PointItem, while the send button returns a cropped map
 * screenshot together with the current fix.
 */
package cn.obsaren.energon.ui.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.PoiAdapter;
import cn.obsaren.energon.helper.AppDirectories;
import cn.obsaren.energon.helper.LatLngConverter;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.ImageUtils;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class PositionActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnMapLoadedListener,
    AMap.OnMapScreenShotListener, AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener,
    PoiSearch.OnPoiSearchListener {

    @ViewInject(R.id.head_title)
    TextView titleText;
    @ViewInject(R.id.tv_address_tip)
    TextView addressTipText;
    @ViewInject(R.id.et_search)
    EditText searchInput;
    @ViewInject(R.id.tv_cancel)
    TextView cancelButton;
    @ViewInject(R.id.head_right_btn)
    private ImageView mSendButton;
    @ViewInject(R.id.select_pos_mapview)
    private MapView mapView;
    @ViewInject(R.id.lv_poi_list)
    private PullToRefreshListView poiListView;

    private AMap aMap;
    private GeocodeSearch geocodeSearch;
    private LocationManagerProxy locationManager;
    /**
     * Holds only the first fix, because the listener ignores later ones once this is set. sendPos
     * and back2Now both need it to be non-null.
     */
    private AMapLocation currentLocation;

    /**
     * latitude and longitude come from the first fix or the passed point, and back2Now recentres
     * on them. Map taps and geocoded searches move the marker but leave these two unchanged.
     */
    private double latitude;
    private double longitude;

    /**
     * Zero-based page of the current POI search. searchPois resets it and loadMorePois increments
     * it, and onPoiSearched reads it to choose between replacing and appending.
     */
    private int pageIndex;
    /**
     * onPoiSearched compares each result's query with this one, so results from an older search
     * are dropped.
     */
    private PoiSearch.Query poiQuery;
    private int searchFilterType;
    /**
     * Centre of the POI search. searchPois sends nothing while it is null.
     */
    private LatLonPoint searchCenter;
    private PoiSearch poiSearch;
    private PoiResult poiResult;
    private ArrayList<PoiItem> poiItems;
    private PoiAdapter poiAdapter;


    /**
     * Point supplied by the caller. In view-only mode it is shown at start, and its title is used
     * to filter it out of the POI list.
     */
    private PointItem initialPoint;
    private boolean justCheck = false;
    private boolean showRightButton = false;
    private float zoomLevel = 16f;
    private ProgressDialog progressDialog;
    /**
     * Set once by onMapLoaded. Until then showPosition keeps rescheduling itself.
     */
    private boolean mapLoaded = false;
    private String addressText;
    /**
     * The list given to poiAdapter. onPoiSearched changes it in place and then calls
     * notifyDataSetChanged, and item clicks index into it.
     */
    private ArrayList<PoiItem> poiItemList = new ArrayList<>();

    /**
     * When true, tapping the map moves the marker to the tapped point and searches there.
     */
    private boolean changePosEnabled = true;

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(Location location) {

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
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Only the first fix is used, so later updates never move the marker or reset the
                // search.
                if (currentLocation == null) {
                    currentLocation = aMapLocation;
                    aMap.clear();
                    // The "desc" extra becomes the marker title. It is an empty string when the
                    // fix carries no extras.
                    String desc = aMapLocation.getExtras() != null
                        ? aMapLocation.getExtras().getString("desc") : "";
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();
                    searchCenter = new LatLonPoint(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude());
                    showPosition(desc, latitude, longitude);
                }
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapView needs the activity's lifecycle forwarded to it, starting with onCreate before
        // getMap is called. onResume, onPause and onDestroy forward the rest.
        mapView.onCreate(savedInstanceState);
        UiHelper.showView(mSendButton);
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);

        // 设置搜索地址监听器
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        // Each tap restarts the POI search from page 0 around the tapped point. The stored
        // latitude and longitude stay on the original fix.
        if (changePosEnabled) {
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    pageIndex = 0;
                    showPosition("", latLng.latitude, latLng.longitude);
                }
            });
        }

        if (!showRightButton) {
            mSendButton.setVisibility(View.GONE);
        }

        // View-only mode shows the passed point without locating, so currentLocation stays null
        // here.
        if (justCheck) {
            mSendButton.setVisibility(View.GONE);
            if (initialPoint != null) {
                searchCenter = new LatLonPoint(initialPoint.getLat(), initialPoint.getLon());
                latitude = initialPoint.getLat();
                longitude = initialPoint.getLon();
                showPosition(initialPoint.getAddress(), searchCenter.getLatitude(),
                    searchCenter.getLongitude());
            }
        } else {
            // A passed address is geocoded first. onGeocodeSearched falls back to startLocating
            // when the lookup fails or finds nothing.
            if (!StringUtils.isBlank(addressText)) {
                geocodeAddress(addressText);
            } else {
                // 开始定位
                startLocating();
            }
        }

        cancelButton.setOnClickListener(view -> clearSearchText(view));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends a geocode request, and each request that fails or finds nothing
                // starts locating again.
                geocodeAddress(s.toString());
            }
        });
    }

    /**
     * Clearing the text fires afterTextChanged, which geocodes the now-empty text.
     */
    void clearSearchText(View v) {
        searchInput.getText().clear();
    }

    @Override
    @OnClick({R.id.head_left_btn})
    public void terminate(View view) {
        super.terminate(view);
    }

    @OnClick(R.id.head_right_btn)
    public void sendPos(View view) {
        // The screenshot callback reads coordinates from currentLocation, so it is only requested
        // once a fix exists.
        if (currentLocation == null) {
            UiHelper.showToastRes(PositionActivity.this, R.string.no_access_current_location);
        }
        else {
            aMap.getMapScreenShot(this);
        }
    }

    @Override
    protected void initData() {
        progressDialog = new ProgressDialog(this);


        final Bundle bundle = getIntent().getExtras();
        try {
            initialPoint = (PointItem) bundle.getSerializable("PointItem");
        }
        catch (Exception e) {
            finish();
        }
        // Defaults when extras are absent: not view-only, send button shown, map taps enabled,
        // zoom 16.
        justCheck = bundle.getBoolean("isJustCheck", false);
        showRightButton = bundle.getBoolean("isShow", true);
        changePosEnabled = bundle.getBoolean("isChangePos", true);
        zoomLevel = bundle.getFloat("zoomLevel", 16f);
        addressText = bundle.getString("address");
        if (!StringUtils.isBlank(addressText)) {
            addressTipText.setVisibility(View.VISIBLE);
            addressTipText.setText(addressText);
        }
    }

    @Override
    protected void initView() {
        titleText.setText("位置");
    }

    @Override
    protected void afterViewInit() {
        // Only pulling up from the bottom loads the next page. The pull-down handler does nothing.
        poiListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        poiListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMorePois();
            }
        });

        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions count header rows, so the header count is subtracted to index
                // poiItemList. With one header, position 1 maps to item 0.
                final PoiItem poiItem = poiItemList.get(i - ((ListView) poiListView.getRefreshableView()).getHeaderViewsCount());
                final Intent data = new Intent();
                // The returned content is the city name followed directly by the snippet, with no
                // separator.
                final String content = poiItem.getCityName() + poiItem.getSnippet();

                data.putExtra("PointItem", new PointItem(poiItem.getTitle(), content, poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
                setResult(RESULT_OK, data);
                terminate(view);
            }
        });
        poiAdapter = new PoiAdapter(this, poiItemList);
        poiListView.setAdapter(poiAdapter);
    }

    private final void startLocating() {
        locationManager = LocationManagerProxy.getInstance(this);
        locationManager.setGpsEnable(true);
        // Updates keep arriving until onDestroy removes the listener, but the listener acts only
        // on the first one.
        locationManager.requestLocationUpdates("lbs", -1, 3000F, locationListener);
    }

    /**
     * While the map is not yet loaded, the call reposts itself after 1000 ms until mapLoaded is
     * set. searchPois still runs on every call, loaded or not, using whatever searchCenter holds
     * at that moment.
     */
    private void showPosition(final String title, final double latitude, final double longitude) {
        if (mapLoaded) {
            aMap.clear();
            final LatLng position = new LatLng(latitude, longitude);
            // Keeping searchCenter in step with the marker makes the POI search centre on the
            // point just shown.
            searchCenter = new LatLonPoint(position.latitude, position.longitude);
            aMap.addMarker(new MarkerOptions()
                .title(title)
                .snippet(title)
                .position(position)
                .draggable(true)
                .anchor(0.5f, 0.5f))
                .setVisible(true);
            aMap.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(position, zoomLevel, 0, 30)));
        } else {
            // 地图尚未加载完成，稍后重试
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPosition(title, latitude, longitude);
                }
            }, 1000);
        }
        searchPois();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates and releases the manager. Nulling the field also covers the case
        // where locating never started.
        mapView.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager.destory();
        }

        locationManager = null;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        final Intent data = new Intent();
        // sendPos only requests the screenshot when currentLocation is non-null.
        final Bundle bundle = currentLocation.getExtras();
        if (bundle != null) {
            data.putExtra("title", bundle.getString("desc"));
        }
        data.putExtra("longitude", currentLocation.getLongitude());
        data.putExtra("latitude", currentLocation.getLatitude());
        // Returns the camera's current zoom, which may differ from zoomLevel if the user zoomed.
        data.putExtra("zoomLevel", aMap.getCameraPosition().zoom);
        String path = AppDirectories.getInstance().getScreenShotPath();
        int width = DensityUtil2.dip2px(this, 206f);
        int height = DensityUtil2.dip2px(this, 120f);
        bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) >> 1, (bitmap.getHeight() - height) >> 1, width, height);
        ImageUtils.saveBitmap(bitmap, path);
        data.putExtra("savePath", path);
        setResult(RESULT_OK, data);
        terminate(mSendButton);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
        // Returning true marks the click as handled after the info window is shown and the camera
        // is panned to the marker.
        return true;
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The info window is just the marker title in 10-unit black text.
        final TextView tv = new TextView(this);
        tv.setText(marker.getTitle());
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(10F);
        return tv;
    }

    @OnClick(R.id.iv_back)
    public void back2Now(final View v) {
        // Recentres on the stored latitude and longitude. These hold the first device fix, or the
        // passed point in view-only mode.
        if (currentLocation != null || justCheck) {
            final LatLng position = new LatLng(latitude, longitude);
            aMap.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(position, zoomLevel, 0, 30)));
        }
        else {
            UiHelper.showToastRes(mActivity, R.string.no_access_current_location);
        }
    }

    /**
     * 本地兴趣点搜索
     */
    protected void searchPois() {
        // Every call builds a fresh query with empty keyword, type and city strings, requesting 10
        // results per page starting from page 0.
        pageIndex = 0;
        poiQuery = new PoiSearch.Query("", "", "");
        poiQuery.setPageSize(10);
        poiQuery.setPageNum(pageIndex);
        searchFilterType = 0;


        // searchFilterType was set to 0 just above, so case 0 runs and neither the group-buy limit
        // nor the discount limit is applied.
        switch (searchFilterType) {
            case 0:
                poiQuery.setLimitDiscount(false);
                poiQuery.setLimitGroupbuy(false);
                break;
            case 1:
                poiQuery.setLimitGroupbuy(true);
                poiQuery.setLimitDiscount(false);
                break;
            case 2:
                poiQuery.setLimitGroupbuy(false);
                poiQuery.setLimitDiscount(true);
                break;
            case 3:
                poiQuery.setLimitGroupbuy(true);
                poiQuery.setLimitDiscount(true);
                break;
        }
        // A new PoiSearch bound to a 2000 m circle around searchCenter is created for each search.
        // Results arrive in onPoiSearched.
        if (searchCenter != null) {
            poiSearch = new PoiSearch(this, poiQuery);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以searchCenter点为圆心，其周围2000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(searchCenter, 2000, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * 加载更多
     */
    public void loadMorePois() {
        // Needs a previous result to know the page count. For example, with getPageCount 3 and
        // pageIndex 1, the check 2 > 1 fetches page 2; at pageIndex 2, 2 > 2 fails and a no-result
        // toast is shown. The branches that do not search stop the refresh spinner themselves, and
        // the searching branch leaves that to onPoiSearched.
        if (poiQuery != null && poiSearch != null && poiResult != null) {
            if (poiResult.getPageCount() - 1 > pageIndex) {
                pageIndex++;
                poiQuery.setPageNum(pageIndex);
                poiSearch.searchPOIAsyn();
            } else {
                poiListView.onRefreshComplete();
                UiHelper.showToastRes(PositionActivity.this, R.string.no_result);
            }
        } else {
            poiListView.onRefreshComplete();
        }
    }

    /**
     * Drops POIs whose title equals initialPoint's title. Without an initialPoint, the input list
     * is returned as it is.
     */
    private ArrayList<PoiItem> excludeCurrentPoi(final ArrayList<PoiItem> poiList) {
        ArrayList<PoiItem> newPoiList = new ArrayList<>();
        if (initialPoint != null) {
            for (PoiItem poi : poiList) {
                if (!initialPoint.getTitle().equals(poi.getTitle())) {
                    newPoiList.add(poi);
                }
            }
            return newPoiList;
        }
        else {
            return poiList;
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {

        // The dialog and the pull-up spinner are cleared before the result is checked, so both end
        // even on errors.
        UiHelper.dismissDialog();
        poiListView.onRefreshComplete();
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Results for a query other than the current poiQuery are ignored without any
                // message.
                if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
                    poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息


                    if (poiItems != null && poiItems.size() > 0) {
                        // Page 0 replaces the list's contents, and later pages are appended to the
                        // end of it.
                        if (pageIndex <= 0) {
                            poiItemList.clear();
                            poiItemList.addAll(0, excludeCurrentPoi(poiItems));
                            poiAdapter.notifyDataSetChanged();
                        } else {
                            poiItemList.addAll(poiItemList.size(), excludeCurrentPoi(poiItems));
                            poiAdapter.notifyDataSetChanged();
                        }

                    } else {
                        UiHelper.showToastRes(PositionActivity.this, R.string.no_result);
                    }
                }
            } else {
                UiHelper.showToastRes(PositionActivity.this, R.string.no_result);
            }
        } else if (rCode == 27) {
            UiHelper.showToastRes(PositionActivity.this, R.string.error_network);
        } else if (rCode == 32) {
            UiHelper.showToastRes(PositionActivity.this, R.string.error_key);
        } else {
            UiHelper.showToast(PositionActivity.this, getString(R.string.error_other) + rCode);
        }

    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }

    /**
     * 响应地理编码
     */
    public void geocodeAddress(String address) {
        // name表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        GeocodeQuery query = new GeocodeQuery(address, "");
        // The reply arrives asynchronously in onGeocodeSearched.
        geocodeSearch.getFromLocationNameAsyn(query);// 异步地理编码请求
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only the first match is used. showPosition then moves the camera again to zoomLevel once
        // the map is loaded, and it centres the next POI search on this match.
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                final GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLngConverter.toLatLng(address.getLatLonPoint()), 15));
                showPosition(address.getFormatAddress(), address.getLatLonPoint().getLatitude(), address.getLatLonPoint().getLongitude());
            } else {
                startLocating();
            }
        } else {
            startLocating();
        }
    }
}
