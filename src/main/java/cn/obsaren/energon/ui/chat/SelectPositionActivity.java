/*
 * Shows a map either to pick the user's current position for sending or to view a position passed
 * in the intent, as chosen by the "isJustCheck" extra. In pick mode the first AMap location fix
 * becomes currentLocation and is marked on the map; in view mode the passed coordinates are
 * marked. Both modes end in onMapScreenShot, which crops the middle of a map screenshot to an
 * image file. In pick mode it returns that file with the coordinates as the result. showMarker
 * waits for onMapLoaded before drawing, and the activity forwards its lifecycle calls to the
 * MapView.
 */
package cn.obsaren.energon.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.helper.AppDirectories;
import cn.obsaren.energon.helper.EnergonDao;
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
import com.talvevo.lib.util.BitmapUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

/**
 * 发送位置
 */
public class SelectPositionActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnMapLoadedListener, AMap.OnMapScreenShotListener, AMap.OnMarkerClickListener {
    @ViewInject(R.id.select_pos_right_btn)
    private Button rightButton;
    @ViewInject(R.id.select_pos_mapview)
    private MapView mapView;

    private AMap aMap;
    private LocationManagerProxy locationManager;
    private AMapLocation currentLocation; // 当前位置信息

    /**
     * Coordinates of the shown marker: the first fix in pick mode, the intent values in view mode.
     * back2Now returns the camera to them.
     */
    private double latitude;
    private double longitude;

    private boolean justCheck = false;
    private String msgId; // 点击消息的ID
    /**
     * Zoom used when moving the camera, taken from the "zoomLevel" extra with 16 as the default.
     */
    private float zoomLevel = 16;
    /**
     * Set by onMapLoaded; showMarker checks it before drawing.
     */
    private boolean mapLoaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_position;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    @OnClick(R.id.head_back_btn)
    public void terminate(View view) {
        // Requests a screenshot, which is handled later in onMapScreenShot, and then finishes
        // through the base class without waiting for it.
        aMap.getMapScreenShot(this);
        super.terminate(view);
    }

    @OnClick(R.id.select_pos_right_btn)
    public void sendPos(View view) {
        // Without a fix there is nothing to send; otherwise the result is built and returned in
        // onMapScreenShot.
        if (currentLocation == null) {
            UiHelper.showToastRes(this, R.string.no_access_current_location);
        } else {
            aMap.getMapScreenShot(this);
        }
    }

