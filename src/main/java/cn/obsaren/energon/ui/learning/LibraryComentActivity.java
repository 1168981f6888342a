/*
 * Lists the comments of one course, named by the OnlineCourseID extra, in a pull-to-refresh list
 * whose header holds a button for writing a comment. Task 1 fetches page pageIndex through run and
 * handleAction shows the reply; pull-up advances the page, and returning from EditCommentActivity
 * with RESULT_OK fetches again. A broadcast receiver for the com.course.progress action is
 * registered in onCreate and unregistered in onDestroy.
 */
package cn.obsaren.energon.ui.learning;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.CourseAttachAdapter;
import cn.obsaren.energon.adapter.CourseCommentAdapter;
import cn.obsaren.energon.api.OnlineCourseRequests;
import cn.obsaren.energon.model.CourseComment;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase.Mode;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @description: 学习库评论列表活动
 */
public class LibraryComentActivity extends SwipBaseActivity implements OnClickListener, NetTask {

	@ViewInject(R.id.detail_library_comment_listviews)
	private PullToRefreshListView commentListView;
	private CourseCommentAdapter courseCommentAdapter;
	private CourseAttachAdapter commentAdapter;
	/**
	 * Replaced by each successful reply; an empty reply becomes an empty list, so it is not null
	 * after the first success.
	 */
	private List<CourseComment> comments;

	private OnlineCourseRequests courseService;
	@ViewInject(R.id.head_title)
	private TextView titleText;
	@ViewInject(R.id.head_left_btn)
	private ImageView leftButton;
	private TextView editCommentButton;

	private String courseId;
	/**
	 * Starts at 1 and only grows, through pull-up.
	 */
	private int pageIndex = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_library_comment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the activity's lifetime; onDestroy unregisters this same receiver
		// instance.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.course.progress");
		registerReceiver(progressReceiver, filter);
	}

	@Override
	protected void initData() {
		// Uses the same key LibraryActivity passes when opening a course; the start intent must
		// carry extras, or getExtras() returns null and this throws.
		courseId = (String) getIntent().getExtras().get("OnlineCourseID");
	}

	@Override
	protected void initView() {
		findViewById(R.id.head_right_btn).setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);
		titleText.setText("评论列表");

		// Only pulling from the end is enabled, so of the two refresh callbacks only
		// onPullUpToRefresh fires.
		commentListView.setMode(Mode.PULL_FROM_END);
		commentListView.setOnRefreshListener(refreshListener);
	}

	@Override
	protected void afterViewInit() {
		// The header is added before handleAction first calls setAdapter, as older Android
		// versions require, and then sits at list position 0 above every comment.
		View view = getLayoutInflater().inflate(R.layout.comment_head, null);
		editCommentButton = (TextView) view.findViewById(R.id.edit_comment_btn);
		editCommentButton.setOnClickListener(this);
		((ListView) commentListView.getRefreshableView()).addHeaderView(view);
		startThread(this, 1, false);
	}

	@Override
	public String run(int taskId) {
		// Only task 1 exists; any other id returns null.
		if (courseService == null) {
			courseService = OnlineCourseRequests.getInstance();
		}
		String json = null;
		switch (taskId) {
		case 1:
			json = courseService.getCourseCommentList(courseId, pageIndex);
			break;

		}
		return json;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleAction(Message msg) {
		String json = (String) msg.obj;
		ApiResponse response = JsonUtil.parseObject(json, ApiResponse.class);
		if (!response.isSuccess()) {
			UiHelper.dismissDialog();
		} else {
			switch (msg.what) {
			case 1:
				try {
					// count is how many comments were shown before this reply and becomes the
					// scroll target; with the header at position 0, setSelection(count) lands on
					// the last previously shown comment. Example: 10 shown, pull-up returns 20,
					// selection goes to list position 10, comment index 9.
					int count = 0;
					if (!CollectionUtil.isEmpty(comments)) {
						count = comments.size();
					}
					JSONObject dataObject = new JSONObject(json).getJSONObject("Data");
					comments = JsonUtil.parseArray(dataObject.getJSONArray("CommentList").toString(), CourseComment.class);
					if (!CollectionUtil.isEmpty(comments)) {
						courseCommentAdapter = new CourseCommentAdapter(this, comments);
						commentListView.setAdapter(courseCommentAdapter);
					}
					else {
						// An empty reply still installs an adapter on an empty list, so earlier
						// comments are cleared rather than left on screen.
						comments = new ArrayList<>();
						courseCommentAdapter = new CourseCommentAdapter(this, comments);
						commentListView.setAdapter(courseCommentAdapter);
					}
					((ListView) commentListView.getRefreshableView()).setSelection(count);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Stops the pull indicator even after an error swallowed by the broad catch.
				commentListView.onRefreshComplete();
				break;

			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_left_btn:
			terminate(arg0);
			break;
		case R.id.edit_comment_btn:
			Bundle bundle = new Bundle();
			bundle.putString("OnlineCourseID", courseId);
			// Request code 0 is the one onActivityResult checks before reloading.
			UiHelper.startActivityForResultWithBundle(this, EditCommentActivity.class, bundle, 0);
			break;
		}
	}

	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if ("com.course.progress".equals(arg1.getAction())) {
				if (commentAdapter != null) {
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(progressReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads with the current pageIndex, not page 1.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				startThread(this, 1);
				break;
			}
		}
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
			pageIndex = pageIndex + 1;
			startThread(LibraryComentActivity.this, 1, false);
		}
	};
}
