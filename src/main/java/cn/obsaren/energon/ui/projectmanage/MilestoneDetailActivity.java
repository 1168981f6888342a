/*
 * Lets the user create, adjust or view one milestone subtask. The intent extras read in initData
 * decide the mode in afterViewInit. An existing subtask means adjust mode. A milestone alone means
 * a new subtask seeded with that milestone's ids. Neither means a read-only view that loads the
 * subtask from the server with request code 0. Each row click opens a picker, and onActivityResult
 * writes the result into the shared mSubtask and the matching label. Saving sends mSubtask with
 * request code 1; run() performs both requests and handleAction reads msg.what with the same two
 * codes.
 */
package cn.obsaren.energon.ui.projectmanage;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ViewHolders;
import cn.obsaren.energon.api.ProjectGroupRequest;
import cn.obsaren.energon.helper.ContactNames;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.global.GlobalDefaults;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.GroupUsers;
import cn.obsaren.energon.model.MileStone;
import cn.obsaren.energon.model.MileStoneDetail;
import cn.obsaren.energon.model.MileStoneSubtask;
import cn.obsaren.energon.model.ProcessItemDetail;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.chat.MultiSelectOwnerActivity;
import cn.obsaren.energon.ui.crm.EditContentActivity;
import cn.obsaren.energon.ui.crm.SelectOwnerActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MilestoneDetailActivity extends BaseActivity implements
		OnClickListener, NetTask {
	@ViewInject(R.id.head_title)
	TextView headTitle;
	@ViewInject(R.id.head_left_btn)
	private ImageView headLeftButton;
	@ViewInject(R.id.head_right_btn)
	TextView headRightButton;

	@ViewInject(R.id.tv_milestone_name)
	TextView milestoneNameView;
	@ViewInject(R.id.et_subtask_title)
	EditText subtaskTitleEdit;
	@ViewInject(R.id.tv_subtask_partner)
	TextView subtaskPartnerView;
	@ViewInject(R.id.tv_deadline)
	TextView deadlineView;
	@ViewInject(R.id.tv_subtask_owner)
	TextView subtaskOwnerView;
	@ViewInject(R.id.tv_repeat_type)
	TextView repeatTypeView;
	@ViewInject(R.id.tv_expe_desc)
	TextView descView;
	@ViewInject(R.id.rel_subtask_owner)
	RelativeLayout subtaskOwnerLayout;
	@ViewInject(R.id.rel_deadline)
	RelativeLayout deadlineLayout;
	@ViewInject(R.id.rel_partner)
	RelativeLayout partnerLayout;
	@ViewInject(R.id.rel_repeat_type)
	RelativeLayout repeatTypeLayout;
	@ViewInject(R.id.rel_urgent)
	RelativeLayout urgentLayout;
	@ViewInject(R.id.rel_desc)
	RelativeLayout descLayout;
	/**
	 * 选择阶段的行
	 */
	@ViewInject(R.id.rel_milestone)
	RelativeLayout milestoneLayout;

	/**
	 * The subtask every picker edits and save sends. It stays null in view mode until the detail
	 * response arrives, and while it is null onClick ignores every tap except back.
	 */
	private MileStoneSubtask mSubtask;
	/**
	 * Only used as the query key for request code 0.
	 */
	private String subtaskId;
	/**
	 * Supplies the milestone list shown in the stage popup; when it is null the popup list is
	 * empty.
	 */
	private ProcessItemDetail processDetail;
	/**
	 * 阶段
	 */
	private MileStone milestone;
	/**
	 * 阶段名称
	 */
	private String milestoneName;

	/**
	 * Built on the first deadline tap and reused afterwards, so later taps do not re-read
	 * mSubtask's deadline.
	 */
	private DatePickerDialog datePickerDialog;
	/**
	 * Created once on the first stage-row tap and reused.
	 */
	private PopupWindow popupWindow;
	private String groupId;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_milestone_detail;
	}

	@Override
	protected void initData() {
		// Any of these extras may be absent; which of them are non-null selects the mode in
		// afterViewInit.
		Intent intent = getIntent();
		processDetail = (ProcessItemDetail) intent
				.getSerializableExtra("processDetail");
		milestone = (MileStone) intent.getSerializableExtra("milestone");
		mSubtask = (MileStoneSubtask) intent.getSerializableExtra("subtask");
		subtaskId = intent.getStringExtra("subtaskId");
		groupId = intent.getStringExtra("groupId");
	}

	@Override
	protected void initView() {
		headTitle.setText("添加任务");
		headLeftButton.setOnClickListener(this);
		headRightButton.setOnClickListener(this);
		subtaskOwnerLayout.setOnClickListener(this);
		deadlineLayout.setOnClickListener(this);
		partnerLayout.setOnClickListener(this);
		repeatTypeLayout.setOnClickListener(this);
		urgentLayout.setOnClickListener(this);
		descLayout.setOnClickListener(this);
		milestoneLayout.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		// Adjust mode wins even when a milestone is also passed.
		if (mSubtask != null) {
			// 调整任务
			headTitle.setText("调整任务");
			showSubtask();
		} else if (milestone != null) {
			// A new subtask starts empty except for the process and milestone ids copied from the
			// given milestone.
			mSubtask = new MileStoneSubtask();
			mSubtask.setBusinessProcessId(milestone.getBusinessProcessId());
			mSubtask.setBusinessMilestoneId(milestone.getBusinessMilestoneId());
			milestoneName = milestone.getMilestoneName();
			milestoneNameView.setText(milestoneName);
		} else {
			// View mode hides save and disables the stage row; mSubtask stays null until the
			// response for code 0 fills it.
			headRightButton.setVisibility(View.GONE);
			milestoneLayout.setClickable(false);
			headTitle.setText("查看任务");
			// 加载子任务详情
			startThread(this, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Guards every handler below against dereferencing a null mSubtask.
		if (mSubtask == null && v.getId() != R.id.head_left_btn) {
			return;
		}
		switch (v.getId()) {
		case R.id.head_left_btn:
			terminate(v);
			break;
		case R.id.head_right_btn:
			saveSubtask();
			break;
		case R.id.rel_milestone:
			showMilestonePopup();
			break;
		case R.id.rel_subtask_owner:
			// 显示负责人列表
			Bundle bundle = new Bundle();
			// Passes the current owner's name only when a contact matches the stored owner id, so
			// the picker can preselect it.
			if (!StringUtils.isBlank(mSubtask.getSubtaskOwner())) {
				Contact contact = MyApplication.getInstance().findContact(
						mSubtask.getSubtaskOwner());
				if (contact != null) {
					bundle.putString("contactName", contact.getUser_name());
				}
			}
			bundle.putString("title", "执行者");
			bundle.putInt("showType",
					SelectOwnerActivity.SelectOwnerShowType.TYPE_GROUP.ordinal());
			// Request code 2 must match the owner branch in onActivityResult.
			UiHelper.startActivityForResultWithBundle(mActivity,
					SelectOwnerActivity.class, bundle, 2);
			break;
		case R.id.rel_deadline:
			// 显示日期控件
			if (datePickerDialog == null) {
				// The initial picker date comes from the stored deadline in the slash format used
				// by loaded subtasks.
				Calendar calendar = DateUtil.parseCalendar(
						mSubtask.getDeadline(), "yyyy/MM/dd HH:mm:ss");

				datePickerDialog = new DatePickerDialog(mActivity,
						new OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based, hence the +1. The string is stored
								// unpadded in year-month-day form, so month index 2 and day 5 give
								// month "3" and day "5".
								String date = year + "-" + (monthOfYear + 1)
										+ "-" + dayOfMonth;
								deadlineView.setText(date);
								mSubtask.setDeadline(date);
							}

						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			if (!datePickerDialog.isShowing()) {
				datePickerDialog.show();
			}

			break;
		case R.id.rel_partner:
			// 选择参与者
			Bundle bundle2 = new Bundle();
			// Existing partner ids are wrapped as GroupUser objects carrying only the id, so the
			// multi-select screen can mark them as chosen.
			List<GroupUser> users2 = new ArrayList<GroupUser>();
			if (!CollectionUtil.isEmpty(mSubtask.getPartnerList())) {
				for (String userId : mSubtask.getPartnerList()) {
					GroupUser groupUser = new GroupUser();
					groupUser.setUserID(userId);
					users2.add(groupUser);
				}
			}
			bundle2.putSerializable("users", new GroupUsers(users2));
			bundle2.putString("title", "参与者");
			bundle2.putString("groupId", GlobalDefaults.projectBindGroupId);
			bundle2.putInt("showType", MultiSelectOwnerActivity.ShowType.TYPE_LIST.ordinal());
			UiHelper.startActivityForResultWithBundle(mActivity,
					MultiSelectOwnerActivity.class, bundle2, 3);

			break;
		case R.id.rel_repeat_type:
			// 显示周期选项
			Bundle b2 = new Bundle();
			b2.putString("title", "选择周期");
			// The current repeat type and day are passed so the period picker can open on them; a
			// blank day is left out.
			b2.putInt("repeatType", mSubtask.getRepeatType());
			if (!StringUtils.isBlank(mSubtask.getRepeatDay())) {
				b2.putString("repeatDay", mSubtask.getRepeatDay());
			}
			UiHelper.startActivityForResultWithBundle(mActivity,
					PeriodSelectActivity.class, b2, 5);
			break;
		case R.id.rel_desc:
			// 备注
			Bundle b3 = new Bundle();
			b3.putString("title", "备注");
			b3.putString("value", mSubtask.getDescription());
			// Request code 4 routes the edited text back to the description branch.
			UiHelper.startActivityForResultWithBundle(mActivity,
					EditContentActivity.class, b3, 4);
			break;
		}
	}

	@Override
	public String run(int code) {
		// Returns the raw response body for handleAction to parse; any code other than 0 or 1
		// yields null.
		ProjectGroupRequest request = ProjectGroupRequest.getInstance();
		String httpBody = null;
		switch (code) {
		// 查看子任务详情
		case 0:
			httpBody = request.querySubtaskDetail(subtaskId);
			break;
		// 添加子任务
		case 1:
			httpBody = request.addSubtask(mSubtask);
			break;
		}
		return httpBody;
	}

	@Override
	public void handleAction(Message msg) {
		// A null or malformed body throws here and falls into the catch, which toasts the
		// exception message.
		String httpData = (String) msg.obj;
		try {
			JSONObject responseObject = new JSONObject(httpData);
			boolean isSuccessful = responseObject.optBoolean("IsSuccess");
			int resultCode = responseObject.optInt("ResultCode");
			String errorMessage = responseObject.optString("Message");
			// A response counts as successful only when IsSuccess is true and ResultCode is 0;
			// otherwise the server's Message is toasted.
			if (isSuccessful && resultCode == 0) {
				JSONObject data = responseObject.optJSONObject("Data");
				switch (msg.what) {
				case 0:
					// 获得查看子任务详情数据
					milestoneName = data.optJSONObject("MileStoneEntity")
							.optString("MilestoneName");
					milestoneNameView.setText(milestoneName);

					mSubtask = JsonUtil.parseObject(
							data.optString("Entity"),
							MileStoneSubtask.class);
					showSubtask();
					break;
				// 创建子任务
				case 1:
					// Only a non-blank SubtaskId counts as created. It then broadcasts
					// refresh_milestone so listeners reload stage data, and closes this screen; a
					// blank id does nothing, with no toast.
					if (!StringUtils.isBlank(data.optString("SubtaskId"))) {
						// 刷新阶段数据
						Intent intent = new Intent("refresh_milestone");
						sendBroadcast(intent);
						terminate(deadlineView);
					}
					break;
				}

			} else {
				UiHelper.showShortToast(this, errorMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
			UiHelper.showShortToast(this, e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers return another result code and leave mSubtask unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				// 选择负责人
				Contact contact = (Contact) data
						.getSerializableExtra("contact");
				// Expects the picker to always return a contact extra.
				mSubtask.setSubtaskOwner(contact.getUser_id());
				subtaskOwnerView.setText(contact.getUser_name());
				break;
			case 3:
				// 选择参与者
				ArrayList<String> ids = data.getStringArrayListExtra("ids");
				ArrayList<String> names = data.getStringArrayListExtra("names");
				// An empty selection keeps the previous partners. Otherwise names are joined with
				// a trailing comma that is then cut off, e.g. names A and B build "A,B," and show
				// "A,B". This needs at least as many names as ids.
				if (!CollectionUtil.isEmpty(ids)) {
					String nameStr = "";
					for (int i = 0; i < ids.size(); i++) {
						nameStr += names.get(i) + ",";
					}
					mSubtask.setPartnerList(ids);
					subtaskPartnerView.setText(nameStr.substring(0,
							nameStr.length() - 1));

				}
				break;
			case 4:
				// 备注
				String value = data.getStringExtra("value");
				mSubtask.setDescription(value);
				descView.setText(value);
				break;
			case 5:
				// 选择周期类型
				int repeatType = data.getIntExtra("repeatType", 0);
				String repeatDay = data.getStringExtra("repeatDay");
				mSubtask.setRepeatType(repeatType);
				mSubtask.setRepeatDay(repeatDay);
				String type = null;
				// Type 1 is labelled monthly and every other value weekly; the label is prefixed
				// to the day, so type 1 with day "15" shows "每月15".
				if (repeatType == 1) {
					type = "每月";
				} else {
					type = "每周";
				}
				String repeat = String.format("%s%s", type, repeatDay);
				repeatTypeView.setText(repeat);

				break;
			}
		}
	}

	/**
	 * 保存任务
	 */
	private void saveSubtask() {
		// Collects the title from the edit box and re-applies the ids of the current milestone,
		// which the stage popup may have replaced. A blank title stops the save with a toast
		// instead of sending request code 1.
		mSubtask.setSubtaskName(subtaskTitleEdit.getText().toString());
		mSubtask.setBusinessProcessId(milestone.getBusinessProcessId());
		mSubtask.setBusinessMilestoneId(milestone.getBusinessMilestoneId());
		if (StringUtils.isBlank(mSubtask.getSubtaskName())) {
			UiHelper.showToast((Context) this, "标题不能为空");
		} else {
			startThread(this, 1);
		}
	}

	/**
	 * 显示子任务信息
	 */
	private void showSubtask() {
		// Fills every view from mSubtask; the owner label is set only when the owner id matches a
		// known contact.
		if (mSubtask != null) {
			subtaskTitleEdit.setText(mSubtask.getSubtaskName());
			Contact contact = MyApplication.getInstance().findContact(mSubtask.getSubtaskOwner());
			if (contact != null) {
				subtaskOwnerView.setText(contact.getUser_name());
			}
			if (!StringUtils.isBlank(mSubtask.getDeadline())) {
				// Loaded deadlines use the slash format with a time, and only the date part is
				// displayed, with dashes.
				Date date = DateUtil.parseDate(mSubtask.getDeadline(), "yyyy/MM/dd HH:mm:ss");
				String dateStr = DateUtil.formatDate(date, "yyyy-MM-dd");
				deadlineView.setText(dateStr);
			}
			String type = null;
			// Uses the same monthly/weekly rule as the period picker result.
			if (mSubtask.getRepeatType() == 1) {
				type = "每月";
			} else {
				type = "每周";
			}
			String repeat = String.format("%s%s", type, mSubtask.getRepeatDay());
			repeatTypeView.setText(repeat);
			descView.setText(mSubtask.getDescription());
			// Partner ids are turned into a display string of names.
			String names = ContactNames.joinUserNames(mSubtask.getPartnerList());
			subtaskPartnerView.setText(names);
		}
	}

	/**
	 * 显示阶段popwindow
	 */
	private void showMilestonePopup() {
		if (popupWindow == null) {
			// The list, its adapter and the click handler are built only once, together with the
			// popup.
			View popupView = View.inflate(this, R.layout.listview, null);
			ListView listView = (ListView) popupView
					.findViewById(R.id.listview);
			final MilestoneDetailAdapter adapter = new MilestoneDetailAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking a row replaces the current milestone; saveSubtask later copies its
					// ids into mSubtask.
					milestone = adapter.getMilestoneDetail(position)
							.getMileStoneEntity();
					milestoneName = milestone.getMilestoneName();
					milestoneNameView.setText(milestoneName);
					popupWindow.dismiss();
				}
			});

			// Focusable, and given a background drawable so that touches outside the popup can
			// dismiss it.
			popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setAnimationStyle(R.style.popup_window_style);
		}
		if (!popupWindow.isShowing()) {
			// Anchored to the bottom of the root layout; the isShowing check prevents a second
			// show while it is open.
			popupWindow.showAtLocation((View) findViewById(R.id.line_parent),
					Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Lists processDetail's milestones by name; row positions index directly into that list.
	 */
	private class MilestoneDetailAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getMilestoneDetail(position);
		}

		@Override
		public int getCount() {
			// Returns zero when no process detail was passed, which keeps getMilestoneDetail from
			// being called on a null list.
			return processDetail != null ? processDetail.getMilestoneList()
					.size() : 0;
		}

		public MileStoneDetail getMilestoneDetail(int position) {
			return processDetail.getMilestoneList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only their text is rebound.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_option,
						parent, false);
			}
			TextView textView = (TextView) ViewHolders.findView(convertView,
					R.id.item_option_name);
			MileStoneDetail detail = getMilestoneDetail(position);
			textView.setText(detail.getMileStoneEntity().getMilestoneName());

			return convertView;
		}
	}
}
