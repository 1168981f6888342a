/*
 * Builds and submits a daily, weekly or monthly work log with text, photos, one recorded voice
 * clip, cc users and a reviewer. Results from the picker screens come back through
 * onActivityResult, keyed by request code. The header's right button calls prepareWorklog, which
 * fills a fresh WorklogBase and either uploads the images first (task 5) or submits at once (task
 * 4). run performs a numbered task and handleAction dispatches on the same numbers, so a finished
 * image upload chains into the submit, and a successful submit stores a local WorklogRecord and
 * closes the screen. A voice clip is uploaded on its own (task 6) as soon as recording stops, and
 * the returned file id is attached at submit time.
 */
package cn.obsaren.energon.ui.worklog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.api.WorklogRequest;
import cn.obsaren.energon.helper.BitmapUtil;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.ExpressionPanel;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.GroupUsers;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.model.ShareImage;
import cn.obsaren.energon.model.worklog.ImageItemBase;
import cn.obsaren.energon.model.worklog.VoiceItemBase;
import cn.obsaren.energon.model.worklog.WorklogBase;
import cn.obsaren.energon.model.worklog.WorklogCc;
import cn.obsaren.energon.model.worklog.WorklogRecord;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.chat.MultiSelectOwnerActivity;
import cn.obsaren.energon.ui.chat.SelectPositionActivity;
import cn.obsaren.energon.ui.common.ChoiseGalleryActivity;
import cn.obsaren.energon.ui.common.PositionActivity;
import cn.obsaren.energon.ui.crm.SelectOwnerActivity;
import cn.obsaren.energon.widget.easemobichat.adapter.ChatHelper;
import cn.obsaren.energon.widget.easemobichat.utils.ChatMessageUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.easemob.util.VoiceRecorder;
import com.google.gson.Gson;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.LogUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.mylistener.LoadCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bither.util.NativeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the NetTask for its own background work: run returns a response string for a task
 * number, and handleAction parses it for the same number.
 */
public class SubmitWorklogActivity extends BaseActivity implements View.OnClickListener, NetTask {
    @ViewInject(R.id.ll_parent)
    RelativeLayout rootLayout;
    @ViewInject(R.id.head_left_btn)
    ImageView leftButton;
    @ViewInject(R.id.head_right_btn)
    TextView rightButton;
    @ViewInject(R.id.head_title)
    TextView titleText;
    @ViewInject(R.id.ll_face_container)
    LinearLayout faceContainer;
    @ViewInject(R.id.ll_voice_container)
    LinearLayout voiceContainer;
    @ViewInject(R.id.vPager)
    ViewPager viewPager;
    @ViewInject(R.id.et_share_content)
    EditText contentEdit;
    @ViewInject(R.id.iv_tab_face)
    ImageView faceTab;
    @ViewInject(R.id.iv_tab_camera)
    ImageView cameraTab;
    @ViewInject(R.id.iv_tab_voice)
    ImageView voiceTab;
    @ViewInject(R.id.iv_tab_location)
    ImageView locationTab;
    @ViewInject(R.id.iv_tab_at)
    ImageView atTab;
    @ViewInject(R.id.frame_voice_recorder)
    FrameLayout voiceRecorderFrame;
    @ViewInject(R.id.tv_voice_state)
    TextView voiceStateText;
    @ViewInject(R.id.vw_voice_delete)
    View voiceDeleteView;
    @ViewInject(R.id.ll_assistant)
    LinearLayout assistantContainer;
    @ViewInject(R.id.tv_assistant)
    TextView assistantText;
    @ViewInject(R.id.ll_minutes)
    LinearLayout minutesContainer;
    @ViewInject(R.id.tv_minutes)
    TextView minutesText;
    @ViewInject(R.id.ll_reviewer)
    LinearLayout reviewerContainer;
    @ViewInject(R.id.tv_reviewer)
    TextView reviewerText;
    @ViewInject(R.id.ll_location)
    LinearLayout locationContainer;
    @ViewInject(R.id.tv_location)
    TextView locationText;
    @ViewInject(R.id.iv_hidden_location)
    ImageView hiddenLocationIcon;
    @ViewInject(R.id.frame_location)
    FrameLayout locationFrame;
    @ViewInject(R.id.gv_img)
    public GridView imageGrid;
    @ViewInject(R.id.switch_tab)
    private RadioGroup switchTab;

    private ExpressionPanel inputHelper;
    private String groupId;
    /**
     * Passed to the voice recorder when recording starts.
     */
    private String bingGroupId;
    private VoiceRecorder voiceRecorder;
    /**
     * Acquired on ACTION_DOWN of the record button; every exit path of the gesture releases it
     * only if it is still held.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Written on each ACTION_DOWN of the record button.
     */
    private float touchStartY;
    /**
     * Always this activity; anonymous listeners and the adapter use it to start screens and open
     * the photo dialog.
     */
    private SubmitWorklogActivity activity;
    /**
     * Last place returned by PositionActivity under request code 7; its address fills the location
     * box.
     */
    private PointItem pointItem;
    /**
     * First fix delivered to locationListener. While it is null, the location screens are started
     * without coordinates.
     */
    private AMapLocation lastLocation;

