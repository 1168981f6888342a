/*
 * Shows the subtasks of one project, identified by the "projectId" extra, and lets the user narrow
 * them by completion state and by executor. afterViewInit binds the adapter to filteredSubtasks
 * and requests the project detail. handleAction flattens every milestone's subtasks into
 * allSubtasks and then calls refreshSubtasks. Filtering happens locally: the state tabs and the
 * executor popup only change stateFilter or executorId and call refreshSubtasks, which rebuilds
 * filteredSubtasks from allSubtasks without another request.
 */
package cn.obsaren.energon.ui.schedule;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ExecutorFilterAdapter;
import cn.obsaren.energon.adapter.MileStoneAdapter;
import cn.obsaren.energon.api.ProjectRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.MileStoneDetail;
import cn.obsaren.energon.model.MileStoneSubtask;
import cn.obsaren.energon.model.ProcessItemDetail;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目进度详情页面
 */
public class ProjectScheduleDetailActivity extends BaseActivity implements
		View.OnClickListener, NetTask {
	@ViewInject(R.id.fl_taskExecutor)private FrameLayout executorLayout;
	@ViewInject(R.id.tv_taskCount)private TextView taskCountText;
	@ViewInject(R.id.tv_complete)private TextView completeText;
	@ViewInject(R.id.tv_incomplete)private TextView incompleteText;
	@ViewInject(R.id.tv_delayComplete)private TextView delayCompleteText;
	@ViewInject(R.id.completeIndicator)private View completeIndicatorView;
	@ViewInject(R.id.incompleteIndicator)private View incompleteIndicatorView;
	@ViewInject(R.id.delayCompleteIndicator)private View delayCompleteIndicatorView;
	@ViewInject(R.id.lv_tasks)private ListView taskListView;
	
	private PopupWindow executorPopup;
	/**
	 * Built together with executorPopup over the contacts gathered at that time, so its positions
	 * index that contact list.
	 */
	private ExecutorFilterAdapter executorAdapter;
	private MileStoneAdapter taskAdapter;
	
	/**
	 * executorId stays null until an executor is picked, and refreshSubtasks treats a blank value
	 * as no executor filtering.
	 */
	private String projectId, executorId;
	
	// 过滤的是一个服务器端的数据，需要保存记录
	private List<MileStoneSubtask> allSubtasks = new ArrayList<MileStoneSubtask>();
	// 过滤的记录由adapter持有，其变化只需通知adapter
	private List<MileStoneSubtask> filteredSubtasks = new ArrayList<MileStoneSubtask>();
	// 0,1,2分别代表待完成、完成、延期完成
	private int stateFilter = 1;
	
	/**
	 * Reads the "projectId" extra, which run later sends as the detail query.
	 */
	@Override
	protected void initData() {
		// 获取projectId
		projectId = getIntent().getStringExtra("projectId");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_project_schedule_detail;
	}
	
	@Override
	protected void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		executorLayout.setOnClickListener(this);
		findViewById(R.id.fl_complete).setOnClickListener(this);
		findViewById(R.id.fl_incomplete).setOnClickListener(this);
		findViewById(R.id.fl_delayComplete).setOnClickListener(this);
		taskListView.setEmptyView(findViewById(R.id.emptyView));
	}
	
	@Override
	protected void afterViewInit() {
		// The adapter is given filteredSubtasks, which refreshSubtasks clears and refills in place
		// before notifying it.
		taskAdapter = new MileStoneAdapter(this, filteredSubtasks);
		taskListView.setAdapter(taskAdapter);
		
		startThread(this, REQUEST_DETAIL);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			terminate(view);
			break;
		case R.id.fl_taskExecutor:
			// The executor list is gathered from allSubtasks only when the popup is created.
			// Loading subtasks discards the popup so that it is created again here.
			if (executorPopup == null) {
				View popupView = View.inflate(this, R.layout.popup_projecttask_filter, null);
				executorPopup = new PopupWindow(popupView, -1, -1, true);
				popupView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						executorPopup.dismiss();
						return true;// 此处消费了触屏事件，parent会拦截
					}
				});
				executorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
				// 初始化listview
				final ListView executorList = (ListView) popupView.findViewById(R.id.lv_executors);
				executorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 设置选中项，改变选择者id并重新过滤，关闭popup
						executorAdapter.setSelectedPosition(position);
						// The picked contact's user id has to match the getSubtaskOwner values,
						// because refreshSubtasks compares them with equals.
						executorId = executorAdapter.getContact(position).getUser_id();
						executorPopup.dismiss();
						
						refreshSubtasks();
					}
				});
				// 汇总子任务的执行者
				Set<String> set = new HashSet<String>();
				List<Contact> contactsList = new ArrayList<Contact>();
				// The set removes duplicate owner ids, so an executor with several subtasks
				// appears once, and blank owners are skipped.
				for (MileStoneSubtask subtask : allSubtasks) {
					if (!StringUtils.isBlank(subtask.getSubtaskOwner())) {// 去除为空的
						set.add(subtask.getSubtaskOwner());
					}
				}
				// HashSet iteration order is unspecified, so the popup list does not follow
				// subtask order. Each owner id is looked up as a contact through MyApplication.
				for (String s : set) {// 遍历set，将相关的联系人添加进汇总表中
					contactsList.add(MyApplication.getInstance().findContact(s));
				}
				executorAdapter = new ExecutorFilterAdapter(this, contactsList);
				executorList.setAdapter(executorAdapter);
			}
			// Runs on every tap, so a popup kept from an earlier tap keeps its adapter and its
			// selected position.
			executorPopup.showAsDropDown(executorLayout);
			break;
		case R.id.fl_complete:
		case R.id.fl_incomplete:
		case R.id.fl_delayComplete:
			updateStateTab(view);
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the tapped tab and filters again locally with no new request. Each tab must be a
	 * ViewGroup whose child 0 is a TextView and whose child 1 is its indicator view.
	 */
	private void updateStateTab(View view) {
		int defaultColor = ContextCompat.getColor(this, R.color.comm_gray);
		int selectedColor = ContextCompat.getColor(this, R.color.golden);
		// 初始化
		completeText.setTextColor(defaultColor);
		incompleteText.setTextColor(defaultColor);
		delayCompleteText.setTextColor(defaultColor);
		completeIndicatorView.setVisibility(View.GONE);
		incompleteIndicatorView.setVisibility(View.GONE);
		delayCompleteIndicatorView.setVisibility(View.GONE);
		// 设置选中效果
		((TextView) ((ViewGroup) view).getChildAt(0)).setTextColor(selectedColor);
		((ViewGroup) view).getChildAt(1).setVisibility(View.VISIBLE);
		// 设置过滤条件
		stateFilter = view.getId() == R.id.fl_incomplete ? 0 : 
			view.getId() == R.id.fl_complete ? 1 : 2;
		refreshSubtasks();
	}

	/**
	 * Id of the only task this screen starts, shared by run and handleAction.
	 */
	private static final int REQUEST_DETAIL = 0;
	@Override
	public String run(int witchTask) {
		String requestResult = null;
		switch (witchTask) {
		case REQUEST_DETAIL:
			requestResult = ProjectRequest.getInstance().queryProjectDetail(projectId);
			break;
		default:
			break;
		}
		return requestResult;
	}

	@Override
	public void handleAction(Message msg) {
		String result = (String) msg.obj;
		try {
			JSONObject json = new JSONObject(result);
			boolean isSucess = json.optBoolean("IsSuccess");
			int resultCode = json.optInt("ResultCode");
			String message = json.optString("Message");
			// Needs IsSuccess true and ResultCode 0; otherwise the server's Message is shown as a
			// toast and the lists stay as they were.
			if (isSucess && resultCode == 0) {
				JSONObject jsonObject = json.optJSONObject("Data");
				if (jsonObject != null) {
					switch (msg.what) {
					case REQUEST_DETAIL:
						ProcessItemDetail projectDetail = JsonUtil.parseObject(
								jsonObject.optString("BusinessProcessInfo"), ProcessItemDetail.class);
						// A missing detail or an empty milestone list leaves allSubtasks, the
						// count and the shown list untouched.
						if (projectDetail != null && !CollectionUtil.isEmpty(projectDetail.getMilestoneList())) {
							for (MileStoneDetail milestone : projectDetail.getMilestoneList()) {
								if (!CollectionUtil.isEmpty(milestone.getSubtaskList())) {
									// Subtasks from all milestones go into one flat list, and
									// milestones with no subtasks add nothing. For example,
									// milestones with 2, 0 and 3 subtasks give 5 entries.
									allSubtasks.addAll(milestone.getSubtaskList());
								}
							}
							// The executor list must be gathered again from the loaded subtasks.
							if (executorPopup != null) {
								executorPopup.dismiss();
								executorPopup = null;
							}
							// Counts every loaded subtask, before any executor or state filtering.
							taskCountText.setText(String.valueOf(allSubtasks.size()));
							// 需重新加载一遍
							refreshSubtasks();
						}
						break;
					default:
						break;
					}
				}
			} else {
				UiHelper.showShortToast(this, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Filters in two passes: by owner when executorId is set, then by stateFilter. For example,
	 * with 6 subtasks, 4 owned by the chosen executor and 1 of those in state 1, the default
	 * complete tab shows 1 row.
	 */
	private void refreshSubtasks() {// 更新过滤后的子任务
		List<MileStoneSubtask> unfiltedList;
		if (StringUtils.isBlank(executorId)) {// 不过滤时，原列表就是过滤后的列表
			// Used directly because this method only reads the list and never modifies it.
			unfiltedList = allSubtasks;
		} else {
			unfiltedList = new ArrayList<MileStoneSubtask>();// 如果需要过滤则更新列表
			for (MileStoneSubtask subtask : allSubtasks) {// 根据用户id进行过滤
				if (executorId.equals(subtask.getSubtaskOwner())) {
					unfiltedList.add(subtask);
				}
			}
		}
		
		// Cleared and refilled rather than replaced, because the adapter was built on this list
		// instance.
		filteredSubtasks.clear();
		for (MileStoneSubtask subtask : unfiltedList) {// 根据状态再次进行过滤
			if (stateFilter == subtask.getSubtaskState()) {
				filteredSubtasks.add(subtask);
			}
		}
		
		taskAdapter.notifyDataSetChanged();
	}
}
