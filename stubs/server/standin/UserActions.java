/*
 * Part of the backend stand-in (see BackendServer): the UserHandler actions of the start, the
 * login and password screens, registrations and the user's own profile. Registration requests are
 * seeded from user.json beside it. The auth codes that would go out by SMS are kept in the table
 * "authCodes".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import standin.BackendServer.Fail;

class UserActions {

    /** The SysConfig fields the login answers, each with the config key it is kept under. */
    private static final String[][] CONFIG_FIELDS = {
            {"ProjectAdmin", "ProjectAdmin"}, {"PersonnelManager", "PersonnelManager"},
            {"AdministrativeManager", "AdministrativeManager"}, {"TopupAdministrator", "TopupAdministrator"},
            {"TakeCommissioner", "TakeCommissioner"}, {"WorkOvertimeCommissioner", "WorkOvertimeCommissioner"},
            {"BusinessCommissioner", "BusinessCommissioner"}, {"ExpenseCommissioner", "ExpenseCommissioner"},
            {"BorrowingCommissioner", "BorrowingCommissioner"},
            {"PersonnelRegistrationCommissioner", "PersonnelRegistrationCommissioner"},
            {"RuleWorkTime", "Worktime"}, {"RuleTimeFromWork", "TimeFromWork"},
            {"RuleCoordinates", "CompanyCoordinates"}, {"CompanyAddress", "CompanyAddress"},
            {"RuleCoordinateErrorRange", "CoordinateErrorRange"}};

    private final BackendServer backend;
    private final Random random = new Random();

    UserActions(BackendServer backend) {
        this.backend = backend;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                UserActions.class.getResourceAsStream("user.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        backend.table("registerApplications").addAll(seed.getAsJsonArray("registerApplications"));
        backend.table("customerConfigs").addAll(seed.getAsJsonArray("customerConfigs"));
        backend.on("UserHandler", "Login", this::login);
        backend.on("UserHandler", "Logout", this::logout);
        backend.on("UserHandler", "ModifyPassword", this::modifyPassword);
        backend.on("UserHandler", "GetRegisterPhone", this::getRegisterPhone);
        backend.on("UserHandler", "GetAuthCode", this::getAuthCode);
        backend.on("UserHandler", "ResetPassword", this::resetPassword);
        backend.on("UserHandler", "QueryRegisterApplication", this::queryRegisterApplication);
        backend.on("UserHandler", "AuditRegisterApplicaion", this::auditRegisterApplication);
        backend.on("UserHandler", "ModifyUser", this::modifyUser);
        backend.on("UserHandler", "ModifyHighImage", this::modifyHighImage);
        backend.on("UserHandler", "QueryLastLogin", this::queryLastLogin);
    }

    private JsonObject company(String code) throws Fail {
        JsonObject company = backend.find("companies", "Code", code);
        if (company == null) {
            throw new Fail("企业代码不存在");
        }
        return company;
    }

    /** The caller, by the envelope's UserID. */
    private JsonObject caller(BackendServer.Request r) throws Fail {
        JsonObject user = r.userId() == null ? null : backend.find("users", "UserID", r.userId());
        if (user == null) {
            throw new Fail("用户不存在");
        }
        return user;
    }

    /** The user of the company with this e-mail address or cellphone number, or null. */
    private JsonObject userOf(String code, String account) {
        for (JsonElement e : backend.table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("Code").getAsString().equals(code)
                    && (u.get("UserEmail").getAsString().equalsIgnoreCase(String.valueOf(account))
                    || u.get("UserCellphone").getAsString().equals(account))) {
                return u;
            }
        }
        return null;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Data is read both as SysConfig and for UserInfo, CustomerID, PlusModuleList and Services. */
    private Object login(BackendServer.Request r) throws Fail {
        JsonObject company = company(r.str("Code"));
        JsonObject user = userOf(r.str("Code"), r.str("Email"));
        if (user == null || !user.get("Password").getAsString().equals(r.str("Password"))) {
            throw new Fail("用户名或密码错误");
        }
        String customerId = company.get("CustomerID").getAsString();
        String userId = user.get("UserID").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("CustomerID", customerId);
        data.addProperty("CustomerName", company.get("CustomerName").getAsString());
        data.add("PlusModuleList", company.get("PlusModuleList"));
        data.add("Services", company.get("Services"));
        for (String[] field : CONFIG_FIELDS) {
            data.addProperty(field[0], SystemActions.config(backend, customerId, field[1]));
        }
        for (String role : new String[]{"ProjectAdmin", "TopupAdministrator", "PersonnelManager",
                "AdministrativeManager", "SystemAdministrator"}) {
            data.addProperty("Is" + role, SystemActions.holds(backend, customerId, role, userId));
        }
        JsonObject info = user.deepCopy();
        info.remove("Password");
        data.add("UserInfo", info);
        JsonObject login = new JsonObject();
        login.addProperty("UserID", userId);
        login.addProperty("LoginTime", now("yyyy-MM-dd'T'HH:mm:ss.SSS"));
        backend.table("logins").add(login);
        r.cookie = backend.openSession(userId);
        return data;
    }

    private Object logout(BackendServer.Request r) throws Fail {
        JsonObject user = caller(r);
        JsonObject logout = new JsonObject();
        logout.addProperty("UserID", user.get("UserID").getAsString());
        logout.addProperty("LogoutTime", now("yyyy-MM-dd'T'HH:mm:ss.SSS"));
        backend.table("logouts").add(logout);
        return null;
    }

    private Object modifyPassword(BackendServer.Request r) throws Fail {
        JsonObject user = caller(r);
        if (!user.get("Password").getAsString().equals(r.str("SourcePWD"))) {
            throw new Fail("原密码错误");
        }
        String password = r.str("NewPWD");
        if (password == null || password.trim().isEmpty()) {
            throw new Fail("新密码不能为空");
        }
        user.addProperty("Password", password);
        user.addProperty("UserShouldChangePassword", 0);
        return null;
    }

    private Object getRegisterPhone(BackendServer.Request r) throws Fail {
        company(r.str("Code"));
        JsonObject user = userOf(r.str("Code"), r.str("Email"));
        if (user == null) {
            throw new Fail("该账号未注册");
        }
        String phone = user.get("UserCellphone").getAsString();
        if (phone.isEmpty()) {
            throw new Fail("该账号未绑定手机号");
        }
        JsonObject data = new JsonObject();
        data.addProperty("Phone", phone);
        return data;
    }

    private Object getAuthCode(BackendServer.Request r) throws Fail {
        company(r.str("Code"));
        String phone = r.str("Telephone");
        JsonObject user = userOf(r.str("Code"), phone);
        if (user == null || !user.get("UserCellphone").getAsString().equals(phone)) {
            throw new Fail("该手机号未注册");
        }
        JsonArray codes = backend.table("authCodes");
        JsonObject old = authCode(r.str("Code"), phone);
        if (old != null) {
            codes.remove(old);
        }
        JsonObject code = new JsonObject();
        code.addProperty("Code", r.str("Code"));
        code.addProperty("Telephone", phone);
        code.addProperty("AuthCode", String.format("%04d", random.nextInt(10000)));
        codes.add(code);
        return null;
    }

    private JsonObject authCode(String code, String phone) {
        for (JsonElement e : backend.table("authCodes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("Code").getAsString().equals(code) && c.get("Telephone").getAsString().equals(phone)) {
                return c;
            }
        }
        return null;
    }

    private Object resetPassword(BackendServer.Request r) throws Fail {
        JsonObject code = authCode(r.str("Code"), r.str("Telephone"));
        if (code == null || !code.get("AuthCode").getAsString().equals(r.str("AuthCode"))) {
            throw new Fail("验证码错误");
        }
        String password = r.str("NewPwd");
        if (password == null || password.trim().isEmpty()) {
            throw new Fail("新密码不能为空");
        }
        JsonObject user = userOf(r.str("Code"), r.str("Telephone"));
        user.addProperty("Password", password);
        backend.table("authCodes").remove(code);
        JsonObject data = new JsonObject();
        data.addProperty("Email", user.get("UserEmail").getAsString());
        return data;
    }

    /** The company's requests not yet audited, newest first; PageIndex counts from 1. */
    private Object queryRegisterApplication(BackendServer.Request r) {
        String customerId = r.envelope.has("CustomerID") ? r.envelope.get("CustomerID").getAsString() : "";
        List<JsonObject> pending = new ArrayList<>();
        for (JsonElement e : backend.table("registerApplications")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("CustomerID").getAsString().equals(customerId) && !a.has("AuditResult")) {
                pending.add(a);
            }
        }
        pending.sort((a, b) -> b.get("CreateTime").getAsString().compareTo(a.get("CreateTime").getAsString()));
        int size = r.num("PageSize", 15);
        int from = (r.num("PageIndex", 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, pending.size()); i++) {
            JsonObject a = pending.get(i).deepCopy();
            a.remove("Password");
            page.add(a);
        }
        JsonObject data = new JsonObject();
        data.add("QueryRegisterApplicationInfoList", page);
        data.addProperty("Total", pending.size());
        return data;
    }

    /** AuditResult 1 approves (kept as "3", and the applicant becomes a user), 2 refuses (kept as "2"). */
    private Object auditRegisterApplication(BackendServer.Request r) throws Fail {
        JsonObject auditor = caller(r);
        JsonObject application = backend.find("registerApplications", "ApplicationId", r.str("ApplicationId"));
        if (application == null) {
            throw new Fail("注册申请不存在");
        }
        if (application.has("AuditResult")) {
            throw new Fail("该申请已审核");
        }
        int result = r.num("AuditResult", 0);
        if (result != 1 && result != 2) {
            throw new Fail("审核结果无效");
        }
        application.addProperty("AuditResult", result == 1 ? "3" : "2");
        application.addProperty("AuditMessage", r.str("AuditMessage"));
        application.addProperty("Auditor", auditor.get("UserID").getAsString());
        application.addProperty("AuditDate", now("yyyy-MM-dd HH:mm:ss"));
        if (result == 1) {
            String userId = "U" + backend.newId();
            JsonObject user = new JsonObject();
            user.addProperty("UserID", userId);
            user.addProperty("Code", auditor.get("Code").getAsString());
            user.addProperty("Password", application.get("Password").getAsString());
            user.addProperty("UserEmail", application.get("Email").getAsString());
            user.addProperty("UserName", application.get("Name").getAsString());
            user.addProperty("Dept", application.get("UnitName").getAsString());
            user.addProperty("DepartmentID", application.get("UnitID").getAsString());
            user.addProperty("JobFunc", application.get("JobFunctionName").getAsString());
            user.addProperty("UserTelephone", "");
            user.addProperty("UserCellphone", application.get("Mobile").getAsString());
            user.addProperty("UserGender", application.get("Gender").getAsString());
            user.addProperty("UserShouldChangePassword", 0);
            user.addProperty("CreateGroupRight", true);
            user.addProperty("HighImageUrl", "");
            user.addProperty("SuperiorID", application.get("Superior").getAsString());
            user.addProperty("SuperiorName", application.get("SuperiorName").getAsString());
            user.addProperty("RoleName", "员工");
            user.addProperty("UserBirthday", "");
            user.addProperty("VoipAccount", userId.toLowerCase());
            user.addProperty("VoipPwd", "");
            user.addProperty("SubAccountSid", "");
            user.addProperty("SubToken", "");
            user.addProperty("EaseMobPwd", userId.toLowerCase());
            user.addProperty("IMServiceProvider", 0);
            user.addProperty("VoipServiceProvider", 0);
            user.addProperty("MultiAccountPush", 0);
            backend.table("users").add(user);
        }
        return null;
    }

    /** A blank e-mail, or one another user of the company has, is refused; a missing cellphone stays. */
    private Object modifyUser(BackendServer.Request r) throws Fail {
        JsonObject user = caller(r);
        String email = r.str("UserEmail");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail("邮箱格式不正确");
        }
        JsonObject other = userOf(user.get("Code").getAsString(), email);
        if (other != null && other != user) {
            throw new Fail("该邮箱已被使用");
        }
        user.addProperty("UserEmail", email);
        user.addProperty("UserTelephone", r.str("UserTelephone") == null ? "" : r.str("UserTelephone"));
        if (r.str("UserCellphone") != null) {
            user.addProperty("UserCellphone", r.str("UserCellphone"));
        }
        return null;
    }

    /** The multipart call's file becomes the avatar, served by the stand-in. */
    private Object modifyHighImage(BackendServer.Request r) throws Fail {
        JsonObject user = caller(r);
        if (r.file == null) {
            throw new Fail("请选择头像");
        }
        user.addProperty("HighImageUrl", r.file);
        JsonObject file = new JsonObject();
        file.addProperty("Type", "0");
        file.addProperty("Url", r.file);
        JsonObject info = new JsonObject();
        info.add("File", file);
        info.add("Thumbs", new JsonArray());
        JsonObject data = new JsonObject();
        data.add("UploadImageInfo", info);
        return data;
    }

    private Object queryLastLogin(BackendServer.Request r) {
        String last = "";
        for (JsonElement e : backend.table("logins")) {
            JsonObject login = e.getAsJsonObject();
            if (login.get("UserID").getAsString().equalsIgnoreCase(String.valueOf(r.str("UserId")))) {
                last = login.get("LoginTime").getAsString();
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("LastLoginTime", last);
        return data;
    }
}
