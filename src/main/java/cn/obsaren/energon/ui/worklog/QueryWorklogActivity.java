/*
 * Shows a paged list of one user's work-log records, fetched over the network in pages of 15.
 * afterViewInit creates the records list and the adapter that shares it, then starts the first
 * load. loadRecords hands this activity to startThread with code 0, so run(0) performs the request
 * and handleAction receives the raw response string in msg.obj. handleAction merges that page into
 * records and refreshes the list. The page field is shared by the refresh listeners, run and
 * handleAction.
 */
package cn.obsaren.energon.ui.worklog;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.WorklogAdapter;
import cn.obsaren.energon.api.WorklogRequest;
import cn.obsaren.energon.model.worklog.QueryWorklogRecord;
import cn.obsaren.energon.model.worklog.WorklogRecord;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryWorklogActivity extends BaseActivity implements NetTask
{

    // Views
    @ViewInject(R.id.head_left_btn)
    ImageView backButton;
    @ViewInject(R.id.head_title)
    TextView titleView;
    @ViewInject(R.id.head_right_btn)
    ImageView rightButton;
    @ViewInject(R.id.listview)
    PullToRefreshListView listView;
    @ViewInject(R.id.empty)
    TextView emptyView;
    /**
     * The adapter holds this same list, so handleAction changes it in place and then notifies the
     * adapter; assigning a new list would leave the adapter showing the old one.
     */
    private List<WorklogRecord> records;
    private WorklogAdapter adapter;
    private String userId, userName;
    /**
     * Zero-based page index sent with each request: 0 replaces the list's contents, higher values
     * append to it.
     */
    private int page = 0;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_common_refresh_listview;
    }

    @Override
    protected void initData()
    {
        // The user id from the intent is sent with every request in run.
        userId = getIntent().getStringExtra("userid");
        userName = getIntent().getStringExtra("username");
    }

    @Override
    protected void initView()
    {
        titleView.setText("\u5de5\u4f5c\u65e5\u5fd7");
        rightButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                terminate(backButton);

            }
        });

        // Only the end mode is set, so the user loads more by pulling up at the bottom, which
        // advances page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                page = 0;
                loadRecords();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Incremented before loading so run reads the next page; after page 0 is shown, a
                // pull up requests page 1.
                page++;
                loadRecords();
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 列表带有刷新头，位置需减一
                WorklogRecord record = adapter.getRecord(position - 1);
                // Only a non-null record opens the detail screen, passed as a serializable extra
                // together with skipType 1.
                if (record != null)
                {
                    Bundle b = new Bundle();
                    b.putSerializable("worklogRecord", record);
                    b.putInt("skipType", 1);
                    UiHelper.startActivity(QueryWorklogActivity.this, WorklogDetailActivity.class, b);
                }
            }
        });
    }

    @Override
    protected void afterViewInit()
    {
        records = new ArrayList<WorklogRecord>();
        adapter = new WorklogAdapter(this, records);
        listView.setAdapter(adapter);
        // First load, with page still 0.
        loadRecords();
    }

    @Override
    public String run(int what)
    {
        String response = null;
        // Code 0 is the only request handled here; any other code returns null.
        switch (what)
        {
            case 0:
                // Requests 15 records at the current page, so page 2 asks for the third block of
                // 15.
                response = WorklogRequest.getInstance().loadWorklogs(null, userId, page, 15);
                break;
        }
        return response;
    }

    @Override
    public void handleAction(Message msg)
    {
        UiHelper.dismissLoadingDialog();
        // A failed response shows its message, but processing still continues below so the list
        // and the refresh state are updated.
        ApiResponse response = JsonUtil.parseObject((String) msg.obj, ApiResponse.class);
        if (!response.isSuccess())
        {
            UiHelper.dismissLoadingDialog();
            UiHelper.showToast(mActivity, response.getMessage());
        }
        switch (msg.what)
        {
            case 0:
                try
                {
                    // Parsed again as raw JSON to reach Data.pQueryWorkLogRecord; a JSONException,
                    // such as a missing key, is caught and leaves records unchanged.
                    JSONObject json = new JSONObject((String) msg.obj);
                    json = json.getJSONObject("Data");
                    if (json != null)
                    {
                        QueryWorklogRecord queryWorklogRecord = JsonUtil.parseObject(json.getJSONObject("pQueryWorkLogRecord").toString(),
                                QueryWorklogRecord.class);
                        if (queryWorklogRecord != null)
                        {
                            // Page 0 clears the old entries so a fresh load replaces them instead
                            // of appending to them.
                            if (page == 0)
                            {
                                records.clear();
                            }
                            if (!CollectionUtil.isEmpty(queryWorklogRecord.getWorklogList()))
                            {
                                records.addAll(queryWorklogRecord.getWorklogList());
                            }
                        }
                    }
                } catch (JSONException e)
                {
                }
                // With nothing to show, a message containing the checked text is shown as a toast
                // with the empty view hidden; otherwise the empty placeholder text is shown.
                if (CollectionUtil.isEmpty(records))
                {
                    if (response.getMessage() != null && response.getMessage().contains("\u6743\u9650"))
                    {
                        emptyView.setVisibility(View.GONE);
                        UiHelper.showToast(mActivity, response.getMessage());
                    } else
                    {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getString(R.string.lazy_empty_worklog_record));
                    }
                } else
                {
                    emptyView.setVisibility(View.GONE);
                }

                // Reached after every response for code 0, even when parsing failed, so the pull
                // indicator always stops.
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                break;
        }
    }

    void loadRecords()
    {
        // Runs run(0) on the base activity's thread helper, and its result comes back to
        // handleAction with what set to 0.
        startThread(this, 0, true);
    }

}