    /**
     * Target file of the current camera capture. It is set just before the camera starts, and
     * request code 1 reads it back.
     */
    private String photoPath;
    /**
     * The same list object the grid adapter holds (see initView and onActivityResult), so deleting
     * a tile in the grid also changes what prepareWorklog uploads.
     */
    private ArrayList<ShareImage> images;
    private ImageGridAdapter imageAdapter;
    private Dialog shareDialog;
    private Dialog abandonDialog;
    /**
     * Reviewer. It starts as the user's superior and is replaced by the contact returned under
     * request code 8.
     */
    private Contact contact;

    /**
     * Length returned by stopRecoding for the current clip. It is sent with the audio upload and
     * copied into the VoiceItemBase.
     */
    private int voiceLength;
    /**
     * FileId from the last voice upload. It is cleared when the clip is long-pressed away.
     */
    private String voiceFileId;
    /**
     * FileIds from the latest image upload response, in response order with duplicates dropped.
     */
    private List<String> uploadedFileIds;
    /**
     * Rebuilt on every submit tap. handleAction reads it again after the server replies, to fill
     * the local record.
     */
    private WorklogBase worklog;
    /**
     * Written only by locationListener, together with the stored preference values.
     */
    private double latitude;
    private double longitude;
    /**
     * Slot 0 holds the selected cc id list and slot 1 their names joined with commas. Both slots
     * are null until a cc result arrives.
     */
    private Object[] selectedAssistants = new Object[2];
    /**
     * 0, 1 or 2 from the radio group. It stays at its default of 0 until the selection changes.
     */
    private int worklogType;

