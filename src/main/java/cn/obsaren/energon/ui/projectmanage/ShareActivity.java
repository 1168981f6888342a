/*
 * Lets the user compose a group post from text with emoji and @mentions, pictures, an optional
 * voice clip and an optional place, and then publishes it. Publishing runs through the NetTask
 * pair run/handleAction using action codes: 6 uploads the voice clip as soon as a take is kept, 5
 * uploads the pictures, and 4 posts the bulletin. handleAction for 5 calls postBulletin, which
 * starts 4. submitBulletin builds the bulletin from shared fields and from whether the voice and
 * location rows are visible, so those rows act as on/off switches. Location fixes and picked
 * places are saved to preferences under latitude and longitude, and submitBulletin reads them
 * back.
 */
package cn.obsaren.energon.ui.projectmanage;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ShareImageAdapter2;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.api.ProjectGroupRequest;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Bulletin;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.GroupUsers;
import cn.obsaren.energon.model.ImageInfo;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.model.ShareImage;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.chat.MultiSelectOwnerActivity;
import cn.obsaren.energon.ui.chat.SelectPositionActivity;
import cn.obsaren.energon.ui.common.ChoiseGalleryActivity;
import cn.obsaren.energon.ui.common.PositionActivity;
import cn.obsaren.energon.widget.easemobichat.adapter.ExpressionPagerAdapter;
import cn.obsaren.energon.widget.easemobichat.adapter.ChatHelper;
import cn.obsaren.energon.widget.easemobichat.adapter.EmojiGridAdapter;
import cn.obsaren.energon.widget.easemobichat.utils.ChatMessageUtil;
import cn.obsaren.energon.widget.easemobichat.utils.SmileUtils;
import cn.obsaren.energon.widget.easemobichat.widget.ExpandGridView;
import cn.obsaren.energon.widget.easemobichat.ChatMessageSaver;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.easemob.EMCallBack;
import com.easemob.util.VoiceRecorder;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.QixinLog;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.bither.util.NativeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener, NetTask{
    private static final String TAG = ShareActivity.class.getName();

    @ViewInject(R.id.ll_parent)
    RelativeLayout parentLayout;

    @ViewInject(R.id.head_left_btn)
    ImageView leftButton;
    @ViewInject(R.id.head_right_btn)
    TextView rightButton;
    @ViewInject(R.id.head_title)
    TextView titleView;

    /**
     * BottomTabs
     * */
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
    @ViewInject(R.id.tv_minutes)
    TextView minutesText;
    @ViewInject(R.id.ll_minutes)
    LinearLayout minutesContainer;
    @ViewInject(R.id.tv_name)
    TextView nameText;

    @ViewInject(R.id.ll_location)
    LinearLayout locationContainer;
    @ViewInject(R.id.tv_location)
    TextView locationText;
    @ViewInject(R.id.iv_hidden_location)
    ImageView hideLocationButton;
    @ViewInject(R.id.frame_location)
    FrameLayout locationFrame;

    /**
     * Emoji names ee_1..ee_35, filled by initExpressions before buildExpressionPage slices them
     * into pages.
     */
    private List<String> expressionList;
    private Dialog photoDialog;
    /**
     * Absolute path of the camera output file. It is set when the camera intent is launched and
     * read back in onActivityResult under request 1.
     */
    private String photoPath;

    public GridView imageGrid;
    private ShareImageAdapter2 imageAdapter;
    /**
     * Entries shown in the picture grid. When built in initView or after a gallery pick, the add
     * icon is appended last, so the number of real pictures is the size minus one.
     */
    private ArrayList<ShareImage> shareImages;


    private VoiceRecorder voiceRecorder;
    /**
     * 圈子ID
     * */
    private String groupId;
    /**
     * Read from the intent extra bingGroupId. It is the recording target and receives the refresh
     * command message, while groupId is the group the bulletin is posted to.
     */
    private String bindGroupId;

    /**
     * 动态
     * */
    private Bulletin bulletin;
    /**
     * FileIds from the most recent image upload, used to build the bulletin's image list.
     */
    private List<String> imageFileIds;
    /**
     * 微聊语音ID
     * */
    private String voiceFileId;
    /**
     * Length returned by stopRecoding for the last kept take. It is sent with the audio upload and
     * as the bulletin's voice length text.
     */
    private int voiceLength;

    /**
     * Place chosen in PositionActivity under request 7. When set, postBulletin prefers it over
     * currentLocation.
     */
    private PointItem selectedPoint;

    /**
     * First fix delivered by locationListener. Later fixes are ignored, because the listener only
     * assigns this field while it is null.
     */
    private AMapLocation currentLocation;

    /**
     * Y of the last ACTION_DOWN on the recorder frame.
     */
    private float downY;

    /**
     * Dim-screen wake lock, held only while the record button is pressed. Every path that ends a
     * recording releases it if it is held.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("groupId");
        // The extra is read under the key bingGroupId, so callers must put the value under that
        // exact key.
        bindGroupId = getIntent().getStringExtra("bingGroupId");
    }

    @Override
    protected void initView() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        titleView.setText(getString(R.string.s_share));

        // Falls back to an empty string when no user info is loaded.
        String userName = MyApplication.getInstance().getUserInfo() != null ? MyApplication.getInstance().getUserInfo().getUserName() : "";
        nameText.setText(userName);
        // The emoji pager is built here, before any tab can show the face panel.
        initExpressions();
        // The recorder gets a Handler created on the UI thread.
        voiceRecorder = new VoiceRecorder(new Handler());

        faceTab.setOnClickListener(this);
        cameraTab.setOnClickListener(this);
        voiceTab.setOnClickListener(this);
        locationTab.setOnClickListener(this);
        atTab.setOnClickListener(this);

        parentLayout.setOnClickListener(this);
        locationContainer.setOnClickListener(this);
        hideLocationButton.setOnClickListener(this);

        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Closes the soft keyboard whenever the text box loses focus.
                if (!b){
                    UiHelper.hideKeyboard(view);
                }
            }
        });

        //	按住微聊
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is created once here and acquired for each recording in VoiceTouchListener.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");

        voiceRecorderFrame.setOnTouchListener(new VoiceTouchListener());
        minutesContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press on the clip row discards the take and hides the row. submitBulletin
                // attaches a voice URL only while this row is visible, so an already uploaded
                // voiceFileId is then ignored. Returning false leaves the press unconsumed.
                if (wakeLock.isHeld())
                    wakeLock.release();
                voiceRecorder.discardRecording();
                minutesContainer.setVisibility(View.GONE);
                return false;
            }
        });

        imageGrid = (GridView) findViewById(R.id.gv_img);
        // On a fresh start shareImages is null, so the grid begins with only the add icon.
        if (CollectionUtil.isEmpty(shareImages)){
            shareImages = new ArrayList<>();
            addAddIcon();
        }
        imageAdapter = new ShareImageAdapter2(this, shareImages);
        imageGrid.setAdapter(imageAdapter);

        // Starts with both bottom panels hidden and the keyboard closed. contentEdit matches
        // neither panel case in selectTab.
        selectTab(contentEdit);
    }

    @Override
    protected void afterViewInit() {
        super.afterViewInit();
        // Location is requested only after the views are bound, because the listener writes into
        // locationText.
        startLocation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // A tap on the background returns to plain text entry with both panels hidden.
            case R.id.ll_parent:
                selectTab(contentEdit);
                break;
            case R.id.iv_tab_face:
                selectTab(faceTab);
                break;
            case R.id.iv_tab_camera:
                selectTab(cameraTab);
                // The camera tab hides the panels and then opens the dialog that starts request 1
                // (camera) or request 2 (gallery).
                showPhotoDialog();
                break;
            case R.id.iv_tab_voice:
                selectTab(voiceTab);
                break;
            case R.id.iv_tab_at:
                selectTab(atTab);
                // The member picker gets an empty GroupUsers list and its own title. Its reply is
                // handled under request 3.
                Bundle bundle = new Bundle();
                ArrayList<GroupUser> users = new ArrayList<>();
                bundle.putSerializable("users", new GroupUsers(users));
                bundle.putString("title", "@对象");
                UiHelper.startActivityForResultWithBundle(mActivity, MultiSelectOwnerActivity.class, bundle, 3);
                break;
            case R.id.head_left_btn:
                terminate(view);
                break;
            case R.id.head_right_btn:
                submitBulletin();
                break;
            case R.id.ll_location:
                /**重新选择位置*/
                bundle = new Bundle();
                // The current fix is passed only when one exists. SelectPositionActivity is
                // started without a result, so nothing in this class reads back its choice.
                if (currentLocation != null) {
                    bundle.putBoolean("isJustCheck", true);
                    bundle.putDouble("latitude", currentLocation.getLatitude());
                    bundle.putDouble("longitude", currentLocation.getLongitude());
                }
                UiHelper.startActivityWithBundle(this, SelectPositionActivity.class, bundle);
                break;
            case R.id.iv_hidden_location:
                // Hiding the location row makes submitBulletin send 0 coordinates, and it keeps
                // postBulletin from overriding them.
                locationFrame.setVisibility(View.GONE);
                break;
            case R.id.iv_tab_location:
                // Opens PositionActivity seeded with the current fix, using its address as both
                // address and title. With no fix yet, an empty PointItem is sent. The reply
                // arrives as request 7.
                bundle = new Bundle();
                bundle.putBoolean("isJustCheck", true);
                bundle.putBoolean("isChangePos", false);
                PointItem point = new PointItem();
                if (currentLocation != null) {
                    point.setLat(currentLocation.getLatitude());
                    point.setLon(currentLocation.getLongitude());
                    point.setAddress(currentLocation.getAddress());
                    point.setTitle(currentLocation.getAddress());
                }
                bundle.putSerializable("PointItem", point);
                UiHelper.startActivityForResultWithBundle(this, PositionActivity.class,
                        bundle, 7);
                break;
            default:
                break;
        }
    }

    @Override
    public String run(int action) {
        // Does the blocking network work for one action code and returns the raw reply, or null
        // when there is nothing to send. handleAction switches on the same codes and reads this
        // string from msg.obj.
        String result = null;
        ProjectGroupRequest request = ProjectGroupRequest.getInstance();
        switch (action) {
            /**发布动态*/
            case 4:
                // Action 4 yields null if no bulletin has been built yet.
                if (bulletin != null)
                    result = request.postBulletin(groupId, bulletin);
                break;
            /**上传图片*/
            case 5:
                if (!CollectionUtil.isEmpty(shareImages)) {
                    List<String> fileIds = new ArrayList<>();
                    try {
                        for (int i = 0; i < shareImages.size(); i++) {
                            if (!StringUtils.isBlank(shareImages.get(i).sdcardPath)) {
                                // Each picture is compressed through NativeUtil before it is
                                // uploaded. Entries with a blank path are skipped.
                                File file = NativeUtil.compressImage(this, new File(shareImages.get(i).sdcardPath).getPath());
                                String fileId = FileRequest.getInstance().uploadImage(file, 0);
                                fileIds.add(fileId);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Any IOException drops the whole batch. The null result makes
                        // handleAction case 5 show the failure toast.
                        return null;
                    }
                    // Joins the raw upload replies with List.toString. For example, two replies
                    // {…} and {…} become {"Data":[{…}, {…}]}. Case 5 in handleAction parses each
                    // element for FileId, so every uploadImage reply must be a JSON object
                    // carrying FileId.
                    result = "{\"Data\":" + fileIds.toString() + "}";
                }
                break;
            /**上传语音文件*/
            case 6:
                // Uploads the last recorded file together with voiceLength. handleAction case 6
                // parses the reply.
                if (!StringUtils.isBlank(voiceRecorder.getVoiceFilePath())){
                    File file = new File(voiceRecorder.getVoiceFilePath());
                    result = FileRequest.getInstance().uploadAudio(file, voiceLength);
                }
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        String result = (String) msg.obj;
        // The progress dialog opened by uploadImages, postBulletin or uploadVoice is closed before
        // any result is handled.
        UiHelper.dismissDialog();
        switch (msg.what) {
            /**发布动态*/
            case 4:
                String bulletinId = null;
                try {
                    // Success requires a Data object holding a non-blank BulletinId. A reply that
                    // fails JSON parsing leaves bulletinId null and ends in the failure toast.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject dataObject = jsonObject.getJSONObject("Data");
                    bulletinId = dataObject.getString("BulletinId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringUtils.isBlank(bulletinId)) {
                    UiHelper.showToast(this, "分享成功");
                    // RESULT_OK tells the calling screen that a post was made.
                    setResult(RESULT_OK);
                    // Sends the refereshBulletin command to the bound chat group. The callback
                    // outcomes are only logged, and the screen closes without waiting for them.
                    ChatMessageSaver.sendCmdMessage(bindGroupId, "refereshBulletin", null,new EMCallBack() {

                        @Override
                        public void onSuccess() {

                            QixinLog.error(TAG, "onSuccess");
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                            QixinLog.error(TAG, "onProgress" + status);
                        }

                        @Override
                        public void onError(int code, String message) {

                            QixinLog.error(TAG, "onError:" + message);

                        }
                    });
                    Intent intent = new Intent();
                    // Broadcasts com.talvevo.chat.msg.refresh for any registered receiver before
                    // the screen closes.
                    intent.setAction("com.talvevo.chat.msg.refresh");
                    sendBroadcast(intent);
                    terminate(titleView);
                } else {
                    UiHelper.showToast(this, "分享失败");
                }
                break;
            /**上传图片*/
            case 5:
                // A null result comes from an IOException in run or from an empty image list.
                if (result == null) {
                    UiHelper.showToast(this, "分享失败");
                    break;
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONArray dataArray = obj.getJSONArray("Data");
                    // imageFileIds is rebuilt on every upload, so images removed after a failed
                    // post are not sent. A returned FileId is added only if it is not already
                    // listed.
                    imageFileIds = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        Boolean flag = false;
                        String fileId = dataArray.getJSONObject(i).getString("FileId");
                        for (int j = 0; j < imageFileIds.size(); j++) {
                            if ( imageFileIds.get(j).equals(fileId) ) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            imageFileIds.add(fileId);
                        }
                    }
                    // Builds the image and thumbnail URLs from the same id, with buildImageUrl
                    // arguments 0 and 120. If no ids come back, the bulletin gets no image list.
                    if(!CollectionUtil.isEmpty(imageFileIds)){
                        List<ImageInfo> images = new ArrayList<>();
                        for(String imageId : imageFileIds){
                            ImageInfo image = new ImageInfo();
                            image.setId(imageId);
                            image.setImageUrl(FileRequest.getInstance().buildImageUrl(imageId, 0));
                            image.setThumbnailUrl(FileRequest.getInstance().buildImageUrl(imageId, 120));
                            images.add(image);
                        }
                        bulletin.setImageList(images);
                    }
                    // The bulletin is posted only after the images are attached. A parse failure
                    // skips postBulletin, and the dialog has already been dismissed.
                    postBulletin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            /**上传语音文件*/
            case 6:
                try {
                    JSONObject object = new JSONObject(result);
                    // Here FileId is read from the top-level object, while the image reply holds
                    // it inside Data. If parsing fails, voiceFileId keeps its previous value.
                    voiceFileId = object.getString("FileId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /**拍照*/
                case 1:
                    // 拿到路径
                    ShareImage shareImage = new ShareImage();
                    // photoPath was set when the camera intent launched. The shot is flagged
                    // isTakePhoto so that a later gallery pick carries it over.
                    shareImage.sdcardPath = photoPath ;
                    shareImage.isTakePhoto = true ;
                    // The photo is inserted at the front, which keeps the add icon at the end. A
                    // new adapter on the same list is set to redraw the grid.
                    imageAdapter.getImages().add(0,shareImage);
                    ArrayList<ShareImage> shareImageList = imageAdapter.getImages();
                    imageAdapter = new ShareImageAdapter2(ShareActivity.this, shareImageList);
                    imageGrid.setAdapter(imageAdapter);
                    break;
                /**相册*/
                case 2:
                    // The gallery result replaces the whole list. It holds the selected paths,
                    // then copies of earlier camera shots, then a fresh add icon. If no paths come
                    // back, only the camera shots and the add icon remain.
                    shareImages = new ArrayList<>();

                    String[] all_path = data.getStringArrayExtra("all_path");
                    if (all_path != null && all_path.length > 0) {
                        for (String path : all_path){
                            ShareImage sImage = new ShareImage();
                            sImage.sdcardPath = path;
                            shareImages.add(sImage);
                        }
                    }
                    // Camera shots are read from the current adapter's list before the new adapter
                    // replaces it. Copies of them go after the gallery paths.
                    ArrayList<ShareImage> shareImageListp = imageAdapter.getImages() ;
                    for(ShareImage image : shareImageListp){
                        if(image.isTakePhoto){
                            ShareImage photoCopy = new ShareImage();
                            photoCopy.sdcardPath = image.sdcardPath;
                            photoCopy.isTakePhoto = true;
                            shareImages.add(photoCopy);
                        }
                    }
                    addAddIcon();
                    imageAdapter = new ShareImageAdapter2(ShareActivity.this, shareImages);
                    imageGrid.setAdapter(imageAdapter);
                    break;
                case 3:
                    // names must be at least as long as ids. Each selected member becomes "@name "
                    // and the whole run is coloured blue; for example, names A and B give "@A @B
                    // ", a span from 0 to 6.
                    List<String> ids = data.getStringArrayListExtra("ids");
                    List<String> names = data.getStringArrayListExtra("names");
                    if(!CollectionUtil.isEmpty(ids)){
                        String userNames = "";
                        for(int idx=0; idx<ids.size(); idx++){
                            userNames += "@" + names.get(idx) + " ";
                        }
                        Spannable spannable = new SpannableString(userNames);
                        int colorForeground = Color.BLUE;
                        spannable.setSpan(new ForegroundColorSpan(colorForeground), 0, userNames.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentEdit.append(spannable);
                    }
                    break;
                /**位置获取*/
                case 7:
                    // A chosen place shows the location row and overwrites the saved latitude and
                    // longitude that submitBulletin reads.
                    selectedPoint = (PointItem) data.getSerializableExtra("PointItem");
                    if(selectedPoint != null) {
                        locationFrame.setVisibility(View.VISIBLE);
                        locationText.setText(selectedPoint.getAddress());
                        PrefsUtil2.putValue(this, "latitude", selectedPoint.getLat() + "");
                        PrefsUtil2.putValue(this, "longitude", selectedPoint.getLon() + "");
                    }
                    break;

            }
        }
    }

    /**
     * 提交动态
     * */
    private void submitBulletin(){
        // A new bulletin is built on every submit, so fields from an earlier attempt do not carry
        // over.
        bulletin = new Bulletin();
        // Requires the user info to be loaded; unlike initView, there is no fallback here.
        String userID = MyApplication.getInstance().getUserInfo().getUserID();
        bulletin.setPoster(userID);
        String postTime = DateUtil.formatNow("yyyy-MM-dd HH:mm:ss");
        bulletin.setPostTime(postTime);
        // Coordinates come from preferences written by the location listener or by a picked place.
        // Each defaults to "0" when neither has run.
        String latitude = (String) PrefsUtil2.getValue(this, "latitude", "0");
        String longitude = (String) PrefsUtil2.getValue(this, "longitude", "0");
        // A hidden location row posts 0 for both coordinates and the location text 0,0. Otherwise
        // Location is "lat,lon", for example "31.2,121.4". postBulletin may still replace these
        // values from selectedPoint or currentLocation.
        if(locationFrame.getVisibility() == View.GONE){
            bulletin.setLongitude("0");
            bulletin.setLatitude("0");
            bulletin.setLocation("0,0");
        }
        else {
            bulletin.setLongitude(longitude);
            bulletin.setLatitude(latitude);
            bulletin.setLocation(latitude + "," + longitude);
        }
        bulletin.setText(contentEdit.getText().toString());
        /**语音*/
        if (minutesContainer.getVisibility() == View.VISIBLE) {
            if (!StringUtils.isBlank(voiceFileId)) {
                bulletin.setVoiceUrl(FileRequest.getInstance().buildAudioUrl(voiceFileId));
                bulletin.setVoiceLength(voiceLength + "");
            }
        }
        /**图片*/
        if (CollectionUtil.isEmpty(shareImages) || shareImages.size() <= 1) {
            postBulletin();
        } else {
            uploadImages();
        }
    }

    private void uploadImages() {
        if (!CollectionUtil.isEmpty(shareImages)) {
            // 9 图片 + 1 ADD图片
            if (shareImages.size() > 10) {
                UiHelper.showToast(this, getString(R.string.pic_max_len));
                return;
            }
            UiHelper.showDialog(this, "", "上传中…", false);
        }
        startThread(this, 5);
    }

    private void postBulletin() {
        // Blank text blocks posting even when pictures or voice are attached. After an image
        // upload, this check can end the chain with the pictures already sent.
        if (StringUtils.isBlank(bulletin.getText())){
            UiHelper.showToast(this, "请输入分享内容");
            return;
        }
        UiHelper.showDialog(this, "", "分享中…", false);
        // With the row visible, a picked place wins over the live fix. With the live fix, Location
        // becomes the label shown in locationText, replacing the "lat,lon" text set in
        // submitBulletin.
        if(locationFrame.getVisibility() == View.VISIBLE) {
            if (selectedPoint != null) {
                bulletin.setLatitude(selectedPoint.getLat() + "");
                bulletin.setLongitude(selectedPoint.getLon() + "");
                bulletin.setLocation(selectedPoint.getAddress());
            } else if (currentLocation != null) {
                bulletin.setLatitude(currentLocation.getLatitude() + "");
                bulletin.setLongitude(currentLocation.getLongitude() + "");
                bulletin.setLocation(locationText.getText().toString());
            }
        }
        startThread(this, 4);
    }

   /**
    * Appends a placeholder flagged isAddIcon. Callers invoke it after filling shareImages so that
    * the icon sits last.
    */
   public void addAddIcon() {
       ShareImage shareImage = new ShareImage();
       shareImage.isAddIcon = true ;
       shareImages.add(shareImage);
    }

    /**
     * Returns names ee_1 through ee_total. A total of 35 gives ee_1..ee_35, and 0 gives an empty
     * list.
     */
    public List<String> buildExpressionNames(int total){
        List<String> expressions = new ArrayList<>();
        for(int idx=1; idx<=total; idx++){
            expressions.add("ee_" + idx);
        }
        return expressions;
    }

    /**
     * Page 1 takes expressionList indices 0–19 (ee_1..ee_20) and page 2 the rest (ee_21..ee_35 for
     * 35 names). Each page ends with a delete key, giving 21 and 16 cells. Any other pageId yields
     * only the delete key. expressionList needs at least 20 names.
     */
    private View buildExpressionPage(int pageId){
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gridView = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> expressions = new ArrayList<>();
        if(pageId == 1){
            expressions.addAll(expressionList.subList(0, 20));
        }else if(pageId == 2){
            expressions.addAll(expressionList.subList(20, expressionList.size()));
        }
        expressions.add("delete_expression");

        final EmojiGridAdapter adapter = new EmojiGridAdapter(this, 1, expressions);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = (String) adapter.getItem(position);
                try {
                    if (!"delete_expression".equals(filename)) { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("cn.obsaren.energon.widget.easemobichat.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        contentEdit.append(SmileUtils.getSmiledText(ShareActivity.this,
                                (String) field.get(null)));
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(contentEdit.getText())) {

                            // Deletion works on the text before the cursor. If the last "[" there
                            // starts a key SmileUtils knows, the whole token is removed; otherwise
                            // one character is. For example, in ab[x] with the cursor at 5, "["
                            // sits at 2, so "[x]" goes as a unit if it is a known key, and
                            // otherwise only the "]" at 4.
                            int selectionStart = contentEdit.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = contentEdit.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i,
                                            selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        contentEdit.getEditableText()
                                                .delete(i, selectionStart);
                                    else
                                        contentEdit.getEditableText().delete(
                                                selectionStart - 1,
                                                selectionStart);
                                } else {
                                    contentEdit.getEditableText().delete(
                                            selectionStart - 1, selectionStart);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                }
            }
        });
        return view;

    }

    /**
     * Creates the 35 names, then the two pages for the face panel pager. expressionList must be
     * set before buildExpressionPage runs.
     */
    private void initExpressions(){
        expressionList = buildExpressionNames(35);
        List<View> pageViews = new ArrayList<>();
        View view1 = buildExpressionPage(1);
        View view2 = buildExpressionPage(2);
        pageViews.add(view1);
        pageViews.add(view2);
        viewPager.setAdapter(new ExpressionPagerAdapter(pageViews));
    }

    /**
     * Shows at most one bottom panel. Both panels are hidden and the keyboard closed first, then
     * the face or voice panel is shown if tab is its icon. Any other view leaves both hidden.
     */
    private void selectTab(View tab){
        faceContainer.setVisibility(View.GONE);
        voiceContainer.setVisibility(View.GONE);
        UiHelper.hideKeyboard(tab);
        switch (tab.getId()){
            case R.id.iv_tab_face:
                faceContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_tab_voice:
                voiceContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

  /**
   * Press-and-hold recording on the recorder frame. Down starts a take, and sliding above the
   * frame's top marks it for cancel. Release either discards the take, or stops it, shows its
   * length and uploads it. Any other action resets the view and discards the take.
   */
  class VoiceTouchListener implements View.OnTouchListener{

      @Override
      public boolean onTouch(View v, MotionEvent event) {
          switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                  downY = event.getY();
                  QixinLog.error("action_down", event.getX() + "," + event.getY());
                  voiceDeleteView.setVisibility(View.GONE);
                  // Without an SD card, no recording starts and the down event is not consumed, so
                  // the moves and release of that gesture are not delivered here.
                  if (!ChatMessageUtil.isSdcardAvailable()) {
                      String st4 = getResources().getString(R.string.Send_voice_need_sdcard_support);
                      UiHelper.showToast(ShareActivity.this, st4);
                      return false;
                  }
                  try {
                      v.setPressed(true);
                      wakeLock.acquire();
                      // Stops any chat voice playback that is running before recording begins.
                      if (ChatHelper.isPlaying) {
                          ChatHelper.currentPlayer.stopPlayVoice(); // 停止语音播放
                      }

                      voiceRecorderFrame.setBackground(getResources().getDrawable(R.drawable.round_voice_pressed));
                      voiceStateText.setText(getString(R.string.pressed_to_speak));
                      // start recording
                      voiceRecorder.startRecording(null, bindGroupId, getApplicationContext());
                  } catch (Exception e) {
                      // If starting fails, the pressed state, wake lock, recorder and background
                      // are rolled back. Returning false ends the gesture.
                      e.printStackTrace();
                      v.setPressed(false);
                      if (wakeLock.isHeld())
                          wakeLock.release();
                      if (voiceRecorder != null)
                          voiceRecorder.discardRecording();
                      voiceRecorderFrame.setBackground(getResources().getDrawable(R.drawable.round_voice_normal));
                      Toast.makeText(ShareActivity.this, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
                      return false;
                  }
                  return true;
              case MotionEvent.ACTION_MOVE:
                  float upY = event.getX() - downY;
                  QixinLog.error("ACTION_MOVE", event.getX() + "," + event.getY());
                  // The cancel state is shown while the touch is above the frame's top. On
                  // release, the visibility of the delete view decides whether the take is
                  // discarded.
                  if (event.getY() < 0) {
                      voiceStateText.setText(getString(R.string.leave_cancle));
                      voiceDeleteView.setVisibility(View.VISIBLE);
                  } else {
                      voiceDeleteView.setVisibility(View.GONE);
                      voiceStateText.setText(getString(R.string.pressed_to_speak));
                  }
                  return true;
              case MotionEvent.ACTION_UP:
                  v.setPressed(false);
                  voiceRecorderFrame.setBackground(getResources().getDrawable(R.drawable.round_voice_normal));
                  if (wakeLock.isHeld())
                      wakeLock.release();
                  // The delete view's visibility, last set by ACTION_MOVE, decides the outcome on
                  // release.
                  if (voiceDeleteView.getVisibility() == View.VISIBLE) {
                      voiceRecorder.discardRecording();
                      minutesContainer.setVisibility(View.GONE);
                  } else {
                      String st1 = getResources().getString(R.string.Recording_without_permission);
                      String st2 = getResources().getString(R.string.The_recording_time_is_too_short);
                      String st3 = getResources().getString(R.string.send_failure_please);
                      try {
                          // A positive length, such as 5, shows 5'' and the row, stores
                          // voiceLength and uploads the clip. A result of -1011 shows the
                          // Recording_without_permission text, and any other value the too-short
                          // text.
                          int length = voiceRecorder.stopRecoding();
                          if (length > 0) {
                              minutesText.setText(length + "''");
                              minutesContainer.setVisibility(View.VISIBLE);
                              voiceLength = length ;
                             uploadVoice();
                          } else if (length == -1011) {
                              Toast.makeText(getApplicationContext(), st1, Toast.LENGTH_SHORT).show();
                          } else {
                              Toast.makeText(getApplicationContext(), st2, Toast.LENGTH_SHORT).show();
                          }
                      } catch (Exception e) {
                          e.printStackTrace();
                          Toast.makeText(ShareActivity.this, st3, Toast.LENGTH_SHORT).show();
                      }

                  }
                  // The label and delete marker are reset on every release.
                  voiceStateText.setText(getString(R.string.pressed_to_speak));
                  voiceDeleteView.setVisibility(View.GONE);
                  return true;
              default:
                  // Any other action, such as a cancelled gesture, restores the idle view,
                  // releases the lock and discards the take.
                  voiceStateText.setText(getString(R.string.pressed_to_speak));
                  voiceDeleteView.setVisibility(View.GONE);
                  voiceRecorderFrame.setBackground(getResources().getDrawable(R.drawable.round_voice_normal));
                  if (wakeLock.isHeld())
                      wakeLock.release();
                  if (voiceRecorder != null)
                      voiceRecorder.discardRecording();
                  return false;
          }
      }
  }

    /**
     * 上传语音文件
     * */
    private void uploadVoice(){
        // Opens a cancelable progress dialog and starts action 6 through the three-argument
        // startThread. handleAction case 6 stores the returned FileId.
        UiHelper.showCancelableDialog(this, "", "上传中…");
        startThread(this, 6, false);
    }

    /**
     * 拍照OR相册
     * */
    public void showPhotoDialog(){
        // The dialog is built once and reused; later calls only show it again.
        if(photoDialog == null){
            photoDialog = new Dialog(ShareActivity.this, R.style.share_dialog);
            photoDialog.setCanceledOnTouchOutside(true);
            Window window = photoDialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Full width and content height at offset 0,0, with the menu animation style.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.x = 0;
            lp.y = 0;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.chose_locamenu_anim_style);
            photoDialog.setContentView(R.layout.dialog_edit_head);
            Button byTakingPhoto = (Button) photoDialog
                    .findViewById(R.id.head_by_taking_photo);
            Button byGallery = (Button) photoDialog
                    .findViewById(R.id.head_by_gallery);
            Button photoCancel = (Button) photoDialog
                    .findViewById(R.id.head_cancel);
            byTakingPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent getImageByCamera = new Intent(
                            "android.media.action.IMAGE_CAPTURE");
                    // Target file is cus_ plus the current time as yyyyMMddHHmmss and .jpg, in the
                    // external storage root. Its path is saved before launch so request 1 can find
                    // it.
                    File imageFile = Environment.getExternalStorageDirectory();
                    File out = new File(imageFile, "cus_" + DateUtil.formatNow("yyyyMMddHHmmss") + ".jpg");
                    photoPath = out.getAbsolutePath() ;
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(out));
                    mActivity.startActivityForResult(getImageByCamera, 1);
                    photoDialog.dismiss();
                }
            });
            byGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The current grid paths are passed under sel_gallery. The reply under request
                    // 2 rebuilds the whole list.
                    bundle.putStringArray("sel_gallery", imageAdapter.getSdcardPaths());
                    UiHelper.startActivityForResultWithBundle(mActivity, ChoiseGalleryActivity.class, bundle, 2);
                    photoDialog.dismiss();
                }
            });
            photoCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();
                }
            });
            // Tapping the blank area closes the dialog, the same as cancel.
            photoDialog.findViewById(R.id.register_blank).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();

                }
            });

            photoDialog.show();
        } else {
            photoDialog.show();
        }
    }

    /**
     * Keeps only the first non-null fix. It fills currentLocation, shows the desc extra as the
     * address, and saves latitude and longitude to preferences for submitBulletin. The remaining
     * callbacks do nothing.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null && currentLocation == null) {
                currentLocation = amapLocation;
                Bundle locBundle = amapLocation.getExtras();
                String address = locBundle.getString("desc");
                double latitude = amapLocation.getLatitude();
                double longitude = amapLocation.getLongitude();
                locationText.setText(address);
                PrefsUtil2.putValue(ShareActivity.this, "latitude", latitude + "");
                PrefsUtil2.putValue(ShareActivity.this, "longitude", longitude + "");
            }
        }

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
    };

    /**
     * 定位
     * */
    private void startLocation() {
        // Requests fixes from the lbs source with GPS enabled. Results go to locationListener,
        // which fills the location row.
        LocationManagerProxy locationManagerProxy = LocationManagerProxy.getInstance(this);
        locationManagerProxy.setGpsEnable(true);
        locationManagerProxy.requestLocationData("lbs", -1L, 10.0F, locationListener);
    }
}
