/*
 * Creates or edits one sales opportunity held in a DetailOpportinuty model, with an image grid for
 * pictures attached to it. If the intent carries an opportunity with an id, task 1 loads its
 * details. fillViews then copies the model into the rows, or builds a fresh model for a new one.
 * Each row opens an editor screen for a result, and onActivityResult writes the chosen value into
 * both the row's view and the model. Network work goes through startThread: run(what) performs the
 * request and handleAction(msg) handles the reply under the same number (0 save, 1 detail, 2 image
 * upload).
 */
package cn.obsaren.energon.ui.crm;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ShareImageAdapter3;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.DetailCustomer;
import cn.obsaren.energon.model.DetailOpportinuty;
import cn.obsaren.energon.model.ICOptImage;
import cn.obsaren.energon.model.ImageEntity;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.ShareImage;
import cn.obsaren.energon.model.Solution;
import cn.obsaren.energon.model.crm.CrmCustomer;
import cn.obsaren.energon.serv.SyncCrmDataService;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.chat.GroupsActivity;
import cn.obsaren.energon.ui.common.ChoiseGalleryActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.MyGridView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own rows, as the ICOptImage host the image adapter calls
 * back into (select, delete, getGv), and as the NetTask whose run and handleAction do the
 * background requests.
 */
public class AddOpportinutyActivity extends SwipBaseActivity implements View.OnClickListener, ICOptImage,NetTask {


    // 图片编辑相关
    private ArrayList<ShareImage> shareImages;

	private ShareImageAdapter3 imageAdapter;
    private Dialog photoDialog;
    private Button takePhotoButton;
    private Button galleryButton;
    private Button cancelButton;
    /**
     * Absolute path of the file the camera is told to write. It is set before the camera starts
     * and read back when request 10 returns.
     */
    private String photoPath;
	
	@Override
    public int getLayoutId() {
        return R.layout.activity_add_opportinuty;
    }

