/*
 * Shows a product solution fetched by the "solutionId" extra, with its logo, manager, phase,
 * customer count, bound chat group and linked courses. Action numbers tie run to handleAction.
 * Action 0 loads the detail, and its answer chains action 1 for the group when a group id exists
 * and action 2 for the courses when the id list is not empty. Each response is checked by hand for
 * IsSuccess true and ResultCode 0 before any branch runs. The chat row stays unclickable until
 * action 1 has filled chatGroup. The detail is reloaded on every resume and on an OK result for
 * request codes 0 and 1.
 */
package cn.obsaren.energon.ui.crm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.LibraryCourseAdapter2;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.api.OnlineCourseRequests;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.model.Solution;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.learning.DetailCourseActivity;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSolutionActivity extends SwipBaseActivity implements View.OnClickListener, NetTask {

	@ViewInject(R.id.head_left_btn)
	private ImageView leftButton;
	@ViewInject(R.id.head_title)
	private TextView titleView;
	@ViewInject(R.id.head_right_btn)
	private ImageView rightButton;

	@ViewInject(R.id.solution_logo)
	private ImageView logoView;
	@ViewInject(R.id.solution_name)
	private TextView nameView;
	@ViewInject(R.id.solution_manager)
	private TextView managerView;
	@ViewInject(R.id.line_solution_phase)
	private LinearLayout phaseLayout;
	@ViewInject(R.id.solution_phase)
	private TextView phaseView;
	@ViewInject(R.id.solution_chat)
	private RelativeLayout chatLayout;
	@ViewInject(R.id.tv_chat_group_name)
	private TextView chatNameView;
	@ViewInject(R.id.tv_customer_num)
	private TextView customerCountView;
	@ViewInject(R.id.lv_courses)
	private ListView coursesListView;

	private String solutionId;
	private Solution solution;
	private ChatGroup chatGroup;
	/**
	 * Filled by action 2 and shared with the adapter, so a list item position indexes straight
	 * into it.
	 */
	private List<LibraryCourse> courses;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_detail_solution;
	}

	@Override
	protected void initData() {
		super.initData();
		solutionId = getIntent().getStringExtra("solutionId");
		startThread(this, 0);
	}

	@Override
	protected void initView() {
		super.initView();
		titleView.setText("产品详情");
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);
		phaseLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this call must come after it; action 1
		// turns clicks back on once the group is known.
		chatLayout.setClickable(false);

		coursesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Each row opens the course detail with its id under "OnlineCourseID".
				bundle.putString("OnlineCourseID", courses.get(position).getOnlineCourseId());
				UiHelper.startActivityWithBundle(DetailSolutionActivity.this, DetailCourseActivity.class, bundle);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.head_left_btn:
			terminate(v);
			break;
		case R.id.solution_chat:
			// Even on a clickable row, a missing solution or group id gives only a toast.
			if (solution == null || StringUtils.isBlank(solution.getChatGroupID())) {
				UiHelper.showShortToastRes(mActivity, R.string.group_not_created);
				return;
			}
			bundle = new Bundle();
			bundle.putString("groupId", solution.getChatGroupID());
			bundle.putSerializable("group", chatGroup);
			UiHelper.startActivityWithBundle(mActivity, ChatActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	public String run(int action) {
		String rsp = null;
		switch (action) {
		case 0:
			rsp = CrmRequests.getInstance().getSolutionDetail(solutionId);
			break;
		case 1:
			rsp = ImGroupRequests.getInstance().getGroupDetail(solution.getChatGroupID(), null);
			break;
		case 2:
			rsp = OnlineCourseRequests.getInstance().getOnlineCourseByIdList(solution.getCourseIds());
			break;
		}
		return rsp;
	}

	@Override
	public void handleAction(Message msg) {

		JSONObject jSONObject = null;
		try {
			jSONObject = new JSONObject((String) msg.obj);
			boolean isSuccess = jSONObject.optBoolean("IsSuccess");
			int resultCode = jSONObject.optInt("ResultCode");
			String message = jSONObject.optString("Message");
			// Both IsSuccess true and ResultCode 0 are required; anything else shows the server's
			// Message instead.
			if (isSuccess && resultCode == 0) {
				JSONObject data = jSONObject.optJSONObject("Data");
				// A success without Data ends here, and for the group lookup the chat name gets
				// the placeholder text.
				if (data == null) {
					if (msg.what == 1) {
						chatNameView.setText("暂无");
					}
					return;
				}
				switch (msg.what) {
				case 0:
					solution = JsonUtil.parseObject(data.optString("SolutionDetail"), Solution.class);

					// The customer icon serves as both the loading placeholder and the error
					// image.
					GlideImageLoader2.loadWithPlaceholderAndError(this, logoView, solution.getSolutionLogo(), 0, R.drawable.customer_icon, R.drawable.customer_icon);
					nameView.setText(solution.getName());
					managerView.setText(solution.getManager());
					phaseView.setText(solution.getPhaseName());
					customerCountView.setText(String.format("%s客户", solution.getCustomerCount()));
					// A follow-up request starts only for data the solution references, so
					// chatGroup and courses can stay null.
					if (!StringUtils.isBlank(solution.getChatGroupID())) {
						startThread(this, 1, false);
					}

					if (!CollectionUtil.isEmpty(solution.getCourseIds())) {
						startThread(this, 2, false);
					}
					break;
				case 1:
					chatGroup = JsonUtil.parseObject(data.optString("IMGroupInfo"), ChatGroup.class);
					chatNameView.setText(String.format("%s...", chatGroup.getGroupName()));
					// From here on the chat row responds to taps.
					chatLayout.setClickable(true);
					break;
				case 2:
					System.out.println("=========");
					// CourseList becomes the list that the item click handler indexes.
					courses = JsonUtil.parseList(data.optString("CourseList"), LibraryCourse.class);

					LibraryCourseAdapter2 adapter = new LibraryCourseAdapter2(this, courses);
					coursesListView.setAdapter(adapter);
					break;
				}
			} else {

				UiHelper.showToast(mActivity, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed text from the group lookup also puts the placeholder in the chat name.
			if (msg.what == 1) {
				chatNameView.setText("暂无");
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 0 and 1 both just reload the detail.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:

				startThread(this, 0);
				break;
			case 1:
				startThread(this, 0);
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one, after initData has already started action
		// 0.
		super.onResume();
		startThread(this, 0);
	}
}
