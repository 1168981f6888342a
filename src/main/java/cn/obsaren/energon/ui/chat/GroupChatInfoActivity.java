/*
 * Shows and edits the settings of one chat group: members, name, pinning, project switch, bound
 * templates, products and customer, plus dissolve, quit and owner transfer. Each server call is a
 * numbered task: startThread passes the code to run(), which returns the raw reply, and
 * handleAction() parses that reply and updates the shared chatGroup, the local EnergonDao store
 * and the views. The group detail (task 2) and member list (task 0) are fetched at start, and
 * members are saved off the UI thread by MembersSyncTask. Picker screens come back through
 * onActivityResult, which stores the choice in a field and starts the matching task. Broadcast
 * receivers keep the name and member count in step with other screens.
 */
package cn.obsaren.energon.ui.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.GroupMemberAdapter;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.api.ProjectGroupRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.AvatarUtils;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.DataFormInfo;
import cn.obsaren.energon.model.GroupMember;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.SolutionInfo;
import cn.obsaren.energon.model.TemplateItem;
import cn.obsaren.energon.model.TemplateResult;
import cn.obsaren.energon.model.crm.CrmCustomer;
import cn.obsaren.energon.ui.addressbook.ContactListActivity;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.chat.model.Stick;
import cn.obsaren.energon.ui.crm.OpportinutyCustomerActivity;
import cn.obsaren.energon.ui.crm.OptionActivity;
import cn.obsaren.energon.ui.crm.SelMultiSolutionActivity;
import cn.obsaren.energon.ui.projectmanage.TemplateActivity;
import cn.obsaren.energon.ui.tab.TabMainActivity;

import com.easemob.chat.EMChatManager;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.IntUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.MyGridView;
import com.talvevo.lib.widget.switchbutton.SwitchButton;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组设置
 *
 */
public class GroupChatInfoActivity extends SwipBaseActivity implements View.OnClickListener, NetTask{

	@ViewInject(R.id.head_title)private TextView titleText;
	@ViewInject(R.id.group_info_persons_gv)private MyGridView personsGrid;//群聊成员列表
	@ViewInject(R.id.data_loading)private TextView loadingText;//载入中
	@ViewInject(R.id.group_info_name)private TextView nameText;//群聊名称
	@ViewInject(R.id.group_info_stick_switch)private SwitchButton stickSwitch;//置顶
	@ViewInject(R.id.group_info_logout)private Button logoutButton;//退出群聊 （如果你是群聊的创建者，则显示解散并退出，否则显示删除并退出）
	@ViewInject(R.id.group_clear_history_layout)private RelativeLayout clearHistoryLayout;//清空历史消息
	@ViewInject(R.id.group_info_stick_layout)private RelativeLayout stickLayout; //置顶的视图
	@ViewInject(R.id.switch_project_manage)private ImageView projectSwitch;
	@ViewInject(R.id.project_template_name)private TextView projectTemplateText;
	@ViewInject(R.id.qyy_template_name)private TextView qyyTemplateText;
	@ViewInject(R.id.related_product_name)private TextView relatedProductText;
	@ViewInject(R.id.group_bind_customer)private TextView bindCustomerText;//绑定客户
	@ViewInject(R.id.rl_transferCreator)private RelativeLayout transferCreatorLayout;//群转让

	/**
	 * Rebuilt by each setupMembersGrid call; the touch listener on the grid reads it to leave edit
	 * mode.
	 */
	private GroupMemberAdapter memberAdapter;

	/**
	 * Shared by run(), handleAction(), the receiver and the views; replaced whole when task 2 or 3
	 * returns IMGroupInfo.
	 */
	private ChatGroup chatGroup;// 群聊对象
	/**
	 * Owner first, then the other members, then empty placeholder entries (two when the user owns
	 * the group, one otherwise); counts must subtract these placeholders.
	 */
	private List<GroupUser> groupUsers;
	private String groupName;//群名称

	private Dialog quitDialog;//退出群聊对话框

	/**
	 * Sent to every server task except 13 and 17, which use chatGroup's own id.
	 */
	private String groupId;
	
	private String templateId;//项目模板id
    
    /**
     * Product ids last picked in the product selector; task 9 sends them and its reply rebuilds
     * solutions from them.
     */
    private List<String> solutionIds;
    
    /**
     * True when a Stick row exists for this group's bind id; sets the initial state of the pin
     * switch.
     */
    private boolean stuck = false;

	private DbUtils dbUtils = null;
	
	private List<SolutionInfo> solutions;
	private TemplateItem templateItem;
	private DataFormInfo dataForm;
	
