/*
 * Shows a form for creating or editing a CRM customer record and saves it through background
 * tasks. The record comes from the "customer" extra, or a blank one is made with -1 option
 * indexes. Each picker screen is opened with its own request code, and onActivityResult writes the
 * chosen value to both the view and the record. Saving checks four required fields, copies the
 * typed text into the record and runs task 0; handleAction then stores the returned id, starts
 * task 11 to upload any pictures not yet sent, triggers a sync and closes. The picture grid's list
 * keeps an add-icon entry at its end, and new pictures are inserted ahead of it.
 */
package cn.obsaren.energon.ui.crm;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ShareImageAdapter3;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.StorageDirs;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.CustomerPhase;
import cn.obsaren.energon.model.DetailCustomer;
import cn.obsaren.energon.model.ICOptImage;
import cn.obsaren.energon.model.ImageEntity;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.model.ShareImage;
import cn.obsaren.energon.serv.SyncCrmDataService;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.common.ChoiseGalleryActivity;
import cn.obsaren.energon.ui.common.PositionActivity;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.FileUtils;
import com.talvevo.lib.util.HttpUtils;
import com.talvevo.lib.util.IntUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.LogUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.MyGridView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomerActivity extends SwipBaseActivity implements
        View.OnClickListener, ICOptImage,
        GeocodeSearch.OnGeocodeSearchListener, NetTask {
    @ViewInject(R.id.head_left_btn)
    private ImageView leftButton;
    @ViewInject(R.id.head_title)
    private TextView titleText;
    @ViewInject(R.id.head_right_btn)
    private TextView rightButton;
    @ViewInject(R.id.customer_name)
    private EditText nameEdit;
    @ViewInject(R.id.customer_trade_layout)
    private View tradeLayout;
    @ViewInject(R.id.customer_trade)
    private TextView tradeText;
    @ViewInject(R.id.customer_address)
    private EditText addressEdit;
    @ViewInject(R.id.customer_type_layout)
    private View typeLayout;
    @ViewInject(R.id.customer_type)
    private TextView typeText;
    @ViewInject(R.id.customer_class_layout)
    private View classLayout;
    @ViewInject(R.id.customer_class)
    private TextView classText;
    @ViewInject(R.id.customer_scale_layout)
    private View scaleLayout;
    @ViewInject(R.id.customer_scale)
    private TextView scaleText;
    @ViewInject(R.id.customer_status_layout)
    private View statusLayout;
    @ViewInject(R.id.customer_status)
    private TextView statusText;
    @ViewInject(R.id.customer_remark)
    private EditText remarkEdit;
    @ViewInject(R.id.customer_owner)
    private TextView ownerText;
    @ViewInject(R.id.customer_owner_layout)
    private RelativeLayout ownerLayout;
    @ViewInject(R.id.customer_city)
    private EditText cityEdit;
    /**
     * The record shown by the form; the UI thread fills it, and the worker tasks in run() read it
     * for the save and for the upload's ObjectId.
     */
    private DetailCustomer customer;
    /**
     * Sets the screen title and button text, and is passed to saveCustomer to choose between
     * updating and creating.
     */
    private boolean isEdit;
    /**
     * The last options picked for industry, type, class and scale; each is null until its picker
     * returns or, for type, until the "CustomerType" extra supplies it.
     */
    private Option industryOption, typeOption, classOption, scaleOption;
    /**
     * The phase picked in the phase screen; null until request 4 returns, in which case the save
     * keeps the phase index already on customer.
     */
    private CustomerPhase phase;
    //没有客户的值的默认值
    private int defaultIndex = -1;
    /**
     * The id sent by task 12 to deletePic.
     */
    private String customerId;
    /**
     * The geocoder whose callbacks arrive in onGeocodeSearched and onRegeocodeSearched; it is
     * created in afterViewInit.
     */
    private GeocodeSearch geocodeSearch;
    /**
     * The last location, from either the position screen (request 16) or a geocode result;
     * onGeocodeSearched reuses it rather than making a new one when it exists.
     */
    private PointItem pointItem;

    @ViewInject(R.id.gv_img)
    public MyGridView imageGrid;
    /**
     * The grid's backing list: pictures from the server, local pictures waiting for upload and a
     * trailing add-icon entry; task 11 reads it on the worker thread.
     */
    private ArrayList<ShareImage> images;
    private ShareImageAdapter3 imageAdapter;
    /**
     * The picture-source dialog, built once in select() and shown again on later calls.
     */
    private Dialog dialog;
    private Button takePhotoButton;
    private Button galleryButton;
    private Button cancelButton;
    /**
     * The file path the camera was asked to write to; it is set just before the capture intent
     * starts and read back when request 6 returns.
     */
    private String photoPath;
    @ViewInject(R.id.iv_local)
    private ImageView localButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_customer;
    }

    @Override
    protected void initData() {
        // Only a serialized "customer" extra is read; without one, customer stays null until
        // bindCustomer creates a blank record.
        super.initData();
        if (getIntent().hasExtra("customer")) {
            customer = (DetailCustomer) getIntent().getSerializableExtra("customer");
        }
        // The anonymous listeners and the picker launches use mActivity as the context and as the
        // activity that receives results.
        mActivity = this;

    }

    @Override
    protected void initView() {
        super.initView();
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        // The title is only set for edits; for a new customer the layout's own title text stays.
        if (isEdit) {
            titleText.setText("客户资料");
            rightButton.setText("保存");
        } else {
            rightButton.setText("新建客户");
        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        tradeLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        classLayout.setOnClickListener(this);
        scaleLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        ownerLayout.setOnClickListener(this);
        localButton.setOnClickListener(this);
        // Starts with the signed-in user as owner; bindCustomer may replace this with the stored
        // owner's name.
        ownerText.setText(MyApplication.getInstance().getUserInfo().getUserName());

        // The add-icon entry goes in first, so an empty grid still offers the add tile.
        images = new ArrayList<ShareImage>();
        addAddIcon();
        imageAdapter = new ShareImageAdapter3(this, this, images);
        imageGrid.setAdapter(imageAdapter);
        // Must run after the adapter exists, because for a loaded customer it swaps in a new list
        // and a new adapter.
        bindCustomer();
    }

    /**
     * Copies a loaded customer into the views, or creates a blank record for a new one, then
     * applies the "CustomerType" extra and the edit permission.
     */
    private void bindCustomer() {
        if (customer != null) {
            nameEdit.setText(customer.getCustomerName());
            tradeText.setText(customer.getIndustryName());
            addressEdit.setText(customer.getAddress());
            typeText.setText(customer.getTypeName());
            statusText.setText(customer.getPhaseName());
            remarkEdit.setText(customer.getDescription());
            scaleText.setText(customer.getScaleName());
            classText.setText(customer.getClassName());
            // A fresh list replaces the one from initView, so the adapter made there no longer
            // sees it; that is why a new adapter is set below.
            images = new ArrayList<ShareImage>();
            if (!CollectionUtil.isEmpty(customer.getImageList())) {
                List<ImageEntity> imageEntities = customer.getImageList();
                for (int i = 0; i < imageEntities.size(); i++) {
                    ImageEntity imageEntity = imageEntities.get(i);
                    ShareImage image = new ShareImage();
                    // Server pictures are marked uploaded so task 11 skips them, and their imageId
                    // is kept so they can be identified later.
                    image.isUploaded = true;
                    image.sdcardPath = imageEntity.getImageURL();
                    image.isSeleted = true;
                    image.imageId = imageEntity.getImageId();
                    images.add(image);
                }

            }
            // The add icon is appended after the server pictures, so it stays last.
            addAddIcon();

            imageAdapter = new ShareImageAdapter3(this, this, images);
            imageGrid.setAdapter(imageAdapter);

            // Falls back to the signed-in user's name when the stored owner name is empty, so the
            // required owner field is filled.
            String onwerName = customer.getOwnerName();
            if (!StringUtils.isEmpty(onwerName)) {
                ownerText.setText(onwerName);
            } else {
                ownerText.setText(MyApplication.getInstance().getUserInfo().getUserName());
            }
            if (!StringUtils.isEmpty(customer.getCity())) {
                cityEdit.setText(customer.getCity());
            }
        } else {
            customer = new DetailCustomer();
            // With -1 indexes and empty names, the picker clicks in onClick pass no "index", so no
            // option starts out preselected.
            customer.setClassIndex(defaultIndex);
            customer.setScaleIndex(defaultIndex);
            customer.setTypeIndex(defaultIndex);
            customer.setIndustryIndex(defaultIndex);
            //新建客户的阶段默认给一个值0
            customer.setPhaseIndex("0");
        }
        // Runs for both new and loaded records, so a type passed in by the caller overrides the
        // stored type.
        if (getIntent().hasExtra("CustomerType")) {
            typeOption = (Option) getIntent().getSerializableExtra("CustomerType");
            typeText.setText(typeOption.getName());
            customer.setTypeIndex(typeOption.getIndexValue());
        }
        //权限
        if (!canEdit()) {
            // Hides the save button instead of disabling the fields; each picker click also checks
            // canEdit on its own.
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void afterViewInit() {
        super.afterViewInit();
        // Binds the geocoder to this activity so both geocode callbacks land here.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left_btn:
                terminate(view);
                break;
            case R.id.head_right_btn:
                // The save path requires name, owner, city and address; the text is trimmed first,
                // so input made only of spaces counts as empty.
                String name = nameEdit.getText().toString().trim();
                String ownerName = ownerText.getText().toString().trim();
                String city = cityEdit.getText().toString().trim();
                String address = addressEdit.getText().toString().trim();
                if (StringUtils.isEmpty(name) || StringUtils.isEmpty(ownerName) || StringUtils.isEmpty(city) || StringUtils.isEmpty(address)) {
                    UiHelper.showShortToast(this, "请补全必填项");
                } else {
                    // Type, class, scale and owner reach customer through the picker results (type also
                    // through the "CustomerType" extra).
                    customer.setCustomerName(name);
                    customer.setCity(city);
                    customer.setAddress(address);
                    customer.setDescription(remarkEdit.getText().toString());
                    if (industryOption != null) {
                        customer.setIndustryIndex(industryOption.getIndexValue());
                    }
                    if (phase != null) {
                        customer.setPhaseIndex(phase.getIndex() + "");
                    }
                    // Runs task 0 (saveCustomer) on a worker; its result reaches handleAction
                    // under the same id 0.
                    startThread(this, 0);
                }
                break;
            case R.id.customer_name_layout:
                if (canEdit()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "名称");
                    bundle.putString("value", nameEdit.getText().toString());
                    UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 0);
                }
                break;
            // Each option picker gets a title and an option list name, and is started with its own
            // request code (1 industry, 3 type, 10 scale, 9 class) that onActivityResult switches
            // on.
            case R.id.customer_trade_layout:
                if (canEdit()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "行业");
                    bundle.putString("optionName", "CrmCustomerIndustry");
                    // The current index is passed only when a name is set; e.g. a new record with
                    // index -1 and no industry name sends no "index" at all.
                    if (!StringUtils.isEmpty(customer.getIndustryName())) {
                        bundle.putInt("index", customer.getIndustryIndex());
                    }
                    UiHelper.startActivityForResultWithBundle(mActivity, OptionActivity.class, bundle, 1);
                }
                break;
            case R.id.customer_type_layout:
                if (canEdit()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "客户类型");
                    bundle.putString("optionName", "CrmCustomerType");
                    if (!StringUtils.isEmpty(customer.getTypeName())) {
                        bundle.putInt("index", customer.getTypeIndex());
                    }
                    UiHelper.startActivityForResultWithBundle(mActivity, OptionActivity.class, bundle, 3);
                }
                break;
            case R.id.customer_scale_layout:
                if (canEdit()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "客户规模");
                    bundle.putString("optionName", "CrmCustomerScale");
                    if (!StringUtils.isEmpty(customer.getScaleName())) {
                        bundle.putInt("index", customer.getScaleIndex());
                    }
                    UiHelper.startActivityForResultWithBundle(mActivity, OptionActivity.class, bundle, 10);
                }
                break;
            case R.id.customer_class_layout:
                if (canEdit()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "客户分类");
                    bundle.putString("optionName", "CrmCustomerClass");
                    if (!StringUtils.isEmpty(customer.getClassName())) {
                        bundle.putInt("index", customer.getClassIndex());
                    }
                    UiHelper.startActivityForResultWithBundle(mActivity, OptionActivity.class, bundle, 9);
                }
                break;
            case R.id.customer_status_layout:
                if (canEdit()) {
                    Bundle bundle = new Bundle();
                    // The phase index is stored as a string, so it is parsed back to an int with
                    // -1 as the fallback argument; a new record holds "0", which gives 0.
                    if (!StringUtils.isEmpty(customer.getPhaseName())) {
                        bundle.putInt("index", IntUtil.parseInt(customer.getPhaseIndex(), -1));
                    }
                    UiHelper.startActivityForResultWithBundle(mActivity, CustomerPhaseActivity.class, bundle, 4);
                }
                break;
            case R.id.customer_remark_layout:
                if (canEdit()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "备注");
                    bundle.putString("value", remarkEdit.getText().toString());
                    UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 5);
                }
                break;
            case R.id.customer_city_layout:
                if (canEdit()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "城市");
                    bundle.putString("value", cityEdit.getText().toString());
                    UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 14);
                }
                break;
            // The address row and the locate icon both open the position screen in change mode
            // with the typed address; the chosen place returns as request 16.
            case R.id.customer_address_layout:
            case R.id.iv_local:
                if (canEdit()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("address", addressEdit.getText().toString());
                    bundle.putBoolean("isChangePos", true);
                    UiHelper.startActivityForResultWithBundle(mActivity, PositionActivity.class, bundle, 16);
                }
                break;
            // Choosing an owner does not go through canEdit; it only needs the owner text to be
            // non-empty, and the current name is passed in as "contactName".
            case R.id.customer_owner_layout:
                if (!StringUtils.isEmpty(ownerText.getText().toString())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("contactName", ownerText.getText().toString());
                    UiHelper.startActivityForResultWithBundle(mActivity, SelectOwnerActivity.class, bundle, 13);
                }
                break;
        }
    }

    /**
     * Returns true for screens opened with "isAdd"; otherwise true only when the signed-in user's
     * ID equals the record's owner id, e.g. user "u1" and owner "u1".
     */
    private boolean canEdit() {
        //新建时直接返回true
        if (getIntent().getBooleanExtra("isAdd", false)) {
            return true;
        }
        //获取当前用户ID
        String userId = MyApplication.getInstance().getUserInfo().getUserID();
        return customer != null && userId.equals(customer.getOwnerId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return something other than RESULT_OK and change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    String result = data.getStringExtra("value");
                    nameEdit.setText(result);
                    break;
                case 1:
                    // Both the index and the name are stored, so the next time the picker opens it
                    // preselects this choice.
                    industryOption = (Option) data.getSerializableExtra("option");
                    tradeText.setText(industryOption.getName());
                    customer.setIndustryIndex(industryOption.getIndexValue());
                    customer.setIndustryName(industryOption.getName());
                    break;
                case 2:
                    PointItem item = (PointItem) data.getSerializableExtra("PointItem");
                    if (item != null) {
                        addressEdit.setText(item.getAddress());
                        customer.setLocation(item.getAddress());
                        customer.setLatitude(item.getLat() + "");
                        customer.setLongitude(item.getLon() + "");
                    }
                    break;
                case 3:
                    typeOption = (Option) data.getSerializableExtra("option");
                    typeText.setText(typeOption.getName());
                    customer.setTypeIndex(typeOption.getIndexValue());
                    customer.setTypeName(typeOption.getName());
                    break;
                case 4:
                    // The phase index is saved as a string, the same form canEdit-gated clicks
                    // parse back with IntUtil.
                    phase = (CustomerPhase) data.getSerializableExtra("phase");
                    statusText.setText(phase.getName());
                    customer.setPhaseIndex(phase.getIndex() + "");
                    customer.setPhaseName(phase.getName());
                    break;
                case 5:
                    result = data.getStringExtra("value");
                    remarkEdit.setText(result);
                    customer.setDescription(result);
                    break;

                // A photo from the camera: the path saved in select() becomes a new picture placed
                // before the add icon.
                case 6:
                    ShareImage image = new ShareImage();
                    image.sdcardPath = photoPath;
                    int index = 0;
                    // Places the picture just before the trailing add icon; e.g. [a, b, add] has
                    // size 3, so index 2 gives [a, b, new, add], and [add] gives index 0.
                    if (images.size() > 1) {
                        index = images.size() - 1;
                    }
                    images.add(index, image);
                    imageAdapter.notifyDataSetChanged();
                    // Uploads right away once the customer has an id. Pictures already marked
                    // uploaded are skipped by task 11.
                    uploadPictures();
                    break;
                case 7:
                    String[] pathes = data.getStringArrayExtra("all_path");
                    // An empty or missing path array returns before the grid is refreshed or any
                    // upload starts.
                    if (pathes == null || pathes.length <= 0) {
                        return;
                    }
                    int offset = 0;
                    if (images.size() > 1) {
                        offset = images.size() - 1;
                    }
                    // Every path is inserted at the same offset, so later paths push earlier ones
                    // right; e.g. p1 then p2 into [add] gives [p2, p1, add].
                    for (String imageUrl : pathes) {
                        ShareImage sImage = new ShareImage();
                        sImage.sdcardPath = imageUrl;
                        images.add(offset, sImage);
                    }
                    imageAdapter.notifyDataSetChanged();
                    uploadPictures();
                    break;
                case 9:
                    classOption = (Option) data.getSerializableExtra("option");
                    classText.setText(classOption.getName());
                    customer.setClassIndex(classOption.getIndexValue());
                    customer.setClassName(classOption.getName());
                    break;
                case 10:
                    scaleOption = (Option) data.getSerializableExtra("option");
                    scaleText.setText(scaleOption.getName());
                    customer.setScaleIndex(scaleOption.getIndexValue());
                    customer.setScaleName(scaleOption.getName());
                    break;
                case 13:
                    Contact contact = (Contact) data.getSerializableExtra("contact");
                    ownerText.setText(contact.getUser_name());
                    // Ownership moves with the contact's user id; canEdit compares against this
                    // id.
                    customer.setOwnerId(contact.getUser_id());
                    customer.setOwnerName(contact.getUser_name());
                    break;
                case 14:
                    // Only the view is updated here; the save reads the city back from cityEdit.
                    String cityName = data.getStringExtra("value");
                    cityEdit.setText(cityName);
                    break;

                case 16:
                    try {
                        // The cast and the copy into customer sit inside a try, so a bad extra is
                        // printed and the form stays as it was.
                        pointItem = (PointItem) data
                                .getSerializableExtra("PointItem");
                        if (pointItem != null) {
                            addressEdit.setText(pointItem.getAddress());
                            // The address is stored as the location, and the coordinates are
                            // stored as strings made by concatenation.
                            customer.setLocation(pointItem.getAddress());
                            customer.setLatitude(pointItem.getLat() + "");
                            customer.setLongitude(pointItem.getLon() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the worker started by startThread; the string returned is what handleAction receives
     * as message.obj for the same task id.
     */
    @Override
    public String run(int taskId) {
        String res = null;
        switch (taskId) {
            case 0:
                res = CrmRequests.getInstance().saveCustomer(customer, isEdit);
                break;
            // Uploads the local pictures that are not yet on the server, attached to the customer
            // through ObjectId, so it needs the customer id to be set already.
            case 11:
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("ObjectId", customer.getCustomerId());
                    HashMap<String, String> requestParams = generateParam("UploadPic",
                            params);
                    String url = HttpUtils.buildUrl(ApiConfig.mobileCrmUrl, requestParams);
                    ArrayList<ShareImage> sImages = images;
                    ArrayList<File> files = new ArrayList<File>();
                    // Tracks exactly the pictures put in this request, so only those are marked
                    // uploaded when the server reports success.
                    ArrayList<ShareImage> sent = new ArrayList<ShareImage>();
                    for (int i = 0; i < sImages.size(); i++) {
                        ShareImage image = sImages.get(i);
                        // Skips the add icon and pictures already on the server; a local file that
                        // no longer exists is skipped without any message.
                        if (!image.isAddIcon && !image.isUploaded) {
                            try {
                                File file = new File(sImages.get(i).sdcardPath);
                                if (file.exists()) {
                                    String time = "" + System.currentTimeMillis();
                                    if (time.contains("-") || time.contains(":")) {
                                        time = StorageDirs.getSubDir("cache_image")
                                                + File.separator + time;
                                        file = new File(time);
                                        if (!file.exists()) {
                                            FileUtils.copyFile(sImages.get(i).sdcardPath, time);
                                            file = new File(time);
                                        }
                                    }
                                    files.add(file);
                                    sent.add(image);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!CollectionUtil.isEmpty(files)) {
                        res = HttpUtils.uploadFiles(url, null, files, "FileUp");
                        ApiResponse apiResponse = res == null ? null
                                : JsonUtil.parseObject(res, ApiResponse.class);
                        // If the upload fails or the reply cannot be parsed, the pictures stay
                        // unuploaded, and a later uploadPictures call sends them again.
                        if (apiResponse != null && apiResponse.isSuccess()) {
                            for (ShareImage sentImage : sent) {
                                sentImage.isUploaded = true;
                            }
                        }
                    } else {
                        // With nothing to send, an empty JSON object is returned in place of a
                        // server reply.
                        res = "{}";
                    }
                } catch (Exception e) {
                    LogUtil.log("test", "fail to upload pic");
                    e.printStackTrace();
                }
                break;
            // Deletes through deletePic, using the customerId field as its argument.
            case 12:
                res = CrmRequests.getInstance().deletePic(customerId);
                break;
            default:
                break;
        }
        return res;
    }

    @Override
    public void handleAction(Message message) {
        String result = (String) message.obj;
        switch (message.what) {
            // Only the save result is handled; the upload and delete results are not checked here.
            case 0:
                try {
                    if (checkResponse(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without a "Data" object or "CrmCustomerId" throws JSONException,
                        // which is printed with no toast, and the screen stays open.
                        jsonObject = jsonObject.getJSONObject("Data");
                        String customerId = jsonObject.getString("CrmCustomerId");
                        if (StringUtils.isEmpty(customerId)) {
                            UiHelper.showShortToast(mActivity, "操作失败");
                            return;
                        } else {
                            // The id is stored before task 11 starts, because the upload reads it
                            // as ObjectId; pictures added before the first save get sent at this
                            // point.
                            customer.setCustomerId(customerId);
                            UiHelper.showShortToast(mActivity, "操作成功");
                            startThread(this, 11, false);
                            SyncCrmDataService.syncCrmData(this, MyApplication.getInstance()
                                    .getUserInfo().getUserID());
                            // Reports success to the caller and closes once the upload and sync
                            // have been started, without waiting for either to finish.
                            setResult(RESULT_OK);
                            terminate(null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses the generic reply; on a failed reply it dismisses any progress dialog, shows the
     * server's message and returns false.
     */
    private boolean checkResponse(String result) {
        ApiResponse apiResponse = JsonUtil.parseObject(result, ApiResponse.class);
        if (!apiResponse.isSuccess()) {
            UiHelper.dismissDialog();
            UiHelper.showToast(mActivity, apiResponse.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Any progress dialog is closed first, whatever the result.
        UiHelper.dismissDialog();
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                // Only the first geocode match is used; its formatted address, coordinates and
                // building name fill pointItem.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                String addr = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                        + address.getFormatAddress();
                if (pointItem == null) {
                    pointItem = new PointItem();
                }

                pointItem.setAddress(address.getFormatAddress());
                pointItem.setLat(address.getLatLonPoint().getLatitude());
                pointItem.setLon(address.getLatLonPoint().getLongitude());
                pointItem.setTitle(address.getBuilding());
                Bundle bundle = new Bundle();
                bundle.putBoolean("isJustCheck", true);
                bundle.putSerializable("PointItem", pointItem);
                // Opens the position screen in check-only mode with the found point; its result
                // comes back as request 16, the same path the address row uses.
                UiHelper.startActivityForResultWithBundle(mActivity,
                        PositionActivity.class, bundle, 16);
            } else {
                UiHelper.showToastRes(mActivity, R.string.crm_no_loc);
            }
        } else if (rCode == 27) {
            UiHelper.showToastRes(mActivity, R.string.error_network);
        } else if (rCode == 32) {
            UiHelper.showToastRes(mActivity, R.string.error_key);
        } else {
            UiHelper.showToastRes(mActivity, R.string.crm_no_loc);
        }
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Nothing is shown for reverse geocoding; only the progress dialog is closed.
        UiHelper.dismissDialog();
    }

    /**
     * Appends the placeholder tile; isAddIcon keeps it out of uploads and marks it as the add
     * tile.
     */
    public void addAddIcon() {
        ShareImage image = new ShareImage();
        image.isAddIcon = true;
        images.add(image);
    }

    /**
     * Builds the picture-source dialog on first use and shows it; the camera returns as request 6
     * and the gallery as request 7.
     */
    @Override
    public void select() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.share_dialog);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            // Full screen width, content height, no offset.
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.x = 0;
            wl.y = 0;
            window.setAttributes(wl);
            dialog.setContentView(R.layout.dialog_edit_head);
            takePhotoButton = (Button) dialog
                    .findViewById(R.id.head_by_taking_photo);
            galleryButton = (Button) dialog.findViewById(R.id.head_by_gallery);
            cancelButton = (Button) dialog.findViewById(R.id.head_cancel);

            takePhotoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    File dir = Environment.getExternalStorageDirectory();
                    // The photo goes in the external storage root under a name stamped to the
                    // second, so two shots in the same second share one file name.
                    File jpgFile = new File(dir, "cus_"
                            + DateUtil.formatNow("yyyyMMddHHmmss") + ".jpg");
                    // The path is kept in a field because the camera writes to EXTRA_OUTPUT and
                    // this path is what request 6 reads back.
                    photoPath = jpgFile.getAbsolutePath();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(jpgFile));
                    mActivity.startActivityForResult(intent, 6);
                    dialog.dismiss();

                }
            });

            galleryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The gallery screen returns its chosen paths in the "all_path" array, which
                    // request 7 reads.
                    Intent intent = new Intent(mActivity,
                            ChoiseGalleryActivity.class);
                    mActivity.startActivityForResult(intent, 7);
                    dialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            // A tap on the blank part of the dialog layout also dismisses it.
            dialog.findViewById(R.id.register_blank).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
        }
        dialog.show();
    }

    @Override
    public void delete(int position, final String path) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                CrmRequests.getInstance().deletePic(path);
            }
        }).start();

    }

    @Override
    public GridView getGv() {
        return imageGrid;
    }

    public void uploadPictures() {
        // For a customer that has an id, shows a cancelable progress dialog and starts task 11.
        if (StringUtils.isEmpty(customer.getCustomerId())) {
            // Before the first save there is no id, so pictures wait in images and handleAction
            // sends them once the id arrives.
            return;
        }
        UiHelper.showCancelableDialog(this, null, getString(R.string.committing));
        startThread(this, 11, false);
    }

}
