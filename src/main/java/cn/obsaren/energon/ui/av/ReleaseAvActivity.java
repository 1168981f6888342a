/*
 * Runs the host's setup screen for starting a live room: a title, an optional cover picture from
 * the camera or gallery, and a record checkbox. The start button either runs uploadCover on a
 * worker thread, which posts message 2 when done, or posts message 2 at once when no cover is
 * pending. Message 2 runs requestRoomId, whose worker thread posts message 3, and enterLiveRoom
 * then fills the static CurLiveInfo and MySelfInfo state, opens LiveActivity and finishes. The
 * coverReady, uploading, coverUrl and compressedCoverPath fields are shared between the main
 * thread and those worker threads, and onStart repeats the IM login whenever the AV context is
 * absent.
 */
package cn.obsaren.energon.ui.av;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.helper.BitmapUtil;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.UserInfo;

import com.talvevo.lib.util.ClickThrottle;
import com.talvevo.lib.util.UiHelper;
import com.tencent.qcloud.suixinbo.avcontrollers.QavsdkControl;
import com.tencent.qcloud.suixinbo.live.JitProgressDialog;
import com.tencent.qcloud.suixinbo.live.LiveType;
import com.tencent.qcloud.suixinbo.model.CurLiveInfo;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;
import com.tencent.qcloud.suixinbo.presenters.InitBusinessHelper;
import com.tencent.qcloud.suixinbo.presenters.LoginHelper;
import com.tencent.qcloud.suixinbo.presenters.OKhttpHelper;
import com.tencent.qcloud.suixinbo.presenters.ProfileInfoHelper;
import com.tencent.qcloud.suixinbo.presenters.viewinface.LoginView;
import com.tencent.qcloud.suixinbo.utils.SxbLog;
import com.tencent.qcloud.suixinbo.views.LiveActivity;

import java.io.File;

import org.json.JSONObject;

public class ReleaseAvActivity extends Activity implements TextWatcher, View.OnClickListener, LoginView {

    private Context context = null;

    FrameLayout rootFrame;
    RelativeLayout createLiveLayout;

    EditText titleInput;
    TextView startLiveButton;
    CheckBox recordCheckBox;
    FrameLayout coverFrame;

    /**
     * Default only; onCreate replaces it with the "liveType" extra, which falls back to the same
     * TYPE_LEARN ordinal.
     */
    private int liveType = LiveType.TYPE_LEARN.ordinal();
    /**
     * Replaced in onCreate by the "relID" extra, so it becomes null when the launching intent has
     * no such extra.
     */
    private String relationId = "av";

    private String titleText;
    private String coverPath;
    private Uri photoUri;
    private String compressedCoverPath;
    private String coverUrl;
    /**
     * True only while the uploadCover thread runs; the start button refuses a second upload while
     * it is set.
     */
    private boolean uploading;
    /**
     * Set once a picked or captured picture decodes, and cleared after each upload attempt, so a
     * later start goes straight to step 2.
     */
    private boolean coverReady;

    private Dialog coverDialog;
    private LoginHelper loginHelper;

    // 2: fetch the room number, 3: enter the live room
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is built in a field initializer without a Looper, so it binds to the
            // main thread; messages posted from worker threads therefore run requestRoomId and
            // enterLiveRoom on the UI thread.
            switch (msg.what) {
                case 2:
                    SxbLog.i("ReleaseLiveActivity", "step2:get room num ");
                    requestRoomId();
                    break;
                case 3:
                    SxbLog.i("ReleaseLiveActivity", "step3:create room ");
                    enterLiveRoom();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_av);

