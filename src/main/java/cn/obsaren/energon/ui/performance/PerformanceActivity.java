/*
 * Shows one user's KPI records for a chosen month or quarter: summary totals, self and superior
 * comments, and edit actions that depend on whether the viewer is the target user or that user's
 * superior. Each network call is started with startThread(this, id). run(id) sends the matching
 * request, and handleAction later gets the reply string in msg.obj, with the same id in msg.what.
 * For the viewer's own KPIs the local DAO cache is the source: every successful write saves there
 * and sends a refresh broadcast, and the receiver reloads kpiList from the cache. For another
 * user, task 0 fetches kpiList from the server. In both cases loadKpiItems filters kpiList down to
 * the selected period in kpiItemList, and updateSummary redraws the totals and comments.
 */
package cn.obsaren.energon.ui.performance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.KpiCommentAdapter;
import cn.obsaren.energon.adapter.KpiExpandableAdapter;
import cn.obsaren.energon.adapter.KpiExpandableAdapter.GoalClickListener;
import cn.obsaren.energon.adapter.KpiExpandableAdapter.RealClickListener;
import cn.obsaren.energon.api.KpiRequests;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.performance.Kpi;
import cn.obsaren.energon.model.performance.Kpi.KpiComment;
import cn.obsaren.energon.model.performance.Kpi.KpiItem;
import cn.obsaren.energon.serv.SyncKpiService;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.view.EditDialog;
import cn.obsaren.energon.widget.DatePickerPopupWindow;
import cn.obsaren.energon.widget.DatePickerPopupWindow.DisplayMode;
import cn.obsaren.energon.widget.DatePickerPopupWindow.OnDateSelectedListener;

import com.google.gson.Gson;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.MyListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task ids 0 to 7 mean the same action in run and in handleAction, so a new request needs a
 * matching case in both switches.
 */
public class PerformanceActivity extends BaseActivity implements OnClickListener, NetTask {

	/**
	 * Serializes kpiItemList and the comment list back into the JSON fields of currentKpi before
	 * it is saved to the cache.
	 */
	private static final Gson gson = new Gson();

	@ViewInject(R.id.iv_back)
	private ImageView backButton;

	@ViewInject(R.id.tv_title)
	private TextView titleText;

	@ViewInject(R.id.rg_switchTab)
	private RadioGroup switchTabGroup;

	// 筛选按钮
	@ViewInject(R.id.tv_date)
	private TextView dateText;

	/**
	 * Built on the first tap of the date text and reused after that.
	 */
	private DatePickerPopupWindow dateDialog;
	/**
	 * The selected period: month runs from 1 to 12 and quarter from 1 to 4. loadKpiItems matches
	 * records against these values, and new KPI records get their time tag from them.
	 */
	private int year;
	private int month;
	private int quarter;

	@ViewInject(R.id.tv_kpi)
	private TextView kpiText;
	@ViewInject(R.id.tv_finishedKpi)
	private TextView finishedKpiText;
	@ViewInject(R.id.tv_complianceRate)
	private TextView complianceRateText;
	@ViewInject(R.id.fl_addKpi)
	private FrameLayout addKpiLayout;

	// 数据列表
	@ViewInject(R.id.elv_data)
	private ExpandableListView dataList;

	@ViewInject(R.id.ll_selfComment)
	private LinearLayout selfCommentLayout;
	@ViewInject(R.id.tv_editSelfComment)
	private TextView editSelfCommentText;
	@ViewInject(R.id.lv_selfComment)
	private MyListView selfCommentList;

	@ViewInject(R.id.ll_superiorComment)
	private LinearLayout superiorCommentLayout;
	@ViewInject(R.id.tv_editSuperiorComment)
	private TextView editSuperiorCommentText;
	@ViewInject(R.id.lv_superiorComment)
	private ListView superiorCommentList;

	@ViewInject(R.id.fl_switchLockKpi)
	private FrameLayout switchLockLayout;
	@ViewInject(R.id.iv_switchLockKpi)
	private ImageView switchLockImage;

	// adapter
	private KpiExpandableAdapter kpiAdapter;