	/**
	 * 1 turns project management on, 0 off; task 6 sends it and a successful reply copies it into
	 * chatGroup.
	 */
	private int projectEnabledValue = 0;
	private String dataFormTemplateId;
	private String crmCustomerId;
	private List<Option> options;
	
	/**
	 * When set, the next refreshViews broadcasts GroupChange once and then clears it.
	 */
	private boolean pendingBroadcast = false;//是否有广播
	
	/**
	 * Set by a GroupNameChange broadcast; finish() then returns the updated group to the caller
	 * with RESULT_OK.
	 */
	private boolean groupNameChanged = false;//群名是否已修改
	/**
	 * New owner picked in the contact list; task 17 falls back to the current owner when it is
	 * blank.
	 */
	private String ownerId;//群主ID
	private boolean isOwner = false;
	
	@Override
	protected boolean isNotCheckNetwork() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_chat_info;
	}

	@Override
	protected void initData() {
		// A passed group wins over a bare "groupId" extra: its chat id is kept, then the object is
		// reloaded from the local store by bind id, so chatGroup may end up null if no local row
		// matches.
		if(getIntent() != null && getIntent().getExtras() != null){
			Bundle bundle = getIntent().getExtras();
			chatGroup = (ChatGroup) bundle.getSerializable("group");
			if(chatGroup == null){
				groupId = bundle.getString("groupId");
			} else {
				groupId = chatGroup.getChatGroupID();
				chatGroup = EnergonDao.getInstance().findChatGroupByBindId(chatGroup.getBindGroupID());
			}
		}
		// Task 2 fetches the group detail; its reply in handleAction replaces chatGroup and the
		// bound template, product, form and customer data.
		startThread(this, 2, false);
		 dbUtils = MyApplication.getInstance().getDbUtils();
		 //获取置顶ID
		 try {
			List<Stick> sticks =  dbUtils.findAll(Selector.from(Stick.class));
			if(!CollectionUtil.isEmpty(sticks) && chatGroup != null){
				// Pins are keyed by bind group id, not chat group id, so the match must use
				// getBindGroupID; this local variable hides the groupId field.
				String groupId = chatGroup.getBindGroupID();
				for(Stick d : sticks){
					if(groupId.equals(d.getId())){
						stuck = true;
						break;
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		setupMembersGrid();
		
		// Any touch on the grid leaves edit mode; returning false lets the grid still handle the
		// touch itself.
		personsGrid.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(memberAdapter != null && memberAdapter.isEditMode()){
					memberAdapter.setEditMode(false);
					memberAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		stickSwitch.setChecked(stuck);
		stickSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
						// Pinning saves a Stick row keyed by bind group id and unpinning deletes
						// that row; database errors are only logged, so the switch can show a
						// state the table does not hold.
						if (isChecked) {
							Stick stick = new Stick(chatGroup.getBindGroupID());
							try {
								dbUtils.save(stick);
							} catch (DbException e) {
								e.printStackTrace();
							}
						} else {
							try {
								dbUtils.delete(Stick.class, WhereBuilder.b("id", "=", chatGroup.getBindGroupID()));
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
			}
		});
		clearHistoryLayout.setVisibility(View.GONE);
		stickLayout.setVisibility(View.GONE);
		projectTemplateText.setOnClickListener(this);
		qyyTemplateText.setOnClickListener(this);
		relatedProductText.setOnClickListener(this);
		bindCustomerText.setOnClickListener(this);
		projectSwitch.setOnClickListener(this);
		transferCreatorLayout.setOnClickListener(this);
	}


	@Override
	protected void afterViewInit() {
		// refreshViews reads groupUsers, which setupMembersGrid builds, so it only runs when a
		// group object is present; the member list is then fetched from the server with task 0.
		super.afterViewInit();
		titleText.setText("群组明细");
		if(chatGroup != null){
			refreshViews();
		}
		loadGroupInfo();
	}

	@OnClick(R.id.head_left_btn) public void finish(View v){
		// Returns the renamed group only when a GroupNameChange broadcast arrived; otherwise the
		// caller gets no result data.
		if(groupNameChanged){
			Intent intent = new Intent();
			intent.putExtra("group", chatGroup);
			setResult(RESULT_OK, intent);
		}
		terminate(v);
	}

	/**
	 * 修改群聊名称
	 * @param v
	 */
	@OnClick(R.id.group_info_name_layout) public void modifyGroupName(View v){
		Bundle bundle = new Bundle();
		// The group is passed as "chatGroup"; the rename screen's outcome reaches this screen
		// through the GroupNameChange broadcast, not through a result.
		java.io.Serializable serializable = chatGroup;
		bundle.putSerializable("chatGroup", serializable);
		UiHelper.startActivityWithBundle(this, ModifyGroupNameActivity.class, bundle);
	}

	@OnClick(R.id.group_modfiy_info) public void modifyGroupSetting(View v){
	}

	@OnClick(R.id.group_clear_history_layout) public void clearHistory(View v){
		UiHelper.showToast(this, "clearHistory");
	}

	/**
	 * 清空特定群下的聊天记录
	 * @param v
	 */
	@OnClick(R.id.group_clear_message) public void clearHistoryMessage(View v){
		try {
			new AlertDialog.Builder(this)
					.setTitle("清空提醒")
					.setMessage("确定要清空吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Deletes the local chat SDK conversation keyed by bind group
									// id; the server group is untouched.
									EMChatManager.getInstance().deleteConversation(chatGroup.getBindGroupID());
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create()
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * 解散并退出
	 */
	@OnClick(R.id.group_info_logout) public void logout(View v){
		// The dialog and its listeners are built once and reused on later taps.
		if(quitDialog == null){
			View layout = View.inflate(this, R.layout.dialog_clear_cache, null);
			TextView cancelText = (TextView)layout.findViewById(R.id.clear_cache_cacel);
			TextView confirmText = (TextView)layout.findViewById(R.id.clear_cache_confirm);
			TextView titleText = (TextView)layout.findViewById(R.id.clear_cache_title);
			titleText.setText(R.string.quit_group_notice);
			
			quitDialog = new Dialog(mActivity, R.style.modify_group_dialog);
			quitDialog.setCanceledOnTouchOutside(false);
			quitDialog.setContentView(layout);
			quitDialog.show();
			
			cancelText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quitDialog.dismiss();
				}
			});
			
			confirmText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The owner dissolves the group (task 1) and others quit it (task 4); the
					// local group row is deleted right away, before the server replies.
					quitDialog.dismiss();
					
					//群主解散群，成员退出群
					if(isOwner){
						startThread(GroupChatInfoActivity.this, 1);
					} else {
						startThread(GroupChatInfoActivity.this, 4);
					}
					EnergonDao.getInstance().deleteChatGroup(chatGroup.getChatGroupID());//恩通自己的群表中删除该群
				}
			});
		}
		quitDialog.show();
	}

	@Override
	public String run(int taskCode) {
		String strResult = null;
		ImGroupRequests imGR = ImGroupRequests.getInstance();
		switch (taskCode) {
			case 0://群聊成员列表获取
				strResult = imGR.getGroupUsers(groupId, "");
				break;
			case 1://解散群
				strResult = imGR.deleteGroup(groupId);
				break;
			case 2://群聊信息获取
				strResult = imGR.getGroupDetail(groupId, null);
				break;
			case 3:
				// Resends the current name and description with fixed values "1","1"; its reply is
				// handled like task 2.
				strResult = imGR.updateGroupInfo(groupId, groupName, chatGroup.getDescription(), "1", "1");
				break;
			case 4://退出群
				strResult = imGR.quitGroup(groupId);
				break;
			case 6:
				strResult = imGR.modifyGroupProjectEnabled(groupId, projectEnabledValue);
				break;
			case 7:
				strResult = imGR.bindGroupToCrmCustomer(crmCustomerId, groupId);
				break;
			case 9:
				strResult = ProjectGroupRequest.getInstance().bindProducts(groupId, solutionIds);
				break;
			case 10:
				strResult = ProjectGroupRequest.getInstance().bindProjectTemplate(groupId, templateId);
				break;
			case 12:
				strResult = imGR.getTemplateByCustomerId(CoreApp.getInstance().getLoginCustomerID());
				break;
			case 13:
				strResult = imGR.bindDataForm(chatGroup.getChatGroupID(), CoreApp.getInstance().getLoginCustomerID(), dataFormTemplateId);
				break;
			case 17:
				// A blank ownerId falls back to the current owner, so the transfer then names the
				// same owner.
				if(StringUtils.isBlank(ownerId)){
					ownerId = chatGroup.getGroupOwner();
				}
				strResult = imGR.transferGroupOwner(chatGroup.getChatGroupID(), ownerId);
				break;
			default:
				break;
		}
		return strResult;
	}

	@Override
	public void handleAction(Message msg) {
		try {
			JSONObject response = new JSONObject((String) msg.obj);
			boolean result = response.optBoolean("IsSuccess");
			int resultCode = response.optInt("ResultCode");
			String Message = response.optString("Message");
			if (result && resultCode == 0) {
				JSONObject responseObj = response.optJSONObject("Data");
				if (responseObj != null) {
					switch (msg.what) {
						case 0:
							JSONObject groupMessage = responseObj.optJSONObject("IMGroupInfo");
							if(groupMessage != null) {
								// Member JSON is parsed and saved off the UI thread; onPostExecute
								// then rebuilds the grid.
								new MembersSyncTask().execute(groupMessage.optString("IMGroupMembers")); // 异步更新本地群列表
							}
							break;
						case 2:
						case 3:
							JSONObject jsInfo = responseObj.optJSONObject("IMGroupInfo");
							if(jsInfo != null){
								// The whole chatGroup is replaced, so fields set locally earlier,
								// such as members or user count, are overwritten by the server
								// copy.
								chatGroup = JsonUtil.parseObject(responseObj.optString("IMGroupInfo"), ChatGroup.class);
								String solutionInfosStr = responseObj.optString("SolutionInfos");
		                        // Each block is parsed only when present; a missing key leaves the
		                        // earlier value in place, so an unbound product list is never
		                        // cleared here.
		                        if(!StringUtils.isBlank(solutionInfosStr)){
		                        	solutions=JsonUtil.parseList(solutionInfosStr, SolutionInfo.class);
		                        }
		                        String templateInfoStr = responseObj.optString("TemplateInfo");
		                        if(!StringUtils.isBlank(templateInfoStr)){
		                        	templateItem = JsonUtil.parseObject(templateInfoStr, TemplateItem.class);
		                        }

		                        //绑定Data数据表单信息
		                        String dataFormInfo = responseObj.optString("DataFormInfo");
		                        if(!StringUtils.isBlank(dataFormInfo)){
		                        	dataForm = JsonUtil.parseObject(dataFormInfo, DataFormInfo.class);
		                        }
		                        //绑定的客户信息
		                        JSONObject customerInfo = responseObj.optJSONObject("CustomerInfo");
		    					if(customerInfo != null){
		    						crmCustomerId = customerInfo.optString("CrmCustomerId");
		    						String customerName = customerInfo.optString("CustomerName");
		    						bindCustomerText.setText(customerName);
		    					}
		    					
		                        refreshViews();
							}
							break;
						case 1:

							// Conversation cleanup and the return to the main tab happen only when
							// the user's IM service provider is 0.
							if(MyApplication.getInstance().getUserInfo().getiMServiceProvider()==0) {
								try{
									EMChatManager.getInstance().deleteConversation(chatGroup.getBindGroupID());
								} catch (Exception e){
									e.printStackTrace();
								}
							}
							UiHelper.showToastResWithDuration(this, R.string.delete_group_success, 2000);
							Log.e("test", "delete group success");
							// Other screens learn of the dismissal by action name with the bind
							// group id as "groupid"; terminate is called between the two
							// broadcasts.
							Intent intentGroup = new Intent("com.talvevo.INTENT_GROUP_DISMISS");
							intentGroup.putExtra("groupid", chatGroup.getBindGroupID());
							sendBroadcast(intentGroup);
							terminate(null);
							Intent quitGroupIntent = new Intent("QuitGroup");
							quitGroupIntent.putExtra("groupid", chatGroup.getBindGroupID());
							sendBroadcast(quitGroupIntent);


							if(MyApplication.getInstance().getUserInfo().getiMServiceProvider()==0){
								UiHelper.startActivity(this, TabMainActivity.class);
							}

							break;
						case 4:
							UiHelper.showToastResWithDuration(this, R.string.quit_group_success, 2000);
							// After a quit, three broadcasts go out (removal, dismiss with the
							// bind group id, list refresh) before the screen closes.
							sendBroadcast(new Intent("com.voice.demo.INTENT_REMOVE_FROM_GROUP"));
							Log.e("test", "quit group success");
							Intent intent=new Intent("com.talvevo.INTENT_GROUP_DISMISS");
							intent.putExtra("groupid", chatGroup.getBindGroupID());
							sendBroadcast(intent);
							sendBroadcast(new Intent("com.talvevo.group.refresh"));
							terminate(null);
							break;
						case 12:
							String templates = responseObj.optString("TemplateList");
							if(!StringUtils.isBlank(templates)){
								List<TemplateResult> simpleTemplates= JsonUtil.parseList(templates, TemplateResult.class);
								// Each template becomes an option of type OPT_QYY_TEMPLATE keyed
								// by template id; the list is cached so later taps open the picker
								// without a fetch.
								options = new ArrayList<Option>();
								for(TemplateResult item : simpleTemplates){
									Option option = new Option(item.TemplateId,item.Name,"OPT_QYY_TEMPLATE");
									options.add(option);
								}
								// The bound form template id stored as the text view's tag by
								// refreshViews marks the current choice in the picker.
								String selValue = (String) qyyTemplateText.getTag();
								Bundle bundle = new Bundle();
								bundle.putSerializable("options", (Serializable) options);
								bundle.putInt("mode",OptionActivity.ValueMode.TEXT_VALUE.ordinal());
								bundle.putString("txtValue", selValue);
								bundle.putString("title", "轻应用模版");
								UiHelper.startActivityForResultWithBundle(this, OptionActivity.class, bundle, 14);
							}
							break;
						case 6:
							// The server's own Success flag inside Data decides the outcome; only
							// on success is the value written to the group, saved locally and
							// broadcast.
							boolean opResult = responseObj.optBoolean("Success");
							if(!opResult){
								UiHelper.showToast(mActivity, "设置失败");
							} else {
								chatGroup.setProjectEnabled(""+projectEnabledValue);
								EnergonDao.getInstance().saveChatGroup(chatGroup);
								updateProjectSwitch();
								
								Intent changeIntent = new Intent();
								changeIntent.setAction("GroupChange");
								sendBroadcast(changeIntent);
								// The open chat screen, if any, gets the new flag directly as well
								// as through the broadcast.
								if(ChatActivity.instance != null){
									ChatActivity.instance.chatGroup.setProjectEnabled(String.valueOf(projectEnabledValue));
								}
							}
							break;
						case 13:
							UiHelper.showToast(this, "绑定模板成功！");
							break;
						case 7:
							UiHelper.dismissDialog();
							UiHelper.showToast(mActivity,"绑定客户成功");
							break;
						case 9:
							// Names are left empty because the reply only confirms the ids; the
							// product text view already shows the names picked.
							solutions = new ArrayList<SolutionInfo>();
							if(!CollectionUtil.isEmpty(solutionIds)){
								for(String id : solutionIds){
									solutions.add(new SolutionInfo(id,""));
								}
							}
							break;
						case 17:
							// After a transfer the current user is no longer owner, so the
							// transfer row is hidden and the new owner is saved locally.
							transferCreatorLayout.setVisibility(View.GONE);
							isOwner = false;
							UiHelper.showShortToast(this,"群主已转让");
							chatGroup.setGroupOwner(ownerId);
							EnergonDao.getInstance().saveChatGroup(chatGroup);
							break;
					}
				}
			} else {
				UiHelper.showShortToast(this, Message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Converts the server's member JSON into GroupMember records, saves them under the group's
	 * chat id and regenerates the group avatar from them.
	 */
	public class MembersSyncTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... datas) {
			return parseMembers(datas);
		}

		protected Integer parseMembers(String... data) {
			// A blank member string returns -1 and changes nothing.
			if (StringUtils.isBlank(data[0])) {
				return -1;
			}
			List<GroupUser> guList = JsonUtil.parseList(data[0], GroupUser.class);

			List<GroupMember> groupMembers = new ArrayList<GroupMember>();
			for (GroupUser gu : guList) {
				groupMembers.add(gu.toGroupMember());
			}
			//更新群组的所有成员
			chatGroup.setMembers(groupMembers);
			EnergonDao.getInstance().saveGroupMembers(groupMembers, chatGroup.getChatGroupID());

			// 更新群头像
			if (chatGroup != null && !CollectionUtil.isEmpty(chatGroup.getMembers())) {
				chatGroup.setLogoUrl(AvatarUtils.createGroupAvatar(chatGroup));
				EnergonDao.getInstance().saveChatGroup(chatGroup);
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer results) {
			super.onPostExecute(results);
			// The choice depends on the groupUsers field as it stands, not on the returned code.
			if (CollectionUtil.isEmpty(groupUsers)) {
				showMembersLoadFailure();
			} else {
				setupMembersGrid();
			}
		}
	}
	
	/**
	 * 广播群聊变化
	 */
	private void broadcastGroupChange(){
		Intent intent = new Intent("GroupChange");
		// Limiting the broadcast to this app's package keeps it inside the app; this screen's own
		// receiver also gets it.
		intent.setPackage(getPackageName());
		intent.putExtra("group", chatGroup);
		sendBroadcast(intent);
	}
	
	/**
	 * 刷新相关界面显示
	 */
	private void refreshViews(){
		if(pendingBroadcast){
			broadcastGroupChange();
			pendingBroadcast = false;
		}
		
		// Placeholders are removed from the count: an owner with 5 members has 7 entries, so 7-2 =
		// 5.
		int memberSize = isOwner ? groupUsers.size()-2 : groupUsers.size()-1;
		chatGroup.setUserCount(String.valueOf(memberSize));
		updateGroupNameText();
		
		if(!CollectionUtil.isEmpty(solutions)){
			String names = "";
			for(SolutionInfo item : solutions){
				// Names are joined with commas and the last comma cut: "A" and "B" give "A,B,"
				// then "A,B".
				names += item.getSolutionName() + ",";
			}
			relatedProductText.setText(names.substring(0, names.length()-1));
		}
		if(templateItem != null){
			projectTemplateText.setText(templateItem.getTemplateName());
		}
		if(dataForm != null){
			qyyTemplateText.setText(dataForm.DataFormTemplateName);
			// The tag keeps the bound form template id so the picker can preselect it.
			qyyTemplateText.setTag(dataForm.DataFormTemplateId);
		}
		
		updateProjectSwitch();
	}
	
	/**
	 * 更新文档管理开关状态
	 */
	private void updateProjectSwitch(){
		// Any non-zero group type forces project management on and locks the switch, so the user
		// cannot turn it off.
		if(chatGroup.getGroupType() != 0){
			projectEnabledValue = 1;
			projectSwitch.setSelected(true);
			projectSwitch.setImageResource(R.drawable.icon_switch_on);
			projectSwitch.setEnabled(false);
			projectSwitch.setClickable(false);
			
			projectTemplateText.setVisibility(View.VISIBLE);
			relatedProductText.setVisibility(View.VISIBLE);
		} else {
			// For ordinary groups the stored "1" means on; any other value hides the template and
			// product rows.
			if(chatGroup.getProjectEnabled().equals("1")){
				projectSwitch.setSelected(true);
				projectSwitch.setImageResource(R.drawable.icon_switch_on);
				projectTemplateText.setVisibility(View.VISIBLE);
				relatedProductText.setVisibility(View.VISIBLE);
			} else {
				projectTemplateText.setVisibility(View.INVISIBLE);
				relatedProductText.setVisibility(View.INVISIBLE);
				projectSwitch.setImageResource(R.drawable.icon_switch_off);
			}
		}
	}

	// 群成员列表的Grid长度加载
	private void setupMembersGrid() {
		buildMemberList();
		if (chatGroup != null)
			chatGroup.setUserCount(String.valueOf(groupUsers.size()));
		if (!CollectionUtil.isEmpty(groupUsers)) {
			loadingText.setVisibility(View.GONE);
		} else {
			loadingText.setVisibility(View.VISIBLE);
		}

		if (chatGroup != null)
			updateGroupNameText();
		// Ownership is decided by comparing the logged-in user id with the group owner id; with no
		// group it is false.
		isOwner = chatGroup != null && MyApplication.getInstance().getUserInfo().getUserID().equals(chatGroup.getGroupOwner());
		transferCreatorLayout.setVisibility(isOwner? View.VISIBLE : View.GONE);
		logoutButton.setText(isOwner ? "解散并退出" : "删除并退出");
		
		// Placeholders are appended after the count, so every reader of groupUsers.size() must
		// subtract them again.
		if (isOwner) {
			groupUsers.add(new GroupUser());
			groupUsers.add(new GroupUser());
		} else {
			groupUsers.add(new GroupUser());
		}
		if (chatGroup != null) {
			memberAdapter = new GroupMemberAdapter(this, groupUsers, chatGroup);
			personsGrid.setAdapter(memberAdapter);
		}

		// Closes the loading dialog that an earlier task may have opened.
		if (UiHelper.isDialogShowing())
			UiHelper.dismissDialog();
	}

	/**
	 * 加载群成员信息失败提醒
	 */
	private void showMembersLoadFailure() {
		UiHelper.showToastRes(this, R.string.obtain_group_person_msg_failed);
		loadingText.setText(getString(R.string.obtain_group_person_msg_failed));
		loadingText.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered for both actions before the views are built and is removed in
		// onDestroy.
		IntentFilter filter = new IntentFilter("GroupChange");
		filter.addAction("GroupNameChange");
		registerReceiver(groupReceiver, filter);
	}

	@Override
 	protected void onDestroy() {
		super.onDestroy();
		options = null;
		unregisterReceiver(groupReceiver);
 	}
	
	/**
	 * 群聊名称变化的广播
	 */
	private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("GroupChange".equals(action)){   //成员变更的监测
				
				// Only the contact list is copied from the broadcast group; the name and other
				// fields stay as they are here.
				if(intent.getSerializableExtra("group") != null){
					ChatGroup updateChatGroup = (ChatGroup)intent.getSerializableExtra("group");
					chatGroup.setUsers(updateChatGroup.getUsers());
				}
				// When no "userCount" extra is sent, the current count is kept, parsed with 0 as
				// the fallback.
				int userCount = intent.getIntExtra("userCount", IntUtil.parseInt(chatGroup.getUserCount(), 0));
				
				chatGroup.setUserCount(String.valueOf(userCount));
				
				updateGroupNameText();
			} else if("GroupNameChange".equals(action)){  //群名称变更监测
				groupNameChanged = true;
				// The new name is re-sent as GroupChange, which this receiver also catches, so the
				// GroupChange branch then runs with the updated group.
				Intent broadIntent = new Intent("GroupChange");
				broadIntent.setPackage(getPackageName());
				isOwner = MyApplication.getInstance().getUserInfo().getUserID().equals(chatGroup.getGroupOwner());
				// Subtracts the placeholders as refreshViews does: a non-owner with 3 members has
				// 4 entries, so 4-1 = 3.
				int userCount = isOwner ? groupUsers.size()-2 : groupUsers.size()-1;
				String gName = intent.getStringExtra("groupName");
				chatGroup.setGroupName(gName);
				chatGroup.setUserCount(String.valueOf(userCount));
				broadIntent.putExtra("group", chatGroup);
				sendBroadcast(broadIntent);
				updateGroupNameText();
			}
		}
	};

	/**
	 * 群组名称的更新处理，如果为新建群组，则显示成员列表
	 */
	private void updateGroupNameText() {
		String groupName = chatGroup.getGroupName();
		// A group still named with the default "新建群组" shows its members' names joined by "、"
		// instead; blank names are skipped.
		if (groupName.equals("新建群组")) {
			StringBuilder groupNameBuilder = new StringBuilder();
			List<Contact> contacts = chatGroup.getUsers();
			if (CollectionUtil.isEmpty(contacts)) {
				nameText.setText(groupName);
			} else {
				for (Contact cont : contacts) {
					String contName = cont.getUser_name();
					if (StringUtils.isBlank(contName)) {
						continue;
					}
					groupNameBuilder.append(contName).append("、");
				}
				
				// Drops the trailing separator: "A、B、" becomes "A、B"; if every name was blank the
				// builder is empty, position is -1 and the default name is shown.
				int position = groupNameBuilder.length() - 1;
				if (position >= 0) {
					groupNameBuilder.deleteCharAt(position);
					groupName = groupNameBuilder.toString();
				}
				nameText.setText(groupName);
			}
		} else {
			nameText.setText(groupName);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_project_manage:
			// The switch is disabled when the group type forces it on; otherwise its state and
			// image flip at once and task 6 asks the server, whose reply saves the change.
			if(projectSwitch.isEnabled()){
				if(projectSwitch.isSelected()){
					projectEnabledValue = 0;
					projectSwitch.setSelected(false);
					projectSwitch.setImageResource(R.drawable.icon_switch_off);
				} else {
					projectEnabledValue = 1;
					projectSwitch.setSelected(true);
					projectSwitch.setImageResource(R.drawable.icon_switch_on);
				}
				startThread(this, 6);
			}
			break;
		case R.id.project_template_name:
			{
				Bundle bundle = new Bundle();
				// The current template id, when there is one, lets the picker mark it; the result
				// returns under request code 7.
				if(templateItem != null)
					bundle.putString("templateId", templateItem.getTemplateId());
				UiHelper.startActivityForResultWithBundle(this, TemplateActivity.class, bundle, 7);
			}
			break;
		case R.id.qyy_template_name:
			// Uses cached options when they exist; otherwise task 12 fetches them and its reply
			// opens the same picker with request code 14.
			if(!CollectionUtil.isEmpty(options)){
				String selValue = (String) qyyTemplateText.getTag();
				Bundle bundle = new Bundle();
				bundle.putSerializable("options", (Serializable) options);
				bundle.putInt("mode",OptionActivity.ValueMode.TEXT_VALUE.ordinal());
				bundle.putString("txtValue", selValue);
				bundle.putString("title", "轻应用模版");
				UiHelper.startActivityForResultWithBundle(this, OptionActivity.class, bundle, 14);
			} else {
				startThread(this, 12,true);
			}
			break;
		case R.id.related_product_name:
			{
				Bundle bundle = new Bundle();
				ArrayList<String> ids = new ArrayList<String>();
				// Current product ids are sent so the selector can preselect them; none are sent
				// when nothing is bound.
				if(!CollectionUtil.isEmpty(solutions)){
					for(SolutionInfo item : solutions){
						ids.add(item.getSolutionId());
					}
				}
				if(ids.size()>0){
					bundle.putStringArrayList("ids", ids);
				}
				UiHelper.startActivityForResultWithBundle(mActivity, SelMultiSolutionActivity.class, bundle, 8);
			}
			break;
        case R.id.group_bind_customer:    //绑定客户
        	boolean leaderTag = isOwner;
        	// Only the group owner may bind a customer; the choice returns under request code 15.
        	if(leaderTag){
        		Bundle bundle = new Bundle();
				bundle.putString("title", "客户名称");
				bundle.putString("index", "");
				UiHelper.startActivityForResultWithBundle(mActivity,OpportinutyCustomerActivity.class,bundle,15);
        	}else{
        		UiHelper.showShortToast(this,"您没有该项权限!");
        	}
        	break;
        case R.id.rl_transferCreator://转让群主（创建者）
        	boolean transferTag = isOwner; //群主
        	if(transferTag){
        		List<GroupMember> members = chatGroup.getMembers();//获取群成员集合
        		// A transfer needs at least one other member; with fewer than two, the tap does
        		// nothing.
        		if(members==null||members.size()<2){
        			return;
        		}else{
        			List<Contact> contactList = new ArrayList<Contact>();
        			String myCustomerId = MyApplication.getInstance().getUserInfo().getUserID();//我的用户Id
        			for(GroupMember groupMember:members){
        				String groupUserId = groupMember.MemberId;
        				// The current user is left out by a case-insensitive id match, and each
        				// other member is looked up as a contact by id.
        				if(!groupUserId.equalsIgnoreCase(myCustomerId)){
        					contactList.add(MyApplication.getInstance().findContact(groupUserId));
        				}
        			}
                    Bundle bd = new Bundle();
                    bd.putString("title", "选择新的群主");
                    bd.putSerializable("contactList",(Serializable)contactList);
                    bd.putBoolean("isTransferChatGroupCreator", true);
                    UiHelper.startActivityForResultWithBundle(this,ContactListActivity.class, bd, 16); 
        		}
        	}else{
				UiHelper.showShortToast(this,"您没有该项权限!");
				return;
        	}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 7:
			if(resultCode == RESULT_OK){
				// The chosen template is shown at once and bound by task 10, whose reply has no
				// dedicated branch.
				String templateId = data.getStringExtra("templateId");
				String templateName = data.getStringExtra("templateName");
				projectTemplateText.setText(templateName);
				this.templateId = templateId;
				startThread(this, 10, false);
			}
			break;
		case 8:
			if(resultCode == RESULT_OK){
				ArrayList<String> ids = data.getStringArrayListExtra("ids");
				ArrayList<String> names = data.getStringArrayListExtra("names");
				// ids and names are read as parallel lists, so names must hold at least as many
				// entries as ids; an empty pick binds nothing.
				String network_relative_content = "";
				solutionIds = new ArrayList<String>();
				if(!CollectionUtil.isEmpty(ids)){
					solutionIds = ids;
					for(int i=0;i<ids.size();i++){
						network_relative_content += names.get(i) + ",";
					}
					relatedProductText.setText(network_relative_content.substring(0,network_relative_content.length()-1));
					startThread(this, 9, false);
				}
			}
			break;
		case 14:
			if(resultCode == RESULT_OK){
				Option option = (Option) data.getSerializableExtra("option");
				if(option != null){
					// The option's text value is the data form template id sent by task 13.
					dataFormTemplateId = option.getTextValue();
					startThread(this, 13, true);
				}
			}
			break;
		case 11:
			// Request 11 reloads members whatever the result code.
			loadGroupInfo();
			break;
		case 15:
			if(resultCode == RESULT_OK){
				CrmCustomer serializableExtra = (CrmCustomer) data.getSerializableExtra("customer");
				// The picked customer's id is kept for task 7 and its name shown before the server
				// confirms.
				crmCustomerId = serializableExtra.getId();
				bindCustomerText.setText(serializableExtra.getName());
				startThread(this, 7, false);
			}
			break;
        case 16:
            if(resultCode == RESULT_OK){ //转让群主
            	//转让成功也把本地的群主改了
            	ownerId=data.getStringExtra("contactId");
            	startThread(this, 17);
            }
            break;
		}
	}

	/**
	 * 从服务器端加载群聊信息
	 */
	private void loadGroupInfo() {
		startThread(GroupChatInfoActivity.this, 0, false);
	}

	/**
	 * 根据本在群聊信息构建群聊成员列表
	 */
	private void buildMemberList() {
		// Always starts a new list, so an absent group or empty member list leaves groupUsers
		// empty but not null.
		groupUsers = new ArrayList<GroupUser>();
		if (chatGroup == null || CollectionUtil.isEmpty(chatGroup.getMembers()))
			return;
		GroupUser userOwner = null;
		for (GroupMember member : chatGroup.getMembers()) {
			GroupUser user = new GroupUser();
			user.setUserID(member.MemberId);
			user.setUserName(member.MemberName);
			user.setHighImageUrl(member.MemberAvatar);
			// The owner is matched case-insensitively and moved to index 0; for example members B,
			// A(owner), C give A, B, C.
			if(member.MemberId.equalsIgnoreCase(chatGroup.getGroupOwner())){
				userOwner = user;
			} else {
				groupUsers.add(user);
			}			
		}
		if(userOwner != null){
			groupUsers.add(0, userOwner);
		}
	}
}
