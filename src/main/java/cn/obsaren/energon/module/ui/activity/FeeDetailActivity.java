/*
 * Adds one income or expense record, or shows an existing one read-only, depending on the showType
 * extra. In mode 1 the money field is filtered as the user types, and photos from the camera or
 * gallery are compressed and placed in a horizontal grid. Saving uploads each pending photo,
 * collects the returned file ids, and only then sends the record with those ids. The new record is
 * returned to the caller as the activity result. In mode 2 every input is disabled, and the
 * record's images are shown as thumbnails that open at full size.
 */
package cn.obsaren.energon.module.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.core.BaseActivity;
import cn.obsaren.core.CoreApp;
import cn.obsaren.core.api.ResponseData;
import cn.obsaren.core.api.UploadApi;
import cn.obsaren.core.bean.UploadResponse;
import cn.obsaren.core.rx.RxSchedulers;
import cn.obsaren.core.rx.RxSubscriber;
import cn.obsaren.core.util.DensityUtil;
import cn.obsaren.core.util.ToastUtil;
import cn.obsaren.core.widget.dialog.LoadingDialog;
import cn.obsaren.energon.module.R;
import cn.obsaren.energon.module.balance.BalanceApi;
import cn.obsaren.energon.module.bean.BalanceEntity;
import cn.obsaren.energon.reslib.util.NumberUtils;
import cn.obsaren.energon.reslib.util.TimeUtils;
import cn.obsaren.energon.reslib.widget.PhotoChoiceDialog;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridImageInfo;
import cn.obsaren.energon.reslib.widget.ninegrid.NineGridView;
import cn.obsaren.energon.reslib.widget.ninegrid.preview.NineGridPreviewAdapter;

import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.ImageCompressor;
import com.talvevo.lib.util.UiHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 添加明细
 */

