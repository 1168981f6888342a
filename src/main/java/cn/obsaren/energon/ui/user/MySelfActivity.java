/*
 * Shows the signed-in user's profile and opens editors and related screens from its rows. It also
 * replaces the avatar through a camera or gallery pick, a crop step and an upload. Profile values
 * come from the "userInfo" intent extra and are swapped out whenever a "ModifyUser" broadcast
 * arrives, after which refreshUserInfo redraws the fields. Background work goes through the
 * NetTask pair: startThread hands a flag to run, and handleAction switches on msg.what with the
 * same numbers (0 uploads the avatar, 1 filters colleagues from the cached contacts, 2 fetches the
 * last login time). The avatar path is shared state between the camera click, the crop result and
 * the upload.
 */
package cn.obsaren.energon.ui.user;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.PicData;
import cn.obsaren.energon.model.UploadImageInfo;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.ui.CommonWebViewActivity;
import cn.obsaren.energon.ui.addressbook.ContactListActivity;
import cn.obsaren.energon.ui.addressbook.DetailContactActivity;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.tab.TabMeFragment;

import com.google.gson.Gson;
import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.HttpUtils;
import com.talvevo.lib.util.ImageUtils;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.QixinLog;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.slidemenu.CircleImageView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfActivity extends SwipBaseActivity implements View.OnClickListener, NetTask {

    @ViewInject(R.id.self_email_layout)
    private View emailLayout;

    @ViewInject(R.id.self_tel_layout)
    private View telLayout;

    @ViewInject(R.id.self_higher_layout)
    private View higherLayout;

    @ViewInject(R.id.self_working_partner_layout)
    private View workingPartnerLayout;

    @ViewInject(R.id.self_report_layout)
    private View reportLayout;

    @ViewInject(R.id.self_workflow_layout)
    private View workflowLayout;

    @ViewInject(R.id.self_avatar)
    private CircleImageView avatarImage;

    @ViewInject(R.id.self_name)
    private TextView nameText;

    @ViewInject(R.id.self_gender)
    private TextView genderText;

    @ViewInject(R.id.self_department)
    private TextView departmentText;

    @ViewInject(R.id.self_job)
    private TextView jobText;

    @ViewInject(R.id.self_tel)
    private TextView telText;

    @ViewInject(R.id.self_email)
    private TextView emailText;

    @ViewInject(R.id.head_title)
    private TextView headTitle;

    @ViewInject(R.id.head_left_btn)
    private ImageView headLeftBtn;

    @ViewInject(R.id.self_higher_name)
    private TextView higherNameText;

    @ViewInject(R.id.ll_partner_images)
    private LinearLayout partnerImagesLayout;

    @ViewInject(R.id.tv_lastLoginTime)
    private TextView lastLoginTime;

    /**
     * Set from the intent in initData and replaced by the "ModifyUser" receiver; read by
     * refreshUserInfo, the row click handlers and run flags 1 and 2.
     */
    private UserInfo userInfo;
    /**
     * Built lazily on the first avatar tap and reused afterwards, so its listeners are attached
     * only once.
     */
    private Dialog avatarDialog;
    /**
     * File the cropped avatar is written to and uploaded from: the camera branch sets it to
     * avatar.jpg in external storage, and the crop result falls back to avatar.png when it is
     * still blank.
     */
    private String avatarPath;

    /**
     * Gets a fresh list each time run flag 1 executes; handleAction case 1 draws it and the
     * colleague rows pass it on to ContactListActivity.
     */
    private ArrayList<Contact> workingPartners;

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        
        return R.layout.activity_myself;
    }

    @Override
    protected void initData() {
        // Registration here is paired with unregisterReceiver in onDestroy; Android throws
        // IllegalArgumentException when unregistering a receiver that was never registered, so
        // both sides must change together.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        IntentFilter filter = new IntentFilter("ModifyUser");
        registerReceiver(userInfoReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        
        super.onDestroy();
        unregisterReceiver(userInfoReceiver);
    }

    private void refreshUserInfo() {
        GlideImageLoader2.loadWithPlaceholderAndError(this, avatarImage, userInfo.getHighImageUrl(), 0, R.drawable.touxiang,
                R.drawable.touxiang);

        // Only "1" and "2" are mapped; any other code leaves whatever text the gender view already
        // had.
        String user_gender = userInfo.getUser_gender();
        if (user_gender.equals("1")) {
            genderText.setText(R.string.male);

        } else if (user_gender.equals("2")) {
            genderText.setText(R.string.female);
        }
        nameText.setText(userInfo.getUserName());
        emailText.setText(userInfo.getUser_email());
        telText.setText(userInfo.getUser_telephone());
        departmentText.setText(userInfo.getDivision());
        jobText.setText(userInfo.getJob());
        // A blank superior name keeps the previous text rather than clearing it.
        if (!StringUtils.isBlank(userInfo.getSuperiorName())) {
            higherNameText.setText(userInfo.getSuperiorName());
        }

    }

    @Override
    protected void initView() {
        findViewById(R.id.head_right_btn).setVisibility(View.GONE);
        headTitle.setText("个人信息");
        headLeftBtn.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        workflowLayout.setOnClickListener(this);
        workingPartnerLayout.setOnClickListener(this);
        higherLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        telLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        // The partner image strip shares the click case of the colleague row.
        partnerImagesLayout.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // Fields are drawn from the intent data first, then colleagues (flag 1) and last login
        // time (flag 2) load in the background.
        refreshUserInfo();
        startThread(this, 1, false); // 同事
        startThread(this, 2, false); // 上次登录时间
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Both the colleague row and the avatar strip open the contact list built by run flag 1.
        case R.id.ll_partner_images:
        case R.id.self_working_partner_layout:
            Bundle bundle = new Bundle();
            bundle.putSerializable("contactList", this.workingPartners);
            UiHelper.startActivityWithBundle(this, ContactListActivity.class, bundle);
            break;
        case R.id.head_left_btn:
            terminate(v);
            break;
        // Phone and email edits open ModifyUserActivity with a field key, the currently shown text
        // and the whole UserInfo; no result is read here, so changed data reaches this screen only
        // through the "ModifyUser" receiver.
        case R.id.self_tel_layout:
            bundle = new Bundle();
            bundle.putString("name", "phone");
            bundle.putString("value", telText.getText().toString());
            bundle.putSerializable("userInfo", userInfo);
            UiHelper.startActivityWithBundle(this, ModifyUserActivity.class, bundle);

            break;

        case R.id.self_avatar:
            if (avatarDialog == null) {
                avatarDialog = new Dialog(this, R.style.share_dialog);
                avatarDialog.setCanceledOnTouchOutside(true);

                Window window = avatarDialog.getWindow();
                WindowManager.LayoutParams p = new WindowManager.LayoutParams();
                // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values, so the dialog spans the
                // full width and wraps its content height.
                p.width = -1;
                p.height = -2;
                p.x = 0;
                p.y = 0;

                window.setAttributes(p);
                window.setWindowAnimations(R.style.chose_locamenu_anim_style);
                avatarDialog.setContentView(R.layout.dialog_edit_head);
                // The photo, gallery and cancel buttons route back into this same onClick; only
                // the blank area gets its own dismiss listener.
                avatarDialog.findViewById(R.id.head_by_taking_photo).setOnClickListener(this);
                avatarDialog.findViewById(R.id.head_by_gallery).setOnClickListener(this);
                avatarDialog.findViewById(R.id.head_cancel).setOnClickListener(this);
                avatarDialog.findViewById(R.id.register_blank).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        avatarDialog.dismiss();
                    }
                });
            }
            avatarDialog.show();

            break;

        case R.id.self_higher_layout:
            bundle = new Bundle();
            bundle.putString("user_id", userInfo.getSuperiorId());
            UiHelper.startActivityWithBundle(this, DetailContactActivity.class, bundle);
            break;

        case R.id.self_email_layout:
            bundle = new Bundle();
            bundle.putString("name", "email");
            bundle.putString("value", emailText.getText().toString());
            bundle.putSerializable("userInfo", userInfo);
            UiHelper.startActivityWithBundle(this, ModifyUserActivity.class, bundle);
            break;

        case R.id.self_report_layout:
            // The query string is concatenated without encoding, e.g. user "u1" and customer "c9"
            // give activeUrl?UserId=u1&CustomerId=c9.
            String url = ApiConfig.activeUrl + "?UserId=" + userInfo.getUserID() + "&CustomerId="
                    + CoreApp.getInstance().getLoginCustomerID();
            bundle = new Bundle();
            bundle.putString("url", url);
            UiHelper.startActivityWithBundle(mActivity, CommonWebViewActivity.class, bundle);
            break;
        case R.id.self_workflow_layout:
            Bundle paramsBundle = new Bundle();
            paramsBundle.putString("userId", userInfo.getUserID());
            UiHelper.startActivityWithBundle(mActivity, WorkflowActivity.class, paramsBundle);
            break;

        case R.id.head_cancel:
            avatarDialog.dismiss();
            break;

        case R.id.head_by_taking_photo:
            // The camera is told to write the full photo into avatar.jpg, and avatarPath is
            // recorded before launching so the request-code-1 result can find the file.
            Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
            File dir = Environment.getExternalStorageDirectory();
            File newFile = new File(dir, "avatar.jpg");
            avatarPath = newFile.getAbsolutePath();
            it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
            startActivityForResult(it, 1);
            break;

        case R.id.head_by_gallery:
            // Gallery pick uses request code 0; the chosen image comes back as a content Uri in
            // the result data.
            it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(it, 0);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 gallery pick, 1 camera capture, 2 crop; -1 below is RESULT_OK.
        switch (requestCode) {

        case 0: {
            if (-1 == resultCode) {
                if (avatarDialog != null && avatarDialog.isShowing()) {
                    avatarDialog.dismiss();
                }
                // The picked Uri is passed straight to the crop step; avatarPath is not touched in
                // this branch.
                Uri uri = data.getData();
                cropImage(uri);
            }
        }
            break;

        case 1: {
            if (-1 == resultCode) {
                if (avatarDialog != null && avatarDialog.isShowing()) {
                    avatarDialog.dismiss();
                }
                // An empty path shows a failure toast instead of cropping.
                if (TextUtils.isEmpty(avatarPath)) {
                    UiHelper.showToastRes(this, R.string.fail_to_take_photo);
                } else {
                    Uri uri = Uri.fromFile(new File(avatarPath));
                    cropImage(uri);
                }
            }
        }

            break;

        // The crop result is not checked against resultCode; it proceeds whenever data and its
        // extras exist.
        case 2: {

            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The cropped bitmap arrives under "data" because cropImage sets return-data
                    // to true.
                    Bitmap photo = extras.getParcelable("data");
                    // After a camera capture the path is still avatar.jpg, so the cropped image
                    // overwrites the original photo; after a gallery pick with no earlier capture
                    // it falls back to avatar.png.
                    if (StringUtils.isBlank(avatarPath)) {
                        File dir = Environment.getExternalStorageDirectory();
                        File newFile = new File(dir, "avatar.png");
                        avatarPath = newFile.getAbsolutePath();
                    }
                    ImageUtils.saveBitmap(photo, avatarPath);
                    if (photo != null) {
                        // The bitmap is recycled only after it has been saved, since the upload
                        // reads the file and not the bitmap.
                        photo.recycle();
                    }
                    uploadHighImage();
                }
            }
        }

            break;
        }
    }

    /**
     * Requests a square 1:1 crop scaled to 320x320 pixels and returned inline, delivered back as
     * request code 2.
     */
    public void cropImage(Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    private void uploadHighImage() {
        // Runs flag 0 (UPLOADHIGH_IMAge) through the two-argument startThread overload.
        startThread(this, 0);
    }

    /**
     * Shared by run and handleAction to mark the avatar upload task.
     */
    private final static int UPLOADHIGH_IMAge = 0;

    /**
     * Replaces userInfo with the broadcast copy and redraws the fields; the colleague list and
     * last login time are not reloaded.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ModifyUser".equals(action)) {
                UserInfo userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
                MySelfActivity.this.userInfo = userInfo;
                refreshUserInfo();
            }
        }
    };

    @Override
    public String run(int flag) {

        String result = null;
        switch (flag) {
        case UPLOADHIGH_IMAge:
            // 上传图片 ModifyHighImage
            try {
                // The common request parameters with action "ModifyHighImage" are appended to
                // userUrl, and the saved avatar file is posted under the form field "FileUp". Any
                // failure is logged and result stays null.
                HashMap<String, String> map = buildRequestParams("ModifyHighImage");
                File file = new File(avatarPath);
                result = HttpUtils.uploadFile(HttpUtils.buildUrl(ApiConfig.userUrl, map), null, file, "FileUp");

            } catch (Exception e) {
                QixinLog.error("test", "fail to upload pic");
                e.printStackTrace();
            }
            break;

        case 1:

            // 查同事
            List<Contact> contacts = MyApplication.getInstance().getContacts();
            workingPartners = new ArrayList<>();
            if (!CollectionUtil.isEmpty(contacts)) {
                for (Contact contact : contacts) {
                    if (contact.getDivision().toLowerCase().equals(userInfo.getDivision().toLowerCase())) {
                        if (!contact.getUser_id().toLowerCase().equals(userInfo.getUserID().toLowerCase())) {
                            workingPartners.add(contact);
                        }
                    }
                }
            }
            // The returned string only signals completion; handleAction case 1 reads
            // workingPartners, not this value.
            result = "mWorkingPartnerList";
            break;

        case 2:
            result = UserRequest.getInstance().queryLastLogin(userInfo.getUserID());
            break;
        default:
            break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        // result is null when the upload threw, and is the raw response body otherwise.
        String result = (String) msg.obj;

        switch (msg.what) {

        case 2:
            try {
                JSONObject jObj = new JSONObject(result);
                // Reads Data.LastLoginTime; a timestamp such as "yyyy-MM-ddTHH:mm:ss.fff" becomes
                // "yyyy-MM-dd HH:mm:ss" after the "T" is replaced and the text is cut to 19
                // characters.
                String dataNode = jObj.optJSONObject("Data").optString("LastLoginTime");
                if (!StringUtils.isBlank(dataNode)) {
                    dataNode = dataNode.replace("T", " ");
                    lastLoginTime.setText(String.format("最后登录时间：%s", dataNode.substring(0, 19)));
                    // The label is only made visible on success; a missing node, a short string or
                    // bad JSON is caught and leaves its visibility unchanged.
                    lastLoginTime.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 1:

            // 查询同事

            partnerImagesLayout.removeAllViews();

            for (Contact contact : workingPartners) {

                // Each row has its own try, so one failing contact doesn't stop the rest from
                // being drawn.
                try {
                    View v = View.inflate(this, R.layout.working_partner, null);
                    ImageView iv = (ImageView) v.findViewById(R.id.iv_avatar);
                    if (!StringUtils.isBlank(contact.getHighImageUrl()))
                        GlideImageLoader2.loadWithPlaceholder(this, iv, contact.getHighImageUrl(), 5);
                    else
                        iv.setImageResource(R.drawable.touxiang);

                    TextView name = (TextView) v.findViewById(R.id.tv_name);
                    name.setText(contact.getUser_name());
                    partnerImagesLayout.addView(v);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
        case UPLOADHIGH_IMAge:
            // 上传图片回来
            ApiResponse response = JsonUtil.fromJson(result, ApiResponse.class);
            // On failure the progress dialog is dismissed and the server message is toasted.
            if (!response.isSuccess()) {
                UiHelper.dismissDialog();
                UiHelper.showToast(this, response.getMessage());
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    JSONObject UploadImageInfo = jsonObj.getJSONObject("Data").getJSONObject("UploadImageInfo");
                    UploadImageInfo up = JsonUtil.fromJson(UploadImageInfo.toString(), UploadImageInfo.class);
                    // 优先用返回的url
                    String url = null;
                    if (!CollectionUtil.isEmpty(up.getThumbs())) {
                        // Prefers the thumbnail whose type is "120"; if several match, the last
                        // one in the list wins.
                        for (PicData data : up.getThumbs()) {
                            if ("120".equals(data.getType())) {
                                url = data.getUrl();
                            }
                        }
                    }

                    // Falls back to the full file URL when no matching thumbnail was found.
                    if (StringUtils.isBlank(url)) {
                        url = up.getFile().getUrl();
                    }

                    if (!StringUtils.isBlank(url)) {
                        GlideImageLoader2.load(this, avatarImage, url);
                    }
                    // The app-wide UserInfo gets the new URL, not this screen's userInfo field.
                    UserInfo tempUserInfo = MyApplication.getInstance().getUserInfo();
                    tempUserInfo.setHighImageUrl(url);
                    MyApplication.getInstance().setUserInfo(tempUserInfo);
                    // 广播通知更新列表
                    Intent intent = new Intent("com.talvevo.group.refresh");
                    // Other screens listening for this action are told to refresh, and the Me tab
                    // is flagged as changed.
                    sendBroadcast(intent);

                    TabMeFragment.getInstance().flag_modifyUserInfo = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            break;
        }
    }

    /**
     * Returns three fields: "type" fixed to "Product", the given "action", and "req" holding the
     * common client fields as a JSON string. User id and tokens are added only when the app has a
     * logged-in UserInfo. Example for "ModifyHighImage": {type=Product, action=ModifyHighImage,
     * req={"CustomerID":...,"Plat":"android",...}}.
     */
    public HashMap<String, String> buildRequestParams(String action) {
        Gson gson = new Gson();
        HashMap<String, String> items = new HashMap<String, String>();
        items.put("CustomerID", CoreApp.getInstance().getLoginCustomerID());
        items.put("OsInfo", ApiConfig.osInfo);
        items.put("Channel", ApiConfig.channel);
        items.put("Version", ApiConfig.version);
        items.put("Plat", "android");
        items.put("Locale", ApiConfig.locale);
        UserInfo mUserInfo = MyApplication.getInstance().getUserInfo();
        if (mUserInfo != null) {
            items.put("UserID", mUserInfo.getUserID());
            items.put("SubAccountSid", mUserInfo.getSubAccountSid());
            items.put("SubToken", mUserInfo.getSubToken());
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("type", "Product");
        map.put("action", action);
        map.put("req", gson.toJson(items));
        return map;

    }

}
