/*
 * Shows a project group's milestones as a row of tabs, and the selected milestone's subtasks in a
 * swipeable list. run fetches the group detail on a worker, and handleAction passes the JSON to
 * loadMilestoneData. loadMilestoneData parses and sorts on its own thread, then posts message 0 so
 * handler builds the tabs and clicks the selected one. That click runs selectMilestone and
 * sortSubtasks, whose thread posts message 1 or 2 so handler installs a new adapter.
 * selectedSubtask, selectedPosition and selectedIndex are written by the list listeners and read
 * by run and handleAction.
 */
package cn.obsaren.energon.ui.projectmanage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.MilestoneSubtaskAdapter;
import cn.obsaren.energon.api.ProjectDocumentRequests;
import cn.obsaren.energon.api.ProjectGroupRequest;
import cn.obsaren.energon.model.CurrentMilestone;
import cn.obsaren.energon.model.MileStoneDetail;
import cn.obsaren.energon.model.MileStoneSubtask;
import cn.obsaren.energon.model.MilestoneComparator;
import cn.obsaren.energon.model.MilestoneSubtaskComparator;
import cn.obsaren.energon.model.ProcessItemDetail;
import cn.obsaren.energon.ui.base.BaseFragment;
import cn.obsaren.energon.view.MessageDialog;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.swipemenulistview.MenuCreator;
import com.talvevo.lib.widget.swipemenulistview.SwipeMenu;
import com.talvevo.lib.widget.swipemenulistview.SwipeMenuItem;
import com.talvevo.lib.widget.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MilestoneFragment extends BaseFragment implements View.OnClickListener,
		NetTask {

	/**
	 * Only DESC and CLASS_DESC are ever assigned in this class, and the sort label toggles between
	 * those two.
	 */
	public enum SortOrder {
		DESC, ASC, CLASS_DESC, CLASS_ASC
	}

	@ViewInject(R.id.milestone_listview)
	SwipeMenuListView milestoneListView;
	@ViewInject(R.id.line_tabs)
	LinearLayout tabsContainer;
	@ViewInject(R.id.horizScrollView)
	HorizontalScrollView tabScrollView;
	@ViewInject(R.id.btn_newAdd)
	TextView newAddButton;

	@ViewInject(R.id.tv_empty_msg)
	TextView emptyMessageView;
	@ViewInject(R.id.tv_sort)
	TextView sortView;

	private MilestoneSubtaskAdapter subtaskAdapter;
	private String groupId;
	private ProcessItemDetail processDetail;
	/**
	 * Milestones of the loaded process, sorted by MilestoneComparator; selectedIndex and each
	 * tab's tag are positions in this list.
	 */
	private List<MileStoneDetail> milestoneList;
	/** 当前系统时间里程碑，用于确定默认选中的里程碑 */
	private CurrentMilestone currentMilestone;
	private List<View> tabViews;
	/**
	 * The list returned by the selected milestone's getSubtaskList; DESC sorting reorders it in
	 * place and deletions remove from it.
	 */
	private List<MileStoneSubtask> subtaskList;
	/** 按分类（已完成，未完成）排序后的集合 */
	private List<MileStoneSubtask> sortedSubtaskList;
	/** 被选中的子任务，用于删除时标记当前对象 */
	private MileStoneSubtask selectedSubtask;
	/** 被选中的子任务索引值 */
	private int selectedPosition;
	/** 被选中里程碑的索引 */
	private int selectedIndex = 0;
	/**
	 * Reset to DESC by selectMilestone each time a tab is clicked.
	 */
	private SortOrder sortOrder = SortOrder.DESC;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_milestone;
	}

	@Override
	protected void initData() {
		// Read from the hosting activity's intent; run uses it for the flag 1 query, and it is
		// forwarded to MilestoneDetailActivity.
		groupId = getActivity().getIntent().getStringExtra("groupId");
	}

	@Override
	protected void initView(View rootView) {
		IntentFilter filter = new IntentFilter("refresh_milestone");
		// Registered on the activity here and unregistered in onDestroy; refreshReceiver reloads
		// everything when this action arrives.
		getActivity().registerReceiver(refreshReceiver, filter);

		newAddButton.setOnClickListener(this);

		milestoneListView.setMenuCreator(swipeMenuCreator);
		milestoneListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Positions index the adapter's current list, which is sortedSubtaskList
						// after a CLASS_DESC sort and subtaskList after a DESC sort.
						selectedSubtask = subtaskAdapter.getSubtask(position);
						selectedPosition = position;
						switch (index) {
						// swipeMenuCreator adds a single item, so index 0 is delete, which runs
						// here without the confirmation dialog used on long press.
						case 0:
							deleteSubtask();
							break;
						}
					}
				});

		milestoneListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		milestoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MileStoneSubtask subtask = subtaskAdapter
						.getSubtask(position);

				Bundle bundle = new Bundle();
				bundle.putString("groupId", groupId);
				bundle.putSerializable("processDetail", processDetail);
				bundle.putSerializable("subtask", subtask);
				// Sends the milestone entity of the currently selected tab along with the tapped
				// subtask.
				bundle.putSerializable("milestone", milestoneList.get(
						selectedIndex).getMileStoneEntity());

				UiHelper.startActivityWithBundle(mActivity,
						MilestoneDetailActivity.class, bundle);
			}
		});

		milestoneListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedSubtask = subtaskAdapter.getSubtask(position);
				selectedPosition = position;

				final MessageDialog dialog = new MessageDialog(mActivity,
						"提示", "确定要删除该任务吗？");
				dialog.setRightClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The left button confirms; deleteSubtask then acts on the selectedSubtask stored
				// at the top of this listener.
				dialog.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						deleteSubtask();
					}
				});

				dialog.show();
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});

		sortView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label then names the other arrangement: after switching to CLASS_DESC it
				// reads 倒序, after switching to DESC it reads 分类.
				sortOrder = (sortOrder == SortOrder.CLASS_DESC) ? SortOrder.DESC
						: SortOrder.CLASS_DESC;
				sortView.setText((sortOrder == SortOrder.CLASS_DESC) ? "倒序"
						: "分类");
				// Re-sorts the current subtaskList in the background and replaces the adapter
				// through handler.
				sortSubtasks();
			}
		});
	}

	@Override
	protected void afterViewInit() {
		// Starts the first load once views are injected; the refresh broadcast also calls
		// loadData.
		loadData();
	}

	@Override
	public String run(int flags) {
		// Runs on the worker started by startThread; flags 1 to 3 come from loadData,
		// updateSubtaskState and deleteSubtask, and any other flag yields null.
		switch (flags) {
		case 1:
			return ProjectGroupRequest.getInstance().queryGroupProjectDetail(
					groupId);
		case 2:
			// Sends whatever state selectedSubtask holds at the moment the worker runs.
			return ProjectGroupRequest.getInstance().updateSubtaskState(
					selectedSubtask.getBusinessSubtaskId(),
					selectedSubtask.getSubtaskState());
		case 3:
			return ProjectDocumentRequests.getInstance().deleteSubtask(
					selectedSubtask.getBusinessSubtaskId());
		}
		return null;
	}

	@Override
	public void handleAction(Message msg) {
		String result = (String) msg.obj;
		UiHelper.dismissDialog();
		// Only flags 1 and 3 have a branch here; a flag 2 reply just dismisses the dialog.
		switch (msg.what) {
		case 1:
			loadMilestoneData(result);
			break;
		case 3:
			try {
				// Any exception while parsing or reading the response lands in the catch below and
				// is shown as a failed commit.
				ApiResponse response = JsonUtil.parseObject(result, ApiResponse.class);
				if (response.isSuccess()) {
					UiHelper.showToastRes(mActivity, R.string.commit_success);
					// The row is removed only after the server reports success. The removal uses
					// the subtask captured when the row was chosen.
					subtaskList.remove(selectedSubtask);
					// After a CLASS_DESC sort the adapter shows sortedSubtaskList, so the subtask
					// is removed there too before notifyDataSetChanged redraws.
					if (sortOrder == SortOrder.CLASS_DESC && sortedSubtaskList != null)
						sortedSubtaskList.remove(selectedSubtask);
					subtaskAdapter.notifyDataSetChanged();
				} else {
					UiHelper.showToastRes(mActivity, R.string.commit_fail);
				}
			} catch (Exception e) {
				UiHelper.showToastRes(mActivity, R.string.commit_fail);
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == newAddButton) {
			// Without loaded milestones there is no entity to attach, so the tap does nothing.
			if (CollectionUtil.isEmpty(milestoneList))
				return;
			Bundle bundle = new Bundle();
			bundle.putString("groupId", groupId);
			bundle.putSerializable("milestone", milestoneList.get(selectedIndex)
					.getMileStoneEntity());
			bundle.putSerializable("processDetail", processDetail);
			// Opens the same screen as an item click, but without a subtask extra.
			UiHelper.startActivityWithBundle(mActivity,
					MilestoneDetailActivity.class, bundle);
		}
	}

	void loadMilestoneData(final String jsonData) {
		// Parsing runs on a plain thread, and results reach the UI only through handler message 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject data = new JSONObject(jsonData)
							.getJSONObject("Data");
					String s = data.getJSONObject("BusinessProcessInfo")
							.toString();
					processDetail = JsonUtil.parseObject(s, ProcessItemDetail.class);
					milestoneList = processDetail.getMilestoneList();
					// Sorts the list returned by getMilestoneList in place, so tab order follows
					// MilestoneComparator.
					Collections.sort(milestoneList, new MilestoneComparator());
					// A missing or unparsable pCurrentMilestoneInfo is caught here, keeping the
					// previous selectedIndex instead of aborting the load.
					try {
						String s2 = data.getJSONObject("pCurrentMilestoneInfo")
								.toString();
						currentMilestone = JsonUtil.parseObject(s2, CurrentMilestone.class);
						if (currentMilestone != null) {
							// Treats the server index as one-based: milestoneIndex 3 selects
							// position 2, and 0 or less becomes 0.
							selectedIndex = currentMilestone
									.getMilestoneIndex() - 1;
							if (selectedIndex < 0)
								selectedIndex = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Clamps to the last tab: index 4 with 3 milestones becomes 2, and an empty
					// list gives max(0, -1) = 0.
					if (selectedIndex >= milestoneList.size())
						selectedIndex = Math.max(0, milestoneList.size() - 1);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					// On any other parse failure no message is posted, so the tabs and list keep
					// their previous content.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 创建里程碑标签
	 */
	void buildTabs() {
		// With no milestones only the empty message is shown; existing tabs are not removed on
		// this path.
		if (CollectionUtil.isEmpty(milestoneList)) {
			emptyMessageView.setVisibility(View.VISIBLE);
			return;
		}
		emptyMessageView.setVisibility(View.GONE);
		tabsContainer.removeAllViews();
		tabViews = new ArrayList<View>();
		for (int i = 0; i < milestoneList.size(); i++) {
			MileStoneDetail milestone = milestoneList.get(i);
			View tabItem = (View) View.inflate(mActivity,
					R.layout.item_milestone_tab, null);
			TextView titleView = (TextView) tabItem.findViewById(R.id.tv_tab);
			titleView.setText(milestone.getMileStoneEntity()
					.getMilestoneName());
			// The tag carries the tab's position, read back in the click listener.
			tabItem.setTag(i);
			tabItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// selectMilestone takes the index from the tag, so it does not depend on
					// selectedIndex being updated first.
					selectMilestone((Integer) v.getTag());
					selectedIndex = (Integer) v.getTag();
					// Resets every tab to gray with a hidden underline before the clicked one is
					// highlighted in golden.
					for (View item : tabViews) {
						((TextView) item.findViewById(R.id.tv_tab))
								.setTextColor(getResources().getColor(
										R.color.gray_66));
						item.findViewById(R.id.vw_tab_line).setVisibility(
								View.INVISIBLE);
					}
					((TextView) v.findViewById(R.id.tv_tab)).setTextColor(
							(getResources().getColor(R.color.golden)));
					v.findViewById(R.id.vw_tab_line).setVisibility(View.VISIBLE);

					// Assumes equal tab widths: a 900 px scroll view with 3 tabs and selectedIndex
					// 2 scrolls to 900 / 3 * 2 = 600, with integer division done before the
					// multiply.
					tabScrollView
							.smoothScrollTo(
									tabScrollView.getWidth() / tabViews.size()
											* selectedIndex, 0);
				}
			});
			tabsContainer.addView(tabItem);
			tabViews.add(tabItem);
		}
	}

	/**
	 * Every tab selection switches back to DESC order and resets the label before sorting.
	 */
	void selectMilestone(int index) {
		subtaskList = milestoneList.get(index).getSubtaskList();
		sortOrder = SortOrder.DESC;
		sortView.setText("倒序");
		sortSubtasks();
	}

	/**
	 * 按当前排序方式排序子任务（倒序或按完成状态分类）
	 */
	void sortSubtasks() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// DESC sorts subtaskList in place with MilestoneSubtaskComparator and posts
				// message 1.
				if (sortOrder == SortOrder.DESC) {
					Collections.sort(subtaskList,
							new MilestoneSubtaskComparator());
					handler.sendEmptyMessage(1);
				} else if (sortOrder == SortOrder.CLASS_DESC) {
					List<MileStoneSubtask> listDone = new ArrayList<MileStoneSubtask>();
					List<MileStoneSubtask> listUndone = new ArrayList<MileStoneSubtask>();
					// An empty or null subtaskList posts nothing, so the previously installed
					// adapter stays.
					if (!CollectionUtil.isEmpty(subtaskList)) {
						sortedSubtaskList = new ArrayList<MileStoneSubtask>();
						for (MileStoneSubtask subtask : subtaskList) {
							if (subtask.getSubtaskState() == 1) {
								listDone.add(subtask);
							} else {
								listUndone.add(subtask);
							}
						}
						sortedSubtaskList.addAll(listUndone);
						sortedSubtaskList.addAll(listDone);
						handler.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}

	/**
	 * 创建ListView 左滑菜单
	 */
	MenuCreator swipeMenuCreator = new MenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			// Builds a red delete item 60 dp wide; being the only item, it is index 0 in
			// onMenuItemClick.
			SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
					0x25)));
			deleteItem.setWidth(dpToPx(60));
			deleteItem.setIcon(R.drawable.ic_delete);
			menu.addMenuItem(deleteItem);
		}
	};

	/**
	 * 加载里程碑数据
	 */
	public void loadData() {
		// Flag 1's result reaches loadMilestoneData through handleAction.
		startThread(this, 1, true);
	}

	/**
	 * 同步子任务状态到服务器
	 */
	public void updateSubtaskState(MileStoneSubtask subtask) {
		// Stores the subtask for run to read when flag 2 executes.
		selectedSubtask = subtask;
		startThread(this, 2, false);
	}

	/**
	 * 删除选中的子任务
	 */
	private void deleteSubtask() {
		// Relies on selectedSubtask having been set by the long-press or swipe-menu listener.
		startThread(this, 3, false);
	}

	int dpToPx(int dp) {
		// Scales by the display density: 60 dp at density 2.0 gives 120 px, and the cast truncates
		// any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/** 收到刷新广播后重新加载数据 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("refresh_milestone".equals(intent.getAction())) {
				// Reloads only once an adapter exists, i.e. after a subtask list has been shown at
				// least once.
				if (subtaskAdapter != null) {
					loadData();
				}
			}
		}
	};

	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the fragment.
	 * Message 0 builds tabs, and messages 1 and 2 install an adapter over subtaskList or
	 * sortedSubtaskList.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				buildTabs();
				if (!CollectionUtil.isEmpty(milestoneList)) {
					// Clicking the selected tab drives the whole selection path: highlight,
					// selectMilestone and the subtask sort.
					tabViews.get(selectedIndex).performClick();
				}
			} else if (msg.what == 1 || msg.what == 2) {
				switch (msg.what) {
				case 1:
					subtaskAdapter = new MilestoneSubtaskAdapter(mActivity,
							subtaskList, MilestoneFragment.this);
					break;
				case 2:
					subtaskAdapter = new MilestoneSubtaskAdapter(mActivity,
							sortedSubtaskList, MilestoneFragment.this);
					break;
				}
				// A fresh adapter replaces the old one, so list positions refer to the list just
				// sorted.
				milestoneListView.setAdapter(subtaskAdapter);
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	@Override
	public void onDestroy() {
		if (subtaskAdapter != null) {
			subtaskAdapter = null;
		}

		// Pairs with the registerReceiver call in initView; skipping it would leave the receiver
		// registered on the activity.
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
}
