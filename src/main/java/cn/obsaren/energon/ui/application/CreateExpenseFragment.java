/*
 * Builds an expense application form of up to ten sub-item rows. Each row is backed by an
 * ExpenseApplication.SubItem that the row's listeners keep in step with its inputs. Pickers store
 * the row's position in currentItemIndex before startActivityForResult, and onActivityResult or
 * onDatePicked writes the result back to that row. Receipt images are compressed on worker threads
 * and passed through the handler to showReceiptImages. submit validates, then runs tag 1 to upload
 * local receipts, whose success starts tag 0 to create the application; the returned id is saved
 * as a local ApplicationDao before the activity finishes.
 */
package cn.obsaren.energon.ui.application;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.core.widget.dialog.LoadingDialog;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ApplicationApi;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.Solution;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.model.application.ApplicationReviewer;
import cn.obsaren.energon.model.application.ExpenseApplication;
import cn.obsaren.energon.ui.chat.GroupsActivity;
import cn.obsaren.energon.ui.common.ChoiseGalleryActivity;
import cn.obsaren.energon.ui.crm.OpportinutySolutionActivity;
import cn.obsaren.energon.ui.crm.OptionActivity;
import cn.obsaren.energon.widget.DecimalInputFilter;
import cn.obsaren.energon.widget.HeadPhotoDialog;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.util.FileUtils;
import com.talvevo.lib.widget.mylistener.SimpleTextWatcher;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetTask: run(tag) and handleAction share the tag values 0 (create) and 1 (upload),
 * and handleAction reads them from msg.what.
 */
public class CreateExpenseFragment extends BaseCreateApplicationFragment implements NetTask {

    /**
     * Row titles by position. A title is looked up by the new row's index, so these ten entries
     * match the ten-row cap in addSubItem.
     */
    private static final String[] subItemNames = {"报销事项一", "报销事项二", "报销事项三", "报销事项四", "报销事项五",
            "报销事项六", "报销事项七", "报销事项八", "报销事项九", "报销事项十"};

    @ViewInject(R.id.ll_subExpenseContainer)
    private LinearLayout subExpenseContainer;

    @ViewInject(R.id.fl_addSubExpense)
    private FrameLayout addSubExpenseButton;

    private GridLayout receiptGrid;

    /**
     * Position of the row whose picker was opened last. Each row listener recomputes it from
     * indexOfChild, because deletions shift positions, and picker results are written to this row.
     */
    private int currentItemIndex;
    /**
     * Absolute path of the camera output file. Request 4 reads the photo from this path rather
     * than from the returned Intent.
     */
    private String pendingPhotoPath;

