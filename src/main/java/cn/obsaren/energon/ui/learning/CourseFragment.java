/*
 * Shows the online courses whose ids the host CourseAndDocumentActivity holds, fetched with one
 * request for the whole id list. As a NetTask, run performs the request for task 0, and
 * handleAction parses the response JSON and refills the courses list behind the adapter. The first
 * load starts in afterViewInit only when ids exist, pull-to-refresh asks for it again, and the
 * host calls reload after a course is added. Tapping a row opens DetailCourseActivity for that
 * course.
 */
package cn.obsaren.energon.ui.learning;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.LibraryCourseAdapter2;
import cn.obsaren.energon.api.OnlineCourseRequests;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.ui.base.BaseFragment;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseFragment extends BaseFragment implements NetTask {

    /**
     * Set in onAttach and cleared in onDetach. The host must be a CourseAndDocumentActivity, or
     * the cast fails.
     */
    private CourseAndDocumentActivity activity;

    private LibraryCourseAdapter2 adapter;
    private PullToRefreshListView listView;
    private OnlineCourseRequests courseApi;

    /**
     * The same list object is handed to the adapter's constructor, so it is changed in place and
     * never reassigned.
     */
    private List<LibraryCourse> courses = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (CourseAndDocumentActivity) activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        TextView emptyView = (TextView) view.findViewById(R.id.emptyView);
        listView.setEmptyView(emptyView);
        bindListeners();
    }

    @Override
    protected void afterViewInit() {
        adapter = new LibraryCourseAdapter2(activity, courses);
        listView.setAdapter(adapter);
        // With no course ids no request is sent, and the empty view stays in place.
        if (activity.getCourseIds().size() > 0) {
            startThread(this, 0);
        }
    }

    private void bindListeners() {
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            startThread(CourseFragment.this, 0, false);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The index comes from the row's item id, not the raw position, so that id has to
            // equal the row's index into courses.
            int index = (int) parent.getItemIdAtPosition(position);
            Bundle bundle = new Bundle();
            bundle.putString("OnlineCourseID", courses.get(index).getOnlineCourseId());
            UiHelper.startActivityWithBundle(activity, DetailCourseActivity.class, bundle);
        }
    };

    @Override
    public String run(int taskID) {
        String result = null;
        // The request helper is fetched on the first run only, and a task id other than 0 returns
        // null.
        if (courseApi == null) {
            courseApi = OnlineCourseRequests.getInstance();
        }
        switch (taskID) {
            case 0:
                result = courseApi.getOnlineCourseByIdList(activity.getCourseIds());
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        // The refresh indicator is stopped first, so it ends even when the response reports
        // failure or cannot be parsed.
        listView.onRefreshComplete();
        String result = (String) msg.obj;
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean isSuccess = jsonObject.getBoolean("IsSuccess");
            // When IsSuccess is false, the server's Message is shown and the current list is kept.
            if (!isSuccess) {
                UiHelper.showShortToast(activity, jsonObject.getString("Message"));
            } else {
                JSONObject data = jsonObject.getJSONObject("Data");
                switch (msg.what) {
                    case 0:
                        List<LibraryCourse> lc = JsonUtil.parseList(data.getString("CourseList"), LibraryCourse.class);
                        // Clearing and then adding keeps the adapter on the same list: 3 old
                        // courses and 2 returned leave exactly 2.
                        courses.clear();
                        courses.addAll(lc);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key shows a fixed toast instead of stopping the screen.
            e.printStackTrace();
            UiHelper.showShortToast(activity, "\u6570\u636e\u5f02\u5e38");
        }
    }

    public void reload() {
        // listView is null until initView runs, so a call made before then does nothing.
        if (listView != null) {
            listView.setRefreshing();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
