/*
 * Collects a new course's name, author, type and optional cover picture and submits it through
 * OnlineCourseRequests. The cover comes from the gallery (request 0) or the camera (request 1),
 * and the type comes from OptionActivity (request 2), all arriving in onActivityResult. Confirming
 * posts message 0 to handler, which validates the input. It then either uploads the cover on a
 * worker thread (message 1) before committing, or commits directly (message 2). Committing runs
 * task 3, and handleAction finishes with RESULT_OK once the response carries a non-blank
 * OnlineCourseID.
 */
package cn.obsaren.energon.ui.learning;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.api.OnlineCourseRequests;
import cn.obsaren.energon.helper.BitmapUtil;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.crm.OptionActivity;
import cn.obsaren.energon.view.SelectionDialog;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.ClickThrottle;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新课程
 */
public class AddCourseActivity extends BaseActivity implements View.OnClickListener, NetTask {
    @ViewInject(R.id.head_left_btn)
    ImageView leftButton;
    @ViewInject(R.id.head_title)
    TextView titleText;
    @ViewInject(R.id.head_right_btn)
    TextView rightButton;

    private ImageView coverImage;
    private EditText courseNameEdit;
    private EditText courseAuthorEdit;
    private TextView courseTypeText;

    private SelectionDialog actionSheet;
    private LibraryCourse course;
    private String coverIconId;
    private String coverPath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_course;
    }

    @Override
    protected void initView() {
        // Course type -1 marks "not chosen" and blocks validateInput until an option is picked;
        // the introduction starts as a fixed placeholder and the release state as 1.
        course = new LibraryCourse();
        course.setCourseType(-1);
        course.setIntroduction("无");
        course.setReleaseState(1);

        titleText.setText("添加课程");
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        courseNameEdit = (EditText) findViewById(R.id.et_courseName);
        courseAuthorEdit = (EditText) findViewById(R.id.et_courseAuthor);
        courseTypeText = (TextView) findViewById(R.id.tv_courseType);
        rightButton.setText(R.string.ok);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        courseTypeText.setOnClickListener(this);
        findViewById(R.id.tv_addCover).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addCover:
                // The sheet is built once; the album item is added first and the camera item
                // second, matching positions 0 and 1 in itemListener.
                if (actionSheet == null) {
                    actionSheet = new SelectionDialog(this);
                    actionSheet.setTitleText("添加课件封面");
                    actionSheet.addItems(new String[]{"从相册选取"});
                    actionSheet.addItems(new String[]{"拍照"});
                    actionSheet.setListener(itemListener);
                }
                actionSheet.show();
                break;

            case R.id.tv_courseType:
                Intent courseTypeIntent = new Intent(this, OptionActivity.class);
                courseTypeIntent.putExtra("optionName", "MLCourseCategory");
                courseTypeIntent.putExtra("title", "课程类型");
                // Request code 2 is handled in onActivityResult, which reads the chosen Option.
                startActivityForResult(courseTypeIntent, 2);
                break;

            case R.id.head_left_btn:
                terminate(v);
                break;

            case R.id.head_right_btn:
                // A second tap within the throttle interval is ignored.
                if (!ClickThrottle.isRapidClick()) {
                    // Message 0 starts the validate, upload and commit chain in handler.
                    handler.sendEmptyMessage(0);
                }
                break;

            default:
                break;
        }
    }

    private SelectionDialog.OnItemChosenListener itemListener = new SelectionDialog.OnItemChosenListener() {

        @Override
        public void onItemChosen(View clickedView, int position) {
            switch (position) {
                case 0:// select from album
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 0);
                    actionSheet.dismiss();
                    break;
                case 1:// make photo
                    // Request code 1; no output Uri is supplied, so onActivityResult only has
                    // data.getData() to work with.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, 1);
                    actionSheet.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the cover and type unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:// album
                case 1:// camera
                    Uri originalUri = data.getData();
                    // A result without a Uri skips the query, so the cover stays unchanged.
                    Cursor cursor = originalUri == null ? null : getContentResolver().query(originalUri, null, null, null, null);
                    if (cursor != null) {
                        String imgPath = null;
                        String orientation = null;
                        try {
                            if (cursor.moveToFirst()) {
                                // Either column may be absent, giving index -1; that value is then
                                // left null.
                                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                                if (dataIndex >= 0) {
                                    imgPath = cursor.getString(dataIndex);
                                }
                                if (orientationIndex >= 0) {
                                    orientation = cursor.getString(orientationIndex);
                                }
                            }
                        } finally {
                            // Closing in finally releases the cursor even if reading a column
                            // throws.
                            cursor.close();
                        }
                        if (imgPath != null) {
                            Bitmap bizmap = BitmapFactory.decodeFile(imgPath);
                            int angle = 0;
                            // Orientation is degrees as text: "90" rotates the preview by 90 with
                            // filtering, while null or empty leaves angle 0 and the bitmap as
                            // decoded.
                            if (orientation != null && !orientation.equals("")) {
                                angle = Integer.parseInt(orientation);
                            }
                            if(angle != 0){
                                Matrix matrix = new Matrix();
                                int width = bizmap.getWidth();
                                int height = bizmap.getHeight();
                                matrix.setRotate(angle);
                                bizmap = Bitmap.createBitmap(bizmap, 0, 0, width, height, matrix,true);
                            }
                            // The upload uses a thumbnail saved from the original file path,
                            // independent of the rotated preview shown on the next line.
                            coverPath = BitmapUtil.saveThumbnail(imgPath);
                            coverImage.setImageDrawable(new BitmapDrawable(bizmap));
                        }
                    }
                    break;

                case 2:// 课程类型选择
                    Option option = (Option) data.getSerializableExtra("option");
                    if (option != null) {
                        // The option's index value replaces the -1 sentinel, which lets
                        // validateInput pass the type check.
                        course.setCourseType(option.getIndexValue());
                        courseTypeText.setText(option.getName());
                    }
                    break;
            }
        }
    }

    @Override
    public String run(int taskId) {
        String result = null;
        switch (taskId) {
            case 3:
                // Only task 3 is handled; any other id returns null.
                result = OnlineCourseRequests.getInstance().addCourse(course, null, null);
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        // The progress dialog is closed before any outcome is handled.
        UiHelper.dismissDialog();
        String result = (String) msg.obj;
        ApiResponse response = JsonUtil.fromJson(result, ApiResponse.class);
        if (!response.isSuccess()) {
            UiHelper.showToast(mActivity, response.getMessage());
            return;
        }
        switch (msg.what) {
            case 3:
                try {
                    // A successful response's data must hold OnlineCourseID. If the key is
                    // missing, getString throws, the exception is printed and the screen stays
                    // open without a toast.
                    JSONObject data = new JSONObject(response.getData().toString());
                    if (StringUtils.isBlank(data.getString("OnlineCourseID"))) {
                        UiHelper.showToastRes(this, R.string.commit_fail);
                    } else {
                        UiHelper.showToastRes(this, R.string.commit_success);
                        // RESULT_OK tells the caller that a course was created.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Copies both text fields into course before checking, then tests name, author and type in
     * that order. Only the first failure is toasted, and true means all three passed.
     */
    boolean validateInput() {
        boolean result = false;

        course.setTopic(courseNameEdit.getText().toString());
        course.setAuthor(courseAuthorEdit.getText().toString());
        if (StringUtils.isBlank(course.getTopic())) {
            UiHelper.showToast(mActivity, "课程名称不可为空");
        } else if (StringUtils.isBlank(course.getAuthor())) {
            UiHelper.showToast(mActivity, "课程作者不可为空");
        } else if (course.getCourseType() == -1) {
            UiHelper.showToast(mActivity, "请选择课程类型");
        } else {
            result = true;
        }
        return result;
    }

    void commitCourse() {
        UiHelper.showCancelableDialog(this, null, "课程创建中…");
        // Runs task 3 through the base class; its result comes back to handleAction, whose case 3
        // handles it.
        startThread(this, 3, false);
    }

    /**
     * Created with the activity on the UI thread, so every message here runs on that thread,
     * including message 2 sent from the upload thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (validateInput()) {
                        // A picked cover (coverPath set) is uploaded first; otherwise the course
                        // is committed with no icon.
                        if (!StringUtils.isBlank(coverPath)) {
                            sendEmptyMessage(1);
                        } else {
                            sendEmptyMessage(2);
                        }
                    }
                    break;
                case 1:
                    uploadCover();
                    break;
                case 2:
                    commitCourse();
                    break;
                default:
                    break;
            }
        }
    };

    void uploadCover() {
        UiHelper.showCancelableDialog(this, null, "课程创建中…");
        // The upload runs on a worker thread and hands back to the UI thread through handler
        // message 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(coverPath);
                // Message 2 is sent only when the saved thumbnail file exists.
                if (file.exists()) {
                    String uploadResult = FileRequest.getInstance().uploadImage(file, 0);
                    try {
                        // The upload reply must carry FileId, which is turned into an image URL
                        // for the course icon. On a JSON error the icon stays unset, but the
                        // commit still follows.
                        JSONObject json = new JSONObject(uploadResult);
                        String fileId = json.getString("FileId");
                        coverIconId = FileRequest.getInstance().buildImageUrl(fileId, 0);
                        course.setIcon(coverIconId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();

    }
}