	// data-source
	private EditDialog inputDialog;
	/**
	 * The user whose KPIs are shown. It equals currentUserId when no userId extra is passed or the
	 * extra names the viewer.
	 */
	private String targetUserId;
	private String currentUserId;
	private List<Kpi> kpiList = new ArrayList<Kpi>(); // 全部KPI列表
	private List<KpiItem> kpiItemList = new ArrayList<KpiItem>(); // 数据列表(当前显示)
	/**
	 * Set before showKpiItemDialog. It picks both how the dialog is prepared and which branch its
	 * confirm button runs.
	 */
	private int actionType = 101; // 101.添加KPI 102.设置目标 103.设置实际
	/**
	 * Replaced by loadKpiItems whenever a record matches the selected period. Tasks 1, 2 and 5 to
	 * 7 read currentKpi and currentItem, so both must be set before startThread is called.
	 */
	private Kpi currentKpi = new Kpi();
	private KpiItem currentItem = new KpiItem(); // 各种操作的对象
	private boolean isSelf = false; // 当前查看的是否自己的考勤
	private boolean isSuperior = false; // 当前用户是否是上级
	/**
	 * Also sent to the server by tasks 0 and 1, and it picks M or Q time tags in loadKpiItems.
	 */
	private int dateMode = 0; // 筛选方式: 0.MONTH 1.QUARTER

	@Override
	protected int getLayoutId() {
		return R.layout.activity_performance;
	}

	@Override
	protected void initData() {
		targetUserId = getIntent().getStringExtra("userId");
		currentUserId = MyApplication.getInstance().getCachedUserId();
		// A blank userId extra, or one equal to the cached user id, means the viewer is looking at
		// their own KPIs.
		if (StringUtils.isBlank(targetUserId) || currentUserId.equals(targetUserId)) {
			targetUserId = currentUserId;
			isSelf = true;
		}

		if (!isSelf) {
			Contact c = MyApplication.getInstance().findContact(targetUserId);
			titleText.setText(String.format("%s的考勤", c.getUser_name()));

			Contact cacheUser = MyApplication.getInstance().findContact(targetUserId);
			// The viewer counts as superior only when the target's cached contact lists the
			// viewer's id as its superior; this unlocks the lock switch and superior comments in
			// initView.
			if (currentUserId.equals(cacheUser.getSuperiorID())) {
				isSuperior = true;
			}
		}

		year = Calendar.getInstance().get(Calendar.YEAR);
		month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// Maps a month to its quarter, e.g. month 5 is not below 4 but is below 7, so quarter is
		// 2.
		quarter = month < 4 ? 1 : (month < 7 ? 2 : (month < 10 ? 3 : 4));
		// Month is zero-padded, so March shows as the year followed by .03.
		dateText.setText(year + "." + String.format(Locale.getDefault(), "%02d", month));

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(refreshReceiver, new IntentFilter("com.talvevo.kpi.refresh"));
	}