        // Clears the type and icon in the static CurLiveInfo before enterLiveRoom sets them for
        // this room.
        CurLiveInfo.setLiveType(0);
        CurLiveInfo.setLiveIcon("");
        context = this;
        this.relationId = getIntent().getStringExtra("relID");
        this.liveType = getIntent().getIntExtra("liveType", LiveType.TYPE_LEARN.ordinal());
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen also repeats the login check.
        retryLogin();
    }

    void retryLogin() {
        // Login is attempted only when the AV SDK has no context; the outcome arrives through
        // loginSucc or loginFail.
        if (QavsdkControl.getInstance().getAVContext() == null) {
            InitBusinessHelper.initApp(getApplicationContext());
            loginHelper = new LoginHelper(this, this);
            loginHelper.imLogin(MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getUserSig());
            SxbLog.i("ReleaseLiveActivity", "retry login");
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Dismissal errors are swallowed so that super.onDestroy always runs.
            JitProgressDialog.dismissDialog();
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    private void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        rootFrame = (FrameLayout) findViewById(R.id.frame_root_view);
        createLiveLayout = (RelativeLayout) findViewById(R.id.rel_create_live);
        titleInput = (EditText) findViewById(R.id.et_title);
        startLiveButton = (TextView) findViewById(R.id.tv_startLiveShow);
        recordCheckBox = (CheckBox) findViewById(R.id.cb_is_record);
        startLiveButton.setOnClickListener(this);

        coverFrame = (FrameLayout) findViewById(R.id.fl_cover);
        titleInput.setOnClickListener(this);
        // afterTextChanged keeps the start button's enabled state in step with the title.
        titleInput.addTextChangedListener(this);
        coverFrame.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.fl_cover:
                showCoverDialog();
                break;
            case R.id.tv_startLiveShow:
                UiHelper.hideKeyboard(view);
                // Rapid repeat taps are dropped so one press cannot start two uploads or room
                // requests.
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                // The title is trimmed here, so a title of only spaces is rejected even though
                // afterTextChanged enabled the button for it.
                if (titleInput.getText() == null || titleInput.getText().toString().trim().length() <= 0) {
                    UiHelper.showToast(context, "请输入直播标题~");
                } else {
                    // With a picked cover the upload goes first and chains to step 2 itself;
                    // without one, step 2 starts immediately and coverUrl keeps whatever value it
                    // has.
                    if (coverReady) {
                        if (uploading) {
                            UiHelper.showToast(context, "请等待封面上传完成");
                            return;
                        }
                        uploadCover();
                    } else {
                        messageHandler.sendEmptyMessage(2);
                    }
                }
                break;

            case R.id.head_cancel:
                coverDialog.dismiss();
                break;
            case R.id.head_by_taking_photo: {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes into a new media row, which onActivityResult reads like a
                // picked picture when the result carries no Uri.
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 0);
                coverDialog.dismiss();
            }
            break;

            case R.id.head_by_gallery: {
                // ACTION_PICK on the external images collection returns a content Uri that
                // onActivityResult resolves to a file path.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                coverDialog.dismiss();
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves every cover field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                case 1:
                    // Some camera apps return no data Intent when EXTRA_OUTPUT was given, so
                    // request 0 falls back to photoUri.
                    Uri uri = data != null ? data.getData() : null;
                    if (uri == null && requestCode == 0) {
                        uri = photoUri;
                    }
                    if (uri == null) {
                        break;
                    }
                    ContentResolver cr = this.getContentResolver();
                    Cursor cursor = cr.query(uri, null, null, null, null);
                    if (cursor != null) {
                        // The "_data" column gives the file path used for decoding and the
                        // thumbnail, and "orientation" gives the stored rotation in degrees.
                        cursor.moveToFirst();
                        coverPath = cursor.getString(cursor.getColumnIndex("_data"));
                        String orientation = cursor.getString(cursor.getColumnIndex("orientation"));
                        cursor.close();
                        if (coverPath == null) {
                            return;
                        }
                        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(coverPath,
                                getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                        if (bitmap == null) {
                            return;
                        }

                        // rotate the picture upright according to the stored orientation
                        int rotation = !(orientation == null || "".equals(orientation)) ? Integer
                                .parseInt(orientation) : 0;
                        if (rotation != 0) {
                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            Matrix mtx = new Matrix();
                            mtx.setRotate(rotation);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
                        }

                        // The thumbnail is made from the file at coverPath, not from the rotated
                        // bitmap, which is only used as the screen background.
                        compressedCoverPath = BitmapUtil.saveThumbnail(coverPath);
                        rootFrame.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        // Only reached after the path, decode and thumbnail steps, so the start
                        // button uploads only when a picture was shown.
                        coverReady = true;
                    }
                    break;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        titleText = titleInput.getText().toString();
        // Any non-empty text, spaces included, enables the button; clearing the field disables it.
        startLiveButton.setEnabled(titleText != null && titleText.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void showCoverDialog() {
        // Built once and reused; its three buttons share this activity's onClick, which dismisses
        // the dialog after each choice.
        if (coverDialog == null) {
            coverDialog = new Dialog(context, R.style.share_dialog);
            coverDialog.setCanceledOnTouchOutside(true);
            Window window = coverDialog.getWindow();
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.x = 0;
            wl.y = 0;
            // The window spans the full width, at its content's height, with a zero offset.
            window.setAttributes(wl);

            coverDialog.setContentView(R.layout.dialog_edit_head);

            Button btnByTakingPhoto = (Button) coverDialog.findViewById(R.id.head_by_taking_photo);
            Button btnByGallery = (Button) coverDialog.findViewById(R.id.head_by_gallery);
            Button btnCancel = (Button) coverDialog.findViewById(R.id.head_cancel);

            btnByTakingPhoto.setOnClickListener(this);
            btnByGallery.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }

        coverDialog.show();
    }

    void uploadCover() {
        // The progress dialog stays up through step 2 and is dismissed only in enterLiveRoom.
        JitProgressDialog.showDialog(context, "封面上传中...");
        SxbLog.i("ReleaseLiveActivity", "step1: 封面上传");
        uploading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When saveThumbnail gave no path, the file is null and the upload is skipped.
                File file = compressedCoverPath != null ? new File(compressedCoverPath) : null;
                String uploadImageUrl;
                // When the thumbnail file is missing, the upload is skipped and step 2 still runs.
                if (file != null && file.exists()) {
                    String uploadResult = FileRequest.getInstance().uploadImage(file, 0);
                    try {
                        JSONObject jsonObject = new JSONObject(uploadResult);
                        String fileId = jsonObject.getString("FileId");
                        uploadImageUrl = FileRequest.getInstance().buildImageUrl(fileId, 0);
                        // coverUrl is set only when the response parses and holds a FileId; on an
                        // exception it keeps its earlier value, null on a first attempt.
                        coverUrl = uploadImageUrl;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both flags reset whatever the upload result was, then step 2 runs, so a failed
                // upload still leads to a room.
                uploading = false;
                coverReady = false;
                messageHandler.sendEmptyMessage(2);
            }
        }).start();

    }


    @Override
    public void loginSucc() {

        try {
            UserInfo userInfo = MyApplication.getInstance().getUserInfo();
            // Pushes the app user's name and large avatar to the live profile; any failure, such
            // as missing user info, is only logged.
            new ProfileInfoHelper().updateNickNameAndAvator(userInfo.getUserName(), userInfo.getHighImageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loginFail() {
    }
    private void requestRoomId() {
        // getMyRoomId runs on a worker thread, and message 3 follows when it returns, whatever its
        // result.
        JitProgressDialog.showDialog(context, "正在获取房间号...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // relationId, liveType and coverUrl, which may be null, are passed through as they
                // stand.
                OKhttpHelper.getInstance().getMyRoomId(ReleaseAvActivity.this, relationId, liveType,coverUrl);
                messageHandler.sendEmptyMessage(3);
            }
        }).start();
    }

    private void enterLiveRoom() {
        try {
            JitProgressDialog.dismissDialog();
        } catch (Exception ignore) {
        }
        Intent intent = new Intent(this, LiveActivity.class);
        // Marks this user as the host, with status 1, both in the intent and in MySelfInfo.
        intent.putExtra("id_status", 1);
        MySelfInfo.getInstance().setJoinRoomWay(true);
        MySelfInfo.getInstance().setIdStatus(1);
        CurLiveInfo.setHostRecord(recordCheckBox.isChecked());
        CurLiveInfo.setRelationId(relationId);
        CurLiveInfo.setTitle(titleInput.getText().toString());
        CurLiveInfo.setHostID(MySelfInfo.getInstance().getId());
        // The room number is read from MySelfInfo after getMyRoomId has returned on the worker
        // thread.
        CurLiveInfo.setRoomNum(MySelfInfo.getInstance().getMyRoomNum());
        // The chat room id is the room number as text, so room 1234 gives "1234".
        CurLiveInfo.setChatRoomId(String.valueOf(CurLiveInfo.getRoomNum()));
        CurLiveInfo.setLiveType(liveType);
        CurLiveInfo.setLiveIcon(coverUrl);
        startActivity(intent);
        SxbLog.i("ReleaseLiveActivity", "PerformanceTest  publish Live     " + SxbLog.getTime());
        // Finishing removes the setup screen, so leaving LiveActivity does not return here.
        finish();
    }

}