    /**
     * 开启定位
     */
    private final void startLocating() {
        locationManager = LocationManagerProxy.getInstance(this);
        locationManager.setGpsEnable(true);
        // 3000 and 10 are the minimum time in milliseconds and the minimum distance in metres
        // between updates. Updates keep coming until onDestroy removes the listener.
        locationManager.requestLocationUpdates("lbs", 3000, 10, locationListener);
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only the first non-null fix is used, and later updates are ignored, so the marker
            // does not follow the device. The "desc" extra, when present, becomes the marker
            // title.
            if (aMapLocation != null && currentLocation == null) {
                currentLocation = aMapLocation;

                aMap.clear();
                Bundle locationExtras = currentLocation.getExtras();
                String desc = locationExtras != null ? locationExtras.getString("desc") : null;
                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
                showMarker(desc, latitude, longitude);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private void showMarker(String title, double latitude, double longitude) {
        // Until onMapLoaded sets mapLoaded, the call reschedules itself every 1000 ms through a
        // Handler, with no limit on retries. Once the map is loaded, clear() removes earlier
        // markers before the new one is added. The camera is then placed with zoomLevel, tilt 0
        // and bearing 30.
        if (mapLoaded) {
            aMap.clear();
            LatLng latLng = new LatLng(latitude, longitude);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title(title);
            markerOptions.snippet(title);
            markerOptions.position(latLng);
            markerOptions.draggable(true);
            // Anchor 0.5, 0.5 centres the marker icon on the position.
            markerOptions.anchor(0.5f, 0.5f);
            Marker marker = aMap.addMarker(markerOptions);
            marker.setVisible(true);
            aMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(latLng, zoomLevel, 0, 30)));
        } else {
            // 地图尚未加载完成，稍后重试
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMarker(title, latitude, longitude);
                }
            }, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapView needs its own onCreate with the saved state before getMap is used. onResume,
        // onPause and onDestroy are forwarded below for the same reason.
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);

        // The intent must carry extras, since they are read here without a check.
        Bundle extras = getIntent().getExtras();
        justCheck = extras.getBoolean("isJustCheck", false);
        msgId = extras.getString("msgId");
        zoomLevel = extras.getFloat("zoomLevel", 16);
        // View mode hides the send button and marks the passed position. Pick mode starts location
        // updates and marks the first fix.
        if (justCheck) {
            rightButton.setVisibility(View.GONE);
            String title = extras.getString("title");
            latitude = extras.getDouble("latitude");
            longitude = extras.getDouble("longitude");

            showMarker(title, latitude, longitude);
        } else
            startLocating();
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
        mapView.onDestroy();
        // Location updates are only requested in pick mode, so the proxy may be null here.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager.destory();
        }
        locationManager = null;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        Intent intent = new Intent();
        if (!justCheck) { // 是选择位置
            // With no fix, the callback returns without a result and without finishing.
            if (currentLocation == null)
                return;

            Bundle extras = currentLocation.getExtras();
            if (extras != null)
                intent.putExtra("title", extras.getString("desc"));
            intent.putExtra("longitude", currentLocation.getLongitude());
            intent.putExtra("latitude", currentLocation.getLatitude());
            // The zoom saved is the camera's current one, so it includes any zooming by the user.
            intent.putExtra("zoomLevel", aMap.getCameraPosition().zoom);

            String savePath = AppDirectories.getInstance().getScreenShotPath();
            int width = DensityUtil2.dpToPx(this, 206);
            int height = DensityUtil2.dpToPx(this, 120);
            // Crops a 206 by 120 dp window from the centre. For example, on a 1080 by 1920 px
            // screenshot at 3 px per dp the crop is 618 by 360 px, starting at x = (1080 - 618) >>
            // 1 = 231 and y = (1920 - 360) >> 1 = 780.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) >> 1, (bitmap.getHeight() - height) >> 1, width, height);
            BitmapUtil.saveBitmap(bitmap, savePath);

            intent.putExtra("savePath", savePath);

            setResult(Activity.RESULT_OK, intent);
        } else { // 只是查看位置
            // Failures while cropping, saving or storing the image are caught and printed, and the
            // activity still finishes.
            try {
                String savePath = AppDirectories.getInstance().getScreenShotPath();
                int width = DensityUtil2.dpToPx(this, 206);
                int height = DensityUtil2.dpToPx(this, 120);
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) >> 1, (bitmap.getHeight() - height) >> 1, width, height);
                BitmapUtil.saveBitmap(bitmap, savePath);

                // With a message id, the image path and coordinates are stored for that message. A
                // null return from saveLocationImage means they were not stored, so the screenshot
                // file is deleted.
                if (!StringUtils.isBlank(msgId)) {
                    if (EnergonDao.getInstance().saveLocationImage(msgId, savePath, latitude, longitude) == null) {
                        // 设置图片保存路径失败，需要删除截图文件
                        new File(savePath).delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // View mode always returns RESULT_CANCELED, so the caller gets no data.
            setResult(Activity.RESULT_CANCELED);
        }

        // Calls the base terminate directly, because the overridden terminate would request
        // another screenshot.
        super.terminate(rightButton);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true marks the click as handled, so only this info window and camera move run.
        marker.showInfoWindow();
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
        return true;
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
    }

    @OnClick(R.id.select_pos_back2now)
    public void back2Now(View view) {
        // In view mode the passed coordinates are used even without a fix.
        if (currentLocation == null && !justCheck) {
            UiHelper.showToastRes(mActivity, R.string.no_access_current_location);
        } else {
            LatLng latLng = new LatLng(latitude, longitude);
            // Uses the stored zoomLevel, not the camera's current zoom.
            aMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(latLng, zoomLevel, 0, 30)));
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The info window is a plain TextView with the marker title in black 10 sp text.
        TextView textView = new TextView(this);
        textView.setText(marker.getTitle());
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(10f);

        return textView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