public class FeeDetailActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name, et_money, et_comment;
    private TextView right_btn;
    private ImageView left_btn;
    private ImageButton btn_addPhoto;
    private HorizontalScrollView photo_scro_layout;
    private GridLayout grid_pic;
    private NineGridView ngv_receipts;
    /**
     * Set just before the camera is launched; the camera returns no data of its own, so
     * onActivityResult rebuilds the photo's Uri from this path.
     */
    private String cameraImagePath;
    /**
     * Amount text with commas removed, written only by the mode-1 money watcher and parsed with
     * Float.valueOf when validating and submitting.
     */
    private String moneyValue;
    /**
     * 1 adds a new record; 2 shows the record passed as RecordBean. Any other value leaves the
     * screen in its default editable state.
     */
    private int showType;

    private LinearLayout rel_photo;

    private BalanceEntity.BalanceListBean.RecordListBean recordBean;
    private BalanceEntity.BalanceListBean balanceBean;

    /**
     * The compressed files still to upload, each shown by an image view in grid_pic. Uploaded
     * files leave the list while their views stay in the grid, so indices here do not follow the
     * grid's.
     */
    private List<File> photoFiles = new ArrayList<>();

    /**
     * Server ids of uploaded photos in completion order. The list is kept across a partly failed
     * save, so ids from the first attempt are still sent when a retry succeeds.
     */
    private List<String> fileId = new ArrayList<>();

    /**
     * Upload outcome keyed by position in photoFiles; it is cleared at the start of each save, and
     * its size tells when every upload has reported.
     */
    private Map<Integer, Boolean> uploadResult = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.md_activity_fee_detail;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tit)).setText("添加明细");
        showType = getIntent().getExtras().getInt("showType");
        et_name = (EditText) findViewById(R.id.et_name);
        et_money = (EditText) findViewById(R.id.et_money);
        et_comment = (EditText) findViewById(R.id.et_comment);
        right_btn = (TextView) findViewById(R.id.right_btn);
        left_btn = (ImageView) findViewById(R.id.left_btn);
        left_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        right_btn.setVisibility(View.VISIBLE);

        grid_pic = (GridLayout) findViewById(R.id.gl_pic);
        btn_addPhoto = (ImageButton) findViewById(R.id.btn_addPic);
        rel_photo = (LinearLayout) findViewById(R.id.mome_photo_layout);
        ngv_receipts = (NineGridView) findViewById(R.id.ngv_receipts);
        photo_scro_layout = (HorizontalScrollView) findViewById(R.id.photo_scro_layout);
        btn_addPhoto.setOnClickListener(this);

        // Add mode; balanceBean supplies the balance id and type that submitRecord sends.
        if (showType == 1) {
            balanceBean = (BalanceEntity.BalanceListBean) getIntent().getExtras().getSerializable("BalanceBean");

            et_money.addTextChangedListener(new TextWatcher() {
                // Text as it was before the current edit, restored when the new text fails the
                // pattern.
                String lastText = "";
                // Accepts an optional plus sign and at most two decimals, so "12.34" passes while
                // "12.345" is rejected and the field reverts to its previous text.
                String regex = "^[+]?(([1-9]\\d*[.]?)|(0.))(\\d{0,2})?$";
                Pattern p = Pattern.compile(regex);
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    lastText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the cursor at the end, since the setText calls below would otherwise
                    // move it.
                    et_money.setSelection(s.length());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String curStr = s.toString();
                    // The setText calls below fire this watcher again; comparing with lastText
                    // lets the nested pass stop once the text no longer changes.
                    if (!lastText.equals(curStr)) {//限制用户重复输入
                        // Empty text and a lone "0" both clear the field, so typing "0" as the
                        // first character leaves it empty.
                        if (!s.toString().equals("") && !s.toString().equals("0")) {
                            // Commas are removed before matching, so text the formatter produced
                            // still validates.
                            if (p.matcher(curStr.replace(",", "")).matches()) {
                                lastText = NumberUtils.setNumberString(curStr.replace(",", ""));
                                et_money.setText(lastText);
                            } else {//正则不符合
                                et_money.setText(lastText);
                            }
                            // Read back from the field so moneyValue matches what is shown,
                            // whichever branch ran.
                            moneyValue = et_money.getText().toString().replace(",", "");
                        } else {
                            et_money.setText("");
                            lastText = "";
                        }
                    }
                }
            });
        } else if (showType == 2) {
            // View mode: nothing can be edited, saved or added, and the nine-grid replaces the
            // photo picker.
            right_btn.setVisibility(View.INVISIBLE);
            et_name.setEnabled(false);
            et_money.setEnabled(false);
            et_comment.setEnabled(false);
            btn_addPhoto.setVisibility(View.GONE);
            grid_pic.setVisibility(View.GONE);
            ngv_receipts.setVisibility(View.VISIBLE);
            recordBean = (BalanceEntity.BalanceListBean.RecordListBean) getIntent().getExtras().getSerializable("RecordBean");
            et_name.setText(recordBean.getName());
            et_money.setText(NumberUtils.setNumberString(String.valueOf(recordBean.getMoney())));

            // The whole memo-and-photo area is hidden only when the record has neither a memo nor
            // images.
            if (recordBean.getMemo().equals("") && recordBean.getImageList().size() == 0) {
                rel_photo.setVisibility(View.GONE);
            }
            if (recordBean.getImageList().size() == 0) {
                ngv_receipts.setVisibility(View.GONE);
            }
            if (recordBean.getMemo().equals("")) {
                et_comment.setVisibility(View.GONE);
            } else {
                et_comment.setText(recordBean.getMemo());
            }

            // Each image id becomes a 360 thumbnail URL for the grid and a scale-0 URL for the
            // full preview.
            List<NineGridImageInfo> imgsInfo = new ArrayList<>();
            for (String id : recordBean.getImageList()) {
                NineGridImageInfo imageInfo = new NineGridImageInfo();
                imageInfo.setThumbnailUrl(UploadApi.getInstance().getImageUrl(id, 360));
                imageInfo.setOriginUrl(UploadApi.getInstance().getImageUrl(id, 0));
                imgsInfo.add(imageInfo);
            }
            ngv_receipts.setAdapter(new NineGridPreviewAdapter(this, imgsInfo));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == left_btn) {
            onBackClick();
        } else if (v == right_btn) {
            if (TextUtils.isEmpty(et_name.getText().toString())) {
                ToastUtil.getInstance().showToast(this, "名称不能为空");
            } else if (TextUtils.isEmpty(et_money.getText().toString()) || Float.valueOf(moneyValue) == 0) {
                ToastUtil.getInstance().showToast(this, "金额不能为0");
            } else {
                // Photos upload first; submitRecord runs from uploadPhotos or onUploadFinished
                // once they are done.
                uploadPhotos(photoFiles);
            }
        } else if (v == btn_addPhoto) {
            showPhotoChooser();
        }
    }

    private void showPhotoChooser() {
        // Each photo is inserted before the grid's last child, so the child count includes that
        // extra view.
        if (grid_pic.getChildCount() > (9)) {
            UiHelper.showShortToast(this, "最多添加9张图片");
        } else {
            PhotoChoiceDialog dialog = new PhotoChoiceDialog(this, new PhotoChoiceDialog.PhotoChoiceListener() {
                @Override
                public void onTakePhoto() {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File path = Environment.getExternalStorageDirectory();
                    // The file name uses the current time to the second, so each capture gets its
                    // own file.
                    File file = new File(path, "cus_" + DateUtil.getCurrentTime("yyyyMMddHHmmss") + ".jpg");
                    cameraImagePath = file.getAbsolutePath();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    // Request code 4 marks a camera result and 1 marks a gallery result in
                    // onActivityResult.
                    startActivityForResult(intent, 4);
                }

                @Override
                public void onPickFromGallery() {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 1);
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker adds nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                Uri uri = data.getData();
                addPhoto(uri);
                break;
            case 4:
                // The camera wrote the image to the path stored before launch, so the Intent data
                // is not read.
                Uri uri2 = Uri.fromFile(new File(cameraImagePath));
                addPhoto(uri2);
                break;
        }
    }

    public void addPhoto(Uri uri) {

        try {
            // If reading or compressing the image throws IOException, the catch below runs and no
            // file or view is added.
            File file = ImageCompressor.FileUtils.getFileFromUri(this, uri);
            File compressedFile = ImageCompressor.getInstance(this).compressToFile(this, file);
            // Appended before the view is built, so the file is already queued for upload when its
            // thumbnail appears.
            photoFiles.add(compressedFile);

            ImageView imageView = new ImageView(this);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Tags come from refreshPhotoTags, which runs after the view is added, so a
                    // view that has not yet been tagged ignores the long press.
                    if (view.getTag() != null) {
                        int index = (Integer) view.getTag();
                        grid_pic.removeViewAt(index);
                        grid_pic.requestLayout();
                        // photoFiles drops this view's own file, if it is still to upload.
                        // Re-tagging follows because later views shift down: removing index 1 of
                        // three makes the old index 2 become 1.
                        photoFiles.remove(compressedFile);
                        refreshPhotoTags();
                    }

                    // Consumed, so no context menu is asked of the removed view.
                    return true;
                }
            });
            // 10 dp in pixels; the thumbnail is 90 dp by 80 dp with a 10 dp gap to its right.
            int padding = DensityUtil.dip2px(this, 10);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(padding * 9, padding * 8);
            imageView.setLayoutParams(lp);
            imageView.setPadding(0, 0, padding, 0);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            GlideImageLoader2.loadFromFile(this, imageView, compressedFile.getPath(), 0,
                    R.drawable.res_load_img, R.drawable.res_load_img, null);

            // Inserting at childCount - 1 keeps the grid's last child at the end, after every
            // photo.
            grid_pic.addView(imageView, grid_pic.getChildCount() - 1);

            // The delay gives layout time to include the new view, so the scroll reaches the photo
            // just added.
            photo_scro_layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    photo_scro_layout.fullScroll(View.FOCUS_RIGHT);
                }
            }, 500);

            // Tags are renumbered after every add or remove so each view's tag equals its current
            // grid index.
            refreshPhotoTags();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each ImageView child's tag to its position; the long-click handler removes the grid
     * child at that tag.
     */
    void refreshPhotoTags() {
        if (grid_pic.getChildCount() > 0) {
            for (int i = 0; i < grid_pic.getChildCount(); i++) {
                if (grid_pic.getChildAt(i) instanceof ImageView) {
                    grid_pic.getChildAt(i).setTag(i);
                }
            }
        }
    }

    /**
     * 上传图片
     *
     * @param photos
     */
    private void uploadPhotos(List<File> photos) {
        // Each file gets its own upload; results come back in any order and are matched by index.
        if (photos.size() > 0) {
            uploadResult.clear();
            LoadingDialog.showDialogForLoading(this, "图片上传中...", true);
            for (int i = 0; i < photoFiles.size(); i++) {
                uploadPhoto(i);
            }
        } else {
            // With nothing pending, the record is sent with whatever ids are already in fileId.
            submitRecord(Float.valueOf(moneyValue), et_name.getText().toString(), et_comment.getText().toString(), fileId);
        }
    }

    private void onUploadFinished() {
        // Runs after every single upload result and acts only when all of them have reported.
        // Example: with three files and results {0: true, 1: false, 2: true}, files 0 and 2 are
        // dropped, fileId keeps two ids, and the next save uploads only file 1 and then submits
        // three ids.
        if (uploadResult.size() == photoFiles.size()) {
            LoadingDialog.cancelDialogForLoading();
            boolean success = true;
            for (Map.Entry<Integer, Boolean> entry : uploadResult.entrySet()) {
                if (!entry.getValue()) {
                    success = false;
                }
            }

            if (success) {
                // Cleared so that nothing is uploaded again if this submission fails and the user
                // saves once more.
                photoFiles.clear();
                submitRecord(Float.valueOf(moneyValue), et_name.getText().toString(), et_comment.getText().toString(), fileId);
            } else {
                // collect first so that removing does not shift the indices still to be looked up
                List<File> uploaded = new ArrayList<>();
                for (Map.Entry<Integer, Boolean> entry : uploadResult.entrySet()) {
                    if (entry.getValue()) {
                        uploaded.add(photoFiles.get(entry.getKey()));
                    }
                }
                photoFiles.removeAll(uploaded);
            }
        }
    }

    /**
     * ThumbnailScale 360 matches the 360 size that view mode requests for thumbnails.
     */
    private Map<String, Object> buildUploadParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", CoreApp.getInstance().getLoginUserID());
        params.put("ThumbnailScale", 360);
        return params;
    }

    /**
     * 添加记录
     *
     * @param price
     * @param name
     * @param memo
     * @param imageList
     */
    private void submitRecord(float price, String name, String memo, List<String> imageList) {
        // Category comes from the launching intent; balanceBean is set only in add mode.
        BalanceApi.getInstance().addRecord(balanceBean.getBalanceId(), getIntent().getExtras().getInt("Category"),
                CoreApp.getInstance().getLoginUserID(), price, name, memo, imageList,
                balanceBean.getType())
                .compose(RxSchedulers.normalSchedulers())
                .subscribe(new RxSubscriber<ResponseData>(this, true) {
                    @Override
                    protected void _onNext(ResponseData responseData, int requestCode) {
                        onResult(responseData, requestCode);
                    }

                    protected void onResult(ResponseData data, int requestCode) {
                        if (data != null && data.IsSuccess) {
                            BalanceEntity.BalanceListBean.RecordListBean bean = new BalanceEntity.BalanceListBean.RecordListBean();
                            // Builds the returned record locally, using the server's new id and
                            // the current time as its create time.
                            bean.setRecordId(data.Data.toString());
                            bean.setName(et_name.getText().toString());
                            bean.setMoney(Float.valueOf(moneyValue));
                            bean.setMemo("" + et_comment.getText().toString());
                            bean.setCreateBy(CoreApp.getInstance().getLoginUserID());
                            bean.setCreateTime(TimeUtils.getCurTimeString(TimeUtils.DATE_SDF));
                            bean.setImageList(imageList);

                            Intent intent = new Intent(FeeDetailActivity.this, FeeListActivity.class);
                            intent.putExtra("RecordBean", bean);
                            // The caller adds this bean to its list on RESULT_OK.
                            setResult(RESULT_OK, intent);

                            finish();
                        } else if (data != null) {
                            // A failed response keeps the screen open with its input, so the user
                            // can retry.
                            ToastUtil.getInstance().showToast(FeeDetailActivity.this, data.Message);
                        }
                    }

                    @Override
                    protected void _onError(String error) {
                        ToastUtil.getInstance().showToast(FeeDetailActivity.this, error);
                    }
                });
    }

    /**
     * 上传单张图片
     *
     * @param index
     */
    private void uploadPhoto(final int index) {
        // Each upload is started from its own new thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                UploadApi.getInstance().uploadImage(photoFiles.get(index),
                        buildUploadParams())
                        .compose(RxSchedulers.normalSchedulers())
                        .subscribe(new RxSubscriber<UploadResponse>(FeeDetailActivity.this, false) {
                            @Override
                            protected void _onNext(UploadResponse uploadResponse, int requestCode) {
                                onUploadResult(uploadResponse, requestCode);
                            }

                            protected void onUploadResult(UploadResponse data, int requestCode) {
                                if (data != null) {
                                    // Ids are appended in completion order, which may differ from
                                    // the order of the photos.
                                    fileId.add(data.FileId);
                                    uploadResult.put(index, true);
                                } else {
                                    // A null response counts as a failure, so that file remains in
                                    // photoFiles for the next save.
                                    uploadResult.put(index, false);
                                }
                                onUploadFinished();
                            }

                            @Override
                            protected void _onError(String error) {
                                // An error also counts toward the total, so onUploadFinished can
                                // still reach its decision.
                                uploadResult.put(index, false);
                                ToastUtil.getInstance().showToast(FeeDetailActivity.this, error);
                                onUploadFinished();
                            }
                        });
            }
        };
        t.start();
    }
}
