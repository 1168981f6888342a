/*
 * Loads the customer phase list from the server and lets the user pick one phase. The picked phase
 * goes back to the caller as the "phase" extra with RESULT_OK. initData reads the caller's current
 * phase index and starts action 0. handleAction parses the response, builds the single-select
 * adapter and preselects the row with that index, and the confirm button reads the adapter's
 * selection.
 */
package cn.obsaren.energon.ui.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.SinglePhaseAdapter;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.model.CustomerPhase;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用CustomerPhase作为DataSource
 *
 */
public class CustomerPhaseActivity extends SwipBaseActivity implements
		View.OnClickListener, NetTask {
	private SinglePhaseAdapter phaseAdapter;
	/**
	 * Null until the first successful response. The confirm button indexes it with the adapter's
	 * selected row.
	 */
	private List<CustomerPhase> phases;
	@ViewInject(R.id.head_title)
	private TextView titleText;
	@ViewInject(R.id.head_left_btn)
	private ImageView backButton;
	@ViewInject(R.id.head_right_btn)
	private TextView confirmButton;
	@ViewInject(R.id.option_listview)
	private ListView phaseListView;

	/**
	 * -1 when the caller passed no "index". If no phase has this index, the first row is
	 * preselected.
	 */
	private int initialIndex; // 当前状态对应的Index

	@Override
	protected int getLayoutId() {
		return R.layout.activity_option;
	}

	@Override
	protected void initData() {
		super.initData();
		initialIndex = getIntent().getIntExtra("index", -1);
		startThread(this, 0);
	};

	@Override
	protected void initView() {
		super.initView();
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		titleText.setText("客户状态");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_btn:
			terminate(v);
			break;
		// Does nothing until the list has loaded and an adapter exists.
		case R.id.head_right_btn:
			if (phaseAdapter != null) {
				int currentSelectedIndex = phaseAdapter.getSelectedIndex();
				CustomerPhase targetPhase = phases.get(currentSelectedIndex);
				Intent data = new Intent();
				data.putExtra("phase", targetPhase);
				setResult(Activity.RESULT_OK, data);
				terminate(v);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public String run(int actionType) {
		String result = null;
		switch (actionType) {
		case 0:
			result = CrmRequests.getInstance().getCustomerPhaseList();
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void handleAction(Message msg) {
		String resultString = (String) msg.obj;
		// On failure it dismisses the dialog and shows the server message. On success it parses
		// Data.CustomerPhaseList.
		ApiResponse baseEntity = JsonUtil.parseObject(resultString, ApiResponse.class);
		if (!baseEntity.isSuccess()) {
			UiHelper.dismissDialog();
			UiHelper.showToast(mActivity, baseEntity.getMessage());
		} else {
			switch (msg.what) {
			case 0:
				try {
					JSONObject obj = new JSONObject(resultString);
					JSONObject tmpBaseObj = obj.getJSONObject("Data");
					JSONArray jsonArray = tmpBaseObj
							.getJSONArray("CustomerPhaseList");
					phases = JsonUtil.parseList(jsonArray.toString(),
							CustomerPhase.class);
					// An empty list builds no adapter, so confirm stays inactive.
					if (!CollectionUtil.isEmpty(phases)) {
						int currentPosition = 0;
						// Finds the row whose phase index equals initialIndex. For example, phases
						// with indexes [0, 1, 2] and initialIndex 2 preselect row 2.
						for (CustomerPhase customerPhase : phases) {
							if (initialIndex == customerPhase.getIndex()) {
								currentPosition = phases.indexOf(customerPhase);
								break;
							}
						}
						phaseAdapter = new SinglePhaseAdapter(this, phases);
						phaseListView.setAdapter(phaseAdapter);
						phaseAdapter.setSelectedIndex(currentPosition);
						phaseAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}
}
