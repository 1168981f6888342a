/*
 * Lets the user pick one option from a named option list and returns it to the caller as the
 * "option" result extra. initData takes the options in this order: from the "options" extra if
 * present, else from the local cache for optionName, else from the server through run and
 * handleAction, which also caches a non-empty result. Every path ends in showOptions, which builds
 * the single-choice adapter and preselects a row. Depending on the mode, the row is matched by
 * integer index or by text value.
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
import cn.obsaren.energon.adapter.OptionSingleAdapter;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.Option;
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

public class OptionActivity extends SwipBaseActivity implements
		OnClickListener, NetTask {
	@ViewInject(R.id.head_left_btn)
	private ImageView leftBtn;
	@ViewInject(R.id.head_title)
	private TextView titleTv;
	@ViewInject(R.id.head_right_btn)
	private TextView rightTv;
	@ViewInject(R.id.option_listview)
	private ListView optionListView;
	private OptionSingleAdapter optionAdapter;
	private List<Option> options;
	private String optionName;
	private String title;
	/**
	 * Index value of the option to preselect in INT_VALUE mode; -1 means none was passed, and the
	 * first row is selected.
	 */
	private int index;
	private String textValue;
	/**
	 * Decides whether showOptions matches the preselection by index value or by text value.
	 */
	private ValueMode valueMode = ValueMode.INT_VALUE;
	public enum ValueMode {
		INT_VALUE, TEXT_VALUE
	}
	private final static int GET_OPTION_LIST = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_option;
	}

	@Override
	protected void initData() {
		super.initData();
		optionName = getIntent().getStringExtra("optionName");
		title = getIntent().getStringExtra("title");
		index = getIntent().getIntExtra("index", -1);
		textValue = getIntent().getStringExtra("txtValue");
		int mode = getIntent().getIntExtra("mode", ValueMode.INT_VALUE.ordinal());
		// Only the TEXT_VALUE ordinal selects text mode. Any other number, such as 0 or 5, falls
		// back to INT_VALUE.
		valueMode = (mode == ValueMode.TEXT_VALUE.ordinal() ? ValueMode.TEXT_VALUE : ValueMode.INT_VALUE);
		if (getIntent().hasExtra("options")) {
			options = (List<Option>) getIntent().getSerializableExtra("options");
			showOptions();
		} else {
			options = EnergonDao.getInstance().findOptions(optionName);
			// The server is asked only when the cache has nothing for this option name.
			if(CollectionUtil.isEmpty(options)) {
				startThread(this, GET_OPTION_LIST);
			} else {
				showOptions();
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		leftBtn.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		if (!StringUtils.isBlank(title))
			titleTv.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right_btn:
			if (optionAdapter != null) {
				int position = optionAdapter.getSelectedPosition();
				// Text mode can leave the position at -1, so the range check keeps confirm from
				// reading outside the list; in that case nothing is returned and the screen stays
				// open.
				if (position < 0 || position >= options.size()) {
					break;
				}
				Option selectedOption = options.get(position);
				Intent intent = new Intent();
				intent.putExtra("option", selectedOption);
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
		case GET_OPTION_LIST:
			result = CrmRequests.getInstance().getOptions(optionName);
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
		if (!apiResponse.isSuccess()) {
			UiHelper.dismissDialog();
			UiHelper.showToast(mActivity, apiResponse.getMessage());
		} else {
			switch (msg.what) {
			case GET_OPTION_LIST:
				try {
					JSONObject json = new JSONObject(response);
					JSONObject data = json.getJSONObject("Data");
					JSONArray jsonArrays = data.getJSONArray("OptionList");
					options = JsonUtil.parseArray(jsonArrays.toString(), Option.class);
					// Only a non-empty result replaces the cached options, so an empty reply is
					// still shown but is not stored, and the next visit asks the server again.
					if (!com.talvevo.lib.util.CollectionUtil.isEmpty(options)) {
						EnergonDao.getInstance().replaceOptions(options, optionName);
					}
					showOptions();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	private void showOptions() {
		int position = 0;
		if(valueMode != ValueMode.INT_VALUE) {
			// no selection when the text value matches no option
			position = -1;
			for (Option option : options) {
				// The option's text is lowercased before the comparison, but txtValue is compared
				// exactly as it was passed.
				if (option.getTextValue().toLowerCase().equals(textValue)) {
					position = options.indexOf(option);
					break;
				}
			}
		} else {
			// Selects the first option whose index value equals `index`. If none matches, the
			// position stays 0.
			if (index != -1) {
				for (Option option : options) {
					if (option.getIndexValue() == index) {
						position = options.indexOf(option);
						break;
					}
				}
			}
		}
		optionAdapter = new OptionSingleAdapter(this, options);
		optionListView.setAdapter(optionAdapter);
		optionAdapter.setSelectedPosition(position);
		optionAdapter.notifyDataSetChanged();
	}
}
