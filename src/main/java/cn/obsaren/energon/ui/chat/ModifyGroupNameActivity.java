/*
 * Lets the user rename a chat group and save it to the server, or, when opened during group
 * creation, carry the typed name on to member selection instead. initData reads the group, the
 * jump type and the relation id from the intent extras and pre-fills the input, and initView uses
 * the jump type to choose between the save and next buttons. Saving runs the update through
 * startThread and run(1), and handleAction reads the JSON reply under the same number 1. On
 * success it broadcasts "GroupNameChange", renames the group in EMGroupManager on a background
 * thread and closes. Next opens CreateGroupActivity with request code 0, and onActivityResult
 * passes its OK result back to this screen's caller.
 */
package cn.obsaren.energon.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ModifyGroupNameActivity extends SwipBaseActivity implements
		View.OnClickListener, NetTask {

	@ViewInject(R.id.modify_group_name_finish)
	private ImageView finishButton;

	@ViewInject(R.id.modify_group_name_save)
	private Button saveButton;
	@ViewInject(R.id.btn_next)
	private Button nextButton;

	@ViewInject(R.id.modify_group_name_info)
	private EditText nameInput;

	private String relationId;
	private String groupName;

	private ChatGroup chatGroup;

	/**
	 * These are compared with the "jumpType" extra: 1 shows the next button for group creation,
	 * and an absent extra reads as 0 in initData, which keeps the save button.
	 */
	public int jumpTypeDefault = 0;
	public int jumpTypeCreate = 1;
	// 跳转类型
	private int jumpType = jumpTypeDefault;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_group_name;
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		// chatGroup may be absent from the extras; the pre-fill below is then skipped.
		chatGroup = (ChatGroup) bundle.getSerializable("chatGroup");
		jumpType = bundle.getInt("jumpType", 0);
		relationId = bundle.getString("relationId");
		// 已有群组名称且不是默认名称时填入输入框
		if (null != chatGroup) {
			String gName = chatGroup.getGroupName();
			if (!StringUtils.isBlank(gName)
					&& !gName.equals("新建群组")) {
				nameInput.setText(gName);
				// Puts the cursor after the existing text so the user can keep typing.
				nameInput.setSelection(gName.length());
			}
		}
	}

	@Override
	protected void initView() {
		finishButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// 创建群组跳转过来的,显示下一步并隐藏保存
		if (jumpType == jumpTypeCreate) {
			nextButton.setOnClickListener(this);
			nextButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_group_name_save:
			groupName = nameInput.getText().toString();
			if (StringUtils.isBlank(groupName)) {
				UiHelper.showToastRes(this, R.string.group_name_not_null);
				return;
			}
			UiHelper.hideKeyboard(nameInput);
			// The 1 selects the updateGroupInfo branch in run and the reply branch in
			// handleAction.
			startThread(this, 1);
			break;
		case R.id.btn_next:

			groupName = nameInput.getText().toString();
			if (StringUtils.isBlank(groupName)) {
				UiHelper.showToastRes(this, R.string.group_name_not_null);
				return;
			}
			// 跳转邀请群成员
			Bundle bundle = new Bundle();
			bundle.putString("relationId", relationId);
			// The typed name is passed under the key "notice", not under a name key.
			bundle.putString("notice", groupName);
			bundle.putInt("invokeIFSType", 1);
			UiHelper.startActivityForResultWithBundle(this,
					CreateGroupActivity.class, bundle, 0);
			break;
		case R.id.modify_group_name_finish:
			terminate(v);
			break;
		default:
			break;
		}
	}

	@Override
	public String run(int callType) {
		ImGroupRequests client = ImGroupRequests.getInstance();
		switch (callType) {
		case 1:
			// Only the name changes; the group's existing description is sent back unchanged.
			return client.updateGroupInfo(chatGroup.getChatGroupID(), groupName, chatGroup.getDescription(), "1","1");
		}
		// Any call type other than 1 makes no request and yields null.
		return null;
	}

	@Override
	public void handleAction(Message msg) {
		switch (msg.what) {
		case 1:
			String result = (String) msg.obj;
			ApiResponse responseResult = JsonUtil.parseObject(result, ApiResponse.class);
			if (responseResult.isSuccess()) {
				// 更新群名称
				Intent intent = new Intent("GroupNameChange");
				intent.putExtra("groupName", groupName);
				sendBroadcast(intent);
				UiHelper.showToastRes(this, R.string.modify_group_name_success);

				// 改变环信群名称
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							EMGroupManager.getInstance().changeGroupName(
									chatGroup.getBindGroupID(), groupName);
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				}).start();
				finish();
			} else {
				// On failure the screen stays open with the server's message, so the user can edit
				// and save again.
				UiHelper.dismissDialog();
				UiHelper.showToast(this, responseResult.getMessage());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled group creation leaves this screen open.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		// 创建群组请求码
		case 0:
			// 创建成功,跳转聊天界面
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}

	}
}