    /**
     * Kept parallel to subExpenseContainer's children: addSubItem appends to both and the delete
     * listener removes from both, so subItems.get(i) is the model of child i.
     */
    private List<ExpenseApplication.SubItem> subItems = new ArrayList<>();
    /**
     * Compressed images of one batch, keyed by their position in the input array. A failed
     * compression stores null so the batch still completes.
     */
    private Map<Integer, File> compressedFiles = new HashMap<>();

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the fragment. Compression threads post what 17 here so that views are only touched
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 17) {
                showReceiptImages();
            }
        }
    };

    /**
     * Receipt lists keyed by SubItem index. submit fills it and run(1) rewrites it with uploaded
     * file ids.
     */
    private SparseArray<List<String>> receiptPathsByIndex = new SparseArray<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_expense2;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        addSubExpenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSubItem();
            }
        });
    }

    @Override
    protected void afterViewInit() {
        // Starts the form with one row. Being row 0, its delete button is hidden, so subItems is
        // never empty afterwards.
        super.afterViewInit();
        addSubItem();
    }

    @Override
    protected void onDatePicked(View button, String dateText) {
        super.onDatePicked(button, dateText);
        TextView tvDate = (TextView) button;
        tvDate.setText(dateText);
        // currentItemIndex was set by the row's date click listener before the picker opened. The
        // ':00' goes only into the stored value, not into the shown text.
        subItems.get(currentItemIndex).setOccurrenceDate(dateText + ":00");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing. Request codes: 0 expense type, 1 gallery, 2 project
        // group, 3 product, 4 camera.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    Option expenseType = (Option) data.getSerializableExtra("option");
                    ((TextView) subExpenseContainer.getChildAt(currentItemIndex)
                            .findViewById(R.id.tv_type)).setText(expenseType.getName());
                    subItems.get(currentItemIndex).setExpenseType(expenseType.getIndexValue());
                    break;
                }
                case 1:
                case 4:
                    try {
                        // The camera result is read from pendingPhotoPath first, since a capture
                        // with EXTRA_OUTPUT may return no data Intent; the return has the same
                        // effect as the break.
                        if (requestCode == 4) {
                            addReceiptImages(pendingPhotoPath);
                            return;
                        }
                        String[] pathes = data.getStringArrayExtra("all_path");
                        if (null == pathes || pathes.length <= 0) {
                            return;
                        }
                        addReceiptImages(pathes);
                    } catch (Exception e) {
                        return;
                    }
                    break;
                case 2: {
                    String groupId = data.getStringExtra("groupId");
                    String groupName = data.getStringExtra("groupName");
                    ((TextView) subExpenseContainer.getChildAt(currentItemIndex)
                            .findViewById(R.id.tv_relativeProject)).setText(groupName);
                    subItems.get(currentItemIndex).setProject(groupId);
                    break;
                }
                case 3: {
                    Solution solution = (Solution) data.getSerializableExtra("solution");
                    ((TextView) subExpenseContainer.getChildAt(currentItemIndex)
                            .findViewById(R.id.tv_relativeProduct)).setText(solution.getName());
                    // The product is stored as the solution's numeric id in string form.
                    subItems.get(currentItemIndex).setProduct(String.valueOf(solution.getId()));
                    break;
                }
            }
        }
    }

    /**
     * Receipts go to the row at currentItemIndex, and they are shown only once compression of the
     * whole batch has finished.
     */
    public void addReceiptImages(String... imagePathArr) {
        compressImages(imagePathArr);
    }

    /**
     * Tags each ImageView child of the receiptGrid field with its position in that grid. The
     * long-press listener passes the tag to removeViewAt, so tags must be refreshed after every
     * insert or removal; other children are not tagged.
     */
    void refreshImageTags() {
        if (receiptGrid.getChildCount() > 0) {
            for (int i = 0; i < receiptGrid.getChildCount(); ++i) {
                if (receiptGrid.getChildAt(i) instanceof ImageView) {
                    receiptGrid.getChildAt(i).setTag(i);
                }
            }
        }
    }

    /**
     * Checks run in order: approvers first, then every row. The first failure shows a toast and
     * nothing is sent.
     */
    public void submit() {
        if (approvers.isEmpty()) {
            UiHelper.showShortToast(mActivity, "请添加审批人");
            return;
        }
        for (ExpenseApplication.SubItem item : subItems) {
            // An expense type of -1 is the unchosen value set by addSubItem, and money is 0 when
            // the amount field is empty.
            if (item.getMoney() <= 0 || item.getExpenseType() == -1 ||
                    StringUtils.isBlank(item.getOccurrenceDate()) || StringUtils.isBlank(item.getReason())) {
                UiHelper.showShortToast(mActivity, "请补全审批信息");
                return;
            }
        }
        // Rebuilt from the rows on each submit, so receipts removed by long-press are not
        // uploaded.
        if (receiptPathsByIndex.size() > 0) receiptPathsByIndex.clear();
        for (ExpenseApplication.SubItem item : subItems) {
            if (!item.getReceiptList().isEmpty()) {
                receiptPathsByIndex.put(item.getIndex(), item.getReceiptList());
            }
        }
        // With receipts, tag 1 uploads them and its success starts tag 0. Otherwise the
        // application is created directly.
        if (receiptPathsByIndex.size() > 0) {
            startThread(this, 1);
        } else {
            startThread(this, 0);
        }
    }

    @Override
    public String run(int tag) {
        String data = null;
        switch (tag) {
            case 0: {
                String userId = MyApplication.getInstance().getCachedUserId();
                data = ApplicationApi.getInstance().addExpense(userId, subItems, approvers, ccContacts, null);
                break;
            }
            case 1: {
                // Upload local receipt files and replace their paths with the returned file ids
                for (int i = 0; i < receiptPathsByIndex.size(); ++i) {
                    List<String> list = receiptPathsByIndex.valueAt(i);
                    List<String> pathList = new ArrayList<>();
                    for (String path : list) {
                        // A path containing a dot is uploaded as a local file. One without a dot
                        // is copied unchanged, so entries written back here by an earlier run are
                        // not uploaded again if they hold no dot.
                        if (path.contains(".")) {
                            try {
                                String value = FileRequest.getInstance().uploadImage(new File(path), 0);
                                // With a null response, "{}" makes optString return "", and an
                                // empty id ends the upload with no result.
                                if (value == null) value = "{}";
                                JSONObject jsonObject1 = new JSONObject(value);
                                String fileId = jsonObject1.optString("FileId");
                                // handleAction turns the null into '{}'. IsSuccess is then false
                                // and the message is empty, so the toast reads '请重试!'.
                                if (fileId.isEmpty()) return null;
                                pathList.add(fileId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return null;
                            }
                        } else {
                            pathList.add(path);
                        }
                    }
                    // setValueAt keeps the keys and their order, so the loop index still visits
                    // every key.
                    receiptPathsByIndex.setValueAt(i, pathList);
                }
                for (int i = 0; i < receiptPathsByIndex.size(); i++) {
                    // Keys are SubItem indexes, which match list positions after
                    // refreshSubItemIndexes, so each uploaded list returns to its own row.
                    subItems.get(receiptPathsByIndex.keyAt(i)).setReceiptList(receiptPathsByIndex.valueAt(i));
                }
                // A fixed success body, so handleAction's success check passes and it moves on to
                // tag 0.
                data = "{\"ResultCode\":0,\"Message\":\"Success\",\"IsSuccess\":true,\"Data\":{\"Result\":\"Upload Success\"}}";
                break;
            }
        }
        return data;
    }

    @Override
    public void handleAction(Message msg) {
        // A null result, such as a failed upload, becomes an empty object and ends at the error
        // toast.
        String json = msg.obj != null ? (String) msg.obj : "{}";
        try {
            JSONObject jo = new JSONObject(json);
            boolean isSuccess = jo.optBoolean("IsSuccess");
            int errorCode = jo.optInt("ResultCode");
            String errorMsg = jo.optString("Message");
            // Success needs IsSuccess true and ResultCode 0. A missing IsSuccess reads as false,
            // and a missing ResultCode reads as 0.
            if (isSuccess && errorCode == 0) {
                JSONObject data = jo.optJSONObject("Data");
                switch (msg.what) {
                    case 0:
                        if (data == null) {
                            UiHelper.showShortToast(mActivity, "创建失败");
                        } else {
                            // The server's id becomes the id of the local record built in
                            // submitApplication.
                            String applicationId = data.optString("ApplicationID");
                            submitApplication(applicationId);
                        }
                        break;
                    case 1:
                        startThread(this, 0);
                        break;
                }
            } else {
                if (errorMsg.isEmpty()) errorMsg = "请重试!";
                UiHelper.showShortToast(mActivity, errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            UiHelper.showShortToast(mActivity, "数据异常");
        }
    }

    private void addSubItem() {
        // The new row's index is the current child count, so after deletions it follows the last
        // remaining row. At ten rows no title is left, so adding stops.
        int index = subExpenseContainer.getChildCount();
        if (index == 10) {
            UiHelper.showShortToast(mActivity, "最多添加十个子项");
            return;
        }
        final ExpenseApplication.SubItem subItem = new ExpenseApplication.SubItem();
        // -1 marks the type as unchosen until the option picker returns, and submit rejects it.
        subItem.setExpenseType(-1);
        subItem.setIndex(index);
        final View tempView = View.inflate(mActivity, R.layout.item_sub_expense, null);

        final TextView tvSubName = (TextView) tempView.findViewById(R.id.tv_subName);
        final TextView tvDelete = (TextView) tempView.findViewById(R.id.tv_delete);
        final EditText etExpenseMoney = (EditText) tempView.findViewById(R.id.et_expenseMoney);
        final TextView tvDate = (TextView) tempView.findViewById(R.id.tv_date);
        final TextView tvType = (TextView) tempView.findViewById(R.id.tv_type);
        final EditText etReason = (EditText) tempView.findViewById(R.id.et_reason);
        final GridLayout gridReceipt = (GridLayout) tempView.findViewById(R.id.gl_receipts);
        final ImageButton btnAddReceipt = (ImageButton) tempView.findViewById(R.id.btn_addReceipt);
        final TextView tvProject = (TextView) tempView.findViewById(R.id.tv_relativeProject);
        final TextView tvProduct = (TextView) tempView.findViewById(R.id.tv_relativeProduct);

        tvSubName.setText(subItemNames[index]);

        // Only the first row has no delete button, so at least one row always remains.
        tvDelete.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured SubItem object is removed, not a position, so it still matches
                // after other rows were renumbered.
                subItems.remove(subItem);
                subExpenseContainer.removeView(tempView);
                refreshSubItemIndexes();
            }
        });

        etExpenseMoney.setFilters(new InputFilter[]{new DecimalInputFilter()});
        etExpenseMoney.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field stores 0, which submit rejects.
                if (TextUtils.isEmpty(s)) {
                    subItem.setMoney(0.0F);
                } else {
                    subItem.setMoney(Float.valueOf(s.toString()));
                }
            }
        });

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed at click time because deleting an earlier row shifts this row's
                // position.
                currentItemIndex = subExpenseContainer.indexOfChild(tempView);
                showDatePicker(v);
            }
        });

        tvType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentItemIndex = subExpenseContainer.indexOfChild(tempView);
                Intent intent = new Intent(mActivity, OptionActivity.class);
                intent.putExtra("title", "类别");
                intent.putExtra("optionName", "ProjectExpenseType");
                // The current type is passed as 'index', and it stays -1 until a type is picked.
                intent.putExtra("index", subItem.getExpenseType());
                startActivityForResult(intent, 0);
            }
        });

        etReason.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                subItem.setReason(s.toString());
            }
        });

        btnAddReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItemIndex = subExpenseContainer.indexOfChild(tempView);
                // Checks the child count of this row's grid before the source dialog opens.
                if (gridReceipt.getChildCount() > 9) {
                    UiHelper.showShortToast(mActivity, "每个报销项最多添加9张图片");
                } else {
                    new HeadPhotoDialog(mActivity, new HeadPhotoDialog.OnHeadPhotoActionListener() {
                        @Override
                        public void onTakePhoto() {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The photo is written to the external storage root as cus_ plus a
                            // yyyyMMddHHmmss timestamp, and pendingPhotoPath keeps that path for
                            // request 4.
                            File file = Environment.getExternalStorageDirectory();
                            File picture = new File(file, "cus_" + DateUtil.getCurrentTime("yyyyMMddHHmmss") + ".jpg");
                            pendingPhotoPath = picture.getAbsolutePath();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
                            startActivityForResult(intent, 4);
                        }

                        @Override
                        public void onChooseFromGallery() {
                            Intent intent = new Intent(mActivity, ChoiseGalleryActivity.class);
                            startActivityForResult(intent, 1);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
                }
            }
        });

        tvProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItemIndex = subExpenseContainer.indexOfChild(tempView);
                Intent intent = new Intent(mActivity, GroupsActivity.class);
                intent.putExtra("jumpFrom", 2);
                startActivityForResult(intent, 2);
            }
        });

        tvProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItemIndex = subExpenseContainer.indexOfChild(tempView);
                Intent intent = new Intent(mActivity, OpportinutySolutionActivity.class);
                intent.putExtra("title", "产品与服务");
                // The product stored so far is passed as 'index', and it is null until a solution
                // is picked.
                intent.putExtra("index", subItem.getProduct());
                startActivityForResult(intent, 3);
            }
        });
        // Model and view are appended together so that subItems stays parallel to the container's
        // children.
        subItems.add(subItem);
        subExpenseContainer.addView(tempView);
    }

    /**
     * Renumbers titles and SubItem indexes to match positions after a delete. For example,
     * deleting the second of three rows makes the third row 报销事项二 with index 1.
     */
    private void refreshSubItemIndexes() {
        int count = subExpenseContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            ((TextView) subExpenseContainer.getChildAt(i).findViewById(R.id.tv_subName))
                    .setText(subItemNames[i]);
            subItems.get(i).setIndex(i);
        }
    }

    /**
     * Mirrors the submitted application into a local ApplicationDao record, then closes the screen
     * with RESULT_OK.
     */
    private void submitApplication(String applicationId) {
        String userId = MyApplication.getInstance().getCachedUserId();
        // Every space in the formatted time becomes 'T', joining the date and time parts of the
        // stored stamp.
        String createTime = DateUtil.format(new Date()).replace(" ", "T");
        ExpenseApplication expenseApplication = new ExpenseApplication();
        expenseApplication.setApplicationId(applicationId);
        expenseApplication.setProposer(userId);
        expenseApplication.setProposeDate(createTime);
        expenseApplication.setAuditor("");
        expenseApplication.setAuditDate("");
        // Audit result 0 is also copied into the record's state below.
        expenseApplication.setAuditResult(0);
        expenseApplication.setIsDelete(0);

        List<ApplicationReviewer> reviewerList = new ArrayList<>();
        for (Contact contact : approvers) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setUserId(contact.getUser_id());
            // Approvers are stored with auditor type 1, and copied contacts with type 0.
            reviewer.setAuditorType(1);
            reviewer.setCreateBy(userId);
            reviewerList.add(reviewer);
        }
        for (Contact contact : ccContacts) {
            ApplicationReviewer reviewer = new ApplicationReviewer();
            reviewer.setUserId(contact.getUser_id());
            reviewer.setAuditorType(0);
            reviewer.setCreateBy(userId);
            reviewerList.add(reviewer);
        }
        expenseApplication.setReviewerList(reviewerList);

        expenseApplication.setCommentList(new ArrayList<>());
        for (ExpenseApplication.SubItem item : subItems) {
            // A null project or product becomes an empty string before the rows are serialized
            // into the body JSON.
            if (item.getProject() == null) {
                item.setProject("");
            }
            if (item.getProduct() == null) {
                item.setProduct("");
            }
        }
        expenseApplication.setItemList(subItems);

        ApplicationDao applicationDao = new ApplicationDao();
        applicationDao.setId(expenseApplication.getApplicationId());
        applicationDao.setProposer(expenseApplication.getProposer());
        applicationDao.setProposeDate(expenseApplication.getProposeDate());
        applicationDao.setState(expenseApplication.getAuditResult());
        // Row 0 cannot be deleted, so subItems.get(0) exists, and its reason serves as the
        // description.
        applicationDao.setDescription(subItems.get(0).getReason());
        applicationDao.setType(3);
        // Flags whether the current user is an approver or a copied contact; the first match ends
        // each loop.
        for (Contact contact : approvers) {
            if (contact.getUser_id().equals(userId)) {
                applicationDao.setSubmitToMe(true);
                break;
            }
        }
        for (Contact contact : ccContacts) {
            if (contact.getUser_id().equals(userId)) {
                applicationDao.setCopyToMe(true);
                break;
            }
        }
        applicationDao.setMySubmitting(true);
        applicationDao.setDelete(false);
        applicationDao.setBodyJson(JsonUtil.toJson(expenseApplication));
        applicationDao.setLastUpdateTime("");
        EnergonDao.getInstance().save(applicationDao);

        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    /**
     * Returns the first position whose string equals data, or 0 when none does. A path repeated in
     * the array maps to its first position.
     */
    private int indexOf(String data, String[] array) {
        for (int i = 0; i < array.length; i++) {
            if (data.equals(array[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Starts one thread per path. Each thread compresses its image and stores the result under the
     * path's array position. The thread whose put brings the map size up to the array length posts
     * message 17 and closes the loading dialog, so the images are shown only after the slowest one
     * is done.
     */
    private void compressImages(final String[] array) {
        // Cleared before any thread starts, so a batch never mixes with the previous one.
        compressedFiles.clear();
        LoadingDialog.showDialogForLoading(getActivity(), "压缩中...", true);
        for (final String filePath : array) {
            new Thread() {
                @Override
                public void run() {
                    File file = null;
                    // On IOException the file stays null. The null is still stored so that the
                    // count reaches the array length.
                    try {
                        Uri uri = Uri.fromFile(new File(filePath));
                        File file0 = FileUtils.getFileFromUri(mActivity, uri);
                        file = NativeUtil.compressImage(CreateExpenseFragment.this.getActivity(), file0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Locked because every thread of the batch puts into the same HashMap and
                    // reads its size.
                    synchronized (compressedFiles) {
                        compressedFiles.put(indexOf(filePath, array), file);
                        if (compressedFiles.size() == array.length) {
                            handler.sendEmptyMessage(17);
                            LoadingDialog.cancelDialogForLoading();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Returns the entries in ascending key order, which is their input array order, or null for a
     * null or empty map.
     */
    private Map<Integer, File> sortedCopy(Map<Integer, File> map) {
        if (map == null || map.isEmpty()) return null;
        Map<Integer, File> treeMap = new TreeMap<>(new IntegerComparator());
        treeMap.putAll(map);
        return treeMap;
    }

    private void showReceiptImages() {
        // When message 17 arrives, compressedFiles holds a full batch of at least one entry, so
        // sortedCopy does not return null here. Entries come in selection order.
        for (Map.Entry entry : sortedCopy(compressedFiles).entrySet()) {
            // Images whose compression failed are skipped.
            if (entry.getValue() == null) continue;
            // The row model is captured for each image, so a later long-press edits this row even
            // after currentItemIndex has moved on.
            final ExpenseApplication.SubItem owner = subItems.get(currentItemIndex);
            ImageView imageView = new ImageView(mActivity);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (v.getTag() != null) {
                        // The tag set by refreshImageTags is the view's grid position. As an int
                        // it makes receipts.remove remove by position.
                        int index = (int) v.getTag();
                        receiptGrid = (GridLayout) v.getParent();
                        receiptGrid.removeViewAt(index);
                        receiptGrid.requestLayout();
                        refreshImageTags();
                        List<String> receipts = owner.getReceiptList();
                        receipts.remove(index);
                        owner.setReceiptList(receipts);
                    }
                    // Consumed, so no context menu is asked of the removed view.
                    return true;
                }
            });
            // Width is 90dp and height is 80dp, with 10dp right padding as spacing; at a density
            // where 10dp is 20px, that is 180 by 160 pixels.
            int dp10 = DensityUtil2.dp2px(mActivity, 10.0F);
            int vertical = dp10 * 9;
            int horizontal = dp10 * 8;
            imageView.setLayoutParams(new ViewGroup.LayoutParams(vertical, horizontal));
            imageView.setPadding(0, 0, dp10, 0);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideImageLoader2.loadFromFile(mActivity, imageView, ((File) entry.getValue()).getPath(),
                    0, R.drawable.load_img, R.drawable.load_img, null);

            // receiptGrid now points at the grid of the row that last received images, and
            // refreshImageTags acts on that field; long-press removal repoints it first.
            receiptGrid = (GridLayout) subExpenseContainer.getChildAt(currentItemIndex).findViewById(R.id.gl_receipts);
            // Inserted before the grid's last child, so that child stays at the end.
            receiptGrid.addView(imageView, receiptGrid.getChildCount() - 1);
            refreshImageTags();

            ExpenseApplication.SubItem subItem = subItems.get(currentItemIndex);
            List<String> path0 = subItem.getReceiptList();
            // The compressed file's path, not the original one, becomes the receipt entry that
            // run(1) later uploads.
            path0.add(((File) entry.getValue()).getPath());
            subItem.setReceiptList(path0);
        }
    }

    /**
     * Orders Integer keys ascending for sortedCopy's TreeMap. A key that is not an Integer makes
     * the cast throw ClassCastException.
     */
    class IntegerComparator 
            implements Comparator {
        public int compare(Object paramObject1, Object paramObject2) {
            return compareKeys((Integer) paramObject1, (Integer) paramObject2);
        }

        public int compareKeys(Integer paramInt1, Integer paramInt2) {
            return paramInt1.compareTo(paramInt2);
        }
    }
}
