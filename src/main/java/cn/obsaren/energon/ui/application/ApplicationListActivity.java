/*
 * Shows a paged, filterable list of application records read from the local database, and lets the
 * user open, create and filter them. Every reload goes through refresh(): run(0) queries twenty
 * rows into fetchedList, and handleAction then copies them into applicationList, which backs the
 * adapter. Pull-down, filter picks, returning from child screens and the refresh broadcast all
 * reset pageIndex to 0 before reloading, while pull-up advances it. After the first local load,
 * syncApplications() starts a server sync, and the broadcast receiver reloads the list when its
 * action arrives. The receiver is registered in afterViewInit and unregistered in onDestroy, so
 * those two calls stay paired.
 */
package cn.obsaren.energon.ui.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ApplicationAdapter;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.application.ApplicationDao;
import cn.obsaren.energon.serv.SyncApplicationService;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.view.SelectionDialog;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ApplicationListActivity extends BaseActivity implements NetTask {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_applicationState)
    private TextView stateView;
    @ViewInject(R.id.tv_applicationType)
    private TextView typeView;

    @ViewInject(R.id.lv_applications)
    private PullToRefreshListView listView;
    /**
     * Built in afterViewInit over the applicationList instance itself, so later edits to that list
     * only need notifyDataSetChanged, never a new adapter.
     */
    private ApplicationAdapter adapter;
    /**
     * One string holding the ids of unread items; membership is tested with String.contains and
     * ids are removed by text replacement, so it is never split into a collection.
     */
    private String selectedIds; //未读项的Ids集合

    /**
     * The dialog and the three popups below are created on first use and then reused, so their
     * listeners are attached only once.
     */
    private SelectionDialog typeDialog;
    private PopupWindow submitFilterPopup;
    private PopupWindow stateFilterPopup;
    private PopupWindow typeFilterPopup;

    /**
     * Zero-based page of twenty rows; run(0) turns it into the query offset, and every full reload
     * must set it to 0 first so handleAction clears the old rows.
     */
    private int pageIndex;
    /**
     * Cleared by the first handleAction, so the server sync is started only after the first local
     * load.
     */
    private boolean firstLoad = true;
    /**
     * Written by run(0) and read by handleAction, both under this activity's monitor; it holds
     * only the last page fetched.
     */
    private List<ApplicationDao> fetchedList = new ArrayList<>();
    /**
     * Everything shown so far, in display order; it is cleared only when page 0 arrives.
     */
    private List<ApplicationDao> applicationList = new ArrayList<>();

    //筛选条件，-1 表示不筛选
    private int submitFilter = -1;
    /**
     * Matches the "state" column; the filter popup sets 0 to 3.
     */
    private int stateFilter = -1;
    /**
     * Matches the "type" column; the filter popup sets 1 to 7, the same numbers the create dialog
     * sends as applicationType.
     */
    private int typeFilter = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_application_list;
    }

    @Override
    protected void initView() {
        // Pull-down starts over from page 0, and pull-up asks for the next page, which
        // handleAction appends to the list.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                refresh();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id for the row is used as the index into applicationList,
                // rather than the raw list position.
                int realPosition = (int) parent.getItemIdAtPosition(position);
                ApplicationDao application = applicationList.get(realPosition);
                String applicationId = application.getId();
                // Opening an unread item removes its id from the string, updates the adapter's
                // copy and deletes the stored unread record. It then sends the new-application
                // broadcast so other listeners can refresh their unread state.
                if (selectedIds.contains(applicationId)) {
                    selectedIds = selectedIds.replace(applicationId, "");
                    adapter.setUnreadIds(selectedIds);
                    EnergonDao.getInstance().deleteUnreadMessage(applicationId);
                    sendBroadcast(new Intent("com.talvevo.new_application"));
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("applicationDao", application);
                // Request code 1 makes onActivityResult reload page 0 when the detail screen
                // returns RESULT_OK.
                UiHelper.startActivityForResultWithBundle(mActivity, ApplicationDetailActivity.class, bundle, 1);
            }
        });
    }

    @Override
    protected void afterViewInit() {
        // The unread ids must be read before the adapter is built, because the adapter receives
        // them in its constructor.
        selectedIds = EnergonDao.getInstance().getUnreadMessageIds(0);
        adapter = new ApplicationAdapter(this, applicationList, selectedIds);
        listView.setAdapter(adapter);
        // This first refresh leads, through handleAction, to the one-time server sync.
        refresh();

        //注册广播
        registerReceiver(refreshReceiver, new IntentFilter("com.talvevo.audit.refresh"));
    }


    private void refresh() {
        startThread(this, 0, false);
    }


    /**
     * The loading dialog is shown only when nothing is on screen yet; it is dismissed when
     * refreshReceiver gets a broadcast.
     */
    private void syncApplications() {
        if (applicationList.isEmpty()) {
            UiHelper.showCancelableDialog(this, null, getString(R.string.loading));
        }
        SyncApplicationService.syncApplication(this, MyApplication.getInstance().getCachedUserId());
    }

    @Override
    public String run(int type) {
        switch (type) {
            case 0: {
                DbUtils dbUtils = MyApplication.getInstance().getDbUtils();
                // Newest first: the second argument to orderBy asks xUtils for descending order on
                // proposeDate.
                Selector selector = Selector.from(ApplicationDao.class).orderBy("proposeDate", true);
                WhereBuilder whereBuilder = WhereBuilder.b();

                // Each active filter adds an AND clause, so they combine; for example,
                // submitFilter 1 with stateFilter 2 gives isSubmitToMe = true AND state = 2. An
                // unknown submitFilter value adds no clause.
                if (submitFilter != -1) {
                    switch (submitFilter) {
                        case 0: {
                            whereBuilder.and("isMySubmitting", "=", true);
                            break;
                        }
                        case 1: {
                            whereBuilder.and("isSubmitToMe", "=", true);
                            break;
                        }
                        case 2: {
                            whereBuilder.and("isCopyToMe", "=", true);
                            break;
                        }
                    }
                }

                if (stateFilter != -1) {
                    whereBuilder.and("state", "=", stateFilter);
                }

                if (typeFilter != -1) {
                    whereBuilder.and("type", "=", typeFilter);
                }

                selector.where(whereBuilder);
                // Pages are twenty rows; for pageIndex 2 the offset is 40, giving rows 41 to 60,
                // and page 0 needs no offset.
                selector.limit(20);
                if (pageIndex > 0) {
                    selector = selector.offset(pageIndex * 20);
                }
                List<ApplicationDao> result = new ArrayList<>();
                try {
                    List<ApplicationDao> list = dbUtils.findAll(selector);
                    // findAll may return null when nothing matches, and a database error is only
                    // logged, so fetchedList becomes an empty list, never null.
                    if (list != null) {
                        result.addAll(list);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The assignment is guarded by the same monitor as the synchronized handleAction,
                // so the UI side sees a complete list.
                synchronized (this) {
                    fetchedList = result;
                }
                break;
            }
            default:
                break;
        }
        return "{}";
    }

    @Override
    public synchronized void handleAction(Message msg) {
        // The pull-to-refresh indicator is stopped first, for any message type, so a failed or
        // empty load still ends the spinner.
        listView.onRefreshComplete();
        switch (msg.what) {
            case 0: {
                // Page 0 replaces the contents and later pages append; if a page comes back empty,
                // the list simply stays as it was.
                if (pageIndex == 0) {
                    applicationList.clear();
                }
                applicationList.addAll(fetchedList);
                adapter.notifyDataSetChanged();

                // The sync starts only after local rows are on screen, so the dialog in
                // syncApplications appears only when the database gave nothing.
                if (firstLoad) {
                    firstLoad = false;
                    syncApplications();
                }
                break;
            }
            default:
                break;
        }
    }

    @OnClick({(R.id.iv_back), (R.id.tv_title), (R.id.iv_add)})
    public void onTopViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            // Tapping the title opens the filter by who submitted, which also renames the title.
            case R.id.tv_title: {
                showSubmitFilter();
                break;
            }
            case R.id.iv_add: {
                showCreateTypeDialog();
                break;
            }
            default:
                break;
        }
    }

    @OnClick({(R.id.fl_filterByState), (R.id.fl_filterByApplicationType)})
    public void onFilterViewClick(View view) {
        switch (view.getId()) {
            case R.id.fl_filterByState: {
                showStateFilter();
                break;
            }
            case R.id.fl_filterByApplicationType: {
                showTypeFilter();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Any received intent dismisses the loading dialog, but only the refresh action stops the
     * indicator and reloads page 0.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UiHelper.dismissDialog();
            if ("com.talvevo.audit.refresh".equals(intent.getAction())) {
                listView.onRefreshComplete();
                pageIndex = 0;
                refresh();
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the create screen and 1 from the detail screen; either one,
        // when it returns RESULT_OK, reloads from page 0 so changes show up.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                case 1: {
                    pageIndex = 0;
                    refresh();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This pairs with the registerReceiver call in afterViewInit.
        unregisterReceiver(refreshReceiver);
    }

    /**
     * 创建申请选择类型弹窗
     */
    private void showCreateTypeDialog() {
        if (typeDialog == null) {
            typeDialog = new SelectionDialog(this);
            typeDialog.setTitleText("请选择审批类型");
            // The order matters: position plus one becomes applicationType, so the first entry is
            // sent as 1 and the last as 7, matching the typeFilter numbers.
            String[] data = new String[]{"请假申请", "出差申请", "报销申请", "借款申请", "加班申请",
                "补卡申请", "普通申请"};
            typeDialog.addItems(data);
            typeDialog.setListener(new SelectionDialog.OnItemChosenListener() {
                @Override
                public void onItemChosen(View view, int position) {
                    typeDialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putInt("applicationType", position + 1);
                    UiHelper.startActivityForResultWithBundle(mActivity,
                        CreateApplicationActivity.class, bundle, 0);
                }
            });
        }
        typeDialog.show();
        // The list height is set to half the screen height on every call, after show().
        ViewGroup.LayoutParams layoutParams = typeDialog.getListView().getLayoutParams();
        layoutParams.height = (int) DensityUtil2.getScreenHeight(this) / 2;
        typeDialog.getListView().setLayoutParams(layoutParams);
    }

    /**
     * 根据申请人筛选显示弹窗
     */
    private void showSubmitFilter() {
        if (submitFilterPopup == null) {
            View titleContainer = View.inflate(this, R.layout.popup_exam_filter, null);
            submitFilterPopup = createPopup(titleContainer);
            // Unlike the other two popups, this one spans the full width instead of the half width
            // from createPopup.
            submitFilterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            titleContainer.findViewById(R.id.tv_my_subimt).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_to_me).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_cc_to_me).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_all_exam).setOnClickListener(filterClickListener);

            submitFilterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Whenever the popup closes, by tap, by a filter choice or by a touch outside,
                    // the arrow flips back down.
                    Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.downward);
                    // setCompoundDrawables draws using the drawable's own bounds, so the bounds
                    // must be set first or the icon will not show.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    titleView.setCompoundDrawables(null, null, drawable, null);
                }
            });
        }

        // The arrow points up only while the popup is open; the dismiss listener undoes this.
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.upward);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.setCompoundDrawables(null, null, drawable, null);
        submitFilterPopup.showAsDropDown(titleView);
    }

    /**
     * 根据审批状态筛选显示弹窗
     */
    private void showStateFilter() {
        if (stateFilterPopup == null) {
            View titleContainer = View.inflate(this, R.layout.popup_exam_audit_result, null);
            stateFilterPopup = createPopup(titleContainer);

            titleContainer.findViewById(R.id.tv_audit_in).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_agree).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_disagree).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_revoke).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_all_aduit_result).setOnClickListener(filterClickListener);

            stateFilterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On close, the arrow and grey text are restored, undoing the orange highlight
                    // set when the popup opens.
                    Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.downward_g);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    stateView.setCompoundDrawables(null, null, drawable, null);
                    stateView.setTextColor(Color.rgb(102, 102, 102));
                }
            });
        }

        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.upward);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        stateView.setCompoundDrawables(null, null, drawable, null);
        stateView.setTextColor(Color.rgb(255, 149, 0));
        // The popup is anchored to the parent of the label, so it drops below the whole filter bar
        // cell.
        stateFilterPopup.showAsDropDown((ViewGroup) stateView.getParent());
    }

    /**
     * 根据审批类型筛选显示弹窗
     */
    private void showTypeFilter() {
        if (typeFilterPopup == null) {
            View titleContainer = View.inflate(this, R.layout.popup_exam_type, null);
            typeFilterPopup = createPopup(titleContainer);

            titleContainer.findViewById(R.id.tv_vacation).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_business_trip).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_expense).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_loan).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_overtime).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_fillClock).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_other).setOnClickListener(filterClickListener);
            titleContainer.findViewById(R.id.tv_all_exam_type).setOnClickListener(filterClickListener);

            typeFilterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.downward_g);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    typeView.setCompoundDrawables(null, null, drawable, null);
                    typeView.setTextColor(Color.rgb(102, 102, 102));
                }
            });
        }

        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.upward);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        typeView.setCompoundDrawables(null, null, drawable, null);
        typeView.setTextColor(Color.rgb(255, 149, 0));
        // Same anchoring as the state popup: below the container of the label.
        typeFilterPopup.showAsDropDown((ViewGroup) typeView.getParent());
    }

    /**
     * One listener serves all three popups, so it first closes whichever is open, which also runs
     * that popup's dismiss listener.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (submitFilterPopup != null && submitFilterPopup.isShowing()) {
                submitFilterPopup.dismiss();
            }

            if (stateFilterPopup != null && stateFilterPopup.isShowing()) {
                stateFilterPopup.dismiss();
            }

            if (typeFilterPopup != null && typeFilterPopup.isShowing()) {
                typeFilterPopup.dismiss();
            }

            switch (view.getId()) {
                case R.id.tv_my_subimt: { //筛选我提交的审批
                    titleView.setText("我提交的审批");
                    submitFilter = 0;
                    break;
                }
                case R.id.tv_to_me: { //筛选提交给我的审批
                    titleView.setText("提交给我的审批");
                    submitFilter = 1;
                    break;
                }
                case R.id.tv_cc_to_me: { //筛选抄送给我的审批
                    titleView.setText("抄送给我的审批");
                    submitFilter = 2;
                    break;
                }
                case R.id.tv_all_exam: { //全部审批
                    titleView.setText("全部审批");
                    submitFilter = -1;
                    break;
                }
                case R.id.tv_vacation: { //筛选请假申请
                    // Type items set typeFilter from 1 to 7 in the same order as the create
                    // dialog's entries.
                    typeView.setText(getText(R.string.vacation));
                    typeFilter = 1;
                    break;
                }
                case R.id.tv_business_trip: {
                    typeView.setText(getText(R.string.business_trip));
                    typeFilter = 2;
                    break;
                }
                case R.id.tv_expense: {
                    typeView.setText(getText(R.string.expense));
                    typeFilter = 3;
                    break;
                }
                case R.id.tv_loan: {
                    typeView.setText(getText(R.string.loan));
                    typeFilter = 4;
                    break;
                }
                case R.id.tv_overtime: {
                    typeView.setText(getText(R.string.overtime));
                    typeFilter = 5;
                    break;
                }
                case R.id.tv_fillClock: {
                    typeView.setText(getText(R.string.fillclock));
                    typeFilter = 6;
                    break;
                }
                case R.id.tv_other: {
                    typeView.setText(getText(R.string.other));
                    typeFilter = 7;
                    break;
                }
                case R.id.tv_all_exam_type: {
                    typeView.setText("审批类型");
                    typeFilter = -1;
                    break;
                }
                case R.id.tv_audit_in: { //筛选审批处理中状态
                    stateView.setText("审批处理中");
                    stateFilter = 0;
                    break;
                }
                case R.id.tv_agree: { //筛选审批已通过状态
                    stateView.setText("审批已通过");
                    stateFilter = 1;
                    break;
                }
                case R.id.tv_disagree: { //筛选审批未通过状态
                    stateView.setText("审批未通过");
                    stateFilter = 2;
                    break;
                }
                case R.id.tv_revoke: { //筛选审批已撤销状态
                    stateView.setText("审批已撤销");
                    stateFilter = 3;
                    break;
                }
                case R.id.tv_all_aduit_result: { //全部审批状态
                    stateView.setText("审批状态");
                    stateFilter = -1;
                    break;
                }
                default:
                    break;
            }

            // Every choice, including a repeat of the current one, reloads from page 0 so the new
            // filter set replaces the list.
            pageIndex = 0;
            refresh();
        }
    };

    private PopupWindow createPopup(View titleContainer) {
        // The popup is half the screen width and wraps its content height; the true argument makes
        // it focusable so it takes touches while open.
        PopupWindow popupWindow =
            new PopupWindow(titleContainer, (int) DensityUtil2.getScreenWidth(this) / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with setOutsideTouchable so that a touch outside
        // closes the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        return popupWindow;
    }
}
