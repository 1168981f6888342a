package cn.obsaren.energon.ui.worklog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.OptionAdapter;
import cn.obsaren.energon.adapter.WorklogAdapter2;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.worklog.WorklogRecord;
import cn.obsaren.energon.model.worklog.WorklogType;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's worklogs, filtered by owner, review state and type, 15 per page. It reloads
 * whenever a sync broadcast arrives.
 */
public class WorklogActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.head_left_btn)
    private ImageView           headLeftBtn; // 左边的按钮

    @ViewInject(R.id.head_title)
    private TextView            headTitle; // 头部的标题

    @ViewInject(R.id.head_right_btn)
    private ImageView           headRightBtn; // 右边的按钮

    @ViewInject(R.id.listview)
    private PullToRefreshListView refreshListView; // 用来显示内容的

    private List<WorklogRecord> queriedRecords;

    @ViewInject(R.id.line_head_title)
    LinearLayout headTitleLayout;

    @ViewInject(R.id.head_title_img)
    ImageView headTitleImg;

    private PopupWindow         titlePopup; // 弹出来的窗体
    private ListView            titleListView;
    private OptionAdapter       titleOptionAdapter;
    private PopupWindow         auditResultPopup;
    private ListView            auditResultListView;
    private OptionAdapter       auditResultOptionAdapter;
    private PopupWindow         typePopup;
    private ListView            typeListView;
    private OptionAdapter       typeOptionAdapter;

    @ViewInject(R.id.ll_filter_audit_result)
    LinearLayout filterAuditResultLayout;

    @ViewInject(R.id.ll_filter_audit_type)
    LinearLayout filterAuditTypeLayout;

    @ViewInject(R.id.tv_filter_audit_result_type)
    TextView filterAuditResultText;
    @ViewInject(R.id.iv_filter_audit_result_img)
    ImageView filterAuditResultImg;
    @ViewInject(R.id.tv_filter_exam_type)
    TextView filterExamTypeText;
    @ViewInject(R.id.iv_filter_exam_type_img)
    ImageView filterExamTypeImg;

    WorklogAdapter2 worklogAdapter;

    List<WorklogRecord> records = new ArrayList<WorklogRecord>();

    /**
     * For all three filters -1 means "all". The other values are the indexValue of the options
     * built in the popups.
     */
    private int                 ownerFilter = -1; // 筛选出 发给、收到、抄送 给我的
    private int                 auditFilter = -1; // 筛选出未点评或已点评 的日志
    private int                 typeFilter = -1; // 筛选出4种类型的日志
    /**
     * 0 means the next load replaces the list; higher values append one more page of 15 records.
     */
    private int                 pageIndex = 0; // 页号
    /**
     * Never reset once true. After any data has been shown, an empty list is read as "no records
     * match the filters" rather than "no worklogs at all".
     */
    private boolean             hasLoadedData = false; // 标志列表是否曾加载过数据

    private boolean             firstLoadDone = false; // 是否已完成首次加载
    /**
     * Unread ids are held in one string and matched by substring, so removing an id edits the
     * string in place.
     */
    private String              unreadIds; // 用来记录未读的id

    private WorklogSyncReceiver syncReceiver = new WorklogSyncReceiver();

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_worklog;
    }

    @Override
    protected void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.obsaren.energon.worklog_new_sync_data");
        // The receiver is unregistered in onDestroy. This activity also sends this action itself
        // from sendRefreshBroadcasts, so it receives its own broadcast.
        registerReceiver(syncReceiver, filter); // 注册一个广播接收器, 用来监听新的数据的同步

        unreadIds = EnergonDao.getInstance().getUnreadMessageIds(1);
    }

    @Override
    protected void initView() {
        headLeftBtn.setOnClickListener(this);
        headRightBtn.setOnClickListener(this);

        headTitleLayout.setOnClickListener(this);
        filterAuditResultLayout.setOnClickListener(this);
        filterAuditTypeLayout.setOnClickListener(this);

        // Only pull-up is enabled, so paging forward is the normal path. The pull-down handler is
        // kept for resetting to page 0.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                loadRecords();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                pageIndex = pageIndex + 1;
                loadRecords();

            }
        });

    }

    @Override
    protected void afterViewInit() {
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Uses the adapter's item id, not the list position, as the index into records.
                // The two agree only when the adapter reports list indices as ids.
                int pos = (int) parent.getItemIdAtPosition(position);
                WorklogRecord worklogRecord = records.get(pos);

                // Clearing the unread mark happens before the detail screen opens. The row's tip
                // is hidden directly so the change shows without waiting for a reload.
                if (unreadIds.contains(worklogRecord.getWorklog_id())) {
                    unreadIds = unreadIds.replace(worklogRecord.getWorklog_id(), "");
                    worklogAdapter.setUnreadIds(unreadIds);

                    view.findViewById(R.id.iv_unreadTip).setVisibility(View.GONE);
                    EnergonDao.getInstance().deleteUnreadMessage(worklogRecord.getWorklog_id());
                    // One of these broadcasts is the action this activity listens for. Opening an
                    // unread item therefore also resets all filters and reloads from page 0.
                    sendRefreshBroadcasts();
                }

                Bundle data = new Bundle();
                data.putSerializable("worklogRecord", worklogRecord);

                UiHelper.startActivityForResultWithBundle(WorklogActivity.this,
                        WorklogDetailActivity.class, data, 0);
            }
        });
        // The adapter shares the records list, so later clear/addAll calls on records only need a
        // notifyDataSetChanged.
        worklogAdapter = new WorklogAdapter2(this, records, unreadIds);
        refreshListView.setAdapter(worklogAdapter);

        Intent syncTongxunlu = new Intent("cn.obsaren.energon.syncWorklog").setPackage(getPackageName());
        syncTongxunlu.putExtra("userid", MyApplication.getInstance().getUserInfo().getUserID());
        // Starts the background worklog sync for the current user. When it finishes it is expected
        // to send the broadcast handled by WorklogSyncReceiver.
        startService(syncTongxunlu);

        pageIndex = 0;

        // 列表的初始化筛选情况
        ownerFilter = -1;
        auditFilter = -1;
        typeFilter = -1;

        loadRecords();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(headLeftBtn);
                break;
            case R.id.head_right_btn:
                // Both this screen and the detail screen use request code 0, so an OK result from
                // either one reloads the list.
                UiHelper.startActivityForResult(this, SubmitWorklogActivity.class, 0);
                break;
            case R.id.line_head_title:
                showTitlePopup();
                break;
            case R.id.ll_filter_audit_result:
                showAuditResultPopup();
                break;
            case R.id.ll_filter_audit_type:
                showTypePopup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(syncReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads from page 0 with the current filters, replacing the list.
        if (resultCode == RESULT_OK && requestCode == 0) {
            pageIndex = 0;
            loadRecords();
        }
    }

    private void loadRecords() {
        new WorklogActivity.RecordsLoadTask().execute();
    }

    private PopupWindow createPopupWindow(View contentView) {
        // Shared setup for the three dropdowns. The title popup widens itself to MATCH_PARENT
        // afterwards.
        PopupWindow window = new PopupWindow(contentView, (int) DensityUtil2.getScreenWidth(this) / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for outside touches to dismiss it. Focusable
        // lets back also close it.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        return window;
    }

    public void showTitlePopup() {
        // Each popup is built once, on first use, and reused on later clicks.
        if (titlePopup == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_listview_select, null);
            titlePopup = createPopupWindow(view);
            titlePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            titleListView = (ListView) view.findViewById(R.id.listview);

            List<Option> data = new ArrayList<Option>();
            Option item = new Option();
            item.setIndexValue(0);
            item.setName("我提交的日志");
            data.add(item);

            Option item1 = new Option();
            item1.setIndexValue(1);
            item1.setName("提交给我的日志");
            data.add(item1);

            Option item2 = new Option();
            item2.setIndexValue(2);
            item2.setName("抄送给我的日志");
            data.add(item2);

            Option item3 = new Option();
            // Index -1 matches the "all" value of ownerFilter.
            item3.setIndexValue(-1);
            item3.setName("全部日志");
            data.add(item3);

            titleOptionAdapter = new OptionAdapter(this, data);
            titleListView.setAdapter(titleOptionAdapter);
            titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Option option = titleOptionAdapter.getOption(position);
                    ownerFilter = option.getIndexValue();
                    pageIndex = 0;
                    headTitle.setText(option.getName());
                    loadRecords();
                    // Dismissing restores the arrow through the dismiss listener, which also
                    // covers outside touches.
                    titlePopup.dismiss();
                }
            });
            titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    headTitleImg.setImageResource(R.drawable.downward);
                }
            });
        }
        // The arrow points up while the popup is open and goes back down in onDismiss.
        headTitleImg.setImageResource(R.drawable.upward);
        titlePopup.showAsDropDown(headTitleLayout);
    }

    /** 显示未点评/已点评的下拉窗口 */
    void showAuditResultPopup() {
        if (auditResultPopup == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_listview_select, null);
            auditResultPopup = createPopupWindow(view);

            auditResultListView = (ListView) view.findViewById(R.id.listview);
            List<Option> data = new ArrayList<Option>();
            Option option = new Option();
            option.setIndexValue(0);
            option.setName("未点评日志");
            data.add(option);
            Option option2 = new Option();
            option2.setIndexValue(1);
            option2.setName("已点评日志");
            data.add(option2);
            Option option3 = new Option();
            option3.setIndexValue(-1);
            option3.setName("全部");
            data.add(option3);

            auditResultOptionAdapter = new OptionAdapter(this, data);
            auditResultListView.setAdapter(auditResultOptionAdapter);

            auditResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Option option = auditResultOptionAdapter.getOption(position);
                    auditFilter = option.getIndexValue();
                    pageIndex = 0;
                    filterAuditResultText.setText(option.getName());
                    loadRecords();
                    auditResultPopup.dismiss();
                }
            });
            auditResultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    filterAuditResultText.setTextColor(getResources().getColor(R.color.gray_66));
                    filterAuditResultImg.setImageResource(R.drawable.downward_g);
                }
            });
        }
        filterAuditResultText.setTextColor(getResources().getColor(R.color.golden));
        filterAuditResultImg.setImageResource(R.drawable.upward);
        auditResultPopup.showAsDropDown(filterAuditResultLayout);
    }

    /** 显示日志类型筛选的下拉窗口 */
    void showTypePopup() {
        if (typePopup == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_listview_select, null);
            this.typePopup = createPopupWindow(view);

            typeListView = (ListView) view.findViewById(R.id.listview);

            List<Option> data = new ArrayList<Option>();

            Option item = new Option();
            item.setIndexValue(0);
            item.setName(WorklogType.getText(0));
            data.add(item);

            Option item1 = new Option();
            item1.setIndexValue(1);
            item1.setName(WorklogType.getText(1));
            data.add(item1);

            Option item2 = new Option();
            item2.setIndexValue(2);
            item2.setName(WorklogType.getText(2));
            data.add(item2);

            Option item3 = new Option();
            item3.setIndexValue(-1);
            // -1 is passed to WorklogType.getText so the "all" option gets its label from the same
            // source as the types.
            item3.setName(WorklogType.getText(-1));
            data.add(item3);

            typeOptionAdapter = new OptionAdapter(this, data);
            typeListView.setAdapter(typeOptionAdapter);
            typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Option option = typeOptionAdapter.getOption(position);

                    typeFilter = option.getIndexValue();
                    pageIndex = 0;
                    filterExamTypeText.setText(option.getName());
                    loadRecords();
                    typePopup.dismiss();
                }
            });
            typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    filterExamTypeText.setTextColor(getResources().getColor(R.color.gray_66));
                    filterExamTypeImg.setImageResource(R.drawable.downward_g);
                }
            });
        }
        filterExamTypeText.setTextColor(getResources().getColor(R.color.golden));
        filterExamTypeImg.setImageResource(R.drawable.upward);
        typePopup.showAsDropDown(filterAuditTypeLayout);
    }

    private void setEmptyText(String text) {
        TextView emptyTextView = null;
        // Reuses the list's existing empty view, which must be a TextView because of the cast.
        // Only the first call creates one.
        if (((ListView) refreshListView.getRefreshableView()).getEmptyView() != null) {
            emptyTextView = (TextView) ((ListView) refreshListView.getRefreshableView()).getEmptyView();
        }
        if (emptyTextView == null) {
            emptyTextView = new TextView(this);
            emptyTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            emptyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Top padding is in raw pixels, not dp.
            emptyTextView.setPadding(0, 40, 0, 0);

            refreshListView.setEmptyView(emptyTextView);
        }
        emptyTextView.setText(text);
    }

    private void sendRefreshBroadcasts() {
        sendBroadcast(new Intent("com.talvevo.new_worklog"));
        sendBroadcast(new Intent("cn.obsaren.energon.worklog_new_sync_data"));
    }

    private class WorklogSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.obsaren.energon.worklog_new_sync_data")) { // 如果收到了新数据的通知

                // A sync resets paging and all filters to "all" before reloading. The header and
                // filter labels are reset to match.
                pageIndex = 0;
                // 列表的初始化筛选情况
                ownerFilter = -1;
                auditFilter = -1;
                typeFilter = -1;
                headTitle.setText("全部日志");
                filterAuditResultText.setText("全部");
                filterExamTypeText.setText(WorklogType.getText(-1));
                loadRecords();

            }
        }
    }

    /**
     * Loads one page from the local store. Page 0 replaces the shown records and later pages are
     * appended.
     */
    private final class RecordsLoadTask extends AsyncTask<Integer, Void, List<WorklogRecord>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The blocking dialog appears on the first load, and on later loads only while the
            // list is still empty, so paging keeps the current rows visible.
            if (!firstLoadDone) {
                UiHelper.showCancelableDialog(WorklogActivity.this, null,
                        getString(R.string.loading));

            } else if (CollectionUtil.isEmpty(records)) {
                UiHelper.showCancelableDialog(WorklogActivity.this, null,
                        getString(R.string.loading));
            }

        }

        @Override
        protected List<WorklogRecord> doInBackground(Integer... params) {
            return queryRecords(params);
        }

        /**
         * Runs on the background thread. The user id is lowercased before querying, and 15 is the
         * page size.
         */
        protected List<WorklogRecord> queryRecords(Integer... params) {
            queriedRecords = EnergonDao.getInstance().findWorklogs(
                    MyApplication.getInstance().getUserInfo().getUserID().toLowerCase(), ownerFilter,
                    auditFilter, typeFilter, pageIndex, 15);

            // Page 0 clears records when the result is applied on the UI thread, so the
            // new page is not added on top of the old rows.
            return queriedRecords;
        }

        @Override
        protected void onPostExecute(List<WorklogRecord> result) {
            applyResult(result);
        }

        protected void applyResult(List<WorklogRecord> result) {
            super.onPostExecute(result);

            try {
                if (records == null) {
                    records = new ArrayList<WorklogRecord>();
                    worklogAdapter = new WorklogAdapter2(WorklogActivity.this, records, unreadIds);
                    refreshListView.setAdapter(worklogAdapter);
                    worklogAdapter.notifyDataSetChanged();
                }

                // 更新列表
                if (pageIndex == 0) {
                    records.clear();
                    worklogAdapter.notifyDataSetChanged();
                }
                if (!CollectionUtil.isEmpty(result)) {
                    records.addAll(result);
                    worklogAdapter.notifyDataSetChanged();
                }

                // Always ends the pull-to-refresh state, even when the page came back empty.
                refreshListView.onRefreshComplete();

                if (!CollectionUtil.isEmpty(records)) {
                    hasLoadedData = true;
                }
                String emptyText = getResources().getString(R.string.empty_worklog_record);

                // The same empty list gets different text depending on whether data has ever been
                // shown. For example, an empty first load says the user has no worklogs, while a
                // later empty filtered load says nothing matches.
                if (hasLoadedData && CollectionUtil.isEmpty(records)) {
                    emptyText = getString(R.string.no_condition_record);
                }

                setEmptyText(emptyText);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even if applying the result throws, so the dialog is always dismissed and
                // the first-load flag is always set.
                UiHelper.dismissDialog();

                if (!firstLoadDone) {
                    firstLoadDone = true;
                }
            }

        }

    }
}
