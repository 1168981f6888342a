/*
 * Edits one contact field of the user, chosen by the "name" extra as email, phone or cell.
 * initData reads the name, the value and a UserInfo from the intent. Saving starts NetTask job 0,
 * whose run sends modifyUser with the edited value in its slot and the other values taken from
 * userInfo. On success handleAction writes the value into userInfo, stores it in MyApplication,
 * broadcasts it under the "ModifyUser" action and closes the screen.
 */
package cn.obsaren.energon.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ModifyUserActivity extends SwipBaseActivity implements View.OnClickListener,NetTask {

	@ViewInject(R.id.modify_user_finish)
	private ImageView MUFinish;    //修改个人信息Activity结束标志
	@ViewInject(R.id.head_title)
	private TextView MUTitle;      //标题
	@ViewInject(R.id.modify_user_save)
	private Button MUSave;         //按钮
	@ViewInject(R.id.new_user_info)
	private EditText MUInput;      //修改个人信息   编辑框
	private String fieldName;          //上个Activity传过来的参数值，表示信息类型
	private String fieldValue;         //上个Activity传过来的参数值，表示信息值
	private UserInfo userInfo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_user;
	}

	@Override
	protected void initData() {
		// The extras bundle and the name extra are required here. The title is set only for the
		// three known names, and the caret is placed after the existing text.
		Bundle bundle = getIntent().getExtras();
		fieldName = bundle.getString("name");      //上个Activity传过来的参数值，表示信息类型
		fieldValue = bundle.getString("value");    //上个Activity传过来的参数值，表示信息值
		userInfo = (UserInfo) bundle.getSerializable("userInfo");
		if (fieldName.equals("email")) {
			MUTitle.setText(R.string.email);
		} else if (fieldName.equals("phone")) {
			MUTitle.setText(R.string.phone);
		} else if (fieldName.equals("cell")){
			MUTitle.setText(R.string.cell);
		}
		MUInput.setText(fieldValue);
		MUInput.setSelection(MUInput.getText().toString().length());
	}

	/****
				Explain: 界面初始化		
	****/
	@Override
	protected void initView() {
		MUFinish.setOnClickListener(this);    //绑定监听器
		MUSave.setOnClickListener(this);
	}

	/****
				Explain: 点击事件
	****/
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.modify_user_finish:
				terminate(v);   
				break;
			case R.id.modify_user_save:
				UiHelper.hideKeyboard(MUInput);
				startThread(this, 0);
				break;
		}
	}

	/****
			子线程提交用户信息修改		
	****/
	@Override
	public String run(int what) {
		String jsonStr = null;
		// fieldValue is refreshed from the input here, so handleAction stores exactly what was
		// sent.
		fieldValue = MUInput.getText().toString();       //获取输入框的值
		switch (what) {
			case 0:    //设置用户信息的子线程
				UserRequest userRequest =UserRequest.getInstance();
				// modifyUser takes email, telephone and cellphone in that order, and the email and
				// phone edits pass null for cellphone. An unknown fieldName matches no branch, so
				// no request is made and run returns null.
				if (fieldName.equals("email")) {
					jsonStr = userRequest.modifyUser(fieldValue, userInfo.getUser_telephone(), null);
				} else if (fieldName.equals("phone")) {
					jsonStr = userRequest.modifyUser(userInfo.getUser_email(), fieldValue, null);
				} else if (fieldName.equals("cell")){
					jsonStr = userRequest.modifyUser(userInfo.getUser_email(),userInfo.getUser_telephone(),fieldValue);
				}
				break;
		}
		return jsonStr;
	}

	/****
			处理主线程 操作元素	
	****/
	@Override
	public void handleAction(Message msg) {
		ApiResponse apiResponse = null;
		switch (msg.what) {
			case 0:    //设置个人信息的子线程返回的操作
				String jsonStr = (String) msg.obj;
				apiResponse = JsonUtil.fromJson(jsonStr,ApiResponse.class);  //设置个人信息的响应数据
				if (apiResponse.isSuccess()) {
					if (fieldName.equals("email")) {
						userInfo.setUser_email(fieldValue);
					} else if (fieldName.equals("phone")) {
						userInfo.setUser_telephone(fieldValue);
					} else if (fieldName.equals("cell")){
						userInfo.setUserCellphone(fieldValue);
					}
					// The updated object replaces the application's user info and goes out as the
					// userInfo extra of the "ModifyUser" broadcast. A failed request leaves
					// userInfo untouched.
					MyApplication.getInstance().setUserInfo(userInfo);
					//广播用户信息更改
					Intent intent = new Intent("ModifyUser");
					intent.putExtra("userInfo",userInfo);
					sendBroadcast(intent);
					UiHelper.showToastRes(ModifyUserActivity.this,R.string.modify_user_success);
					finish();
				} else {
					UiHelper.dismissDialog();
					UiHelper.showToast(ModifyUserActivity.this,apiResponse.getMessage());
				}
				break;
		}
	}
}
