/*
 * Lets the user type a place name, geocode it, check the result on the map and return a PointItem
 * to the calling screen. The locate icon geocodes the typed text behind a cancelable progress
 * dialog. The first match fills pointItem, which is then opened in PositionActivity in view-only
 * mode with request code 1. Both header buttons instead return pointItem with its address replaced
 * by the typed text.
 */
package cn.obsaren.energon.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PositionTextActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    @ViewInject(R.id.head_left_btn)
    private ImageView leftButton;
    @ViewInject(R.id.head_title)
    private TextView titleText;
    @ViewInject(R.id.head_right_btn)
    private TextView rightButton;
    @ViewInject(R.id.et_location)
    EditText locationInput;
    @ViewInject(R.id.iv_location)
    ImageView locateButton;

    private GeocodeSearch geocodeSearch; // 通过关键字搜索地址
    /**
     * Comes from the caller's "PointItem" extra, or is a blank item when that extra cannot be
     * cast. geocodeAddress's callback overwrites its coordinates, title and address.
     */
    private PointItem pointItem;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_position_text;
    }

    @Override
    protected void initData() {
        try {
            pointItem = (PointItem) getIntent().getSerializableExtra("PointItem");
        }
        catch (Exception e) {
            e.printStackTrace();
            pointItem = new PointItem();
        }
    }

    @Override
    protected void initView() {
        titleText.setText("位置");
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);
        // Pre-fills the input with the caller's address so the user can edit it or locate it.
        if (pointItem != null) {
            locationInput.setText(pointItem.getAddress());

        }

    }

    @Override
    protected void afterViewInit() {
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Both header buttons return the typed text before closing, so going back also saves
            // it.
            case R.id.head_left_btn:
                saveResult();
                terminate(leftButton);
                break;

            case R.id.head_right_btn:
                saveResult();
                terminate(rightButton);
                break;

            case R.id.iv_location:
                // Blank input only shows a toast, and no geocode request or dialog is started.
                if (StringUtils.isBlank(locationInput.getText().toString())) {
                    UiHelper.showToast(this, "请输入一个基准位置");
                }
                else {
                    geocodeAddress(locationInput.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a RESULT_OK from the request-1 map screen is handled. Its intent is forwarded
            // unchanged as this screen's result before finishing, and any other result leaves this
            // screen open.
            switch (requestCode) {
                case 1:
                    setResult(RESULT_OK, data);
                    terminate(leftButton);
                    break;
            }
        }
    }


    /**
     * Only the address is overwritten. Lat, lon and title keep the caller's values or those from
     * the last successful geocode.
     */
    void saveResult() {
        if (pointItem == null) {
            pointItem = new PointItem();
        }
        pointItem.setAddress(locationInput.getText().toString());
        final Intent intent = new Intent();
        intent.putExtra("PointItem", pointItem);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Closes the dialog opened by geocodeAddress, whatever the outcome.
        UiHelper.dismissDialog();
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                String addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                    + address.getFormatAddress();
                if (pointItem == null) {
                    pointItem = new PointItem();
                }
                pointItem.setAddress(address.getFormatAddress());
                pointItem.setLat(address.getLatLonPoint().getLatitude());
                pointItem.setLon(address.getLatLonPoint().getLongitude());
                // The title is set to the match's building name.
                pointItem.setTitle(address.getBuilding());

                Bundle bundle = new Bundle();
                // isJustCheck makes PositionActivity show this point without locating and hide its
                // send button.
                bundle.putBoolean("isJustCheck", true);
                bundle.putSerializable("PointItem", pointItem);
                UiHelper.startActivityForResultWithBundle(this, PositionActivity.class, bundle, 1);
            } else {
                UiHelper.showToastRes(PositionTextActivity.this, R.string.crm_no_loc);
            }
        } else if (rCode == 27) {
            UiHelper.showToastRes(PositionTextActivity.this, R.string.error_network);
        } else if (rCode == 32) {
            UiHelper.showToastRes(PositionTextActivity.this, R.string.error_key);
        } else {
            UiHelper.showToastRes(PositionTextActivity.this, R.string.crm_no_loc);
        }

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        UiHelper.dismissDialog();

    }

    public void geocodeAddress(String address) {
        // The dialog stays up until onGeocodeSearched dismisses it.
        UiHelper.showCancelableDialog(this, "", "定位中");
        // name表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        GeocodeQuery query = new GeocodeQuery(address, "");
        geocodeSearch.getFromLocationNameAsyn(query);// 异步地理编码请求
    }

}
