/*
 * Requests for the user account and customer settings: login and logout, profile and password
 * changes, phone-based password reset, push registration, the department list, config values,
 * register applications and user activity. Most calls go to ApiConfig.userUrl, while push settings
 * and the config calls go to ApiConfig.configUrl. Login, password change and push settings use
 * postRequest; the rest go through getRequest.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;

import com.talvevo.lib.base.BaseApplication;
import com.talvevo.lib.util.StringUtils;

import java.util.HashMap;

public class UserRequest extends BaseApiRequests {
    private static UserRequest instance;

    private UserRequest() {
    }

    /**
     * A single instance, created on the first call.
     */
    public static UserRequest getInstance() {
        if (instance == null) {
            instance = new UserRequest();
        }
        return instance;
    }

    public String login(String code, String email, String password) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("Code", code);
        parameters.put("Email", email);
        // Code, email and password are put in exactly as given; no hashing or trimming happens
        // here.
        parameters.put("Password", password);
        return postRequest(ApiConfig.userUrl, "Login", parameters);
    }

    public String logout() {
        return getRequest(ApiConfig.userUrl, "Logout", null);
    }

    public String modifyUser(String email, String telephone, String cellphone) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("UserEmail", email);
        parameters.put("UserTelephone", telephone);
        // UserCellphone is sent only when the cellphone is non-blank, while email and telephone
        // are always put in, even when null.
        if (!StringUtils.isBlank(cellphone)) {
            parameters.put("UserCellphone", cellphone);
        }

        return getRequest(ApiConfig.userUrl, "ModifyUser", parameters);
    }

    public String modifyPassword(String sourcePWD, String newPWD) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("SourcePWD", sourcePWD);
        parameters.put("NewPWD", newPWD);

        return postRequest(ApiConfig.userUrl, "ModifyPassword", parameters);
    }

    public String getRegisterPhone(String code, String email) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("Code", code);
        parameters.put("Email", email);

        return getRequest(ApiConfig.userUrl, "GetRegisterPhone", parameters);
    }

    public String getAuthCode(String code, String telephone) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("Code", code);
        parameters.put("Telephone", telephone);

        return getRequest(ApiConfig.userUrl, "GetAuthCode", parameters);
    }

    public String resetPassword(String code, String telephone, String authCode, String newPassword) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("Code", code);
        parameters.put("Telephone", telephone);
        parameters.put("AuthCode", authCode);
        // The new password goes under NewPwd, whereas modifyPassword uses NewPWD, so the key
        // casing differs between the two calls.
        parameters.put("NewPwd", newPassword);

        return getRequest(ApiConfig.userUrl, "ResetPassword", parameters);
    }

    public String pushSettings(String baiDuAppId, String baiDuUserId, String baiDuChanelId, String xmRegId, String hwToken) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("BaiDuAppID", baiDuAppId);
        // The baiDuChanelId parameter is sent under the key BaiDuChannelID, and each push token is
        // passed through unchanged, null included.
        parameters.put("BaiDuChannelID", baiDuChanelId);
        parameters.put("BaiDuUserID", baiDuUserId);
        parameters.put("XmRegId", xmRegId);
        parameters.put("HwToken", hwToken);
        // The user id is read from BaseApplication at call time rather than passed in by the
        // caller.
        parameters.put("UserID", BaseApplication.getInstance().getUserID());
        return postRequest(ApiConfig.configUrl, "PushSettings", parameters);
    }

    /**
     * 获取部门组织列表
     */
    public String getDepartmentList() {
        return getRequest(ApiConfig.userUrl, "GetDepartmentList", null);
    }

    /**
     * 更新客户相关的配置
     */
    public String setConfig(String key, String value) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("ConfigKey", key);
        parameters.put("ConfigValue", value);
        return getRequest(ApiConfig.configUrl, "SetConfig", parameters);
    }

    /**
     * 查询客户配置
     */
    public String queryCustomerConfig(String key) {
        HashMap<String, Object> parameters = new HashMap<>();
        // The key goes under Name here, not ConfigKey as in setConfig.
        parameters.put("Name", key);
        return getRequest(ApiConfig.configUrl, "QueryCustomerConfig", parameters);
    }

    /**
     * 查询注册申请
     * @param pageIndex 页码
     * @param pageSize 每页记录数
     */
    public String queryRegisterApplications(int pageIndex, int pageSize) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("PageSize", pageSize);
        // The caller's page index is incremented before sending: 0 goes out as PageIndex 1, and 2
        // as 3.
        parameters.put("PageIndex", pageIndex + 1);
        return getRequest(ApiConfig.userUrl, "QueryRegisterApplication", parameters);
    }

    /**
     * 注册审核
     */
    public String auditRegisterApplication(String applicationID, int auditResult, String auditMessage) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("ApplicationId", applicationID);
        parameters.put("AuditResult", auditResult);
        parameters.put("AuditMessage", auditMessage);
        // The action string is used exactly as written here, including its spelling.
        return getRequest(ApiConfig.userUrl, "AuditRegisterApplicaion", parameters);
    }

    /**
     * 查询用户的行为记录
     */
    public String queryUserActivity(String userId, int pageIndex) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("UserID", userId);
        // Unlike queryRegisterApplications, the page index goes out with no +1 shift.
        parameters.put("PageIndex", pageIndex);
        return getRequest(ApiConfig.userUrl, "queryUserActivity", parameters);
    }

    /**
     * 查询用户的最后登录
     */
    public String queryLastLogin(String userId) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("UserId", userId);
        return getRequest(ApiConfig.userUrl, "QueryLastLogin", parameters);
    }
}
