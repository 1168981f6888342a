/*
 * Shows a paged, pull-to-refresh list of projects that can be narrowed by a time range and a
 * completion status picked in a drop-down popup. Loads are started with startThread and
 * REQUEST_LOAD. run builds the request from timeFilter, statusFilter and pageIndex, and
 * handleAction parses a reply whose msg.what matches that id into projectItems. Pulling down or
 * picking a filter resets pageIndex to 0, so the reply replaces the list; pulling up advances
 * pageIndex, so the reply is appended. Tapping a row opens ProjectScheduleDetailActivity with that
 * row's binding business process id as "projectId".
 */
package cn.obsaren.energon.ui.schedule;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ProjectScheduleAdapter;
import cn.obsaren.energon.api.ProjectRequest;
import cn.obsaren.energon.model.projectschedule.ProjectItem;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.common.SearchActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectScheduleActivity extends BaseActivity implements
		View.OnClickListener, NetTask {

	@ViewInject(R.id.iv_back)private ImageView backButton;
	@ViewInject(R.id.iv_search)private ImageView searchButton;
	@ViewInject(R.id.fl_allProject)private FrameLayout allProjectLayout;
	@ViewInject(R.id.tv_projectCount)private TextView projectCountText;
	@ViewInject(R.id.lv_projects)private PullToRefreshListView projectListView;
	
	/**
	 * Built on the first tap of fl_allProject and reused after that, so every popup view field
	 * below stays null until that tap. filterClickListener is attached only to views inside the
	 * popup, and it is the only caller of the two update methods, so none of them sees those
	 * nulls.
	 */
	private PopupWindow filterPopup;
	
	private LinearLayout timeIndicatorLayout, scheduleIndicatorLayout;
	private ImageView timeIndicatorIcon, scheduleIndicatorIcon;
	private TextView timeIndicatorText, scheduleIndicatorText;
	
	private LinearLayout timeFilterLayout;
	private ImageView checkAllTime, checkOneMonthAgo, checkThreeMonthsAgo, checkOneYearAgo;
	
	private LinearLayout scheduleFilterLayout;
	private ImageView checkAllStatus, checkIncomplete, checkComplete;
	
	private ProjectScheduleAdapter projectAdapter;
	
	/**
	 * The same list instance is handed to ProjectScheduleAdapter in afterViewInit and indexed by
	 * the row click handler. handleAction edits it in place and then notifies the adapter.
	 */
	private List<ProjectItem> projectItems = new ArrayList<ProjectItem>();
	
	/**
	 * Filter codes sent with each load. timeFilter is 0 to 3 for all time, one month, three months
	 * and one year; statusFilter is 0 to 2 for all, incomplete and complete, as the update methods
	 * set them.
	 */
	private int timeFilter = 0, statusFilter = 0;
	/**
	 * Zero-based page sent with each load. handleAction clears projectItems only when this is 0,
	 * so it decides between replacing and appending.
	 */
	private int pageIndex = 0;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_project_schedule;
	}
	
	@Override
	protected void initView() {
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		allProjectLayout.setOnClickListener(this);
		projectListView.setEmptyView(findViewById(R.id.emptyView));
		projectListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Going back to the first page makes the reply replace the list instead of being
				// appended to it.
				pageIndex = 0;
				startThread(ProjectScheduleActivity.this, REQUEST_LOAD, false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request, so run asks for the following page. For example,
				// after pages 0 and 1 are loaded this requests page 2, and handleAction appends
				// it.
				pageIndex++;
				startThread(ProjectScheduleActivity.this, REQUEST_LOAD, false);
			}
		});
		projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				int reallyPos = (int) adapter.getItemIdAtPosition(position);// 获取具体位置，AdapterView在有头部是position有偏移
				Bundle bundle = new Bundle();
				// ProjectScheduleDetailActivity reads this value in initData under the same
				// "projectId" key.
				bundle.putString("projectId", projectItems.get(reallyPos).getBindingBusinessProcessID());
				UiHelper.startActivityWithBundle(ProjectScheduleActivity.this,
						ProjectScheduleDetailActivity.class, bundle);
			}
		});
	}
	
	@Override
	protected void afterViewInit() {
		projectAdapter = new ProjectScheduleAdapter(this, projectItems);
		projectListView.setAdapter(projectAdapter);
		startThread(this, REQUEST_LOAD);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			terminate(view);
			break;
		case R.id.iv_search:// 查找
			Bundle bundle = new Bundle();
			bundle.putInt("searchType", 5);
			UiHelper.startActivityWithBundle(this, SearchActivity.class, bundle);
			break;
		case R.id.fl_allProject:// 显示popupWindow
			if (filterPopup == null) {
				View popupView = View.inflate(this,R.layout.popup_project_filter, null);
				// Width and height of -1 are MATCH_PARENT, so the popup takes all the space it is
				// given, and the true flag makes it focusable.
				filterPopup = new PopupWindow(popupView, -1, -1, true);
				popupView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any touch that reaches the root view closes the popup; touches on a
						// filter row or tab are consumed by that child's click handling first.
						filterPopup.dismiss();
						return true;// 此处消费了触屏事件，parent会拦截
					}
				});
				filterPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
				// 初始化控件
				timeIndicatorLayout = (LinearLayout) popupView.findViewById(R.id.ll_timeIndicator);
				scheduleIndicatorLayout = (LinearLayout) popupView.findViewById(R.id.ll_scheduleIndicator);
				timeIndicatorIcon = (ImageView) popupView.findViewById(R.id.iv_timeIndicator);
				scheduleIndicatorIcon = (ImageView) popupView.findViewById(R.id.iv_scheduleIndicator);
				timeIndicatorText = (TextView) popupView.findViewById(R.id.tv_timeIndicator);
				scheduleIndicatorText = (TextView) popupView.findViewById(R.id.tv_scheduleIndicator);
				timeFilterLayout = (LinearLayout) popupView.findViewById(R.id.ll_timeFilter);
				scheduleFilterLayout = (LinearLayout) popupView.findViewById(R.id.ll_scheduleFilter);
				checkAllTime = (ImageView) popupView.findViewById(R.id.iv_checkAllTime);
				checkOneMonthAgo = (ImageView) popupView.findViewById(R.id.iv_checkOneMonthAgo);
				checkThreeMonthsAgo = (ImageView) popupView.findViewById(R.id.iv_checkThreeMonthsAgo);
				checkOneYearAgo = (ImageView) popupView.findViewById(R.id.iv_checkOneYearAgo);
				checkAllStatus = (ImageView) popupView.findViewById(R.id.iv_checkAllStatus);
				checkIncomplete = (ImageView) popupView.findViewById(R.id.iv_checkIncomplete);
				checkComplete = (ImageView) popupView.findViewById(R.id.iv_checkComplete);
				// 设置点击事件
				timeIndicatorLayout.setOnClickListener(filterClickListener);
				scheduleIndicatorLayout.setOnClickListener(filterClickListener);
				popupView.findViewById(R.id.ll_allTime).setOnClickListener(filterClickListener);
				popupView.findViewById(R.id.ll_oneMonthAgo).setOnClickListener(filterClickListener);
				popupView.findViewById(R.id.ll_threeMonthsAgo).setOnClickListener(filterClickListener);
				popupView.findViewById(R.id.ll_oneYearAgo).setOnClickListener(filterClickListener);
				popupView.findViewById(R.id.ll_allStatus).setOnClickListener(filterClickListener);
				popupView.findViewById(R.id.ll_incomplete).setOnClickListener(filterClickListener);
				popupView.findViewById(R.id.ll_complete).setOnClickListener(filterClickListener);
			}
			// Runs on every tap, so a popup built earlier keeps its check marks and its open tab
			// between showings.
			filterPopup.showAsDropDown(view);
			break;
		default:
			break;
		}
	}

	private View.OnClickListener filterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// The two tab cases mirror each other. Each shows its own option panel, hides the
			// other one, and swaps the white/transparent backgrounds, icons and orange/grey text
			// so that only the open tab looks selected.
			case R.id.ll_timeIndicator:
				timeFilterLayout.setVisibility(View.VISIBLE);
				scheduleFilterLayout.setVisibility(View.GONE);
				timeIndicatorLayout.setBackgroundResource(R.color.white);
				scheduleIndicatorLayout.setBackgroundResource(R.color.transparent);
				timeIndicatorIcon.setImageResource(R.drawable.sign_clock);
				scheduleIndicatorIcon.setImageResource(R.drawable.schedule_g);
				timeIndicatorText.setTextColor(Color.parseColor("#ff9500"));
				scheduleIndicatorText.setTextColor(Color.parseColor("#808080"));
				break;
			case R.id.ll_scheduleIndicator:
				timeFilterLayout.setVisibility(View.GONE);
				scheduleFilterLayout.setVisibility(View.VISIBLE);
				timeIndicatorLayout.setBackgroundResource(R.color.transparent);
				scheduleIndicatorLayout.setBackgroundResource(R.color.white);
				timeIndicatorIcon.setImageResource(R.drawable.sign_clock_g);
				scheduleIndicatorIcon.setImageResource(R.drawable.schedule);
				timeIndicatorText.setTextColor(Color.parseColor("#808080"));
				scheduleIndicatorText.setTextColor(Color.parseColor("#ff9500"));
				break;
			case R.id.ll_allTime:// 顺便在此处根据index重新搜索
			case R.id.ll_oneMonthAgo:
			case R.id.ll_threeMonthsAgo:
			case R.id.ll_oneYearAgo:
				updateTimeFilter(view);
				break;
			case R.id.ll_allStatus:// 顺便在此处根据index重新搜索
			case R.id.ll_incomplete:
			case R.id.ll_complete:
				updateStatusFilter(view);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Moves the check mark to the tapped time row, stores its code and reloads from page 0. The
	 * tapped row must be a ViewGroup whose first child is its check icon.
	 */
	private void updateTimeFilter(View view) {
		// 重置图标，更新点击条目的状态
		checkAllTime.setVisibility(View.INVISIBLE);
		checkOneMonthAgo.setVisibility(View.INVISIBLE);
		checkThreeMonthsAgo.setVisibility(View.INVISIBLE);
		checkOneYearAgo.setVisibility(View.INVISIBLE);
		((ViewGroup) view).getChildAt(0).setVisibility(View.VISIBLE);
		// 实质内容处理
		timeFilter = view.getId()==R.id.ll_allTime? 0 : 
				view.getId()==R.id.ll_oneMonthAgo? 1 : 
					view.getId()==R.id.ll_threeMonthsAgo? 2 : 3;
		// Forces the reply to replace projectItems; without this the filtered results would be
		// appended after the rows already shown.
		pageIndex = 0;
		startThread(this, REQUEST_LOAD);
		filterPopup.dismiss();
	}
	/**
	 * Same steps as updateTimeFilter for the status rows: ll_allStatus gives 0, ll_incomplete
	 * gives 1, and the only other row that reaches here, ll_complete, gives 2.
	 */
	private void updateStatusFilter(View view) {
		// 重置图标，更新点击条目的状态
		checkAllStatus.setVisibility(View.INVISIBLE);
		checkIncomplete.setVisibility(View.INVISIBLE);
		checkComplete.setVisibility(View.INVISIBLE);
		((ViewGroup) view).getChildAt(0).setVisibility(View.VISIBLE);
		// 实质内容处理
		statusFilter = view.getId()==R.id.ll_allStatus? 0 : 
					view.getId()==R.id.ll_incomplete? 1 : 2;
		pageIndex = 0;
		startThread(this, REQUEST_LOAD);
		filterPopup.dismiss();
	}

	/**
	 * Task id passed to startThread and matched both in run and against msg.what in handleAction.
	 */
	private static final int REQUEST_LOAD = 0;
	@Override
	public String run(int witchTask) {
		String requestResult = null;
		switch (witchTask) {
		case REQUEST_LOAD:
			requestResult = ProjectRequest.getInstance().loadProjects("", 
					timeFilter, statusFilter, pageIndex, 20);
			break;
		default:
			break;
		}
		return requestResult;
	}

	@Override
	public void handleAction(Message msg) {
		// Ends the pull indicator first, so it stops even when the reply fails, carries an error
		// or cannot be parsed.
		projectListView.onRefreshComplete();
		String result = (String) msg.obj;
		try {
			JSONObject json = new JSONObject(result);
			boolean isSucess = json.optBoolean("IsSuccess");
			int resultCode = json.optInt("ResultCode");
			String message = json.optString("Message");
			// IsSuccess must be true and ResultCode must be 0. A missing IsSuccess reads as false
			// and a missing ResultCode reads as 0, so a reply without IsSuccess counts as a
			// failure and shows its Message.
			if (isSucess && resultCode == 0) {
				JSONObject jsonObject = json.optJSONObject("Data");
				if (jsonObject != null) {
					switch (msg.what) {
					case REQUEST_LOAD:
						// Shows the server's TotalCount, not the size of projectItems, so the full
						// match count appears even while only some pages are loaded.
						projectCountText.setText(String.valueOf(jsonObject.optInt("TotalCount")));
						List<ProjectItem> nextList = JsonUtil.parseList(
								jsonObject.optString("ProjectList"), ProjectItem.class);
						// Page 0 replaces the list and later pages append to it. For example, 20
						// rows on page 0 plus 20 rows on page 1 give 40 rows.
						if (pageIndex == 0) {
							projectItems.clear();
						}
						if (!nextList.isEmpty()) {
							projectItems.addAll(nextList);
						}
						projectAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			} else {
				UiHelper.showShortToast(this, message);
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON leaves the list and the count unchanged; only the
			// stack trace is printed.
			e.printStackTrace();
		}
	}
	
}