	@Override
	protected void initView() {
		// The viewer's own page gets add-KPI and self comment; a superior gets the lock switch and
		// superior comment; anyone else sees a read-only page.
		if (isSelf) {
			addKpiLayout.setVisibility(View.VISIBLE);
			editSelfCommentText.setVisibility(View.VISIBLE);
		} else if (isSuperior) {
			switchLockLayout.setVisibility(View.VISIBLE);
			editSuperiorCommentText.setVisibility(View.VISIBLE);
		}

		switchTabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_month) {
					dateMode = 0;
					dateText.setText(year + "." + String.format(Locale.getDefault(), "%02d", month));
				} else if (checkedId == R.id.rb_quarter) {
					dateMode = 1;
					String quarters;
					if (quarter == 1)
						quarters = "第一季度";
					else if (quarter == 2)
						quarters = "第二季度";
					else if (quarter == 3)
						quarters = "第三季度";
					else
						quarters = "第四季度";
					dateText.setText(year + "." + quarters);
				}
				// Changing tabs changes dateMode. For the viewer's own data the broadcast makes
				// the receiver reload the cache and refilter it; for others, task 0 fetches again,
				// because the server request takes dateMode.
				if (isSelf)
					sendRefreshBroadcast();
				else
					startThread(PerformanceActivity.this, 0);
			}
		});

		backButton.setOnClickListener(this);
		dateText.setOnClickListener(this);
		addKpiLayout.setOnClickListener(this);
		editSelfCommentText.setOnClickListener(this);
		editSuperiorCommentText.setOnClickListener(this);
		switchLockImage.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		// 设置KPI列表的适配器
		kpiAdapter = new KpiExpandableAdapter(this, kpiItemList);
		dataList.setAdapter(kpiAdapter);
		dataList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The lock is checked before anything else, so a locked KPI can't have items
				// deleted.
				if (currentKpi.getLocked() == 1) {
					UiHelper.showShortToast(PerformanceActivity.this, "本条KPI已被上级锁定，无法更改");
					return true;
				}
				if (isSelf) {
					// The long-click position counts flat rows of groups and visible children, so
					// it is turned into a packed position and only the group index is used; a long
					// press on a child row still selects its group's item.
					long packed = dataList.getExpandableListPosition(position);
					currentItem = kpiItemList.get(ExpandableListView.getPackedPositionGroup(packed));
					new AlertDialog.Builder(PerformanceActivity.this).setMessage("确定删除" + currentItem.getName() + "?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Task 7 deletes currentItem on the server; handleAction
									// removes it locally only when the reply's Data reports
									// success.
									startThread(PerformanceActivity.this, 7);
								}
							}).setNegativeButton("取消", null).create().show();
				}
				return true;
			}
		});
		kpiAdapter.setGoalClickListener(new GoalClickListener() {
			@Override
			public void onGoalClick(View target, int groupPosition, int childPosition) {
				if (currentKpi.getLocked() == 1) {
					UiHelper.showShortToast(PerformanceActivity.this, "本条KPI已被上级锁定，无法更改");
					return;
				}
				actionType = 102;
				// Goal and actual edits always act on the group's item; childPosition is not used.
				currentItem = kpiItemList.get(groupPosition);
				showKpiItemDialog();
			}
		});
		kpiAdapter.setRealClickListener(new RealClickListener() {
			@Override
			public void onRealClick(View target, int groupPosition, int childPosition) {
				if (currentKpi.getLocked() == 1) {
					UiHelper.showShortToast(PerformanceActivity.this, "本条KPI已被上级锁定，无法更改");
					return;
				}
				actionType = 103;
				currentItem = kpiItemList.get(groupPosition);
				showKpiItemDialog();
			}
		});

		// For the viewer's own data the cache is shown first, with a loading dialog only when the
		// cache is empty; the refresh receiver dismisses that dialog.
		if (isSelf) {
			// 先取缓存
			List<Kpi> cachedList = EnergonDao.getInstance().findAllKpis();
			if (cachedList.size() == 0) {
				UiHelper.showCancelableDialog(this, null, "正在加载");
			} else {
				kpiList.addAll(cachedList);
				loadKpiItems();
			}
			// 再请求刷新缓存
			SyncKpiService.syncKpi(this, targetUserId);
		} else {
			// 直接请求数据
			startThread(this, 0);
		}
	}

	/**
	 * Shows comment sections only when the period has items, then totals planned and accomplished
	 * counts over kpiItemList and derives the compliance rate.
	 */
	private void updateSummary() {
		if (kpiItemList.size() == 0) {
			selfCommentLayout.setVisibility(View.GONE);
			superiorCommentLayout.setVisibility(View.GONE);
		} else {
			selfCommentLayout.setVisibility(View.VISIBLE);
			superiorCommentLayout.setVisibility(View.VISIBLE);
			// 加载点评
			List<KpiComment> list = currentKpi.getKpiCommentList();
			List<KpiComment> selfList = new ArrayList<KpiComment>();
			List<KpiComment> superiorList = new ArrayList<KpiComment>();
			// A comment created by the target user goes to the self list; every other comment,
			// whoever wrote it, goes to the superior list.
			for (KpiComment c : list) {
				if (targetUserId.equals(c.getCreateBy())) {
					selfList.add(c);
				} else {
					superiorList.add(c);
				}
			}
			selfCommentList.setAdapter(new KpiCommentAdapter(this, selfList));
			superiorCommentList.setAdapter(new KpiCommentAdapter(this, superiorList));
		}

		// 计算全部过后的结果
		long handled = 0;
		long finished = 0;
		// Sums across all items of the selected period; the totals are longs so many int values
		// can't overflow.
		for (KpiItem item : kpiItemList) {
			handled += item.getPlanned();
			finished += item.getAccomplished();
		}
		kpiText.setText(String.valueOf(handled));
		finishedKpiText.setText(String.valueOf(finished));
		// Example: planned total 8 and accomplished total 6 give 6 / 8 = 0.75, and 0.75 × 100 =
		// 75, shown as 75%. With both totals 0, 0/0 is NaN and the int cast turns it into 0, so 0%
		// is shown.
		complianceRateText.setText(String.format("%s%%", (int) (finished * 1.0f / handled * 100)));
		// Locked 0 shows the switch off; any other value shows it on.
		if (isSuperior) {
			switchLockImage.setImageResource(currentKpi.getLocked() == 0 ? R.drawable.icon_switch_off
					: R.drawable.icon_switch_on);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			terminate(v);
			break;
		case R.id.tv_date: // 展示日期控件
			if (dateDialog == null) {
				dateDialog = new DatePickerPopupWindow(this);
				dateDialog.setOnDateSelectedListener(new OnDateSelectedListener() {
					@Override
					public void onDateSelected(int _year, int _month, int _quarter) {
						year = _year;
						month = _month;
						quarter = _quarter;
						if (dateMode == 0) { // 月
							dateText.setText(String.format("%s.%s", _year,
									String.format(Locale.getDefault(), "%02d", month)));
						} else { // 季度
							String quarters;
							if (_quarter == 1)
								quarters = "第一季度";
							else if (_quarter == 2)
								quarters = "第二季度";
							else if (_quarter == 3)
								quarters = "第三季度";
							else
								quarters = "第四季度";
							dateText.setText(String.format("%s.%s", _year, quarters));
						}
						// 自己的刷新同步，他人的重新筛选已加载数据
						if (isSelf)
							sendRefreshBroadcast();
						else
							loadKpiItems();
					}
				});
			}
			// The picker opens in month or quarter mode to match the tab that is checked.
			dateDialog.show(dateMode == 0 ? DisplayMode.MONTH : DisplayMode.QUARTER);
			break;
		case R.id.fl_addKpi: // 添加KPI指标项
			// Checked again here, not just by the button's visibility, so only the viewer's own
			// page can add items.
			if (isSelf) {
				actionType = 101;
				showKpiItemDialog();
			}
			break;
		case R.id.tv_editSelfComment:
			Bundle bundle1 = new Bundle();
			bundle1.putInt("editType", 0);
			bundle1.putString("kpiId", currentKpi.getKpiId());
			bundle1.putString("commenterId", currentUserId);
			// Request code 201 marks a self comment and 202 a superior comment; onActivityResult
			// branches on these codes.
			UiHelper.startActivityForResultWithBundle(this, EditKpiCommentActivity.class, bundle1, 201);
			break;
		case R.id.tv_editSuperiorComment:
			Bundle bundle2 = new Bundle();
			bundle2.putInt("editType", 1);
			bundle2.putString("kpiId", currentKpi.getKpiId());
			bundle2.putString("commenterId", currentUserId);
			UiHelper.startActivityForResultWithBundle(this, EditKpiCommentActivity.class, bundle2, 202);
			break;
		case R.id.iv_switchLockKpi:
			// Sends lock or unlock depending on the current state; the local flag flips only after
			// the server confirms.
			if (currentKpi.getLocked() == 0) {
				startThread(this, 5);
			} else {
				startThread(this, 6);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public String run(int taskId) {
		String response = null;
		switch (taskId) {
		case 0: // 加载KPI
			response = KpiRequests.getInstance().loadKpi(targetUserId, dateMode);
			break;
		case 1: // 新增Kpi
			// Creates the KPI record for currentKpi's time tag; on success handleAction chains
			// straight into task 2.
			response = KpiRequests.getInstance().addKpiRecord(targetUserId, currentKpi.getTimeTag(), dateMode);
			break;
		case 2: // 添加KPI项目
			response = KpiRequests.getInstance().addKpiItem(currentKpi.getKpiId(), currentItem.getName(),
					currentItem.getIndex());
			break;
		case 3: // 更新计划量
			response = KpiRequests.getInstance().updatePlanNumber(currentItem.getKpiItemId(),
					currentItem.getPlanned());
			break;
		case 4: // 更新完成量
			response = KpiRequests.getInstance().updateAccomplishNumber(currentItem.getKpiItemId(),
					currentItem.getAccomplished());
			break;
		case 5: // 锁定KPI
			response = KpiRequests.getInstance().lockKpi(currentKpi.getKpiId());
			break;
		case 6: // 解锁KPI
			response = KpiRequests.getInstance().unlockKpi(currentKpi.getKpiId());
			break;
		case 7: // 删除KPI项目
			response = KpiRequests.getInstance().deleteKpi(currentItem.getKpiItemId());
			break;
		}
		return response;
	}

	@Override
	public void handleAction(Message msg) {
		String result = (String) msg.obj;
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.optBoolean("IsSuccess");
			int resultCode = json.optInt("ResultCode");
			String resultMsg = json.optString("Message");
			// A call succeeds only when IsSuccess is true and ResultCode is 0; otherwise the
			// server's Message is toasted.
			if (success && resultCode == 0) {
				JSONObject data = json.optJSONObject("Data");
				// Tasks 3 and 4 go on without a Data object; every other task stops silently when
				// Data is absent.
				if (msg.what != 3 && msg.what != 4 && data == null)
					return;
				switch (msg.what) {
				case 0:
					// The fetched list fully replaces kpiList before the period filter runs.
					List<Kpi> list = JsonUtil.parseList(data.optString("KPIList"), Kpi.class);
					kpiList.clear();
					kpiList.addAll(list);
					// 请求网络数据的, 只加载本地数据,不保存数据库！！！
					loadKpiItems();
					break;
				case 1: // 新增Kpi
					String kpiId = data.optString("KpiID");
					// The new KpiID is stored on currentKpi before task 2 starts, because task 2
					// reads currentKpi.getKpiId().
					currentKpi.setKpiId(kpiId);
					currentItem.setKpiId(kpiId);
					// 继续添加KPI项目
					startThread(this, 2);
					break;
				case 2: // 添加KPI项目
					String kpiItemId = data.optString("KpiItemID");
					currentItem.setKpiId(currentKpi.getKpiId());
					currentItem.setKpiItemId(kpiItemId);
					// 这里只需要把新对象加入列表就可以了
					kpiItemList.add(0, currentItem);
					// The whole list is written back into currentKpi so the saved cache record
					// includes the new item.
					currentKpi.setKpiItemListJSON(gson.toJson(kpiItemList));
					// 更新数据缓存，发送通知
					EnergonDao.getInstance().save(currentKpi);
					sendRefreshBroadcast();
					break;
				case 3: // 更新计划量
				case 4: // 更新完成量
					// 本地数据库更新
					if (isSelf) {
						currentKpi.setKpiItemListJSON(gson.toJson(kpiItemList));
						EnergonDao.getInstance().save(currentKpi);
						sendRefreshBroadcast();
					} else if (isSuperior) {
						startThread(this, 0);
					}
					break;
				case 5: // 锁定KPI
				case 6: // 解锁KPI
					if (data.optBoolean("IsSuccess")) {
						// Flips 0 and 1 locally instead of fetching again, then updateSummary
						// redraws the switch icon.
						currentKpi.setLocked(currentKpi.getLocked() == 0 ? 1 : 0);
						updateSummary();
					}
					break;
				case 7: // 删除KPI项目
					if (data.optBoolean("IsSuccess")) {
						// currentItem came from kpiItemList.get, so this removes that same object
						// before the list is written back into the cache.
						kpiItemList.remove(currentItem);
						currentKpi.setKpiItemListJSON(gson.toJson(kpiItemList));
						EnergonDao.getInstance().save(currentKpi);
						sendRefreshBroadcast();
					}
					break;
				}
			} else {
				UiHelper.showShortToast(this, resultMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return adds a comment. It is built from the returned id and content,
		// credited to the viewer and stamped with the current time.
		if (resultCode == RESULT_OK) {
			KpiComment kpiComment = new KpiComment();
			kpiComment.setCommentId(data.getStringExtra("commentId"));
			kpiComment.setCreateBy(currentUserId);
			kpiComment.setContent(data.getStringExtra("content"));
			kpiComment.setCreateTime(DateUtil.formatDateTime(Calendar.getInstance()));

			// 添加至列表
			List<KpiComment> commentList = currentKpi.getKpiCommentList();
			commentList.add(kpiComment);
			currentKpi.setKpiCommentListJSON(gson.toJson(commentList));
			// A self comment is saved and broadcast; a superior comment is only added to
			// currentKpi in memory and redrawn, not saved to the cache.
			switch (requestCode) {
			case 201: // 自述KPI点评
				EnergonDao.getInstance().save(currentKpi);
				sendRefreshBroadcast();
				break;
			case 202: // 上级KPI点评
				updateSummary();
				break;
			}
		}
	}

	/**
	 * Each refresh replaces kpiList with every cached KPI and refilters it, so the screen always
	 * matches the cache.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.talvevo.kpi.refresh".equals(intent.getAction())) {
				UiHelper.dismissDialog();
				List<Kpi> list = EnergonDao.getInstance().findAllKpis();
				kpiList.clear();
				kpiList.addAll(list);
				loadKpiItems();
			}
		}
	};

	private void sendRefreshBroadcast() {
		sendBroadcast(new Intent("com.talvevo.kpi.refresh"));
	}

	private void showKpiItemDialog() {
		// Created once. The confirm listener reads actionType when it is clicked, so one listener
		// serves all three modes.
		if (inputDialog == null) {
			inputDialog = new EditDialog(this);
			inputDialog.setConfirmListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					inputDialog.dismiss();
					switch (actionType) {
					case 101: // 添加KPI项目
						currentItem = new KpiItem();
						currentItem.setName(inputDialog.getInputText());
						// The index is set to the current item count.
						currentItem.setIndex(kpiItemList.size());
						// 月度或季度
						String timeTag = dateMode == 0 ? year + "M"
								+ String.format(Locale.getDefault(), "%02d", month) : year + "Q" + quarter;
						// 先从本地查找对应KPI记录
						Kpi kpi = EnergonDao.getInstance().findKpiByTime(timeTag);
						// The time tag is the year plus M and a two-digit month, or the year plus
						// Q and the quarter, e.g. month 3 gives the year followed by M03. If no
						// cached record has that tag, task 1 creates one first; otherwise task 2
						// adds the item to the record found.
						if (kpi == null) {
							currentKpi = new Kpi();
							currentKpi.setTimeTag(timeTag);
							startThread(PerformanceActivity.this, 1);
						} else {
							currentKpi = kpi;
							startThread(PerformanceActivity.this, 2);
						}
						break;
					case 102: // 编辑目标
						int planned;
						try {
							// The dialog is already dismissed, so non-numeric input is dropped
							// with a toast and no request is sent.
							planned = Integer.valueOf(inputDialog.getInputText());
						} catch (NumberFormatException e) {
							UiHelper.showShortToast(PerformanceActivity.this, "请输入有效数字");
							return;
						}
						currentItem.setPlanned(planned);
						startThread(PerformanceActivity.this, 3);
						break;
					case 103: // 编辑实际
						// An actual value can only be entered once the item has a goal other than
						// zero.
						if (currentItem.getPlanned() == 0) {
							UiHelper.showShortToast(PerformanceActivity.this, "请先设定目标");
							return;
						}
						int accomplished;
						try {
							accomplished = Integer.valueOf(inputDialog.getInputText());
						} catch (NumberFormatException e) {
							UiHelper.showShortToast(PerformanceActivity.this, "请输入有效数字");
							return;
						}
						currentItem.setAccomplished(accomplished);
						startThread(PerformanceActivity.this, 4);
						break;
					}
				}
			});
		}
		// Add mode starts with empty text input; goal and actual modes start with the item's
		// current number and use numeric input.
		switch (actionType) {
		case 101:
			inputDialog.setTitleText("添加KPI");
			inputDialog.setContent("");
			inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 102:
			inputDialog.setTitleText("目标");
			inputDialog.setContent(String.valueOf(currentItem.getPlanned()));
			inputDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 103:
			inputDialog.setTitleText("实际");
			inputDialog.setContent(String.valueOf(currentItem.getAccomplished()));
			inputDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		}
		inputDialog.show();
	}

	/**
	 * Rebuilds kpiItemList from kpiList for the selected period. A tag such as the year followed
	 * by M05 splits on M into its year and 5. Tags that are null or of the other kind are skipped.
	 * If several records match, all their items are added and currentKpi ends as the last match.
	 */
	private void loadKpiItems() {
		kpiItemList.clear();
		for (Kpi kpi : kpiList) { // 筛选当前时间段的KPI
			String timeTag = kpi.getTimeTag();
			if (dateMode == 0) { // 月
				if (timeTag == null || !timeTag.contains("M"))
					continue;
				int kpiYear = Integer.parseInt(timeTag.split("M")[0]);
				int kpiMonth = Integer.parseInt(timeTag.split("M")[1]);
				if (kpiYear == year && kpiMonth == month) {
					currentKpi = kpi;
					kpiItemList.addAll(kpi.getKpiItemList());
				}
			} else { // 季度
				if (timeTag == null || !timeTag.contains("Q"))
					continue;
				int kpiYear = Integer.parseInt(timeTag.split("Q")[0]);
				int kpiQuarter = Integer.parseInt(timeTag.split("Q")[1]);
				if (kpiYear == year && kpiQuarter == quarter) {
					currentKpi = kpi;
					kpiItemList.addAll(kpi.getKpiItemList());
				}
			}
		}
		// Sorts by KpiItem's natural order, then tells the adapter and refreshes the totals, so
		// the display never shows the list unsorted.
		Collections.sort(kpiItemList);
		kpiAdapter.notifyDataSetChanged();
		updateSummary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initData registered.
		unregisterReceiver(refreshReceiver);
	}
}
