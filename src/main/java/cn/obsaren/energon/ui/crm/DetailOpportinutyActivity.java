/*
 * Shows one sales opportunity fetched by the "chanceId" extra, with its contact list and bound
 * chat group, and lets the user edit it, change its win rate, open its group chat or delete it.
 * Every request goes through startThread with an action number. run performs the request for that
 * number, and handleAction gets the response text back with the same number in msg.what. Action 0
 * loads the detail and, when a group id is bound, chains action 2 for the group; action 1 saves a
 * new rate, and action 3 deletes. The opportunity and chatGroup fields stay null until actions 0
 * and 2 have answered, so click handlers either check them or pass them on as they are.
 */
package cn.obsaren.energon.ui.crm;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import cn.obsaren.energon.adapter.ContactListAdapter;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.DetailOpportinuty;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.crm.CrmContactRecord;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.chat.ChatActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailOpportinutyActivity extends SwipBaseActivity implements View.OnClickListener,NetTask {
	
	@ViewInject(R.id.head_left_btn) private ImageView leftButton;
	@ViewInject(R.id.head_title) private TextView titleView;
	@ViewInject(R.id.head_right_btn) private ImageView rightButton;
	
	@ViewInject(R.id.opp_info_layout) private View infoLayout;
	@ViewInject(R.id.opp_name) private TextView nameView;
	@ViewInject(R.id.opp_money) private TextView moneyView;
	@ViewInject(R.id.opp_company) private TextView companyView;
	@ViewInject(R.id.opp_owner) private TextView ownerView;
	@ViewInject(R.id.opp_level_layout) LinearLayout levelLayout;
	@ViewInject(R.id.opp_level) private TextView levelView;
	@ViewInject(R.id.opp_chat) private ImageView chatButton;
	@ViewInject(R.id.opp_chat_layout) private RelativeLayout chatLayout;
	@ViewInject(R.id.opp_listview) private ListView recordListView;
	@ViewInject(R.id.chat_name) private TextView chatNameView;
	
	private ContactListAdapter contactAdapter;
	/**
	 * Filled by action 0 and shared with the adapter, so a list item position indexes straight
	 * into it.
	 */
	private List<CrmContactRecord> contactRecords;
	/**
	 * Read once in initData and used by both the detail request (action 0) and the delete request
	 * (action 3).
	 */
	private String chanceId;
	private DetailOpportinuty opportunity;
	/**
	 * Loaded by action 2 and forwarded to the edit and chat screens, where it may still be null if
	 * that request has not answered.
	 */
	private ChatGroup chatGroup;
	

	@Override
	protected int getLayoutId() {
		return R.layout.activity_detail_opportinuty;
	}

	@Override
	protected void initData() {
		super.initData();
		chanceId = getIntent().getStringExtra("chanceId");
		// The first load runs as action 0; its answer fills every view in handleAction.
		startThread(this, 0);
	}
	
	
	@Override
	protected void initView() {
		super.initView();
		titleView.setText("机会详情");
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		levelLayout.setOnClickListener(this);
		levelView.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The clicked row's id is sent as "userId" to the contact detail screen.
				bundle.putString("userId", contactRecords.get(position).getId());
				UiHelper.startActivityWithBundle(mActivity, DetailContactActivity.class, bundle);
			}
		});
		
		// A long press asks for confirmation and deletes only through action 3; returning true
		// consumes the press, so the ordinary click that opens the editor does not also fire.
		infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(mActivity).setMessage("您确认删除此机会")
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startThread(DetailOpportinutyActivity.this, 3);
					}
				}).create().show();
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		 Bundle bundle ;
		switch (v.getId()) {
		case R.id.head_left_btn:
			terminate(v);
			break;
		case R.id.head_right_btn:
			UiHelper.startActivity(mActivity,AddContactActivity.class);
			break;
		case R.id.opp_info_layout:
			bundle=new Bundle();
			// Editing uses request code 0, and an OK result for that code reloads the whole detail
			// in onActivityResult.
			bundle.putSerializable("opportinuty", opportunity);
			bundle.putSerializable("group", chatGroup);
			bundle.putBoolean("isEdit", true);
			UiHelper.startActivityForResultWithBundle(mActivity, AddOpportinutyActivity.class, bundle, 0);
			break;
		case R.id.opp_level_layout:
		case R.id.opp_level:
			{
				bundle = new Bundle();
				bundle.putString("title", "赢率");
				// Builds eleven choices from 0 to 100 in steps of 10; for example, i = 7 gives
				// index value 70 and name "70".
				ArrayList<Option> options = new ArrayList<Option>();
				for (int i = 0; i < 11; i++) {
					Option option = new Option();
					option.setIndexValue(i*10);
					option.setName(String.valueOf(i*10));
					options.add(option);
				}
				bundle.putSerializable("options", options);
				// The current rate is passed as "index" only once the detail has loaded.
				if(opportunity!=null){
					bundle.putInt("index", opportunity.getChanceRate());
				}
				// Request code 1 returns the chosen Option, which onActivityResult writes into the
				// opportunity and saves.
				UiHelper.startActivityForResultWithBundle(mActivity, OptionActivity.class, bundle, 1);
			}
			break;
		case R.id.opp_chat_layout:
		case R.id.opp_chat:
			// With no loaded opportunity or no bound group id there is no chat to open, so only a
			// toast is shown.
			if(opportunity==null||StringUtils.isBlank(opportunity.getBindGroupId())){
				UiHelper.showShortToastRes(mActivity, R.string.group_not_created);
				return;
			}
			bundle = new Bundle();
			bundle.putString("groupId", opportunity.getBindGroupId());
			bundle.putSerializable("group", chatGroup);
			if (MyApplication.getInstance().getNotifyCount()==0) {
				UiHelper.startActivityWithBundle(mActivity, ChatActivity.class, bundle);
			}else if (MyApplication.getInstance().getNotifyCount()==1) {
				UiHelper.startActivityWithBundle(mActivity, ChatActivity.class, bundle);
			}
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
			rsp = CrmRequests.getInstance().getChanceDetail(chanceId);
			break;
		case 1:
			rsp = CrmRequests.getInstance().saveOpportunity(opportunity, true);
			break;
		case 2:
			// The group is looked up by the bound group id, with null passed as the first
			// argument.
			rsp = ImGroupRequests.getInstance().getGroupDetail(null, opportunity.getBindGroupId());
			break;
		case 3:
			rsp = CrmRequests.getInstance().deleteChance(chanceId);
			break;
		}
		return rsp;
	}

	@Override
	public void handleAction(Message msg) {
		String rsp = (String) msg.obj;
		// An unsuccessful response dismisses the dialog and shows the server message, and no
		// per-action branch runs.
		ApiResponse response = JsonUtil.parseObject(rsp, ApiResponse.class);
		if (!response.isSuccess()) {
			UiHelper.dismissDialog();
			UiHelper.showToast(mActivity, response.getMessage());
			return;
		}

		switch (msg.what) {
		case 0:
			
			try {
				// The payload sits under Data.ChanceTotalModel: ChanceDetailModel holds the
				// opportunity and CrmVipViewList the contacts.
				JSONObject responseObj = new JSONObject(rsp);
				JSONObject dataObj = responseObj.getJSONObject("Data");
				JSONObject modelObj = dataObj.getJSONObject("ChanceTotalModel");
				opportunity = JsonUtil.parseObject(modelObj.getJSONObject("ChanceDetailModel").toString(), DetailOpportinuty.class);
				nameView.setText(opportunity.getChanceName());
				moneyView.setText(String.format("￥%s", StringUtils.groupDigits(opportunity.getSalesValue())));
				companyView.setText(opportunity.getCustomerName());
				// %% prints a literal percent sign, so a rate of 70 shows as the label text
				// followed by "70% ".
				levelView.setText(String.format("赢率 %s%% ", opportunity.getChanceRate()));
				ownerView.setText(opportunity.getOwnerName());
				contactRecords = JsonUtil.parseList(modelObj.getJSONArray("CrmVipViewList").toString(), CrmContactRecord.class);
				contactAdapter = new ContactListAdapter(this, contactRecords);
				recordListView.setAdapter(contactAdapter);
				if (!StringUtils.isBlank(opportunity.getBindGroupId())) {
					// The group lookup is chained only when a group is bound; otherwise chatGroup
					// stays null.
					startThread(this, 2, false);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			String detail;
			try {
				 // If Data.IMGroupInfo is missing, the method returns and the group name view
				 // keeps its old text.
				 detail = new JSONObject(rsp).getJSONObject("Data").getJSONObject("IMGroupInfo").toString();
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			
			chatGroup = JsonUtil.parseObject(detail, ChatGroup.class);
			try {
				String name = chatGroup.getGroupName();
				chatNameView.setText(name+"…");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// Action 1 answers the rate save; the new rate was already set on opportunity in
			// onActivityResult, so only the label needs redrawing.
			levelView.setText(String.format("赢率 %s%% ", opportunity.getChanceRate()));
			break;
		case 3:
			// The opportunity no longer exists, so the refresh broadcast is sent and this screen
			// closes.
			sendBroadcast(new Intent("com.talvevo.opportinuty.refresh"));
			terminate(null);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled; request code 0 comes from the editor and 1 from the rate
		// picker.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
				startThread(this, 0);
				break;
			case 1:
				// A rate picked before the detail has loaded is dropped, because there is no
				// opportunity to save it on.
				if (opportunity == null) {
					break;
				}
				Option option = (Option) data.getSerializableExtra("option");
				// For example, picking "70" stores 70 as the chance rate, and action 1 then saves
				// the whole opportunity with it.
				opportunity.setChanceRate(option.getIndexValue());
				startThread(this, 1);
				break;
			}
		}

	}
}