    @ViewInject(R.id.gv_img)
    public MyGridView imageGrid;
    @ViewInject(R.id.head_left_btn)
    private ImageView headLeftButton;
    @ViewInject(R.id.head_title)
    private TextView headTitle;
    @ViewInject(R.id.head_right_btn)
    private TextView headRightButton;
    @ViewInject(R.id.opp_solution_layout)
    private View solutionLayout;
    @ViewInject(R.id.opp_solution)
    private TextView solutionText;
    @ViewInject(R.id.opp_name_layout)
    private View nameLayout;
    @ViewInject(R.id.opp_name)
    private TextView nameText;
    @ViewInject(R.id.opp_customer_layout)
    private View customerLayout;
    @ViewInject(R.id.opp_customer)
    private TextView customerText;
    @ViewInject(R.id.opp_charge_layout)
    private View chargeLayout;
    @ViewInject(R.id.opp_charge)
    private TextView chargeText;
    @ViewInject(R.id.opp_money_layout)
    private View moneyLayout;
    @ViewInject(R.id.opp_money)
    private TextView moneyText;
    @ViewInject(R.id.opp_date_layout)
    private View dateLayout;
    @ViewInject(R.id.opp_date)
    private TextView dateText;
    @ViewInject(R.id.opp_ratio_layout)
    private View ratioLayout;
    @ViewInject(R.id.opp_ratio)
    private TextView ratioText;
    @ViewInject(R.id.opp_remark_layout)
    private View remarkLayout;
    @ViewInject(R.id.opp_remark)
    private EditText remarkEdit;
    @ViewInject(R.id.opp_group_layout)
    private RelativeLayout groupLayout;
    @ViewInject(R.id.opp_group)
    private TextView groupText;
    /**
     * The model that every edit writes into. fillViews creates a blank one when the intent
     * supplies none, and the task 1 reply replaces it.
     */
    private DetailOpportinuty opportunity;
    private DetailCustomer customer;
    /**
     * Sent with the save request and used to choose the title.
     */
    private boolean isEdit;
    /**
     * Id used to load details and to upload images. It stays blank for a new opportunity until the
     * save reply supplies one.
     */
    private String chanceId;

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra("opportinuty")) {
            opportunity = (DetailOpportinuty) getIntent().getSerializableExtra("opportinuty");
            // Details are fetched only for a non-blank id. When they arrive, the reply replaces
            // the model and fillViews runs again.
            if (opportunity != null && !StringUtils.isBlank(opportunity.getChanceId())) {
                chanceId = opportunity.getChanceId();
                startThread(this, 1,false);
            }
        }

        // A customer passed in is used by fillViews to prefill the customer of a new opportunity.
        if (getIntent().hasExtra("customer")) {
            customer = (DetailCustomer) getIntent().getSerializableExtra("customer");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        headTitle.setText("新建机会");
        if (isEdit) {
            headTitle.setText("机会资料");
        }
        headLeftButton.setOnClickListener(this);
        headRightButton.setOnClickListener(this);
        headRightButton.setText("保存");
        // Save starts hidden. fillViews shows it for a new opportunity or when the current user
        // owns the loaded one, so other users get a read-only view.
        headRightButton.setVisibility(View.GONE);

        solutionLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        chargeLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        ratioLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);

        // Starts the grid with only the add icon. fillViews rebuilds the list and adapter when an
        // opportunity exists.
        shareImages = new ArrayList<ShareImage>();
        addAddImageIcon();
        imageAdapter = new ShareImageAdapter3(this,this,shareImages);
        imageGrid.setAdapter(imageAdapter);

        fillViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.opp_solution_layout:
                // Each row uses its own request code, matched in onActivityResult: 7 solution, 0
                // name, 1 customer, 2 owner, 8 group, 3 money, 5 win rate, 6 remark.
                Bundle bds = new Bundle();
                if (opportunity != null) {
                    bds.putString("index", opportunity.getSolutionId());
                }
                UiHelper.startActivityForResultWithBundle(mActivity, OpportinutySolutionActivity.class, bds, 7);
                break;
            case R.id.opp_name_layout:
                bds = new Bundle();
                bds.putString("title", "机会名称");
                bds.putString("value", nameText.getText().toString());
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bds, 0);
                break;
            case R.id.opp_customer_layout:
                bds = new Bundle();
                bds.putString("title", "客户名称");
                bds.putString("index", opportunity.getCustomerId());
                UiHelper.startActivityForResultWithBundle(mActivity, OpportinutyCustomerActivity.class, bds, 1);
                break;
            case R.id.opp_charge_layout:
                // The owner picker opens only while an owner name is shown. A new opportunity gets
                // the current user's name in fillViews.
                if (!StringUtils.isBlank(chargeText.getText().toString())) {
                    bds = new Bundle();
                    bds.putString("contactName", chargeText.getText().toString());
                    UiHelper.startActivityForResultWithBundle(mActivity, SelectOwnerActivity.class, bds, 2);
                }
                break;
            case R.id.opp_group_layout:
                Bundle bundle = new Bundle();
                // The group picker gets the current customer id and jumpFrom 3, and returns
                // groupId and groupName under request 8.
                bundle.putString("crmCustomerId", opportunity.getCustomerId());
                bundle.putInt("jumpFrom", 3);
                UiHelper.startActivityForResultWithBundle(this, GroupsActivity.class, bundle, 8);
                break;
            case R.id.opp_money_layout:
                bds = new Bundle();
                bds.putString("title", "预计成交金额");
                if (!StringUtils.isBlank(moneyText.getText().toString())) {
                    // moneyText shows grouped digits, so the commas are stripped before editing;
                    // "12,500" is passed as "12500".
                    bds.putString("value", moneyText.getText().toString().replace(",", ""));
                }
                bds.putBoolean("isNumeric", true);
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bds, 3);
                break;
            case R.id.opp_date_layout:
                Calendar c = Calendar.getInstance();
                // The picker opens on today's date. The chosen date goes straight into the text
                // and the model, with no result round trip.
                DatePickerDialog dpd = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1, and parts are not zero-padded:
                        // year Y, month index 2 and day 5 give "Y-3-5".
                        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        dateText.setText(date);
                        opportunity.setExpectTradingDay(date);
                    }

                }, c.get(c.YEAR), c.get(c.MONTH), c.get(c.DAY_OF_MONTH));
                dpd.show();
                break;
            case R.id.opp_ratio_layout:
                bds = new Bundle();
                bds.putString("title", "赢率");
                List<Option> options = new ArrayList<>();
                // Builds the 11 win-rate choices 0, 10, ... 100. For i = 7 the index value is 70
                // and the name is "70".
                for (int i = 0; i < 11; i++) {
                    Option option = new Option();
                    option.setIndexValue(i * 10);
                    option.setName(String.valueOf(i * 10));
                    options.add(option);
                }
                bds.putSerializable("options", (Serializable) options);
                if (opportunity != null) {
                    // Preselects the model's current rate in the option list.
                    bds.putInt("index", opportunity.getChanceRate());
                }
                UiHelper.startActivityForResultWithBundle(mActivity, OptionActivity.class, bds, 5);
                break;
            case R.id.opp_remark_layout:
                bds = new Bundle();
                bds.putString("title", "备注");
                bds.putString("value", remarkEdit.getText().toString());
                UiHelper.startActivityForResultWithBundle(mActivity, EditContentActivity.class, bds, 6);
                break;
            case R.id.head_left_btn:
                terminate(v);
                break;
            case R.id.head_right_btn :
                // The required fields are checked through the visible texts, not the model, so a
                // prefilled name or owner counts as filled.
                String chanceName = nameText.getText().toString();
                String chanceOwner = chargeText.getText().toString();
                String customerName = customerText.getText().toString();
                String solutionName = solutionText.getText().toString();

                if (StringUtils.isBlank(chanceName) || StringUtils.isBlank(chanceOwner) || StringUtils.isBlank(customerName) || StringUtils.isBlank(solutionName)) {
                    UiHelper.showShortToast(mActivity, "请补全必填项");
                    break;
                }

                String memo = remarkEdit.getText().toString();
                // Remark text is copied only when non-blank. Otherwise the model keeps the memo it
                // already had.
                if (!StringUtils.isBlank(memo)) {
                    opportunity.setMemo(memo);
                }
                // Task 0 sends the whole model. handleAction then syncs, returns RESULT_OK and
                // closes the screen.
                startThread(this, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed editors change nothing. The plain text editors return their text
        // under the "value" extra.
        if (resultCode == RESULT_OK) {
            String value = null;
            if (data != null) {
                value = data.getStringExtra("value");
            }
            switch (requestCode) {
                case 0:
                    nameText.setText(value);
                    opportunity.setChanceName(value);
                    break;
                case 1:
                    CrmCustomer customer = (CrmCustomer) data.getSerializableExtra("customer");
                    customerText.setText(customer.getName());
                    opportunity.setCustomerName(customer.getName());
                    opportunity.setCustomerId(customer.getId());
                    // Picking a customer clears the chat group in both the view and the model, so
                    // a group chosen for the previous customer is not saved with the new one.
                    groupText.setText("");
                    opportunity.setChatGroupId(null);
                    break;
                case 2:
                    Contact contact = (Contact) data.getSerializableExtra("contact");
                    chargeText.setText(contact.getUser_name());
                    opportunity.setChanceOwner(contact.getUser_id());
                    opportunity.setOwnerName(contact.getUser_name());
                    break;
                case 3:
                    // The model keeps the raw number while the view shows it grouped, e.g. "12500"
                    // is shown as "12,500".
                    moneyText.setText(StringUtils.groupDigits(value));
                    opportunity.setSalesValue(value);
                    break;
                case 5:
                    Option option = (Option) data.getSerializableExtra("option");
                    ratioText.setText(option.getName());
                    opportunity.setChanceRate(option.getIndexValue());
                    break;
                case 6:
                    remarkEdit.setText(value);
                    opportunity.setMemo(value);
                    break;
                case 7:
                    Solution solution = (Solution) data.getSerializableExtra("solution");
                    solutionText.setText(solution.getName());
                    opportunity.setSolutionId(solution.getSolutionId());
                    opportunity.setSolutionName(solution.getName());
                    break;
                case 8:
                    if (data != null) {
                        String groupId = data.getStringExtra("groupId");
                        String groupName = data.getStringExtra("groupName");
                        opportunity.setChatGroupId(groupId);
                        groupText.setText(groupName);
                    }
                    break;
                case 10:
                    ShareImage image = new ShareImage();
                    image.sdcardPath = photoPath;
                    // Inserts before the trailing add icon. With [A, B, icon], size 3 gives index
                    // 2, making [A, B, new, icon]. With only [icon], index 0 gives [new, icon].
                    int index = shareImages.size() > 1 ? shareImages.size() -1 : 0;
                    shareImages.add(index, image);
                    imageAdapter.notifyDataSetChanged();
                    // For a new opportunity this does nothing; the pending images upload after the
                    // save returns an id.
                    uploadImages();
                    break;
                case 11:
                    // Each selected path is inserted at the same index, so the selection lands in
                    // reverse order: [icon] with p1, p2 becomes [p1, icon] and then [p2, p1,
                    // icon].
                    String[] mAllName = data.getStringArrayExtra("all_path");
                    if (mAllName != null && mAllName.length > 0) {
                        int index2 = shareImages.size() > 1 ? shareImages.size() -1 : 0;

                        int len = mAllName.length;
                        for (int i = 0; i < len; i++) {
                            String pa = mAllName[i];
                            ShareImage image3 = new ShareImage();
                            image3.sdcardPath = pa;
                            shareImages.add(index2, image3);
                        }
                        imageAdapter.notifyDataSetChanged();
                        uploadImages();
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public String run(int what) {
        String result = null;
        switch (what) {
            case 0:
                result = CrmRequests.getInstance().saveOpportunity(opportunity, isEdit);
                break;
            case 1:
                result = CrmRequests.getInstance().getChanceDetail(chanceId);
                break;
            case 2://上传文件
                // Sends the whole shareImages list, add icon and already-uploaded entries
                // included, under the current chanceId.
                result = FileRequest.getInstance().uploadShareImages(chanceId, shareImages);
            default:
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        String result = (String) msg.obj;
        // Every reply is first read as an ApiResponse. On failure any progress dialog is closed
        // and the server's message is shown, whatever the task was.
        ApiResponse response = JsonUtil.parseObject(result, ApiResponse.class);
        if (!response.isSuccess()) {
            UiHelper.dismissDialog();
            UiHelper.showToast(mActivity, response.getMessage());
        } else {
            switch (msg.what) {
                case 0:
                    // A new opportunity gets its id only from this reply, so its pending images
                    // go up now as task 2. After a successful save, CRM data is synced for the
                    // current user, RESULT_OK goes back to the caller, and the screen closes.
                    if (StringUtils.isBlank(chanceId) && shareImages.size() > 1) {
                        chanceId = response.getData().getAsJsonObject().get("ChanceId").getAsString();
                        startThread(this, 2, false);
                    }
                    SyncCrmDataService.syncCrmData(this, MyApplication.getInstance().getUserInfo().getUserID());
                    setResult(RESULT_OK);
                    terminate(null);
                    break;
                case 1:
                    try {
                        // The raw string is parsed again to reach
                        // Data.ChanceTotalModel.ChanceDetailModel. A JSON error is only printed
                        // and leaves the views as they were.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject dataObject = jsonObject.getJSONObject("Data");
                        JSONObject chanceTotal = dataObject.getJSONObject("ChanceTotalModel");
                        JSONObject detailObject = chanceTotal.getJSONObject("ChanceDetailModel");
                        opportunity = JsonUtil.parseObject(detailObject.toString(), DetailOpportinuty.class);
                        fillViews();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                //图片上传相关
                case 2:
                    // Closes the progress dialog that uploadImages opened.
                    UiHelper.dismissDialog();
                    UiHelper.showToast(this,"上传成功");
                default:
                    break;
            }
        }
    }

    /**
     * Two paths. With a model, it copies every field into the views and rebuilds the image list
     * from the model's images. Without one, it creates a blank model with defaults.
     */
    void fillViews() {
        if (opportunity != null) {
            solutionText.setText(opportunity.getSolutionName());
            nameText.setText(opportunity.getChanceName());
            customerText.setText(opportunity.getCustomerName());
            dateText.setText(opportunity.getExpectTradingDay());
            // The int rate is appended to "" to get text, so a rate of 0 shows as "0".
            ratioText.setText(opportunity.getChanceRate() + "");
            remarkEdit.setText(opportunity.getMemo());
            moneyText.setText(StringUtils.groupDigits(opportunity.getSalesValue()));
            String chargeName = opportunity.getOwnerName();
            if (!StringUtils.isBlank(chargeName)) {
                chargeText.setText(chargeName);
            }
            // Save becomes visible only when the owner id equals the current user's id, ignoring
            // case.
            if (opportunity.getChanceOwner() != null && MyApplication.getInstance().getUserInfo().getUserID().equalsIgnoreCase(opportunity.getChanceOwner())) {
                headRightButton.setVisibility(View.VISIBLE);
            }
            // Replaces the list with the server images: each is marked uploaded and selected, its
            // URL goes in sdcardPath and its id is kept. The add icon and a new adapter follow,
            // dropping anything added to the old list.
            shareImages = new ArrayList<ShareImage>();
            if (!CollectionUtil.isEmpty(opportunity.getImageList())) {
            	List<ImageEntity> imageList = opportunity.getImageList();
            	for (int i = 0; i < imageList.size(); i++) {
					ImageEntity imageEntity = imageList.get(i);
					ShareImage shareImage = new ShareImage();
					shareImage.isUploaded = true;
					shareImage.sdcardPath = imageEntity.getImageURL();
					shareImage.isSeleted = true;
					shareImage.imageId = imageEntity.getImageId();
					shareImages.add(shareImage);
				}
			}
            addAddImageIcon();
            imageAdapter = new ShareImageAdapter3(this,this,shareImages);
            imageGrid.setAdapter(imageAdapter);
        } else {
            // New opportunity: save is visible, the amount starts as "0" and the rate as 0, the
            // owner is the current user, and the customer comes from the intent when one was
            // passed.
            headRightButton.setVisibility(View.VISIBLE);
            opportunity = new DetailOpportinuty();
            opportunity.setSalesValue("0");
            opportunity.setChanceRate(0);
            chargeText.setText(MyApplication.getInstance().getUserInfo().getUserName());
            opportunity.setChanceOwner(MyApplication.getInstance().getUserInfo().getUserID());
            opportunity.setOwnerName(MyApplication.getInstance().getUserInfo().getUserName());
            if (customer != null) {
                customerText.setText(customer.getCustomerName());
                opportunity.setCustomerName(customer.getCustomerName());
                opportunity.setCustomerId(customer.getCustomerId());
            }
        }
    }
    
    /**
     * Appends the marker entry that the adapter shows as the add button. Callers add it after the
     * photos so it stays last.
     */
    public void addAddImageIcon() {
        ShareImage shareImage = new ShareImage();
        shareImage.isAddIcon = true;
        shareImages.add(shareImage);
    }


    /**
     * Called by the image adapter to add a picture. The dialog is built once on first use and
     * reused, sized full width and as tall as its content.
     */
    @Override
    public void select() {
        if (photoDialog == null) {
            photoDialog = new Dialog(this, R.style.share_dialog);
            photoDialog.setCanceledOnTouchOutside(true);
            Window win = photoDialog.getWindow();
            android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
            params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = 0;
            params.y = 0;
            win.setAttributes(params);
            photoDialog.setContentView(R.layout.dialog_edit_head);

            takePhotoButton = (Button) photoDialog.findViewById(R.id.head_by_taking_photo);
            galleryButton = (Button) photoDialog.findViewById(R.id.head_by_gallery);
            cancelButton = (Button) photoDialog.findViewById(R.id.head_cancel);

            takePhotoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File f = Environment.getExternalStorageDirectory();
                    // The file name is "cus_" plus the current time to the second, placed in
                    // external storage. The path is saved before launching so request 10 can add
                    // it to the grid.
                    String fileName = "cus_" + DateUtil.formatCurrentDate("yyyyMMddHHmmss") + ".jpg";
                    File pic = new File(f, fileName);
                    photoPath = pic.getAbsolutePath();
                    Uri uri = Uri.fromFile(pic);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    mActivity.startActivityForResult(intent, 10);
                    photoDialog.dismiss();
                }
            });
            galleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery screen returns its chosen paths as the "all_path" array under
                    // request 11.
                    Intent intent = new Intent(mActivity, ChoiseGalleryActivity.class);
                    mActivity.startActivityForResult(intent, 11);
                    photoDialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();
                }
            });
            // Tapping the blank area of the dialog closes it, as the cancel button does.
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
    public void delete(int index,String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CrmRequests.getInstance().deletePic(path);
            }
        }).start();
    }

	@Override
	public GridView getGv() {
		
		// Gives the image adapter access to the grid it fills.
		return imageGrid;
	}
	
	/**
	 * Does nothing while the opportunity has no id; handleAction case 0 uploads the images after
	 * the save. Otherwise a progress dialog is shown first, then task 2 uploads the images.
	 * handleAction closes the dialog on success or failure.
	 */
	public void uploadImages() {
		if (StringUtils.isBlank(chanceId)) {
			return;
		}
		//1.上传图片
		UiHelper.showCancelableDialog(this, null,
				getString(R.string.committing));
		startThread(this, 2, false);
	}
}
