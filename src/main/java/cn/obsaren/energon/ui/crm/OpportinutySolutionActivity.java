/*
 * Lets the user pick one solution from a list fetched from the server and returns it to the caller
 * as the "solution" result extra. initData reads the preselected solution id and starts the fetch.
 * handleAction parses the solution list and builds the single-choice adapter with the matching row
 * selected. The confirm button reads the adapter's selected position back.
 */
package cn.obsaren.energon.ui.crm;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.SolutionSingleAdapter;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.model.Solution;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpportinutySolutionActivity extends SwipBaseActivity implements
		OnClickListener, NetTask {
	@ViewInject(R.id.head_left_btn)
	private ImageView leftBtn;
	@ViewInject(R.id.head_title)
	private TextView titleTv;
	@ViewInject(R.id.head_right_btn)
	private TextView rightTv;
	@ViewInject(R.id.option_listview)
	private ListView optionListView;
	private SolutionSingleAdapter optionAdapter;
	private List<Solution> solutions;
	/**
	 * Solution id to preselect, from the "index" extra. It is compared with getSolutionId, not
	 * used as a position.
	 */
	private String solutionId;
	private final static int GET_SOLUTION_LIST = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_option;
	}

	@Override
	protected void initData() {
		super.initData();
		solutionId = getIntent().getStringExtra("index");
		startThread(this, GET_SOLUTION_LIST);
	}

	@Override
	protected void initView() {
		super.initView();
		leftBtn.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		titleTv.setText("产品与服务");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right_btn:
			// The adapter is built only when a non-empty list arrived, so confirming before that
			// does nothing.
			if (optionAdapter != null) {
				int position = optionAdapter.getSelectedPosition();
				Solution selectedSolution = solutions.get(position);
				Intent intent = new Intent();
				intent.putExtra("solution", selectedSolution);
				setResult(RESULT_OK, intent);
				terminate(v);
			}
			break;
		case R.id.head_left_btn:
			terminate(v);
			break;
		default:
			break;
		}
	}

	@Override
	public String run(int taskFlag) {
		String result = null;
		switch (taskFlag) {
		case GET_SOLUTION_LIST:
			result = CrmRequests.getInstance().getSolutionTypeList();
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void handleAction(Message msg) {
		String response = (String) msg.obj;
		ApiResponse apiResponse = JsonUtil.parseObject(response, ApiResponse.class);
		// A failed response closes any dialog and shows the server message, and no list is built.
		if (!apiResponse.isSuccess()) {
			UiHelper.dismissDialog();
			UiHelper.showToast(mActivity, apiResponse.getMessage());
		} else {
			switch (msg.what) {
			case GET_SOLUTION_LIST:
				try {
					JSONObject json = new JSONObject(response);
					JSONObject data = json.getJSONObject("Data");
					JSONArray jsonArrays = data.getJSONArray("SolutionList");
					solutions = JsonUtil.parseArray(jsonArrays.toString(), Solution.class);
					// An empty or missing solution list leaves the screen without an adapter.
					if (!com.talvevo.lib.util.CollectionUtil.isEmpty(solutions)) {
						// Defaults to the first row when no id was passed or none matches. For
						// example, an id found at index 2 selects row 2.
						int position = 0;
						if (!StringUtils.isBlank(solutionId)) {
							for (Solution solution : solutions) {
								if (solutionId.equals(solution.getSolutionId())) {
									position = solutions.indexOf(solution);
									break;
								}
							}
						}
						optionAdapter = new SolutionSingleAdapter(this, solutions);
						optionListView.setAdapter(optionAdapter);
						optionAdapter.setSelectedPosition(position);
						optionAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
}