    /**
     * Decides, together with the text, whether the back button asks before closing.
     */
    private boolean hasEdited = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_worklog;
    }

    @Override
    protected void initData() {
        // groupId is read but never used by the code below; bingGroupId goes to the voice
        // recorder.
        groupId = getIntent().getStringExtra("groupId");
        bingGroupId = getIntent().getStringExtra("bingGroupId");
        activity = this;
        // The default reviewer is the contact whose id is the user's superior id. If the lookup
        // returns null, the reviewer label is not set in initView.
        contact = MyApplication.getInstance().findContact(MyApplication.getInstance().getUserInfo().getSuperiorId());
    }

    @Override
    protected void initView() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        if (contact != null) reviewerText.setText(contact.getUser_name());
        // The expression panel writes into contentEdit and pages its items through viewPager.
        inputHelper = new ExpressionPanel(this, contentEdit, viewPager);
        inputHelper.setupPages(35);
        // The recorder's handler only defers to the default handling, so no recorder messages
        // update this screen.
        voiceRecorder = new VoiceRecorder(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        });

        // All of these views are dispatched by id in onClick.
        faceTab.setOnClickListener(this);
        cameraTab.setOnClickListener(this);
        voiceTab.setOnClickListener(this);
        locationTab.setOnClickListener(this);
        atTab.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        locationContainer.setOnClickListener(this);
        hiddenLocationIcon.setOnClickListener(this);
        reviewerContainer.setOnClickListener(this);
        assistantContainer.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed on every text change. It is true when the text is non-blank or the
                // image list is non-empty, so clearing the text with no images makes it false
                // again, even after an @ pick or a reviewer pick set it.
                hasEdited = !StringUtils.isBlank(contentEdit.getText().toString()) ||
                        !CollectionUtil.isEmpty(images);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Hides the soft keyboard once the edit box loses focus.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    UiHelper.hideKeyboard(v);
                }
            }
        });
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showInputTab hides both panels and the keyboard, so the keyboard is shown again
                // right after for this edit box.
                showInputTab(contentEdit);
                UiHelper.showKeyboard(v);
            }
        });

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held while a voice clip records. It is released on finger up, on a cancelled gesture, on
        // a failed start and on a long press of the recorded clip.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
        // Press-and-hold recording is handled entirely by VoiceTouchListener.
        voiceRecorderFrame.setOnTouchListener(new VoiceTouchListener());

        minutesContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press deletes the clip. Clearing voiceFileId and hiding the minutes box
                // both keep prepareWorklog from attaching the deleted clip.
                if (wakeLock.isHeld()) wakeLock.release();
                voiceRecorder.discardRecording();
                minutesContainer.setVisibility(View.GONE);
                voiceFileId = null;
                return false;
            }
        });

        imageGrid = (GridView) findViewById(R.id.gv_img);
        // images is null on first entry, so the grid starts empty. The add tile is only appended
        // after a gallery result.
        if(CollectionUtil.isEmpty(images)) {
            images = new ArrayList<ShareImage>();
        }
        // The adapter gets the images list object itself, not a copy.
        imageAdapter = new ImageGridAdapter(this, images);
        imageGrid.setAdapter(imageAdapter);

        // Starts with both the face and voice panels hidden.
        showInputTab(contentEdit);

        switchTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // day_btn gives 0, weekday_btn gives 1 and month_btn gives 2. The value goes into
                // WorklogBase and then into the local record's type.
                switch (i){
                    case R.id.day_btn:
                        worklogType = 0;
                        contentEdit.setHint("今日工作总结（必填）");
                        break;
                    case R.id.weekday_btn:
                        worklogType = 1;
                        contentEdit.setHint("本周工作总结（必填）");
                        break;
                    case R.id.month_btn:
                        worklogType = 2;
                        contentEdit.setHint("本月工作总结（必填）");
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Bottom tabs first switch the panel through showInputTab. Picker screens return through
        // onActivityResult under request codes 3, 7, 8 and 9.
        switch (v.getId()) {
            case R.id.ll_parent: //主页布局
                showInputTab(contentEdit);
                break;
            case R.id.iv_tab_face: //表情
                showInputTab(faceTab);
                break;
            case R.id.iv_tab_camera: //拍照
                showInputTab(cameraTab);
                showPhotoDialog();
                break;
            case R.id.iv_tab_voice: //语音
                showInputTab(voiceTab);
                break;
            case R.id.iv_tab_at: //@成员
                showInputTab(atTab);
                // An empty user list is sent, so no member comes preselected. Picked names return
                // under code 3 and are appended to the text.
                Bundle atBundle = new Bundle();
                atBundle.putSerializable("users", new GroupUsers(new ArrayList<GroupUser>()));
                atBundle.putString("title", "@对象");
                UiHelper.startActivityForResultWithBundle(activity, MultiSelectOwnerActivity.class, atBundle, 3);
                break;
            case R.id.head_left_btn:
                handleBack();
                break;
            case R.id.head_right_btn:
                // Starts the submit chain: prepareWorklog, then an optional image upload, then the
                // submit.
                prepareWorklog();
                break;

            case R.id.ll_location: //当前位置
                Bundle pointBundle = new Bundle();
                // Coordinates are sent only after locationListener has stored a fix; otherwise the
                // bundle goes out empty. No result is awaited.
                if (lastLocation != null) {
                    pointBundle.putBoolean("isJustCheck", true);
                    pointBundle.putDouble("latitude", lastLocation.getLatitude());
                    pointBundle.putDouble("longitude", lastLocation.getLongitude());
                }
                UiHelper.startActivityWithBundle(this, SelectPositionActivity.class, pointBundle);
                break;
            case R.id.iv_hidden_location:
                // Hides the location box only; pointItem keeps its value.
                locationFrame.setVisibility(View.GONE);
                break;
            case R.id.iv_tab_location: //位置
                Bundle locationBundle = new Bundle();
                locationBundle.putBoolean("isJustCheck", true);
                locationBundle.putBoolean("isChangePos", false);
                // The PointItem is filled from the stored fix when there is one, otherwise it is
                // sent empty. The chosen place returns under code 7.
                PointItem item = new PointItem();
                if (lastLocation != null) {
                    item.setLat(lastLocation.getLatitude());
                    item.setLon(lastLocation.getLongitude());
                    item.setAddress(lastLocation.getAddress());
                    item.setTitle(lastLocation.getAddress());
                }
                locationBundle.putSerializable("PointItem", item);
                UiHelper.startActivityForResultWithBundle(this, PositionActivity.class, locationBundle, 7);
                break;
            case R.id.ll_reviewer: //点击批阅人
                Bundle reviewerBundle = new Bundle();
                // The current reviewer's name is sent as contactName when a reviewer is set. The
                // choice returns under code 8.
                if (contact != null) {
                    reviewerBundle.putString("contactName", contact.getUser_name());
                }
                reviewerBundle.putString("title", "批阅人");
                UiHelper.startActivityForResultWithBundle(activity, SelectOwnerActivity.class, reviewerBundle, 8);
                break;
            case R.id.ll_assistant: //点击抄送人
                Bundle assistantBundle = new Bundle();
                // The ids already chosen are sent as users. allowEmptyResult lets the picker
                // return nobody, and code 9 then resets the label.
                assistantBundle.putSerializable("users", toGroupUsers((List<String>) selectedAssistants[0]));
                assistantBundle.putString("title", "@抄送");
                assistantBundle.putBoolean("allowEmptyResult", true);
                UiHelper.startActivityForResultWithBundle(activity, MultiSelectOwnerActivity.class, assistantBundle, 9);
                break;
        }
    }

    @Override
    public String run(int taskType) {
        // Returns the raw response for the task number, or null when that task has nothing to
        // send: no worklog, no images or no voice file path.
        WorklogRequest worklogRequest = WorklogRequest.getInstance();
        switch (taskType) {
            case 4: //提交工作日志
                if (worklog != null) {
                    // Needs prepareWorklog to have built worklog first.
                    return worklogRequest.addWorklog(worklog);
                }
                break;
            case 5: //上传图片
                if (!CollectionUtil.isEmpty(images)) {
                    List<String> fileIds = new ArrayList<String>();
                    for (int index = 0; index < images.size(); index++) {
                        // Entries with a blank path are skipped. An IOException from compressing
                        // or uploading drops that one image and the loop goes on.
                        if (StringUtils.isBlank(images.get(index).sdcardPath)) continue;
                        File file = new File(images.get(index).sdcardPath);
                        File f = null;
                        try {
                            f = NativeUtil.compressImage(this, file);
                            fileIds.add(FileRequest.getInstance().uploadImage(f, 0));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Wraps each upload reply in a Data array through List.toString. For example,
                    // replies r1 and r2 give {"Data":[r1, r2]}. handleAction reads FileId from
                    // each element, so each reply must be a JSON object.
                    return "{\"Data\":" + fileIds.toString() + "}";
                }
                break;
            case 6: //上传语音
                if (!StringUtils.isBlank(voiceRecorder.getVoiceFilePath())) {
                    File file = new File(voiceRecorder.getVoiceFilePath());
                    // Uploads the file at the recorder's current path, together with the length
                    // from the last stop.
                    return FileRequest.getInstance().uploadAudio(file, voiceLength);
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void handleAction(Message msg) {
        String json = (String) msg.obj;
        // The progress dialog is dismissed for every task before its response is parsed.
        UiHelper.dismissDialog();
        switch (msg.what) {
            case 4://提交工作日志
                String worklogId = null;
                // Expects Data.pCreateWorkLog.WorklogId. Any missing key ends in the catch,
                // worklogId stays null, and the failure toast is shown.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject dataText = jsonObject.getJSONObject("Data");
                    JSONObject task = dataText.getJSONObject("pCreateWorkLog");
                    worklogId = task.getString("WorklogId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringUtils.isBlank(worklogId)) {
                    //构造本地日志
                    WorklogRecord record = new WorklogRecord();
                    // The local record copies the submitted worklog and adds fixed state values.
                    record.setWorklog_id(worklogId);
                    record.setReviewer(worklog.getReviewer());
                    record.setAuthor(worklog.getAuthor());
                    record.setWorklog_content(worklog.getContent());
                    record.setWorklog_type(worklog.getWorklogType());
                    // The post time and the remind time both use the device clock at the moment
                    // the reply arrives.
                    String nowTime = DateUtil.format("yyyy-MM-dd HH:mm:ss");
                    record.setPost_time(nowTime);
                    // Stored with commitState 1, isSync 0 and reviewState 0.
                    record.setCommitState(1);
                    record.setIsSync(0);
                    record.setReviewState(0);
                    // The current user is stored as the lower-cased user id.
                    record.setCurrentUser(MyApplication.getInstance().getUserInfo().getUserID().toLowerCase());
                    record.setIsRemindTime(DateUtil.format("yyyy-MM-dd HH:mm:ss"));

                    Gson gson = new Gson();
                    // Each cc id becomes a WorklogCc holding only userId, and the list is stored
                    // as JSON. The images and voice lists are stored as JSON the same way.
                    if (!CollectionUtil.isEmpty(worklog.getCclist())) {
                        List<WorklogCc> ccs = new ArrayList<WorklogCc>();
                        for (String id : worklog.getCclist()) {
                            WorklogCc cc = new WorklogCc();
                            cc.setUserId(id);
                            ccs.add(cc);
                        }
                        String ccStr = gson.toJson(ccs);
                        record.setCcJSON(ccStr);
                    }
                    if (!CollectionUtil.isEmpty(worklog.getImageList())) {
                        record.setImageJSON(gson.toJson(worklog.getImageList()));
                    }
                    if (!CollectionUtil.isEmpty(worklog.getVoiceList())) {
                        record.setVoiceJSON(gson.toJson(worklog.getVoiceList()));
                    }
                    // The record is saved before its remind time is touched by the new id.
                    // RESULT_OK is set before the screen closes.
                    EnergonDao.getInstance().saveWorklog(record);
                    EnergonDao.getInstance().touchWorklogRemindTime(record.getWorklog_id());
                    setResult(RESULT_OK);
                    terminate(titleText);
                } else {
                    UiHelper.showToast(this, "提交失败");
                }

                break;
            case 5://上传图片
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray dataArray = jsonObject.getJSONArray("Data");
                    // The id list is rebuilt from this upload's response on every attempt.
                    uploadedFileIds = new ArrayList<String>();
                    //保存已上传的图片文件id
                    for (int index = 0; index < dataArray.length(); index++) {
                        // Duplicates are dropped while order is kept. For example, FileIds A, B, A
                        // give [A, B].
                        Boolean isContained = false;
                        JSONObject object = dataArray.getJSONObject(index);
                        String fileId = object.getString("FileId");
                        for (int i = 0; i < uploadedFileIds.size(); i++) {
                            if (uploadedFileIds.get(i).equals(fileId)) {
                                isContained = true;
                                break;
                            }
                        }
                        if (!isContained) {
                            uploadedFileIds.add(fileId);
                        }
                    }
                    //更新工作日志图片对象
                    if (!CollectionUtil.isEmpty(uploadedFileIds)) {
                        // Index follows upload order: with [A, B], A gets 0 and B gets 1. If no
                        // FileId came back, worklog keeps no image list and the submit still goes
                        // ahead.
                        int index = 0;
                        List<ImageItemBase> imageList = new ArrayList<ImageItemBase>();
                        for (String fileId : uploadedFileIds) {
                            ImageItemBase item = new ImageItemBase();
                            item.setImageId(fileId);
                            item.setIndex(index);
                            index++;
                            imageList.add(item);
                        }
                        worklog.setImageList(imageList);
                    }
                    // The submit is chained here, so it only starts after the image response is
                    // parsed. A parse error skips the submit, and the dialog is already gone.
                    submitWorklog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6://上传语音
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only stored here; prepareWorklog attaches it. On a parse error, voiceFileId
                    // keeps its previous value.
                    voiceFileId = jsonObject.getString("FileId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Hold-to-record handling. Down starts recording. Moving above the frame's top switches to
     * the cancel state. Up either discards the clip or stops it and uploads it.
     */
    class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Start point of the gesture. The ACTION_MOVE branch below decides by
                    // event.getY() alone.
                    touchStartY = event.getY();
                    LogUtil.error("action_down", event.getX() + "," + event.getY());
                    voiceDeleteView.setVisibility(View.GONE);
                    // Without an SD card, a toast is shown and false is returned, so the rest of
                    // this gesture is not delivered to the listener.
                    if (!ChatMessageUtil.isSdcardAvailable()) {
                        String st4 = getResources().getString(R.string.Send_voice_need_sdcard_support);
                        UiHelper.showToast(SubmitWorklogActivity.this, st4);
                        return result;
                    }
                    try {
                        v.setPressed(true);
                        // The wake lock is held for the whole recording, and any chat voice
                        // playing is stopped before recording starts.
                        wakeLock.acquire();
                        if (ChatHelper.isPlaying) ChatHelper.player.stop();
                        voiceRecorderFrame.setBackgroundResource(R.drawable.round_voice_pressed);
                        voiceStateText.setText(getString(R.string.pressed_to_speak));
                        voiceRecorder.startRecording(null, bingGroupId, getApplicationContext());
                        // true is returned only after recording has started, which keeps the later
                        // MOVE and UP events coming to this listener.
                        result = true;
                    } catch (Exception e) {
                        // Undoes the pressed state, the wake lock, the partial recording and the
                        // background, then reports that recording failed.
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld()) wakeLock.release();
                        if (voiceRecorder != null) voiceRecorder.discardRecording();
                        voiceRecorderFrame.setBackgroundResource(R.drawable.round_voice_normal);
                        Toast.makeText(SubmitWorklogActivity.this, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
                    }
                    return result;
                case MotionEvent.ACTION_MOVE:
                    float deltaY = event.getX() - touchStartY;
                    LogUtil.error("ACTION_MOVE", "x:" + event.getX() + ",y:" + event.getY());
                    // y is relative to this view. Dragging above its top shows the
                    // release-to-cancel state, and dragging back down hides it.
                    if (event.getY() < 0) {
                        voiceStateText.setText(getString(R.string.leave_cancle));
                        voiceDeleteView.setVisibility(View.VISIBLE);
                    } else {
                        voiceDeleteView.setVisibility(View.GONE);
                        voiceStateText.setText(getString(R.string.pressed_to_speak));
                    }
                    result = true;
                    break;
                default://其他事件(如取消)时重置录音状态
                    // Covers ACTION_CANCEL and other actions. Writing this label before ACTION_UP
                    // does not change which case matches. The minutes box and voiceFileId are left
                    // untouched.
                    v.setPressed(false);
                    if (wakeLock.isHeld()) wakeLock.release();
                    voiceStateText.setText(getString(R.string.pressed_to_speak));
                    voiceDeleteView.setVisibility(View.GONE);
                    voiceRecorderFrame.setBackgroundResource(R.drawable.round_voice_normal);
                    if (voiceRecorder != null) voiceRecorder.discardRecording();
                    break;

                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    voiceRecorderFrame.setBackgroundResource(R.drawable.round_voice_normal);
                    if (wakeLock.isHeld()) wakeLock.release();
                    //当手指离开按钮时停止录音和取消录音
                    if (voiceDeleteView.getVisibility() == View.VISIBLE) {
                        // The cancel state discards the new clip. Hiding the minutes box also
                        // keeps prepareWorklog from attaching an earlier clip's id.
                        voiceRecorder.discardRecording();
                        minutesContainer.setVisibility(View.GONE);
                    } else {
                        String str2 = getResources().getString(R.string.Recording_without_permission);
                        String str3 = getResources().getString(R.string.The_recording_time_is_too_short);
                        String str4 = getResources().getString(R.string.send_failure_please);
                        try {
                            // A positive length, for example 7, shows "7''", is stored in
                            // voiceLength and is uploaded at once. -1011 shows the
                            // Recording_without_permission text, and any other value shows the
                            // too-short text.
                            int length = voiceRecorder.stopRecoding();
                            if (length > 0) {
                                minutesText.setText(String.format("%s''", length));
                                minutesContainer.setVisibility(View.VISIBLE);
                                voiceLength = length;
                                uploadVoice();
                            } else if (length == -1011) {
                                Toast.makeText(getApplicationContext(), str2, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), str3, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SubmitWorklogActivity.this, str4, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The label and the cancel marker are reset on every finger-up.
                    voiceStateText.setText(getString(R.string.pressed_to_speak));
                    voiceDeleteView.setVisibility(View.GONE);
                    result = true;
                    break;

            }
            return result;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  //调用系统相机以及本地相册时执行后返回该方法
        super.onActivityResult(requestCode, resultCode, intent);
        // Results without RESULT_OK are ignored, so a cancelled camera or picker leaves everything
        // as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera photo goes in front, which keeps any add tile last. photoPath was
                    // set in showPhotoDialog before the camera started.
                    ShareImage image = new ShareImage();
                    image.sdcardPath = photoPath;
                    image.isTakePhoto = true;
                    // The photo is added to the adapter's list, which is also the images field.
                    // Only a new adapter is built over it.
                    imageAdapter.getImages().add(0, image);
                    ArrayList<ShareImage> firstImgArr = imageAdapter.getImages();
                    imageAdapter = new ImageGridAdapter(this, firstImgArr);
                    imageGrid.setAdapter(imageAdapter);
                    break;

                case 2://获得图片的返回
                    // A gallery result replaces the list: picked paths first, then earlier camera
                    // photos, then the add tile. When no paths come back, only the camera photos
                    // and the add tile remain.
                    images = new ArrayList<ShareImage>();

                    // A missing or empty path array leaves only the camera photos and the add
                    // tile.
                    String[] result = intent.getStringArrayExtra("all_path");
                    if (result != null && result.length > 0) {
                        for (String arg : result) {
                            ShareImage img = new ShareImage();
                            img.sdcardPath = arg;
                            images.add(img);
                        }
                    }
                    //合并之前拍摄的照片
                    for (ShareImage img : imageAdapter.getImages()) {
                        if (img.isTakePhoto) {
                            ShareImage image2 = new ShareImage();
                            image2.sdcardPath = img.sdcardPath;
                            image2.isTakePhoto = true;
                            images.add(image2);
                        }
                    }
                    // The add tile is appended last, which getImagePaths relies on when it drops
                    // the last entry.
                    addAddIconImage();
                    imageAdapter = new ImageGridAdapter(this, images);
                    imageGrid.setAdapter(imageAdapter);
                    break;
                case 3://回调“@”选中的成员
                    ArrayList<String> ids = intent.getStringArrayListExtra("ids");
                    ArrayList<String> names = intent.getStringArrayListExtra("names");
                    // For example, ids [u1, u2] with names [A, B] append "@A @B " in blue. names
                    // must be at least as long as ids.
                    if (!CollectionUtil.isEmpty(ids)) {
                        hasEdited = true;
                        String atContent = "";
                        for (int i = 0; i < ids.size(); i++) {
                            atContent += "@" + names.get(i) + " ";
                        }
                        SpannableString atStr = new SpannableString(atContent);
                        atStr.setSpan(new ForegroundColorSpan(Color.BLUE), 0, atContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentEdit.append(atStr);
                    }
                    break;
                case 7://回调位置返回
                    // A null PointItem leaves the location box as it was.
                    pointItem = (PointItem) intent.getSerializableExtra("PointItem");
                    if (pointItem != null) {
                        locationFrame.setVisibility(View.VISIBLE);
                        locationText.setText(pointItem.getAddress());
                    }
                    break;
                case 8://回调批阅人返回
                    // If the extra is missing, contact becomes null and the reviewer label keeps
                    // its old text.
                    contact = (Contact) intent.getSerializableExtra("contact");
                    if (contact != null) {
                        hasEdited = true;
                        reviewerText.setText(contact.getUser_name());
                    }
                    break;
                case 9://回调抄送人
                    // For example, names A, B and C give "A,B..."; two or fewer are shown in full.
                    // An empty result shows the default label again.
                    selectedAssistants = parseSelectedUsers(intent);
                    if (CollectionUtil.isEmpty((List<String>) selectedAssistants[0])) {
                        assistantText.setText("抄送人");
                    } else if (((List<String>) selectedAssistants[0]).size() > 2) {
                        String[] names1 = ((String) selectedAssistants[1]).split(",");
                        String fixStr = names1[0] + "," + names1[1] + "...";
                        assistantText.setText(fixStr);
                    } else {
                        assistantText.setText((String) selectedAssistants[1]);
                    }
                    break;
            }
        }
    }

    /**
     * 准备工作日志
     */
    private void prepareWorklog() {
        // A new WorklogBase is built on every tap. The author and type are set before the reviewer
        // check.
        worklog = new WorklogBase();
        String author = MyApplication.getInstance().getUserInfo().getUserID();
        worklog.setWorklogType(worklogType);
        worklog.setAuthor(author);
        // The check reads the label text, not contact.
        if (StringUtils.isBlank(reviewerText.getText().toString())) {
            UiHelper.showToast(this, "请选择批阅人");
            return;
        }
        if (contact != null) {
            worklog.setReviewer(contact.getUser_id());
        }
        // cclist is set only when at least one cc is chosen.
        if (!CollectionUtil.isEmpty((List<String>) selectedAssistants[0])) {
            worklog.setCclist((List<String>) selectedAssistants[0]);
        }
        worklog.setContent(contentEdit.getText().toString());
        // The voice is attached only while the minutes box is shown and an upload id exists. A
        // clip whose upload has not replied yet is left out.
        if (minutesContainer.getVisibility() == View.VISIBLE && !StringUtils.isBlank(voiceFileId)) {
            VoiceItemBase voiceItem = new VoiceItemBase();
            voiceItem.setVoiceId(voiceFileId);
            voiceItem.setLength(voiceLength);
            List<VoiceItemBase> list = new ArrayList<VoiceItemBase>();
            list.add(voiceItem);
            worklog.setVoiceList(list);
        }
        // [add tile] alone submits at once. [photo] or [photo, add tile] uploads first and then
        // submits from handleAction.
        if (!CollectionUtil.isEmpty(images) && (images.size() > 1 || !images.get(0).isAddIcon)) {
            uploadImages();
        } else {
            submitWorklog();
        }
    }

    /**
     * 上传图片
     */
    private void uploadImages() {
        if (!CollectionUtil.isEmpty(images)) {
            // The size counts every entry, the add tile included, so 10 photos plus the tile (11
            // entries) are refused.
            if (images.size() > 10) {
                UiHelper.showToast(SubmitWorklogActivity.this, getString(R.string.pic_max_len));
                return;
            }
            UiHelper.showDialog(this, "", "上传中…", false);
        }
        startThread(this, 5);
    }

    /**
     * 发布工作日志
     */
    private void submitWorklog() {
        // Blank content stops here. In the image path, this comes after the images were already
        // uploaded.
        if (StringUtils.isBlank(worklog.getContent())) {
            UiHelper.showToast(SubmitWorklogActivity.this, "请输入工作总结");
            return;
        }
        // The dialog is dismissed in handleAction when task 4 returns.
        UiHelper.showDialog(this, "", "提交中…", false);
        startThread(this, 4);
    }

    //在图片列表末尾添加+号图标
    public void addAddIconImage() {
        ShareImage img = new ShareImage();
        img.isAddIcon = true;
        images.add(img);
    }

    /**
     * Both panels and the keyboard are hidden first. The face tab then shows the face panel, the
     * voice tab the voice panel, and any other view leaves both hidden.
     */
    private void showInputTab(View v) {//显示那个contentView
        faceContainer.setVisibility(View.GONE);
        voiceContainer.setVisibility(View.GONE);
        UiHelper.hideKeyboard(v);
        switch (v.getId()) {
            case R.id.iv_tab_face:
                faceContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_tab_voice:// 语音输入
                voiceContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void uploadVoice() {
        // A cancelable dialog, dismissed in handleAction when task 6 returns.
        UiHelper.showCancelableDialog(this, "", "上传中…");
        startThread(this, 6, false);
    }

    public void showPhotoDialog() {
        // The dialog is built once and reused on later calls.
        if (shareDialog == null) {
            shareDialog = new Dialog(this, R.style.share_dialog);
            shareDialog.setCanceledOnTouchOutside(true);

            Window win = shareDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = 0;
            params.y = 0;
            win.setAttributes(params);
            win.setWindowAnimations(R.style.chose_locamenu_anim_style);
            shareDialog.setContentView(R.layout.dialog_edit_head);
            shareDialog.findViewById(R.id.head_by_taking_photo).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The camera writes to cus_ plus a yyyyMMddHHmmss stamp plus .jpg in the
                    // external storage root. The path is kept in photoPath for request code 1.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File dir = Environment.getExternalStorageDirectory();
                    String fileName = "cus_" + DateUtil.format("yyyyMMddHHmmss") + ".jpg";
                    File file = new File(dir, fileName);
                    photoPath = file.getAbsolutePath();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    activity.startActivityForResult(intent, 1);
                    shareDialog.dismiss();

                }
            });
            shareDialog.findViewById(R.id.head_by_gallery).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
                    // Sends the current paths, minus the add tile, as sel_gallery.
                    bundle.putStringArray("sel_gallery", imageAdapter.getImagePaths());
                    // The picker's choice returns under request code 2 as all_path.
                    UiHelper.startActivityForResultWithBundle(activity, ChoiseGalleryActivity.class, bundle, 2);
                    shareDialog.dismiss();
                }
            });
            shareDialog.findViewById(R.id.head_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    shareDialog.dismiss();
                }
            });
            shareDialog.findViewById(R.id.register_blank).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    shareDialog.dismiss();
                }
            });
        }
        shareDialog.show();
    }

    void handleBack() {
        // Only asks when hasEdited is set and the text is non-blank. With images but blank text,
        // the screen closes at once.
        if (hasEdited && !StringUtils.isBlank(contentEdit.getText().toString())) {
            if (abandonDialog == null) {
                abandonDialog = new Dialog(this, R.style.share_dialog);
                abandonDialog.setCanceledOnTouchOutside(true);
                Window win = abandonDialog.getWindow();
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.x = 0;
                params.y = 0;
                win.setAttributes(params);
                abandonDialog.setContentView(R.layout.dialog_custom);
                ((TextView) abandonDialog.findViewById(R.id.tv_msg)).setText(R.string.abandon_the_editing);
                abandonDialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The left button discards the edit and closes the screen; the right
                        // button only dismisses the dialog.
                        terminate(leftButton);
                        abandonDialog.dismiss();
                    }
                });
                abandonDialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        abandonDialog.dismiss();
                    }
                });
            }
            abandonDialog.show();
        } else {
            terminate(leftButton);
        }
    }

    /**
     * Grid of attached images. The add tile is not loaded through Glide, and tapping it opens
     * the photo dialog.
     */
    public class ImageGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * The list object handed in by the activity. Removals here are seen by the activity's
         * images field.
         */
        private ArrayList<ShareImage> images;

        @Override
        public Object getItem(int arg0) {
            return getImage(arg0);
        }

        public ImageGridAdapter(Context context, ArrayList<ShareImage> images) {
            this.inflater = LayoutInflater.from(context);
            this.images = images;
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        public ShareImage getImage(int position) {
            return this.images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so the image, the delete icon and both listeners are set
            // again on every call for the entry now at this position.
            if (convertView == null) convertView = inflater.inflate(R.layout.item_share_image, parent, false);
            final ShareImage image = this.images.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_customer_image);
            ImageView deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_image);
            // The delete icon is visible by default and hidden below for the add tile.
            deleteIcon.setVisibility(View.VISIBLE);

            if (!image.isAddIcon) {
                // Loads the resolved cache path, with no_media as placeholder and error image. The
                // load callback does nothing.
                GlideImageLoader2.loadWithOptions(activity, imageView, BitmapUtil.resolveImagePath(image.sdcardPath, "cache_image"),
                        0, R.drawable.no_media, R.drawable.no_media, new LoadCallback(BitmapUtil.resolveImagePath(image.sdcardPath, "cache_image")) {
                    @Override
                    public void onLoaded(String imagePath) {
                    }
                });
            }
            deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Removes the entry from the shared list and redraws the grid. The next submit
                    // then uploads without it.
                    images.remove(image);
                    ImageGridAdapter.this.notifyDataSetChanged();
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Only the add tile reacts to a tap, by opening the photo dialog.
                    if (image.isAddIcon) {
                        activity.showPhotoDialog();
                    }
                }
            });
            if (image.isAddIcon) {
                imageView.setImageResource(R.drawable.s_plus);
                deleteIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        public String[] getImagePaths() {
            String[] paths = null;
            int size = ImageGridAdapter.this.images.size();
            // An empty list gives an empty array.
            if (ImageGridAdapter.this.images.size() <= 0)
                paths = new String[0];
            else {
                // Every entry but the add tile is returned. For example, 3 photos and the tile
                // give 3 paths.
                paths = new String[images.get(size - 1).isAddIcon ? size - 1 : size];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = ImageGridAdapter.this.images.get(i).sdcardPath;
                }
            }
            return paths;
        }

        public ArrayList<ShareImage> getImages() {
            return images;
        }
    }


    /**
     * 从返回数据中取出选中的id列表和逗号分隔的姓名,分别放入result数组的0和1
     */
    Object[] parseSelectedUsers(Intent data) {
        // For example, names A and B build "A,B," and then lose the trailing comma, giving "A,B".
        // With no ids, both slots stay null. names must be at least as long as ids.
        Object[] result = new Object[2];
        ArrayList<String> ids = data.getStringArrayListExtra("ids");
        ArrayList<String> names = data.getStringArrayListExtra("names");
        if (!CollectionUtil.isEmpty(ids)) {
            String str = "";
            for (int i = 0; i < ids.size(); i++) {
                str += names.get(i) + ",";
            }
            str = str.substring(0, str.lastIndexOf(","));
            result[0] = ids;
            result[1] = str;

        }
        return result;
    }

    /**
     * 将id列表转换为GroupUsers对象
     */
    GroupUsers toGroupUsers(List<String> ids) {
        // A null or empty id list gives an empty GroupUsers, so nothing comes preselected.
        List<GroupUser> groupUsers = new ArrayList<GroupUser>();
        if (!CollectionUtil.isEmpty(ids)) {
            for (String id : ids) {
                GroupUser user = new GroupUser();
                user.setUserID(id);
                groupUsers.add(user);
            }
        }
        return new GroupUsers(groupUsers);
    }

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null fix is ignored.
            if (aMapLocation == null) return;
            // Only the first fix is kept; later fixes change nothing once lastLocation is set.
            if (lastLocation == null) {
                lastLocation = aMapLocation;
                // The address comes from the extras' desc entry, or is empty when there are no
                // extras.
                String address = aMapLocation.getExtras() != null
                    ? aMapLocation.getExtras().getString("desc") : "";
                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
                locationText.setText(address);
                // Coordinates are stored in preferences as strings built by concatenation.
                PrefsUtil2.putValue(SubmitWorklogActivity.this, "latitude", latitude + "");
                PrefsUtil2.putValue(SubmitWorklogActivity.this, "longitude", longitude + "");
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
    };

}
