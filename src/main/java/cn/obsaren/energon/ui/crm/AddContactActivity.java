/*
 * Keeps one DetailCrmContact in step with the form. initData takes the contact and an optional
 * preset customer from the intent and fetches the full detail as task 1 when the contact has an
 * id; fillFromContact copies the contact into the rows and image grid, or creates a blank contact.
 * Row clicks and dialogs write their results into both the text views and the contact, and the
 * save button validates required fields before sending the contact as task 0. run performs tasks 0
 * to 2 and returns their JSON, which handleAction dispatches by msg.what.
 */
package cn.obsaren.energon.ui.crm;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ShareImageAdapter3;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.DetailCrmContact;
import cn.obsaren.energon.model.DetailCustomer;
import cn.obsaren.energon.model.ICOptImage;
import cn.obsaren.energon.model.ImageEntity;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.ShareImage;
import cn.obsaren.energon.model.crm.CrmCustomer;
import cn.obsaren.energon.serv.SyncCrmDataService;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.common.ChoiseGalleryActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.util.ValidateUtil;
import com.talvevo.lib.widget.MyGridView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates or edits a CRM contact. Field rows open editor screens with request codes 0-7, and each
 * result updates both the row text and contact. Codes 10 and 11 add camera or gallery images,
 * which are uploaded straight away for a contact that has an id, else right after its first save.
 */
