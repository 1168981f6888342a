/*
 * Builds a business-trip application form out of up to ten itinerary rows, each an inflated view
 * paired with a SubItem kept in a list in the same order as the container's children. A row's
 * click handlers record its position in currentIndex before opening a date picker or a picker
 * activity, so onDatePicked and onActivityResult know which row to update. submit checks
 * approvers, required fields and end-time errors, then hands tag 0 to startThread; run calls the
 * trip API, and handleAction parses the JSON reply. On success, submitApplication saves a local
 * record and finishes the activity.
 */
package cn.obsaren.energon.ui.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ApplicationApi;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.Solution;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.model.application.ApplicationReviewer;
import cn.obsaren.energon.model.application.BusinessApplication;
import cn.obsaren.energon.model.application.BusinessApplication.SubItem;
import cn.obsaren.energon.ui.chat.GroupsActivity;
import cn.obsaren.energon.ui.crm.OpportinutySolutionActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.mylistener.SimpleTextWatcher;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBusinessFragment extends BaseCreateApplicationFragment implements NetTask {

    @ViewInject(R.id.ll_subBusinessContainer)
    private LinearLayout subBusinessContainer;
    @ViewInject(R.id.fl_addSubBusiness)
    private FrameLayout addSubBusinessLayout;
    /**
     * Mirrors the children of subBusinessContainer one for one, so index i here and child i there
     * are the same row. addSubItem appends to both, and the delete handler removes from both.
     */
    private List<SubItem> subItems = new ArrayList<>();

    /**
     * Written by every row click handler just before a picker opens, and read by onDatePicked and
     * onActivityResult when the choice comes back.
     */
    private int currentIndex; //当前操作的子项索引
    /**
     * Holds exactly ten labels, matching the cap in addSubItem, so indexing by child count or
     * position stays within 0 to 9.
     */
    private static final String[] subItemLabels = {"行程一", "行程二", "行程三", "行程四", "行程五",
            "行程六", "行程七", "行程八", "行程九", "行程十"};

    @Override protected int getLayoutResource() {
        return R.layout.fragment_business2;
    }

    @Override protected void initView(View rootView) {
        super.initView(rootView);
        // Each tap adds one more row, until the ten-row limit in addSubItem is reached.
        addSubBusinessLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                addSubItem();
            }
        });
    }

    @Override protected void afterViewInit() {
        super.afterViewInit();
        // Starts the form with one row; since the container is empty, that row is created with its
        // delete button hidden.
        addSubItem();
    }

    @Override protected void onDatePicked(View view, String datePicked) {
        super.onDatePicked(view, datePicked);
        TextView dateView = (TextView) view;
        dateView.setText(datePicked);
        SubItem subItem = subItems.get(currentIndex);
        // The stored value gets a ":00" seconds suffix, while the label keeps the picked text
        // without it.
        if (view.getId() == R.id.tv_startTime)
            subItem.setStartTime(datePicked + ":00");
        else if (view.getId() == R.id.tv_endTime) subItem.setEndTime(datePicked + ":00");
        // The check only runs once both times of the row are set, so picking either end first
        // never flags an error.
        if (!StringUtils.isBlank(subItem.getStartTime()) && !StringUtils.isBlank(subItem.getEndTime())) { //开始时间和结束时间都有值的时候判断
            float timeLength =
                    getTimeDifference(subItem.getStartTime(), subItem.getEndTime()); //计算时间长度
            // The error always goes on the row's end-time view, even when the start time was the
            // one just picked, so re-picking the start can set or clear it. A zero or negative
            // difference counts as an error.
            View subItemView = subBusinessContainer.getChildAt(currentIndex);
            dateView = (TextView) subItemView.findViewById(R.id.tv_endTime); //结束时间控件
            dateView.setError(timeLength <= 0 ? "错误" : null); //显示或隐藏出错提示
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the row's project view (group picker) and 1 from its product
        // view (solution picker). A cancelled picker leaves the row unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: //选择群组
                    String groupId = data.getStringExtra("groupId");
                    String groupName = data.getStringExtra("groupName");
                    View subItemView = subBusinessContainer.getChildAt(currentIndex);
                    TextView projectView =
                            (TextView) subItemView.findViewById(R.id.tv_relativeProject);
                    projectView.setText(groupName);
                    SubItem subItem = subItems.get(currentIndex);
                    subItem.setProject(groupId);
                    break;
                case 1: //选择产品或服务
                    Solution solution = (Solution) data.getSerializableExtra("solution");
                    subItemView = subBusinessContainer.getChildAt(currentIndex);
                    TextView solutionView =
                            (TextView) subItemView.findViewById(R.id.tv_relativeProduct);
                    solutionView.setText(solution.getName());
                    subItem = subItems.get(currentIndex);
                    // The row keeps the solution's id as a string, and the product click handler
                    // passes that same value back as the "index" extra next time.
                    subItem.setProduct(String.valueOf(solution.getId()));
                    break;
            }
        }
    }

    //提交
    public void submit() {
        // The checks run in order (approvers, then required row fields, then time errors), and the
        // first failure shows its toast and stops the submit.
        if (approvers.isEmpty()) { //至少有一个审批人
            UiHelper.showShortToast(mActivity, "请添加审批人");
            return;
        }
        // Project and product are optional here; submitApplication later turns their nulls into
        // empty strings.
        for (SubItem subItem : subItems) {
            if (StringUtils.isBlank(subItem.getDestination()) ||
                    StringUtils.isBlank(subItem.getStartTime()) ||
                    StringUtils.isBlank(subItem.getEndTime()) ||
                    StringUtils.isBlank(subItem.getReason())) {
                UiHelper.showShortToast(mActivity, "请补全审批信息");
                return;
            }
        }
        //不能有错误(结束时间不晚于开始时间)
        int childCount = subBusinessContainer.getChildCount();
        // Relies on the error text set by onDatePicked instead of recomputing the time
        // differences.
        for (int i = 0; i < childCount; i++) {
            View subItemView = subBusinessContainer.getChildAt(i);
            TextView dateView = (TextView) subItemView.findViewById(R.id.tv_endTime);
            if (dateView.getError() != null) {
                UiHelper.showShortToast(mActivity, "请改正错误信息");
                return;
            }
        }
        // Tag 0 is the only case run handles; any other tag would make run return null.
        int requestTag = 0;
        startThread(this, requestTag);
    }

    /**
     * Reads the cached user id and sends all rows together with the approver and CC lists in a
     * single addTrip call. The returned string is what handleAction later receives.
     */
    @Override public String run(int requestTag) {
        String userId = MyApplication.getInstance().getCachedUserId();
        String json = null;
        switch (requestTag) {
            case 0:
                json = ApplicationApi.getInstance()
                        .addTrip(userId, subItems, approvers, ccContacts, null);
                break;
        }
        return json;
    }

    @Override public void handleAction(Message msg) {
        // A null reply is parsed as "{}", so IsSuccess reads false and Message reads "", which
        // ends in the "请重试!" toast.
        String json = msg.obj != null ? (String) msg.obj : "{}";
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean isSuccess = jsonObject.optBoolean("IsSuccess");
            int resultCode = jsonObject.optInt("ResultCode");
            String message = jsonObject.optString("Message");
            // Both parts must hold. Because optInt defaults to 0, a reply with IsSuccess true and
            // no ResultCode still counts as success.
            if (isSuccess && resultCode == 0) { //操作成功
                JSONObject entry = jsonObject.optJSONObject("Data");
                // A success reply without a Data object still fails, and nothing is saved locally.
                if (entry == null)
                    UiHelper.showShortToast(mActivity, "创建失败");
                else submitApplication(entry.optString("ApplicationID")); //存入本地数据库并返回
            } else {
                message = message.isEmpty() ? "请重试!" : message;
                UiHelper.showShortToast(mActivity, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            UiHelper.showShortToast(mActivity, "数据异常");
        }
    }

    private void addSubItem() {
        int childCount = subBusinessContainer.getChildCount();
        // Ten rows is the limit; an eleventh tap only shows the toast.
        if (childCount == 10) UiHelper.showShortToast(mActivity, "最多添加十个子项");
        else {
            final SubItem subItem = new SubItem();
            final View subItemView = View.inflate(mActivity, R.layout.item_sub_business, null);
            TextView subNameView = (TextView) subItemView.findViewById(R.id.tv_subName);
            TextView deleteView = (TextView) subItemView.findViewById(R.id.tv_delete);
            EditText destinationEdit = (EditText) subItemView.findViewById(R.id.et_destination);
            TextView startTimeView = (TextView) subItemView.findViewById(R.id.tv_startTime);
            TextView endTimeView = (TextView) subItemView.findViewById(R.id.tv_endTime);
            TextView projectView = (TextView) subItemView.findViewById(R.id.tv_relativeProject);
            TextView productView = (TextView) subItemView.findViewById(R.id.tv_relativeProduct);
            EditText reasonEdit = (EditText) subItemView.findViewById(R.id.et_reason);
            subNameView.setText(subItemLabels[childCount]);
            deleteView.setVisibility(childCount == 0 ? View.GONE : View.VISIBLE); //删除图标只显示于子项
            deleteView.setOnClickListener(new View.OnClickListener() { //子项删除事件
                @Override public void onClick(View v) {
                    // Removes the row from both the list and the container, then relabels the rest
                    // so the labels stay consecutive. For example, deleting row two of three turns
                    // the old third row into "行程二".
                    subItems.remove(subItem);
                    subBusinessContainer.removeView(subItemView);
                    refreshSubItemLabels();
                }
            });
            destinationEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override public void afterTextChanged(Editable s) {
                    subItem.setDestination(s.toString());
                }
            });
            startTimeView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Looked up at click time rather than captured when the row is created,
                    // because deleting earlier rows shifts this row's position.
                    currentIndex = subBusinessContainer.indexOfChild(subItemView);
                    showDatePicker(v); //弹出日期选择框
                }
            });
            endTimeView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    currentIndex = subBusinessContainer.indexOfChild(subItemView);
                    showDatePicker(v); //弹出日期选择框
                }
            });
            projectView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    currentIndex = subBusinessContainer.indexOfChild(subItemView);
                    Intent intent = new Intent(mActivity, GroupsActivity.class);
                    intent.putExtra("jumpFrom", 2);
                    startActivityForResult(intent, 0);
                }
            });
            productView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    currentIndex = subBusinessContainer.indexOfChild(subItemView);
                    Intent intent = new Intent(mActivity, OpportinutySolutionActivity.class);
                    intent.putExtra("title", "产品与服务");
                    // Passes the row's current product id, which is null until one is chosen.
                    intent.putExtra("index", subItem.getProduct());
                    startActivityForResult(intent, 1);
                }
            });
            reasonEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override public void afterTextChanged(Editable s) {
                    subItem.setReason(s.toString());
                }
            });
            // Appended to the list and the container in the same step, so both keep the same
            // order.
            subItems.add(subItem);
            subBusinessContainer.addView(subItemView);
        }
    }

    private void refreshSubItemLabels() {
        int childCount = subBusinessContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View subItemView = subBusinessContainer.getChildAt(i);
            TextView subNameView = (TextView) subItemView.findViewById(R.id.tv_subName);
            subNameView.setText(subItemLabels[i]);
        }
    }

    private void submitApplication(String applicationId) {
        String userId = MyApplication.getInstance().getCachedUserId();
        // The space between the date and time parts of the formatted timestamp is replaced with
        // "T".
        String proposeDate = DateUtil.formatDateTime(new Date()).replace(" ", "T");
        BusinessApplication application = new BusinessApplication();
        application.setApplicationId(applicationId);
        application.setProposer(userId);
        application.setProposeDate(proposeDate);
        application.setAuditor("");
        application.setAuditDate("");
        // A new application starts with no auditor, no audit date, and a result of 0, which is
        // also copied into the local record's state below.
        application.setAuditResult(0);
        application.setIsDelete(0);
        List<ApplicationReviewer> reviewerList = new ArrayList<>();
        // Approvers are stored with auditor type 1 and CC contacts with type 0, both marked as
        // created by the current user.
        for (Contact reviewer : approvers) {
            ApplicationReviewer applicationReviewer = new ApplicationReviewer();
            applicationReviewer.setUserId(reviewer.getUser_id());
            applicationReviewer.setAuditorType(1);
            applicationReviewer.setCreateBy(userId);
            reviewerList.add(applicationReviewer);
        }
        for (Contact reviewer : ccContacts) {
            ApplicationReviewer applicationReviewer = new ApplicationReviewer();
            applicationReviewer.setUserId(reviewer.getUser_id());
            applicationReviewer.setAuditorType(0);
            applicationReviewer.setCreateBy(userId);
            reviewerList.add(applicationReviewer);
        }
        application.setReviewerList(reviewerList);
        application.setCommentList(new ArrayList<>());
        for (SubItem subItem : subItems) {
            // Rows without a chosen project or product get empty strings instead of nulls before
            // the list is serialized.
            if (subItem.getProject() == null) subItem.setProject("");
            if (subItem.getProduct() == null) subItem.setProduct("");
        }
        application.setRecordList(subItems);
        ApplicationDao dao = new ApplicationDao();
        dao.setId(application.getApplicationId());
        dao.setProposer(application.getProposer());
        dao.setProposeDate(application.getProposeDate());
        dao.setState(application.getAuditResult());
        // The first row is the one created with its delete button hidden, so it cannot be removed
        // and this index always exists.
        dao.setDescription(subItems.get(0).getReason());
        dao.setType(2);
        // Sets the "submitted to me" flag when the current user is one of the approvers; the CC
        // loop below does the same for "copied to me".
        for (Contact reviewer : approvers) //待我审批的
            if (reviewer.getUser_id().equals(userId)) {
                dao.setSubmitToMe(true);
                break;
            }
        for (Contact reviewer : ccContacts) //抄送我的
            if (reviewer.getUser_id().equals(userId)) {
                dao.setCopyToMe(true);
                break;
            }
        dao.setMySubmitting(true); //我提交的
        dao.setDelete(false);
        // The full application, including its reviewer and record lists, is stored as JSON
        // alongside the summary fields.
        dao.setBodyJson(JsonUtil.toJson(application));
        dao.setLastUpdateTime("");
        EnergonDao.getInstance().save(dao);
        // Returns RESULT_OK to the calling activity only after the local save has been issued.
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }
}
