/*
 * Lets a user view and reassign who holds each administrator and CC role in the shared SysConfig
 * kept by MyApplication. Tapping a row records that role's key and current ids in roleKey and
 * selectedIds, then opens a contact picker: multi-select for the project admin, single-select for
 * the rest. onActivityResult overwrites selectedIds and starts NetTask job 0, whose run sends
 * setConfig(roleKey, selectedIds). handleAction then copies selectedIds into the matching
 * SysConfig setter and relabels the rows. For system administrators, afterViewInit also fetches
 * any blank admin values from the server on a background thread, and each value that arrives
 * refreshes the labels on the UI thread.
 */
package cn.obsaren.energon.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.UserRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.GroupUsers;
import cn.obsaren.energon.model.SysConfig;
import cn.obsaren.energon.model.SysConfigItem;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.chat.MultiSelectOwnerActivity;
import cn.obsaren.energon.ui.crm.SelectOwnerActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MangeSettingActivity extends BaseActivity implements NetTask {

    @ViewInject(R.id.head_title)
    private TextView headTitle;
    @ViewInject(R.id.head_left_btn)
    private ImageView headLeftBtn;
    @ViewInject(R.id.head_right_btn)
    private ImageView headRightBtn;

    @ViewInject(R.id.rl_projectAdmin) // 项目管理员
    private RelativeLayout projectAdminLayout;
    @ViewInject(R.id.tv_projectAdmin)
    private TextView projectAdminText;
    @ViewInject(R.id.rl_hrAdmin) // 人事管理员
    private RelativeLayout hrAdminLayout;
    @ViewInject(R.id.tv_hrAdmin)
    private TextView hrAdminText;

    @ViewInject(R.id.rl_administrator) // 行政管理员
    private RelativeLayout administratorLayout;
    @ViewInject(R.id.tv_administrator)
    private TextView administratorText;
    @ViewInject(R.id.rl_rechargeAdmin) // 充值管理员
    private RelativeLayout rechargeAdminLayout;

    @ViewInject(R.id.tv_rechargeAdmin)
    private TextView rechargeAdminText;

    @ViewInject(R.id.tv_levelCc)
    private TextView levelCcText;
    @ViewInject(R.id.tv_overtimeCc)
    private TextView overtimeCcText;
    @ViewInject(R.id.tv_travelCc)
    private TextView travelCcText;

    @ViewInject(R.id.tv_expenseCc)
    private TextView expenseCcText;

    @ViewInject(R.id.tv_loanCc)
    private TextView loanCcText;

    @ViewInject(R.id.tv_approvalColleague)
    private TextView approvalColleagueText;


    /**
     * Config key of the row last tapped. It is set in onItemLayoutClick and read later by run and
     * handleAction, so it must keep its value until the request for it returns.
     */
    private String roleKey = null;
    /**
     * Comma-separated user ids for roleKey. It first holds the stored value, then the picker's
     * result, which is sent to the server and saved locally.
     */
    private String selectedIds = null;
    /**
     * Set once any value is written into SysConfig and never reset, so every later
     * refreshOwnerLabels call passes the config back to setSysConfig.
     */
    private boolean dataChanged = false; // 指示配置是否有更改

    @Override
    protected int getLayoutId() {

        return R.layout.activity_manage_setting;
    }

    @Override
    protected void initView() {
        headRightBtn.setVisibility(View.GONE);
        headTitle.setText(R.string.manage_setting);
        headLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                terminate(v);
            }
        });
    }

    @Override
    protected void afterViewInit() {
        // The four admin rows start hidden and become visible only when the config marks the user
        // as system administrator. The CC rows are not touched here and keep their layout
        // visibility.
        SysConfig config = MyApplication.getInstance().getSysConfig();
        // 超级管理员可进行设值
        projectAdminLayout.setVisibility(View.GONE);
        hrAdminLayout.setVisibility(View.GONE);
        administratorLayout.setVisibility(View.GONE);
        rechargeAdminLayout.setVisibility(View.GONE);

        // Only this branch loads remote values; for other users the labels come from the local
        // config alone.
        if (config.isSystemAdministrator()) {

            projectAdminLayout.setVisibility(View.VISIBLE);
            hrAdminLayout.setVisibility(View.VISIBLE);
            administratorLayout.setVisibility(View.VISIBLE);
            rechargeAdminLayout.setVisibility(View.VISIBLE);
            // 从服务器获取配置
            loadRemoteConfigs();
        }

        // 刷新负责人名称
        refreshOwnerLabels();
    }

    /**
     * Wraps each id in a GroupUser carrying only its user id, for the multi-select picker's
     * preselection. A null or empty list yields an empty GroupUsers.
     */
    private GroupUsers buildGroupUsers(List<String> userIds){
        List<GroupUser> users = new ArrayList<>();

        if(!CollectionUtil.isEmpty(userIds)){
            for (String userId : userIds){
                GroupUser user = new GroupUser();
                user.setUserID(userId);
                users.add(user);
            }
        }
        return new GroupUsers(users);
    }

    /**
     * Sets roleKey and the currently stored ids for the tapped row, then opens a picker. The
     * project admin row returns early into a multi-select picker under request 2, and every other
     * row falls through to openContactPicker under request 1. onActivityResult uses these request
     * codes to tell the two results apart.
     */
    @OnClick({R.id.rl_projectAdmin, R.id.rl_hrAdmin, R.id.rl_administrator, R.id.rl_rechargeAdmin,
            R.id.rl_leaveCc, R.id.rl_overtimeCc, R.id.rl_travelCc, R.id.rl_expenseCc,
            R.id.rl_loanCc, R.id.rl_approvalColleague})
    public void onItemLayoutClick(View view) {
        // config is read once for the four admin rows; the CC rows reread the same shared object
        // through getSysConfig.
        SysConfig config = MyApplication.getInstance().getSysConfig();
        switch (view.getId()) {
            case R.id.rl_projectAdmin:
                roleKey = "ProjectAdmin";
                selectedIds = config.getProjectAdmin();
                Bundle bundle = new Bundle();
                List<String> userIds = new ArrayList<>();
                if(selectedIds != null){
                    // A stored id is kept only if findContact finds a contact, and that contact's
                    // user id is what gets preselected. For stored "a,b" where only a is known,
                    // the picker starts with just a.
                    String[] ids = selectedIds.split(",");
                    for(String id : ids){
                        Contact contact = MyApplication.getInstance().findContact(id);
                        if (contact != null) {
                            userIds.add(contact.getUser_id());
                        }
                    }
                }
                GroupUsers users = buildGroupUsers(userIds);
                bundle.putSerializable("users", users);
                bundle.putString("title", "联系人");
                bundle.putBoolean("allowEmptyResult", false);
                UiHelper.startActivityForResultWithBundle(MangeSettingActivity.this, MultiSelectOwnerActivity.class, bundle, 2);
                return;
            case R.id.rl_hrAdmin:
                roleKey = "PersonnelManager";
                selectedIds = config.getPersonnelManager();
                break;
            case R.id.rl_administrator:
                roleKey = "AdministrativeManager";
                selectedIds = config.getAdministrativeManager();
                break;
            case R.id.rl_rechargeAdmin:
                roleKey = "TopupAdministrator";
                selectedIds = config.getTopupAdministrator();
                break;

            case R.id.rl_leaveCc:
                roleKey = "TakeCommissioner";
                selectedIds = MyApplication.getInstance().getSysConfig().getTakeCommissioner();
                break;
            case R.id.rl_overtimeCc:
                roleKey = "WorkOvertimeCommissioner";
                selectedIds = MyApplication.getInstance().getSysConfig().getWorkOvertimeCommissioner();
                break;

            case R.id.rl_travelCc:
                roleKey = "BusinessCommissioner";
                selectedIds = MyApplication.getInstance().getSysConfig().getBusinessCommissioner();
                break;
            case R.id.rl_expenseCc:
                roleKey = "ExpenseCommissioner";
                selectedIds = MyApplication.getInstance().getSysConfig().getExpenseCommissioner();
                break;

            case R.id.rl_loanCc:
                roleKey = "BorrowingCommissioner";
                selectedIds = MyApplication.getInstance().getSysConfig().getBorrowingCommissioner();
                break;
            case R.id.rl_approvalColleague:
                roleKey = "PersonnelRegistrationCommissioner";
                selectedIds = MyApplication.getInstance().getSysConfig().getPersonnelRegistrationCommissioner();
                break;
        }
        openContactPicker();
    }

    /**
     * Job 0 is the only one; any other code returns null. It posts the current roleKey and
     * selectedIds, so both must already hold the picker result when submitSelection starts the
     * thread.
     */
    @Override
    public String run(int what) {
        String jsonStr = null;
        switch (what) {
            case 0:
                jsonStr = UserRequest.getInstance().setConfig(roleKey, selectedIds);
                break;
        }
        return jsonStr;
    }

    @Override
    public void handleAction(Message msg) {

        String jsonStr = (String) msg.obj;
        ApiResponse apiResponse = null;
        switch (msg.what) {
            case 0:
                // 更新配置
                apiResponse = JsonUtil.fromJson(jsonStr, ApiResponse.class);
                // On success, the same selectedIds that was just sent is written into the
                // SysConfig field chosen by roleKey. A key not listed below changes no field but
                // still sets dataChanged.
                if (apiResponse.isSuccess()) {
                    // 本地进行保存
                    try {
                        switch (roleKey) {
                            case "ProjectAdmin":
                                MyApplication.getInstance().getSysConfig().setProjectAdmin(selectedIds);
                                break;
                            case "PersonnelManager":
                                MyApplication.getInstance().getSysConfig().setPersonnelManager(selectedIds);

                                break;
                            case "AdministrativeManager":
                                MyApplication.getInstance().getSysConfig().setAdministrativeManager(selectedIds);
                                break;
                            case "TopupAdministrator":
                                MyApplication.getInstance().getSysConfig().setTopupAdministrator(selectedIds);
                                break;

                            case "TakeCommissioner":
                                MyApplication.getInstance().getSysConfig().setTakeCommissioner(selectedIds);
                                break;
                            case "WorkOvertimeCommissioner":
                                MyApplication.getInstance().getSysConfig().setWorkOvertimeCommissioner(selectedIds);
                                break;
                            case "BusinessCommissioner":
                                MyApplication.getInstance().getSysConfig().setBusinessCommissioner(selectedIds);
                                break;
                            case "ExpenseCommissioner":
                                MyApplication.getInstance().getSysConfig().setExpenseCommissioner(selectedIds);
                                break;
                            case "BorrowingCommissioner":
                                MyApplication.getInstance().getSysConfig().setBorrowingCommissioner(selectedIds);
                                break;
                            case "PersonnelRegistrationCommissioner":
                                MyApplication.getInstance().getSysConfig().setPersonnelRegistrationCommissioner(selectedIds);
                                break;

                        }
                        // Setting this before refreshOwnerLabels makes that call hand the updated
                        // config back to the application.
                        dataChanged = true;
                        refreshOwnerLabels(); // 刷新负责人标签
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    // On failure the local config stays as it was and the server's message is
                    // shown.
                    UiHelper.dismissDialog();
                    UiHelper.showToast(MangeSettingActivity.this, apiResponse.getMessage());
                }
                break;
        }

    }


    /**
     * Request 1 is the single picker, returning one Contact whose id becomes selectedIds. Request
     * 2 is the multi picker, returning a list of ids. Results other than RESULT_OK are ignored, so
     * the stored config is unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {
                Contact contact = (Contact) intent.getSerializableExtra("contact");
                if (contact != null) {
                    selectedIds = contact.getUser_id();
                    submitSelection();
                }
            }else if(requestCode == 2){
                ArrayList<String> userIds = intent.getStringArrayListExtra("ids");
                // Ids are joined with a trailing comma, and the last comma is then cut off:
                // ["a","b"] becomes "a,b," and then "a,b". An empty list leaves the string empty,
                // so nothing is submitted.
                String ids = "";
                for(String id : userIds){
                    ids = ids + id + ",";
                }
                // The blank check guards the substring, because lastIndexOf on an empty string
                // gives -1.
                if (!StringUtils.isBlank(ids)){
                    selectedIds = ids.substring(0, ids.lastIndexOf(","));
                    submitSelection();
                }

            }
        }
    }

    /**
     * 打开联系人列表
     *
     */
    private void openContactPicker() {

        // The currently stored value, possibly null, is passed as contactId; the choice comes back
        // to onActivityResult as request 1.
        Bundle bundle = new Bundle();
        bundle.putString("contactId", selectedIds);
        bundle.putString("title", "联系人");
        UiHelper.startActivityForResultWithBundle(this, SelectOwnerActivity.class, bundle, 1);
    }

    /*
     * 调用接口提交选择的结果
     * */
    private void submitSelection() {

        // Blank ids are refused with a toast instead of being sent, so a role cannot be cleared
        // from this screen.
        if (StringUtils.isBlank(selectedIds)) {
            UiHelper.showToast(MangeSettingActivity.this, "请选择联系人");
            return;
        }
        // Starts NetTask job 0, which sends roleKey and selectedIds in run.
        startThread(MangeSettingActivity.this, 0, false);
    }

    /*
    * 刷新负责人名称
    * */
    private void refreshOwnerLabels() {

        // Rewrites every label from the shared config. A blank value, or an id with no known
        // contact, leaves that label's previous text in place. It is called on the UI thread after
        // a save and after each remote fetch.
        SysConfig config = MyApplication.getInstance().getSysConfig();
        if (dataChanged) {
            // 需要更新到本地
            MyApplication.getInstance().setSysConfig(config);
        }

        // 负责人暂存，避免重复获取
        Contact owner = null;

        // 设置标签
        String id = config.getProjectAdmin();
        // The project admin value may hold several ids. Names of found contacts are joined with
        // commas, so "a,b" with both known gives "nameA,nameB". The label is set only if at least
        // one name was found.
        if(!StringUtils.isBlank(id)){
            String str = "";
            String[] ids = id.split(",");
            for(String projectAdminId : ids){
                owner = MyApplication.getInstance().findContact(projectAdminId);
                if (owner != null) {
                    str = str + owner.getUser_name() + ",";
                }
            }
            if (!str.isEmpty()) {
                str = str.substring(0, str.lastIndexOf(","));
                projectAdminText.setText(str);
            }
        }

        // The personnel and administrative managers are always looked up again, each treated as a
        // single id.
        if (!StringUtils.isBlank(config.getPersonnelManager())) {
            owner = MyApplication.getInstance().findContact(config.getPersonnelManager());
            if (owner != null) {
                hrAdminText.setText(owner.getUser_name());
            }
        }

        if (!StringUtils.isBlank(config.getAdministrativeManager())) {
            owner = MyApplication.getInstance().findContact(config.getAdministrativeManager());
            if (owner != null) {
                administratorText.setText(owner.getUser_name());
            }
        }
        if (!StringUtils.isBlank(config.getTopupAdministrator())) {

            // From here on, owner from the previous row is reused when its user id matches this
            // value ignoring case, so one person holding several roles is looked up only once.
            // Otherwise findContact runs again. If that lookup fails, owner becomes null and the
            // next row looks up afresh.
            if (owner == null || !owner.getUser_id().equalsIgnoreCase(config.getTopupAdministrator())) {
                owner = MyApplication.getInstance().findContact(config.getTopupAdministrator());
            }

            if (owner != null) {
                rechargeAdminText.setText(owner.getUser_name());
            }
        }

        if (!StringUtils.isBlank(config.getTakeCommissioner())) {

            if (owner == null || !owner.getUser_id().equalsIgnoreCase(config.getTakeCommissioner())) {
                owner = MyApplication.getInstance().findContact(config.getTakeCommissioner());
            }

            if (owner != null) {
                levelCcText.setText(owner.getUser_name());
            }
        }
        if (!StringUtils.isBlank(config.getWorkOvertimeCommissioner())) {

            if (owner == null || !owner.getUser_id().equalsIgnoreCase(config.getWorkOvertimeCommissioner())) {
                owner = MyApplication.getInstance().findContact(config.getWorkOvertimeCommissioner());
            }

            if (owner != null) {
                overtimeCcText.setText(owner.getUser_name());
            }
        }
        if (!StringUtils.isBlank(config.getBusinessCommissioner())) {

            if (owner == null || !owner.getUser_id().equalsIgnoreCase(config.getBusinessCommissioner())) {
                owner = MyApplication.getInstance().findContact(config.getBusinessCommissioner());
            }

            if (owner != null) {
                travelCcText.setText(owner.getUser_name());
            }
        }
        if (!StringUtils.isBlank(config.getExpenseCommissioner())) {

            if (owner == null || !owner.getUser_id().equalsIgnoreCase(config.getExpenseCommissioner())) {
                owner = MyApplication.getInstance().findContact(config.getExpenseCommissioner());
            }

            if (owner != null) {
                expenseCcText.setText(owner.getUser_name());
            }
        }
        if (!StringUtils.isBlank(config.getBorrowingCommissioner())) {

            if (owner == null || !owner.getUser_id().equalsIgnoreCase(config.getBorrowingCommissioner())) {
                owner = MyApplication.getInstance().findContact(config.getBorrowingCommissioner());
            }

            if (owner != null) {
                loanCcText.setText(owner.getUser_name());
            }
        }
        if (!StringUtils.isBlank(config.getPersonnelRegistrationCommissioner())) {

            if (owner == null || !owner.getUser_id().equalsIgnoreCase(config.getPersonnelRegistrationCommissioner())) {
                owner = MyApplication.getInstance().findContact(config.getPersonnelRegistrationCommissioner());
            }

            if (owner != null) {
                approvalColleagueText.setText(owner.getUser_name());
            }
        }

    }

    /**
     * 从服务器查询配置
     */
    private void loadRemoteConfigs() {
        // Runs on its own thread so the network queries stay off the UI thread. Keys are queried
        // one after another, and only those still blank locally, so existing values are not
        // overwritten from the server.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SysConfig config = MyApplication.getInstance().getSysConfig();
                // 项目管理员
                if (StringUtils.isBlank(config.getProjectAdmin())) {
                    fetchConfigItem("ProjectAdmin");
                }
                // 人事管理员
                if (StringUtils.isBlank(config.getPersonnelManager())) {
                    fetchConfigItem("PersonnelManager");
                }

                // 行政管理员
                if (StringUtils.isBlank(config.getAdministrativeManager())) {
                    fetchConfigItem("AdministrativeManager");
                }

                // 充值管理员
                if (StringUtils.isBlank(config.getTopupAdministrator())) {
                    fetchConfigItem("TopupAdministrator");
                }

            }
        }).start();
    }

    /**
     * Reads Data.QueryCustomerConfig from the server's JSON, maps it to SysConfigItem and stores
     * its value through the setter matching key. It runs on the background thread, so the label
     * refresh is posted to the UI thread. Any failure, including a missing Data or
     * QueryCustomerConfig object, is printed and leaves that key unset without a refresh.
     */
    private void fetchConfigItem(String key) {
        try {
            String jsonStr = UserRequest.getInstance().queryCustomerConfig(key);
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject dataObject = jsonObject.optJSONObject("Data");
            JSONObject queryObject = dataObject.optJSONObject("QueryCustomerConfig");
            jsonStr = queryObject.toString();
            // 获取配置项
            SysConfigItem item = JsonUtil.fromJson(jsonStr, SysConfigItem.class);
            switch (key) {
                case "ProjectAdmin": // 项目管理员
                    MyApplication.getInstance().getSysConfig().setProjectAdmin(item.getValue());
                    break;
                case "PersonnelManager": // 人事管理员
                    MyApplication.getInstance().getSysConfig().setPersonnelManager(item.getValue());
                    break;
                case "AdministrativeManager": // 行政管理员
                    MyApplication.getInstance().getSysConfig().setAdministrativeManager(item.getValue());
                    break;
                case "TopupAdministrator": // 充值管理员
                    MyApplication.getInstance().getSysConfig().setTopupAdministrator(item.getValue());
                    break;
            }
            // Marks the config changed so that the posted refresh hands it back to setSysConfig.
            dataChanged = true;
            // 更新UI
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshOwnerLabels();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
