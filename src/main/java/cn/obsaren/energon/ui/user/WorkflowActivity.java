/*
 * Shows one user's activity as a single dated timeline, merged from several server lists: agendas,
 * work logs, attendance, applications, customers, contacts, opportunities and subtasks. initData
 * reads the user id from the launching intent. afterViewInit wires the header, pull-to-refresh and
 * adapter, then starts action 0, for which run returns that user's page of activity. handleAction
 * checks the response envelope, turns each list into WorkFlow entries in the shared flows list
 * through addFlows, sorts the list and refreshes FlowAdapter, which prints the day and month only
 * on the first row of each day. Tapping a row opens the matching detail screen, but only while the
 * server's IsLook flag is true.
 */
package cn.obsaren.energon.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.WorkFlow;
import cn.obsaren.energon.model.WorkFlow.WorkFlowType;
import cn.obsaren.energon.ui.agenda.AgendaDetailActivity;
import cn.obsaren.energon.ui.application.OtherApplicationDetailActivity;
import cn.obsaren.energon.ui.attend.AttendanceRecordActivity;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.crm.DetailContactActivity;
import cn.obsaren.energon.ui.crm.DetailCustomerActivity;
import cn.obsaren.energon.ui.crm.DetailOpportinutyActivity;
import cn.obsaren.energon.ui.projectmanage.MilestoneDetailActivity;
import cn.obsaren.energon.ui.worklog.WorklogDetailActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowActivity extends BaseActivity implements NetTask {

    /**
     * Reads the activity's flows list directly, so any change to that list shows on screen only
     * after notifyDataSetChanged.
     */
    public class FlowAdapter extends BaseAdapter {

        /**
         * Caches the four text views of an inflated row in the row's tag, so recycled rows skip
         * the findViewById lookups.
         */
        private class ViewHolder {

            TextView dayView;

            TextView monthView;

            TextView timesView;

            TextView contentView;
        }

        @Override
        public int getCount() {
            return flows.size();
        }

        @Override
        public Object getItem(int position) {
            return getFlow(position);
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, which the click listener relies on to index flows.
            return position;
        }

        /**
         * Maps -1 to null so getView can ask for the row before position 0 and treat the first row
         * as the start of a new day; any other out-of-range index throws from the list.
         */
        public WorkFlow getFlow(int i) {
            if (i == -1) {
                return null;
            }

            return flows.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = WorkflowActivity.this.getLayoutInflater()
                        .inflate(R.layout.item_workflow, parent, false);
                holder.dayView = (TextView) convertView.findViewById(R.id.tv_day);
                holder.monthView = (TextView) convertView.findViewById(R.id.tv_month);
                holder.timesView = (TextView) convertView.findViewById(R.id.tv_times);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Compares the date part of this row's formatted time with the previous row's. Because
            // handleAction sorts flows before redrawing, entries from the same day are expected to
            // sit next to each other, so only the first of them shows the day and month.
            WorkFlow lastFlow = getFlow(position - 1);
            WorkFlow currentFlow = getFlow(position);
            String[] dateLast = null;
            if (lastFlow != null) {
                String timeLast = lastFlow.getFormattedTime();
                dateLast = timeLast.split(" ");
            }
            String timeCurrent = currentFlow.getFormattedTime();

            String[] dateCurrent = timeCurrent.split(" ");
            // INVISIBLE rather than GONE keeps the hidden date labels' space, so content and times
            // stay in the same column on every row.
            if (dateLast == null || !dateLast[0].equals(dateCurrent[0])) {
                holder.dayView.setVisibility(View.VISIBLE);
                holder.monthView.setVisibility(View.VISIBLE);
            } else {
                holder.dayView.setVisibility(View.INVISIBLE);
                holder.monthView.setVisibility(View.INVISIBLE);
            }

            // The formatted time is expected as a date and a time separated by a space, with the
            // date split by hyphens into year, month and day. The third piece becomes the day
            // label, the second becomes the month label with the month suffix appended, and the
            // text after the space becomes the time label.
            String[] yearMonthDate = dateCurrent[0].split("-");
            holder.dayView.setText(yearMonthDate[2]);
            holder.monthView.setText(String.format("%s" + "月", yearMonthDate[1]));
            holder.timesView.setText(dateCurrent[1]);
            holder.contentView.setText(currentFlow.getWordDescription());

            return convertView;
        }

    }

    @ViewInject(R.id.head_left_btn)
    private ImageView headLeftBtn;

    @ViewInject(R.id.head_title)
    private TextView headTitle;

    @ViewInject(R.id.head_right_btn)
    private ImageView headRightBtn;

    @ViewInject(R.id.emptyView)
    private TextView emptyView;

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    /**
     * Shared by the adapter, the click listener and handleAction; it holds every page loaded since
     * the last pull-down and is re-sorted after each response.
     */
    private List<WorkFlow> flows;

    private FlowAdapter adapter;

    /**
     * Zero-based page index sent with each request.
     */
    private int page;

    /**
     * Whose activity is shown; also forwarded to the attendance and application detail screens.
     */
    private String userId;

    private Contact contact;

    /**
     * Set from the IsLook field of each successful response and false until the first one, so taps
     * before data arrives do nothing.
     */
    private boolean isLook;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!isLook) {
                return;
            }

            // Converts the list position, which may count the pull-to-refresh list's header rows,
            // into the adapter's own position through getItemId, which is then the index into
            // flows.
            int index = (int) parent.getItemIdAtPosition(position);
            WorkFlow flow = flows.get(index);
            Intent intent = new Intent();
            Context context = WorkflowActivity.this;
            switch (flow.getType()) {
                case AGENDA:
                    intent.setClass(context, AgendaDetailActivity.class);
                    intent.putExtra("agendaId", flow.getId());
                    break;

                case WORK_LOG:
                    // Besides the id, the work log screen receives the locally stored record that
                    // EnergonDao finds for that id.
                    intent.setClass(context, WorklogDetailActivity.class);
                    intent.putExtra("worklogId", flow.getId());
                    intent.putExtra("worklogRecord", EnergonDao.getInstance().findWorklogById(
                            flow.getId()));
                    break;

                // All attendance kinds open the same record screen for the user rather than for
                // the single record, so the flow id is not passed.
                case ATTEND_IN:
                case ATTEND_OUT:
                case OUT_ATTEND:
                    intent.setClass(context, AttendanceRecordActivity.class);
                    intent.putExtra("userId", userId);
                    break;

                // The applicationType extra values 1 to 5 mirror the ApplicationType codes that
                // addFlows maps to these five types, so the two must change together.
                case APPLICATION_VACATION:
                    intent.setClass(context, OtherApplicationDetailActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("applicationId", flow.getId());
                    intent.putExtra("applicationType", 1);
                    break;
                case APPLICATION_TRIP:
                    intent.setClass(context, OtherApplicationDetailActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("applicationId", flow.getId());
                    intent.putExtra("applicationType", 2);
                    break;
                case APPLICATION_EXPENSE:
                    intent.setClass(context, OtherApplicationDetailActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("applicationId", flow.getId());
                    intent.putExtra("applicationType", 3);
                    break;
                case APPLICATION_LOAN:
                    intent.setClass(context, OtherApplicationDetailActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("applicationId", flow.getId());
                    intent.putExtra("applicationType", 4);
                    break;
                case APPLICATION_OVERTIME:
                    intent.setClass(context, OtherApplicationDetailActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("applicationId", flow.getId());
                    intent.putExtra("applicationType", 5);
                    break;

                case CUSTOMER:// 客户
                    intent.setClass(context, DetailCustomerActivity.class);
                    intent.putExtra("customerId", flow.getId());
                    break;

                // The contact detail screen takes the contact's id under the userId key.
                case CONTACT:// 联系人
                    intent.setClass(context, DetailContactActivity.class);
                    intent.putExtra("userId", flow.getId());
                    break;

                case CHANCE:// 商机
                    intent.setClass(context, DetailOpportinutyActivity.class);
                    intent.putExtra("chanceId", flow.getId());
                    break;

                case TASK:
                    intent.setClass(context, MilestoneDetailActivity.class);
                    intent.putExtra("subtaskId", flow.getId());
                    break;

                default:
                    break;
            }
            startActivity(intent);
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_workflow;
    }

    @Override
    protected void initData() {
        // contact stays null when no contact matches this id; afterViewInit falls back to a
        // placeholder name in that case.
        userId = getIntent().getStringExtra("userId");
        contact = MyApplication.getInstance().findContact(userId);
    }

    @Override
    protected void afterViewInit() {

        // Uses the contact's name for the title, or the unknown label when the contact is missing
        // or its name is blank.
        String userName = contact != null && !StringUtils.isBlank(contact.getUser_name()) ? contact
                .getUser_name() : "未知";
        headTitle.setText(String.format("%s的工作", userName));

        headRightBtn.setVisibility(View.GONE);

        listView.setEmptyView(emptyView);

        headLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                terminate(v);
            }
        });

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting at page 0 makes handleAction clear flows before adding the response,
                // so a pull-down replaces the list.
                page = 0;
                startThread(WorkflowActivity.this, 0, false);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances the page before requesting, so handleAction keeps the existing entries
                // and merges the new page into them.
                page++;
                startThread(WorkflowActivity.this, 0, false);
            }
        });

        // The list and adapter are created before the first request starts, since handleAction and
        // the adapter both read flows.
        flows = new ArrayList<WorkFlow>();
        adapter = new FlowAdapter();
        listView.setAdapter(adapter);

        startThread(this, 0);
    }

    @Override
    public String run(int actionId) {
        switch (actionId) {
            case 0:
                // Action 0 is the only one; the response string returned here is what handleAction
                // parses under msg.what 0.
                return UserRequest.getInstance().queryUserActivity(userId, page);

            default:
                break;
        }
        return null;
    }

    @Override
    public void handleAction(Message msg) {
        // Stops the refresh indicator first so that it also ends on failure responses and parse
        // errors.
        listView.onRefreshComplete();

        String result = (String) msg.obj;

        try {
            JSONObject resultObject = new JSONObject(result);

            boolean isSuccess = resultObject.optBoolean("IsSuccess");
            int resultCode = resultObject.optInt("ResultCode");

            // A response counts as successful only when IsSuccess is true and ResultCode is 0;
            // otherwise the server's Message is shown and the list is left as it was.
            if (!isSuccess || resultCode != 0) {

                UiHelper.showShortToast(this, resultObject.optString("Message"));
                return;
            }

            switch (msg.what) {
                case 0:
                    JSONObject dataObj = resultObject.optJSONObject("Data");
                    isLook = dataObj.optBoolean("IsLook");
                    JSONArray agendaArr = dataObj.optJSONArray("AgendaList");
                    JSONArray worklogArr = dataObj.optJSONArray("WorklogList");
                    JSONArray attendRecordArr = dataObj.optJSONArray("AttendanceRecordList");
                    JSONArray outAttendRecordArr = dataObj.optJSONArray("OutAttendanceList");
                    JSONArray applicationArr = dataObj.optJSONArray("ApplicationEntityList");
                    JSONArray customerArr = dataObj.optJSONArray("CustomerViewList");
                    JSONArray contactArr = dataObj.optJSONArray("CrmVipViewList");
                    JSONArray chanceArr = dataObj.optJSONArray("ChanceViewList");
                    JSONArray taskArr = dataObj.optJSONArray("CrmSubtaskList");

                    if (page == 0) {
                        flows.clear();
                    }

                    // Each list is seeded with a starting type that addFlows refines per item,
                    // which is why the attendance list starts as ATTEND_IN and the application
                    // list as APPLICATION_VACATION.
                    addFlows(agendaArr, WorkFlowType.AGENDA);
                    addFlows(worklogArr, WorkFlowType.WORK_LOG);
                    addFlows(attendRecordArr, WorkFlowType.ATTEND_IN);
                    addFlows(outAttendRecordArr, WorkFlowType.OUT_ATTEND);
                    addFlows(applicationArr, WorkFlowType.APPLICATION_VACATION);
                    addFlows(customerArr, WorkFlowType.CUSTOMER);
                    addFlows(contactArr, WorkFlowType.CONTACT);
                    addFlows(chanceArr, WorkFlowType.CHANCE);
                    addFlows(taskArr, WorkFlowType.TASK);

                    // Sorting uses WorkFlow's own ordering across all sources and all loaded
                    // pages, which is what lets getView detect day changes by comparing
                    // neighbouring rows.
                    Collections.sort(flows);

                    // On a later page the list can only be empty if nothing was loaded before and
                    // nothing was added, so the redraw is skipped only when nothing changed; on
                    // page 0 an empty result still redraws so the empty view appears.
                    if (flows.size() > 0 || page == 0) {
                        adapter.notifyDataSetChanged();
                    }

                    break;

                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one WorkFlow per object in arr to flows, reading the id and time from the field
     * names that source uses; a null array, meaning the list was absent from the response, adds
     * nothing.
     */
    private void addFlows(JSONArray arr, WorkFlowType type) throws JSONException {
        if (arr != null) {
            int len = arr.length();
            // The resolved type carries over from one item to the next
            WorkFlowType currentType = type;
            for (int i = 0; i < len; i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                WorkFlow flow = new WorkFlow();
                String id = null;
                String time = null;
                switch (currentType) {
                    case AGENDA:
                        id = obj.optString("AgendaId");
                        time = obj.optString("CreateTime");
                        break;

                    case WORK_LOG:
                        id = obj.optString("Worklog_id");
                        time = obj.optString("Post_time");
                        break;

                    // RecordType 0 selects ATTEND_IN and 1 selects ATTEND_OUT; any other value
                    // keeps the type resolved for the previous item, or ATTEND_IN for the first
                    // item.
                    case ATTEND_IN:
                    case ATTEND_OUT:
                        id = obj.optString("RecordId");
                        time = obj.optString("RecordTime");
                        int attendType = obj.optInt("RecordType");
                        switch (attendType) {
                            case 0:
                                currentType = WorkFlowType.ATTEND_IN;
                                break;

                            case 1:
                                currentType = WorkFlowType.ATTEND_OUT;
                                break;
                        }
                        break;

                    case OUT_ATTEND:
                        id = obj.optString("RecordID");
                        time = obj.optString("BeginTime");
                        break;

                    case APPLICATION_VACATION:
                    case APPLICATION_TRIP:
                    case APPLICATION_EXPENSE:
                    case APPLICATION_LOAN:
                    case APPLICATION_OVERTIME:
                        // The ApplicationType code picks both the id field and the type. For
                        // example, items coded "2" then "9" give a trip entry with
                        // TripApplicationId, then a second trip-typed entry with a null id, since
                        // an unknown code sets neither.
                        String applicationType = obj.optString("ApplicationType");
                        switch (applicationType) {
                            case "1":
                                id = obj.optString("VacationApplicationId");
                                currentType = WorkFlowType.APPLICATION_VACATION;
                                break;
                            case "2":
                                id = obj.optString("TripApplicationId");
                                currentType = WorkFlowType.APPLICATION_TRIP;
                                break;
                            case "3":
                                id = obj.optString("ExpenseApplicationId");
                                currentType = WorkFlowType.APPLICATION_EXPENSE;
                                break;
                            case "4":
                                id = obj.optString("LoanApplicationId");
                                currentType = WorkFlowType.APPLICATION_LOAN;
                                break;
                            case "5":
                                id = obj.optString("OvertimeApplicationId");
                                currentType = WorkFlowType.APPLICATION_OVERTIME;
                                break;
                        }
                        time = obj.optString("CreateTime");
                        break;

                    case CUSTOMER:
                        id = obj.optString("CrmCustomerId");
                        time = obj.optString("CreateTime");
                        break;

                    case CONTACT:
                        id = obj.optString("VipId");
                        time = obj.optString("CreateTime");
                        break;

                    case CHANCE:
                        id = obj.optString("ChanceId");
                        time = obj.optString("CreateTime");
                        break;

                    case TASK:
                        id = obj.optString("BusinessSubtaskId");
                        time = obj.optString("LastUpdateTime");
                        break;

                    default:
                        break;
                }

                // A missing field comes back from optString as an empty string, so id stays null
                // only when no branch assigned it, as with an unknown application code.
                flow.setId(id);
                flow.setTime(time);
                flow.setType(currentType);

                flows.add(flow);
            }
        }
    }
}
