/*
 * Shows one CRM customer's details, with three switchable lists (bound chat groups, opportunities
 * and contacts), and lets the user edit, delete, change the phase of the customer and replace its
 * avatar. Background work is keyed by action numbers: startThread is given a number, run makes the
 * request for that number, and handleAction switches on the same numbers to parse the JSON and
 * update the views. Child screens are opened for a result, and onActivityResult either reloads
 * everything with action 0 or chains into more steps, such as gallery or camera, then crop, then
 * upload with action 10. The fields customer, the three lists, customerPhase and avatarPath are
 * written by one step and read by later ones, so most handlers expect action 0 to have filled
 * customer first. Tapping a group reaches the handler's message 1 either from the local cache or
 * through a network fetch on a worker thread, and that message opens the chat only for group
 * members.
 */
package cn.obsaren.energon.ui.crm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ChatGroupAdapter2;
import cn.obsaren.energon.adapter.ContactListAdapter;
import cn.obsaren.energon.adapter.OpportunityListAdapter;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.helper.AvatarUtils;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.CustomerPhase;
import cn.obsaren.energon.model.DetailCustomer;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.model.crm.CrmChance;
import cn.obsaren.energon.model.crm.CrmContactRecord;
import cn.obsaren.energon.model.crm.CrmCustomerRecord;
import cn.obsaren.energon.serv.SyncCrmDataService;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.chat.ModifyGroupNameActivity;
import cn.obsaren.energon.ui.tab.TabChatFragment;