public class AddContactActivity extends SwipBaseActivity implements View.OnClickListener,
        ICOptImage,NetTask {

    @ViewInject(R.id.head_left_btn)
    private ImageView headLeftBtn;
    @ViewInject(R.id.head_title)
    private TextView headTitle;
    @ViewInject(R.id.head_right_btn)
    private TextView headRightBtn;

    @ViewInject(R.id.contact_name_layout)
    private View nameLayout;
    @ViewInject(R.id.contact_name)
    private TextView nameText;

    @ViewInject(R.id.contact_job_layout)
    private View jobLayout;
    @ViewInject(R.id.contact_job)
    private TextView jobText;

    @ViewInject(R.id.contact_company_layout)
    private View companyLayout;
    @ViewInject(R.id.contact_company)
    private TextView companyText;

    @ViewInject(R.id.contact_phone_layout)
    private View phoneLayout;
    @ViewInject(R.id.contact_phone)
    private TextView phoneText;

    @ViewInject(R.id.contact_email_layout)
    private View emailLayout;
    @ViewInject(R.id.contact_email)
    private TextView emailText;

    @ViewInject(R.id.contact_charge_layout)
    private View chargeLayout;
    @ViewInject(R.id.contact_charge)
    private TextView chargeText;

    @ViewInject(R.id.contact_atitude_layout)
    private View attitudeLayout;
    @ViewInject(R.id.contact_atitude)
    private TextView attitudeText;

    @ViewInject(R.id.contact_sex_layout)
    private View sexLayout;
    @ViewInject(R.id.contact_sex)
    private TextView sexText;

    @ViewInject(R.id.contact_birthday_layout)
    private View birthdayLayout;
    @ViewInject(R.id.contact_birthday)
    private TextView birthdayText;

    @ViewInject(R.id.contact_remark_layout)
    private View remarkLayout;
    @ViewInject(R.id.contact_remark)
    private TextView remarkText;

    /**
     * Read from the isEdit extra; it picks the screen title and is passed to saveContact together
     * with the contact.
     */
    private boolean isEdit;
    /**
     * Working copy that every editor result writes into and that task 0 sends; when task 1
     * succeeds it is replaced by the server detail.
     */
    private DetailCrmContact contact;
    /**
     * Server id of the contact. It is blank until it is taken from the intent contact or from the
     * save reply, and while it is blank no image upload starts.
     */
    private String contactId;
    /**
     * Customer preset from the intent; it is used only to fill the company row when there is no
     * contact to show.
     */
    private DetailCustomer customer;


    /**
     * Grid entries: uploaded server images, local paths waiting for upload, and a trailing
     * add-icon marker that new images are inserted in front of.
     */
    private ArrayList<ShareImage> images;
    private ShareImageAdapter3 imageAdapter;

    private Dialog photoDialog;
    private Button takePhotoBtn, galleryBtn, cancelBtn;
    /**
     * Absolute path of the file the camera was asked to write; request code 10 reads the picture
     * from here, not from the returned intent.
     */
    private String photoPath;

    @ViewInject(R.id.gv_img)
    public MyGridView gridView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_contact;
    }

    @Override
    protected void initData() {
        super.initData();

        // A contact with a blank id is kept only for display; one with an id starts task 1, whose
        // reply replaces it with the full server detail.
        if (getIntent().hasExtra("contact")) {
            contact = (DetailCrmContact) getIntent().getSerializableExtra("contact");
            if(contact != null && !StringUtils.isBlank(contact.getId())){
                contactId = contact.getId();
                startThread(this,1,false);
            }
        }
        if(getIntent().hasExtra("customer")){
            customer = (DetailCustomer) getIntent().getSerializableExtra("customer");
        }
    }

    @Override
    protected void initView() {
        super.initView();

        isEdit = getIntent().getBooleanExtra("isEdit", false);

        headTitle.setText("新建联系人");
        if(isEdit){
            headTitle.setText("联系人资料");
        }

        headLeftBtn.setOnClickListener(this);
        headRightBtn.setOnClickListener(this);
        headRightBtn.setText("保存");

        nameLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        chargeLayout.setOnClickListener(this);
        attitudeLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        // The list starts with only the add icon, so images can be added even for a new contact;
        // fillFromContact replaces both list and adapter when a contact exists.
        images = new ArrayList<ShareImage>();
        addAddIcon();
        imageAdapter = new ShareImageAdapter3(this, this, images);
        gridView.setAdapter(imageAdapter);

        fillFromContact();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(v);
                break;
            case R.id.contact_name_layout:
                bundle = new Bundle();
                bundle.putString("title", "联系人");
                bundle.putString("value", nameText.getText().toString());
                // EditContentActivity's reply is read from its value extra in onActivityResult,
                // matched by this request code.
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 0);
                break;
            case R.id.contact_job_layout:
                bundle = new Bundle();
                bundle.putString("title", "职位");
                bundle.putString("value", jobText.getText().toString());
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 1);
                break;
            case R.id.contact_company_layout:
                bundle = new Bundle();
                bundle.putString("title", "所属客户");
                // Unlike the text rows, the customer picker gets the current customer id under
                // index and replies with a CrmCustomer extra.
                bundle.putString("index", contact.getCustomerId());
                UiHelper.startActivityForResultWithBundle(mActivity, OpportinutyCustomerActivity.class, bundle, 2);
                break;
            case R.id.contact_phone_layout:
                bundle = new Bundle();
                bundle.putString("title", "电话");
                bundle.putString("value", phoneText.getText().toString());
                bundle.putBoolean("isPhone", true);
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 3);
                break;
            case R.id.contact_email_layout:
                bundle = new Bundle();
                bundle.putString("title", "电子邮箱");
                bundle.putString("value", emailText.getText().toString());
                bundle.putBoolean("isEmail",true);
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 4);
                break;
            case R.id.contact_charge_layout:
                bundle = new Bundle();
                bundle.putString("title", "决策权");
                // The option list is chosen by optionName and passed the current index, which is
                // -1 for a blank contact.
                bundle.putString("optionName", "CrmVipDecisionRole");
                if(contact != null){
                    bundle.putInt("index",contact.getDecisionRoleIndex());
                }
                UiHelper.startActivityForResultWithBundle(mActivity, OptionActivity.class, bundle, 5);
                break;
            case R.id.contact_atitude_layout:
                bundle = new Bundle();
                bundle.putString("title", "对待态度");
                bundle.putString("optionName", "CrmVipTendency");
                if (contact != null) {
                    bundle.putInt("index", contact.getTendencyIndex());
                }
                UiHelper.startActivityForResultWithBundle(mActivity, OptionActivity.class, bundle, 6);
                break;
            case R.id.contact_sex_layout:
                new AlertDialog.Builder(mActivity)
                        .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    sexText.setText("男");
                                } else {
                                    sexText.setText("女");
                                }
                                // Gender is stored as the item position plus one, so 男 is 1 and 女
                                // is 2; fillFromContact shows 男 only for 1 and 女 for any other
                                // value.
                                contact.setGender(which + 1);
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.contact_birthday_layout:
                // The date picker opens on today's date.
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months are zero-based, so a month value of 2 is stored as 3;
                        // the parts are not zero-padded.
                        String date = year + "-" + (month + 1) + "-" + day;
                        birthdayText.setText(date);
                        if(contact != null){
                            contact.setBirthday(date);
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                        .show();
                break;
            case R.id.contact_remark_layout:
                bundle = new Bundle();
                bundle.putString("title", "备注");
                bundle.putString("value", remarkText.getText().toString());
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bundle, 7);
                break;
            case R.id.head_right_btn:
                String name = nameText.getText().toString();
                String phone = phoneText.getText().toString();
                String company = companyText.getText().toString();
                // Name, phone and customer are required; the phone must also pass isMobile, while
                // the email may be empty but must be valid if given.
                if(StringUtils.isBlank(name) || StringUtils.isBlank(phone) || StringUtils.isBlank(company)){
                    UiHelper.showShortToast(mActivity, "请补全必填项");
                }else{
                    if(!ValidateUtil.isMobile(phone)){
                        UiHelper.showShortToast(mActivity,"非法的手机号码!");
                    }else{
                        String email = emailText.getText().toString();
                        if(!StringUtils.isBlank(email) && !ValidateUtil.isEmail(email)){
                            UiHelper.showShortToast(mActivity,"非法的邮箱!");
                        }else{
                            // Task 0 sends the contact as held in memory; the text views above are
                            // read only for validation.
                            startThread(this,0);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // value stays null when no intent comes back, and the text cases then write null to
            // both view and contact; cases 2, 5, 6 and 11 read their own extras from data.
            String value = null;
            if(data != null){
                value =data.getStringExtra("value");
            }

            switch (requestCode) {
                case 0:
                    nameText.setText(value);
                    contact.setName(value);
                    break;
                case 1:
                    jobText.setText(value);
                    contact.setPosition(value);
                    break;
                case 2:
                    // This local shadows the customer field; the picked customer goes only into
                    // the company row and the contact.
                    CrmCustomer customer = (CrmCustomer) data.getSerializableExtra("customer");
                    companyText.setText(customer.getName());
                    contact.setCustomerId(customer.getId());
                    contact.setCustomerName(customer.getName());
                    break;
                case 3:
                    phoneText.setText(value);
                    contact.setPhone(value);
                    break;
                case 4:
                    emailText.setText(value);
                    contact.setEmail(value);
                    break;
                case 5:
                    Option chargeOption = (Option) data.getSerializableExtra("option");
                    chargeText.setText(chargeOption.getName());
                    contact.setDecisionRoleIndex(chargeOption.getIndexValue());
                    contact.setDecisionRoleName(chargeOption.getName());
                    break;
                case 6:
                    Option option = (Option) data.getSerializableExtra("option");
                    attitudeText.setText(option.getName());
                    contact.setTendencyIndex(option.getIndexValue());
                    contact.setTendencyName(option.getName());
                    break;
                case 7:
                    remarkText.setText(value);
                    contact.setMemo(value);
                    break;
                case 10:
                    String sdcardPath = photoPath;

                    ShareImage bean = new ShareImage();
                    bean.sdcardPath = sdcardPath;
                    // The new image goes just before the add icon: with [a, b, add] the size is 3,
                    // it is inserted at 2, giving [a, b, new, add]; with only the add icon it goes
                    // to 0.
                    int addIconIndex = 0;
                    if (images.size() > 1) {
                        addIconIndex = images.size() - 1;
                    }
                    images.add(addIconIndex, bean);

                    imageAdapter.notifyDataSetChanged();
                    // Adding an image uploads the image list as task 2 when the contact already
                    // has an id.
                    commitImages();
                    break;
                case 11:
                    String[] all_path = data.getStringArrayExtra("all_path");
                    if (all_path != null && all_path.length > 0) {

                        // Every path is inserted at the same index, so the gallery order is
                        // reversed: picks p1 then p2 on [add] give [p2, p1, add].
                        int index = 0;
                        if (images.size() > 1) {
                            index = images.size() - 1;
                        }
                        for (String sdcard : all_path) {
                            ShareImage shareImage = new ShareImage();
                            shareImage.sdcardPath = sdcard;
                            images.add(index, shareImage);
                        }

                        imageAdapter.notifyDataSetChanged();
                        commitImages();
                    }
                    break;
            }
        }
    }


    @Override
    public String run(int taskId) {
        // Returns the raw reply JSON for the task id, or null for any other id.
        String json = null;
        switch (taskId){
            case 0:
                json = CrmRequests.getInstance().saveContact(contact,isEdit);
                break;
            case 1:
                json = CrmRequests.getInstance().getVipDetail(contactId);
                break;
            case 2:
                json = FileRequest.getInstance().uploadShareImages(contactId, images);
                break;
        }
        return json;
    }

    @Override
    public void handleAction(Message msg) {
        int task = msg.what;
        String jsonStr = (String) msg.obj;
        // Each reply is first parsed as an ApiResponse; on failure for any task the progress
        // dialog is closed and the server message shown.
        ApiResponse response = JsonUtil.fromJson(jsonStr, ApiResponse.class);
        if(!response.isSuccess()){
            UiHelper.dismissDialog();
            UiHelper.showToast(mActivity,response.getMessage());
        }else{
            switch (task){
                case 0:
                    // A new contact gets its id only from this reply, so its pending images go
                    // up now as task 2. After a successful save, CRM data for the current user is
                    // resynced and RESULT_OK is returned before this screen closes.
                    if (StringUtils.isBlank(contactId) && images.size() > 1) {
                        // The new id is read from the VipId field of the reply data, and task 2
                        // then sends the images under it.
                        contactId = response.getData().getAsJsonObject().get("VipId").getAsString();
                        startThread(this,2,false);
                    }
                    SyncCrmDataService.syncCrmData(this, MyApplication.getInstance().getUserInfo().getUserID());
                    setResult(RESULT_OK);
                    terminate(null);
                    break;
                case 1:
                    try {
                        // The detail sits under Data, CrmVipTotalModel and CrmVipDetailModel; if
                        // any level is missing, the JSONException is only printed and the form
                        // keeps its previous contact.
                        JSONObject modelObj = new JSONObject(jsonStr);
                        JSONObject dataObj = modelObj.getJSONObject("Data");
                        JSONObject jsonObject = dataObj.getJSONObject("CrmVipTotalModel");
                        JSONObject detailCrmContactObj = jsonObject.getJSONObject("CrmVipDetailModel");
                        String detailJsonStr = detailCrmContactObj.toString();
                        contact = JsonUtil.fromJson(detailJsonStr,DetailCrmContact.class);
                        fillFromContact();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Task 2 ends here on success, closing the dialog opened by commitImages.
                    UiHelper.dismissDialog();
                    UiHelper.showToast(this, "上传成功");
                    break;
            }
        }
    }


    /**
     * Copies contact into every row and rebuilds the image grid from its image list. It runs from
     * initView and again after task 1, so each call resets the grid; with no contact it instead
     * creates a blank one, prefilled from the preset customer.
     */
    void fillFromContact() {
        if (contact != null) {
            nameText.setText(contact.getName());
            jobText.setText(contact.getPosition());
            companyText.setText(contact.getCustomerName());
            phoneText.setText(contact.getPhone());
            emailText.setText(contact.getEmail());
            chargeText.setText(contact.getDecisionRoleName());
            attitudeText.setText(contact.getTendencyName());
            if (contact.getGender() == 1) {
                sexText.setText("男");
            } else {
                sexText.setText("女");
            }
            birthdayText.setText(contact.getBirthday());
            remarkText.setText(contact.getMemo());

            // A new list is built, so the adapter must be recreated below, because the old adapter
            // still holds the old list.
            images = new ArrayList<ShareImage>();
            if (!CollectionUtil.isEmpty(contact.getImageList())) {
                List<ImageEntity> imageList = contact.getImageList();
                for (int i = 0; i < imageList.size(); i++) {
                    ImageEntity entity = imageList.get(i);
                    ShareImage image = new ShareImage();
                    // Server images are flagged uploaded and selected, with their URL held in
                    // sdcardPath and their server id in imageId.
                    image.isUploaded = true;
                    image.sdcardPath = entity.getImageURL();
                    image.isSeleted = true;
                    image.imageId = entity.getImageId();
                    images.add(image);
                }
            }
            addAddIcon();
            imageAdapter = new ShareImageAdapter3(this,this, images);
            gridView.setAdapter(imageAdapter);
        }else{
            contact = new DetailCrmContact();
            // -1 stands for no tendency or decision role chosen yet; the option rows pass it on as
            // the current index.
            contact.setTendencyIndex(-1);
            contact.setDecisionRoleIndex(-1);
            if (customer != null) {
                companyText.setText(customer.getCustomerName());
                contact.setCustomerName(customer.getCustomerName());
                contact.setCustomerId(customer.getCustomerId());
            }
        }
    }

    /**
     * Appends the add-icon marker; callers insert real images at size - 1 so it stays last.
     */
    public void addAddIcon() {
        ShareImage addIcon = new ShareImage();
        addIcon.isAddIcon = true;
        images.add(addIcon);
    }

    /**
     * Builds the photo-source dialog on first use and reuses it afterwards. The camera button sets
     * photoPath before launching capture with code 10, the gallery button launches
     * ChoiseGalleryActivity with code 11, and the cancel button, the blank area and an outside
     * touch only dismiss it.
     */
    @Override
    public void select() {
        if (photoDialog == null) {
            photoDialog = new Dialog(this, R.style.share_dialog);
            photoDialog.setCanceledOnTouchOutside(true);
            Window window = photoDialog.getWindow();
            // Full-width, wrap-height window placed at offset zero.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.x = 0;
            lp.y = 0;
            window.setAttributes(lp);
            photoDialog.setContentView(R.layout.dialog_edit_head);

            takePhotoBtn = (Button) photoDialog.findViewById(R.id.head_by_taking_photo);
            galleryBtn = (Button) photoDialog.findViewById(R.id.head_by_gallery);
            cancelBtn = (Button) photoDialog.findViewById(R.id.head_cancel);
            takePhotoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File positionDir = Environment.getExternalStorageDirectory();
                    // The timestamped file on external storage receives the capture through
                    // EXTRA_OUTPUT.
                    File file = new File(positionDir, "cus_" + DateUtil.format("yyyyMMddHHmmss") + ".jpg");
                    photoPath = file.getAbsolutePath();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    mActivity.startActivityForResult(intent, 10);

                    photoDialog.dismiss();
                }
            });
            galleryBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent choiseAlbum = new Intent(mActivity, ChoiseGalleryActivity.class);
                    mActivity.startActivityForResult(choiseAlbum, 11);

                    photoDialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();
                }
            });
            photoDialog.findViewById(R.id.register_blank).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();
                }
            });
        }
        photoDialog.show();
    }

    @Override
    public void delete(int position, final String picPath) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                CrmRequests.getInstance().deletePic(picPath);
            }
        }).start();
    }

    @Override
    public GridView getGv() {
        return gridView;
    }

    public void commitImages() {
        // A contact without an id cannot take images yet; handleAction case 0 uploads them after
        // the save. The cancelable dialog is dismissed in handleAction on either success or
        // failure of task 2.
        if (StringUtils.isBlank(contactId)) {
            return;
        }
        UiHelper.showCancelableDialog(this, null, getString(R.string.committing));
        // Task 2 sends the entire images list together with contactId.
        startThread(this,2,false);
    }
}