import com.google.gson.Gson;
import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.HttpUtils;
import com.talvevo.lib.util.ImageUtils;
import com.talvevo.lib.util.IntUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.LogUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailCustomerActivity extends SwipBaseActivity implements View.OnClickListener, NetTask {

    @ViewInject(R.id.head_left_btn)
    private ImageView headLeftBtn;
    @ViewInject(R.id.head_title)
    private TextView headTitle;
    @ViewInject(R.id.head_right_btn)
    private ImageView headRightBtn;
    @ViewInject(R.id.customer_info_layout)
    private View customerInfoLayout;
    @ViewInject(R.id.customer_img)
    private ImageView customerImg;
    @ViewInject(R.id.customer_name)
    private TextView customerName;
    @ViewInject(R.id.customer_type)
    private TextView customerType;
    @ViewInject(R.id.customer_contact)
    private TextView customerContact;
    @ViewInject(R.id.customer_level)
    private TextView customerLevel;
    @ViewInject(R.id.detail_customer_group)
    private RadioGroup detailCustomerGroup;
    @ViewInject(R.id.project_btn)
    private RadioButton projectBtn;
    @ViewInject(R.id.customer_group_listview)
    private ListView customerGroupListView;
    @ViewInject(R.id.customer_opportinuty_listview)
    private ListView customerOpportunityListView;
    @ViewInject(R.id.customer_contact_listview)
    private ListView customerContactListView;
    @ViewInject(R.id.tv_new_add)
    private TextView tvNewAdd;

    private ChatGroupAdapter2 chatGroupAdapter;
    private OpportunityListAdapter opportunityAdapter;
    private ContactListAdapter contactRecordAdapter;
    private PopupWindow popupWindow;
    /**
     * Read from the launching intent in initData and sent with the detail, phase, delete and
     * icon-upload requests.
     */
    private String customerId;
    /**
     * Null until action 0 succeeds; after that it is rebuilt from the server on every reload and
     * passed to child screens as a Serializable extra.
     */
    private DetailCustomer customer;

    /**
     * These three lists back the adapters and are replaced, not updated, on each successful load,
     * so item positions always index the latest lists.
     */
    private List<ChatGroup> chatGroups;
    private List<CrmChance> opportunities;
    private List<CrmContactRecord> contactRecords;
    /**
     * Set from the phase picker's result in onActivityResult before action 1 runs, and read again
     * when that action's response is handled.
     */
    private CustomerPhase customerPhase;
    /**
     * Built on the first avatar tap and reused afterwards; its three buttons report to this
     * activity's onClick.
     */
    private Dialog photoDialog;
    private Button takePhotoBtn;
    private Button galleryBtn;
    private Button cancelBtn;
    /**
     * Path of the local image file: set when the camera is launched, defaulted when a crop result
     * arrives without it, and read by the upload in action 10.
     */
    private String avatarPath;
    /**
     * Keeps a second tap from starting another group fetch while one is still running.
     */
    private boolean isLoadingGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_customer;
    }

    @Override
    protected void initData() {
        super.initData();
        // The id must be read before action 0 starts, because run sends it as the customer to
        // fetch.
        customerId = getIntent().getStringExtra("customerId");
        startThread(this, 0);
    }

    @Override
    protected void initView() {
        super.initView();
        headTitle.setText("客户详情");
        headRightBtn.setVisibility(View.GONE);
        headLeftBtn.setOnClickListener(this);
        customerInfoLayout.setOnClickListener(this);
        customerImg.setOnClickListener(this);
        customerLevel.setOnClickListener(this);
        // The change listener is attached only after this call, so this first check does not run
        // it; the starting label and list visibility come from the layout.
        projectBtn.setChecked(true);
        tvNewAdd.setOnClickListener(this);
        detailCustomerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab shows only its own list and relabels the shared add button, which
                // addNewItem then reads back through the checked radio id.
                switch (checkedId) {
                    case R.id.project_btn:
                        tvNewAdd.setText("新增项目群");
                        customerGroupListView.setVisibility(View.VISIBLE);
                        customerOpportunityListView.setVisibility(View.GONE);
                        customerContactListView.setVisibility(View.GONE);
                        break;
                    case R.id.opportinuty_btn:
                        customerGroupListView.setVisibility(View.GONE);
                        customerOpportunityListView.setVisibility(View.VISIBLE);
                        customerContactListView.setVisibility(View.GONE);
                        tvNewAdd.setText("添加机会");
                        break;
                    case R.id.contact_btn:
                        customerGroupListView.setVisibility(View.GONE);
                        customerOpportunityListView.setVisibility(View.GONE);
                        customerContactListView.setVisibility(View.VISIBLE);
                        tvNewAdd.setText("添加联系人");
                        break;
                }
            }
        });
        customerGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes chatGroups directly, which holds because the adapter was
                    // built on that same list.
                    String groupId = chatGroups.get(position).getChatGroupID();
                    ChatGroup chatGroup = EnergonDao.getInstance().findChatGroupById(groupId);
                    // A group that is missing from the local cache, or cached without an id, is
                    // fetched from the server; otherwise the cached copy goes straight to the
                    // handler, so both paths end in message 1.
                    if (chatGroup == null || StringUtils.isBlank(chatGroup.getChatGroupID())) {
                        loadChatGroup(groupId);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = chatGroup;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        customerOpportunityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The list item is converted to the detail form the edit screen expects, and
                // request code 1 makes a successful edit reload the whole customer.
                bundle.putSerializable("opportinuty", opportunities.get(position).toDetailOpp());
                bundle.putBoolean("isEdit", true);
                bundle.putSerializable("customer", customer);
                UiHelper.startActivityForResultWithBundle(mActivity, AddOpportinutyActivity.class, bundle, 1);
            }
        });
        customerContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("contact", contactRecords.get(position).toDetailContact());
                bundle.putBoolean("isEdit", true);
                bundle.putSerializable("customer", customer);
                UiHelper.startActivityForResultWithBundle(mActivity, AddContactActivity.class, bundle, 1);
            }
        });
        // A long press asks for confirmation first; only the positive button starts action 3,
        // which deletes the customer on the server.
        customerInfoLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new AlertDialog.Builder(mActivity).setMessage("您确认删除此客户")
                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startThread(DetailCustomerActivity.this, 3);
                    }
                }).create().show();
                // Returning true consumes the long press, so the ordinary click on the same layout
                // does not also open the edit screen.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left_btn:
                terminate(view);
                break;
            case R.id.tv_new_add:
                addNewItem();
                break;
            case R.id.customer_info_layout:
                // Editing waits until the detail has loaded, because the edit screen needs the
                // customer object.
                if (customer != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("customer", customer);
                    bundle.putBoolean("isEdit", true);
                    UiHelper.startActivityForResultWithBundle(mActivity, AddCustomerActivity.class, bundle, 1);
                }
                break;
            case R.id.customer_img:
                if (photoDialog == null) {
                    photoDialog = new Dialog(this, R.style.share_dialog);
                    photoDialog.setCanceledOnTouchOutside(true);
                    Window window = photoDialog.getWindow();
                    WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
                    wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // Zero offsets with a full-width, wrap-height window place the dialog the way
                    // the share_dialog style positions it.
                    wl.x = 0;
                    wl.y = 0;
                    window.setAttributes(wl);
                    photoDialog.setContentView(R.layout.dialog_edit_head);

                    takePhotoBtn = (Button) photoDialog
                            .findViewById(R.id.head_by_taking_photo);
                    galleryBtn = (Button) photoDialog
                            .findViewById(R.id.head_by_gallery);
                    cancelBtn = (Button) photoDialog.findViewById(R.id.head_cancel);
                    takePhotoBtn.setOnClickListener(this);
                    galleryBtn.setOnClickListener(this);
                    cancelBtn.setOnClickListener(this);
                    // Tapping the blank area of the dialog layout closes it, in addition to the
                    // outside-touch cancel set above.
                    photoDialog.findViewById(R.id.register_blank)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    photoDialog.dismiss();
                                }
                            });
                }
                photoDialog.show();
                break;
            case R.id.customer_level:
                Bundle bundle = new Bundle();
                // The current index is passed only when a phase name exists; IntUtil falls back to
                // -1 on bad input, so "3" sends 3 and "abc" sends -1.
                if (!StringUtils.isBlank(customer.getPhaseName())) {
                    bundle.putInt("index", IntUtil.parseInt(customer.getPhaseIndex(), -1));
                }
                UiHelper.startActivityForResultWithBundle(mActivity, CustomerPhaseActivity.class, bundle, 0);
                break;
            case R.id.head_cancel:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                break;
            case R.id.head_by_taking_photo:
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size photo to avatar.jpg in the root of external
                // storage, and the path is remembered so request 11 can crop that file.
                File file = Environment.getExternalStorageDirectory();
                File avatar = new File(file, "avatar.jpg");
                avatarPath = avatar.getAbsolutePath();
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatar));
                startActivityForResult(camera, 11);
                break;
            case R.id.head_by_gallery:
                Intent picture = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The gallery picker returns a content Uri in the result intent, which request 10
                // passes straight to the crop step.
                startActivityForResult(picture, 10);
                break;
            case R.id.popup_add_opportinuty:
                // Both popup items close the popup after launching and use their own request
                // codes, 13 and 14, which onActivityResult treats like a reload.
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("customer", customer);
                UiHelper.startActivityForResultWithBundle(mActivity, AddOpportinutyActivity.class, bundle1, 13);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.popup_add_contact:
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("customer", customer);
                UiHelper.startActivityForResultWithBundle(mActivity, AddContactActivity.class, bundle2, 14);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Starts the add screen that matches the checked tab; the customer is bundled for every
     * target.
     */
    private void addNewItem() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customer);
        switch (detailCustomerGroup.getCheckedRadioButtonId()) {
            case R.id.project_btn:
                // For the project tab the group-naming screen is opened with jumpType 1 and the
                // customer id as relationId, and request code 2 makes the returned group id get
                // inserted into the list.
                bundle.putInt("jumpType", 1);
                bundle.putString("relationId", customer.getCustomerId());
                UiHelper.startActivityForResultWithBundle(mActivity, ModifyGroupNameActivity.class, bundle, 2);
                break;
            case R.id.opportinuty_btn:
                // Opportunities and contacts share request code 1, so a successful add triggers a
                // full reload rather than a local insert.
                UiHelper.startActivityForResultWithBundle(mActivity, AddOpportinutyActivity.class, bundle, 1);
                break;
            case R.id.contact_btn:
                UiHelper.startActivityForResultWithBundle(mActivity, AddContactActivity.class, bundle, 1);
                break;
        }
    }

    /**
     * Returns the raw response string for an action number, or null when no case matches or the
     * upload throws.
     */
    @Override
    public String run(int actionId) {
        String result = null;
        switch (actionId) {
            case 0:
                result = CrmRequests.getInstance().getCustomerDetail(customerId);
                break;
            case 1:
                // Depends on customerPhase having been set by the phase picker result just before
                // this action was started.
                result = CrmRequests.getInstance().updateCustomerPhase(customerPhase.getIndex(), customerId);
                break;
            case 2:
                // Looks the group up by the customer's bound group id with the first argument
                // null, the reverse of loadChatGroup, which passes only a group id.
                result = ImGroupRequests.getInstance().getGroupDetail(null, customer.getBindGroupId());
                break;
            case 3:
                result = CrmRequests.getInstance().deleteCustomer(customerId);
                break;
            case 10:
                try {
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("CrmCustomerId", customerId);
                    // The icon upload does not go through CrmRequests, so it builds its own
                    // request envelope with generateParam and appends it to the CRM URL.
                    HashMap<String, String> params = generateParam("UpdateCrmCustomerIcon", parms);
                    String url = HttpUtils.buildUrl(ApiConfig.mobileCrmUrl, params);
                    // Sends the file at avatarPath as the multipart part named "FileUp"; the
                    // server's reply is handled as action 10.
                    result = HttpUtils.uploadFile(url, null, new File(avatarPath), "FileUp");
                } catch (Exception e) {
                    LogUtil.error("test", "fail to upload pic");
                    e.printStackTrace();
                }
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        // msg.obj is the JSON returned by run for the action in msg.what; it is parsed once into
        // ApiResponse for the success flag and again as a JSONObject for the nested data.
        String json = (String) msg.obj;
        ApiResponse response = JsonUtil.fromJson(json, ApiResponse.class);
        if (response.isSuccess()) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject dataObject = new JSONObject(json);
                        // The payload sits at Data.CustomerTotalModel, which holds the customer
                        // detail object and the two related arrays.
                        JSONObject totalObject = dataObject.getJSONObject("Data").getJSONObject("CustomerTotalModel");
                        customer = JsonUtil.fromJson(totalObject.getJSONObject("CustomerDetailModel").toString(), DetailCustomer.class);
                        try {
                            // A missing or malformed BindGroupList falls back to an empty list, so
                            // the adapter and the later insert at index 0 still have a list to
                            // work on.
                            chatGroups = JsonUtil.fromJsonList(totalObject.getJSONObject("CustomerDetailModel").getJSONArray("BindGroupList").toString(), ChatGroup.class);
                        } catch (Exception e) {
                            chatGroups = new ArrayList<>();
                        }
                        // The opportunity and contact arrays have no such fallback: a
                        // JSONException from them jumps to the outer catch, which closes the
                        // screen.
                        opportunities = JsonUtil.fromJsonList(totalObject.getJSONArray("ChanceViewList").toString(), CrmChance.class);
                        contactRecords = JsonUtil.fromJsonList(totalObject.getJSONArray("CrmVipViewList").toString(), CrmContactRecord.class);

                        if (!StringUtils.isBlank(customer.getIcon())) {
                            GlideImageLoader2.load(mActivity, customerImg, customer.getIcon());
                        }
                        customerName.setText(customer.getCustomerName());
                        customerType.setText(customer.getIndustryName());
                        customerContact.setText(customer.getOwnerName());
                        customerLevel.setText(customer.getPhaseName());
                        // New adapters are created on every reload, replacing the old ones, so the
                        // list views show the freshly parsed data.
                        chatGroupAdapter = new ChatGroupAdapter2(this, chatGroups);
                        customerGroupListView.setAdapter(chatGroupAdapter);
                        opportunityAdapter = new OpportunityListAdapter(this, opportunities);
                        customerOpportunityListView.setAdapter(opportunityAdapter);
                        contactRecordAdapter = new ContactListAdapter(this, contactRecords);
                        customerContactListView.setAdapter(contactRecordAdapter);

                        // When the customer is bound to a group, action 2 fetches that group; the
                        // extra false argument is passed through to startThread.
                        if (!StringUtils.isBlank(customer.getBindGroupId())) {
                            startThread(this, 2, false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        terminate(headRightBtn);
                    }
                    break;
                case 1:
                    // The label changes only after the server accepts the new phase; the customer
                    // object was already updated when the picker returned.
                    customerLevel.setText(customerPhase.getName());
                    UiHelper.showToast(this, getString(R.string.level_change_tip));
                    break;
                case 3:
                    try {
                        // After the server delete, the local CRM record with the same id is
                        // removed and a CRM sync is started before the screen closes; a local
                        // database error is only logged.
                        MyApplication.getInstance().getDbUtils().deleteById(CrmCustomerRecord.class, customerId);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    SyncCrmDataService.syncCrmData(this, MyApplication.getInstance().getUserInfo().getUserID());
                    terminate(null);
                    break;
                case 10:
                    try {
                        JSONObject dataObject = new JSONObject(json);
                        // The server returns the stored icon at Data.FileUrl, and it is kept on
                        // customer so later screens receive the new icon.
                        String avatarUrl = dataObject.getJSONObject("Data").getString("FileUrl");
                        customer.setIcon(avatarUrl);
                        GlideImageLoader2.load(mActivity, customerImg, avatarUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            // Any response that is not a success, for any action, dismisses the progress dialog
            // and closes the screen.
            UiHelper.dismissDialog();
            terminate(headRightBtn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing; only RESULT_OK is routed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    customerPhase = (CustomerPhase) data.getSerializableExtra("phase");
                    // The phase index is stored on customer as text, so an index of 2 becomes "2",
                    // matching what the customer_level click parses back.
                    customer.setPhaseIndex(customerPhase.getIndex() + "");
                    customer.setPhaseName(customerPhase.getName());
                    startThread(this, 1);
                    break;
                case 1:
                    startThread(this, 0);
                    break;
                case 2:
                    // A group is added only when an id comes back; it is placed at the top of the
                    // list and then fetched in full, which on success opens its chat.
                    if (data != null && !StringUtils.isBlank(data.getStringExtra("id"))) {
                        String groupName = data.getStringExtra("name");
                        String groupId = data.getStringExtra("id");
                        ChatGroup chatGroup = new ChatGroup();
                        chatGroup.setGroupName(groupName);
                        chatGroup.setChatGroupID(groupId);
                        chatGroups.add(0, chatGroup);
                        chatGroupAdapter.notifyDataSetChanged();
                        loadChatGroup(groupId);
                    }
                    break;
                case 10:
                    if (photoDialog != null && photoDialog.isShowing()) {
                        photoDialog.dismiss();
                    }
                    // The picked image's Uri goes straight to the crop screen, whose result
                    // arrives as request 12.
                    cropImage(data.getData());
                    break;
                case 11:
                    if (photoDialog != null && photoDialog.isShowing()) {
                        photoDialog.dismiss();
                    }
                    // avatarPath was set when the camera was launched, so its file holds the photo
                    // the camera just wrote.
                    if (!TextUtils.isEmpty(avatarPath)) {
                        cropImage(Uri.fromFile(new File(avatarPath)));
                    } else {
                        UiHelper.showToastRes(this, R.string.fail_to_take_photo);
                    }
                    break;
                // Because cropImage asks for return-data, the cropped image comes back as a Bitmap
                // under the "data" extra instead of as a file.
                case 12:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap bitmap = extras.getParcelable("data");
                            // When no path was set by a camera launch, as after a gallery pick,
                            // the crop is saved to avatar.png in external storage.
                            if (StringUtils.isBlank(avatarPath)) {
                                File file = Environment.getExternalStorageDirectory();
                                File avatar = new File(file, "avatar.png");
                                avatarPath = avatar.getAbsolutePath();
                            }
                            // The bitmap is written to avatarPath before it is recycled, and only
                            // then does action 10 read that file for the upload.
                            ImageUtils.saveBitmap(bitmap, avatarPath);
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            uploadAvatar();
                        }
                    }
                    break;
                // Adds made from the popup reload the customer, the same as request code 1.
                case 13:
                case 14:
                    startThread(this, 0);
                    break;
            }
        }

    }

    private void uploadAvatar() {
        startThread(this, 10);
    }

    /**
     * Asks the system crop screen for a 1:1 crop scaled to 320 by 320 pixels and returned inline,
     * with request code 12.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 12);
    }

    @Override
    public HashMap<String, String> generateParam(String action, HashMap<String, String> parms) {
        Gson gson = new Gson();
        HashMap<String, String> reqParam = new HashMap<>();
        reqParam.put("CustomerID", CoreApp.getInstance().getLoginCustomerID());
        reqParam.put("OsInfo", ApiConfig.osInfo);
        reqParam.put("Channel", ApiConfig.channel);
        reqParam.put("Version", ApiConfig.version);
        reqParam.put("Plat", "android");
        reqParam.put("Locale", ApiConfig.locale);

        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        // The user id and sub-account credentials are added only when a logged-in user is present;
        // otherwise they are left out.
        if (userInfo != null) {
            reqParam.put("UserID", userInfo.getUserID());
            reqParam.put("SubAccountSid", userInfo.getSubAccountSid());
            reqParam.put("SubToken", userInfo.getSubToken());
        }
        // The parameters are JSON-encoded on their own and then encoded again inside req, so
        // {CrmCustomerId: "42"} is sent as the string "{\"CrmCustomerId\":\"42\"}".
        String para = gson.toJson(parms);
        reqParam.put("Parameters", para);
        HashMap<String, String> param = new HashMap<>();
        param.put("type", "Product");
        param.put("action", action);

        param.put("req", gson.toJson(reqParam));
        return param;
    }

    /**
     * Fetches one group by id on a new thread, caches it and hands it to the handler; while a
     * fetch is running, further calls return at once.
     */
    void loadChatGroup(final String groupId) {
        if (!isLoadingGroup) {
            isLoadingGroup = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String json = ImGroupRequests.getInstance().getGroupDetail(groupId, null);
                    try {
                        JSONObject dataObject = new JSONObject(json);
                        // The group sits at Data.IMGroupInfo; a missing key or a failed request
                        // throws, is caught below, and nothing is opened.
                        String data = dataObject.getJSONObject("Data").getJSONObject("IMGroupInfo").toString();
                        ChatGroup group = JsonUtil.fromJson(data, ChatGroup.class);
                        group.setLogoUrl(AvatarUtils.createGroupAvatar(group));
                        List<ChatGroup> chatGroups = new ArrayList<>();
                        chatGroups.add(group);
                        // Saving to the local cache lets the next tap on this group take the
                        // cached path in the item click listener.
                        EnergonDao.getInstance().saveChatGroups(chatGroups);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = group;
                        handler.sendMessage(message);
                        // The chat tab's conversation list is rebuilt so the newly cached group
                        // can appear there as well.
                        TabChatFragment.getInstance().initConversation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Resetting in finally means a failed fetch does not block later taps from
                        // retrying.
                        isLoadingGroup = false;
                    }
                }
            }).start();
        }
    }

    /**
     * Created without a looper argument, this handler runs on the thread that builds the activity,
     * so messages posted from loadChatGroup's worker thread are handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ChatGroup group = (ChatGroup) msg.obj;
                    // Membership is checked against the local database for the logged-in user;
                    // non-members get a notice and no chat is opened.
                    boolean isGroupMember = EnergonDao.getInstance().isGroupMember(group.getChatGroupID(), MyApplication.getInstance().getUserInfo().getUserID());
                    if (!isGroupMember) {
                        UiHelper.showToast(mActivity, "您尚未加入该群");
                        return false;
                    }
                    Bundle bundle = new Bundle();
                    // The chat is opened with the group's bind group id as "groupId" and chat type
                    // 2, along with the whole group object.
                    bundle.putString("groupId", group.getBindGroupID());
                    bundle.putInt("chatType", 2);
                    bundle.putSerializable("group", group);
                    UiHelper.startActivityWithBundle(mActivity, ChatActivity.class, bundle);
                    break;
            }
            return false;
        }
    });

}
