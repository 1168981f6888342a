/*
 * Part of the backend stand-in (see BackendServer): the ConfigHandler, PushHandler and QixinHandler actions (push settings, config, feedback, version).
 * A company's settings are rows {CustomerID, Name, Value, Description} of the table
 * "customerConfigs" (seeded from user.json); a role's Value is a comma-separated list of user ids.
 * The versions the version check offers are rows {AppName, Build, UpdateURL, UpdateContent,
 * MandatoryUpdate} of the table "appVersions", empty unless a test or the start puts one there.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import standin.BackendServer.Fail;

class SystemActions {

    /** Keys only a system administrator sets. */
    private static final String[] ADMIN_KEYS = {"SystemAdministrator", "ProjectAdmin", "PersonnelManager",
            "AdministrativeManager", "TopupAdministrator"};

    private final BackendServer backend;

    SystemActions(BackendServer backend) {
        this.backend = backend;
        backend.on("ConfigHandler", "PushSettings", this::pushSettings);
        backend.on("ConfigHandler", "SetConfig", this::setConfig);
        backend.on("ConfigHandler", "QueryCustomerConfig", this::queryCustomerConfig);
        backend.on("PushHandler", "SetMultiAccountPush", this::setMultiAccountPush);
        backend.on("QixinHandler", "SubmitFeedback", this::submitFeedback);
        backend.on("QixinHandler", "UpdateVersion", this::updateVersion);
        backend.on("QixinHandler", "UploadAppLog", this::uploadAppLog);
    }

    static JsonObject configRow(BackendServer backend, String customerId, String name) {
        for (JsonElement e : backend.table("customerConfigs")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("CustomerID").getAsString().equals(customerId) && row.get("Name").getAsString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    /** The company's setting, "" when unset. */
    static String config(BackendServer backend, String customerId, String name) {
        JsonObject row = configRow(backend, customerId, name);
        return row == null ? "" : row.get("Value").getAsString();
    }

    /** Whether the user is among the ids the company's setting holds. */
    static boolean holds(BackendServer backend, String customerId, String role, String userId) {
        return Arrays.asList(config(backend, customerId, role).split(",")).contains(userId);
    }

    private static String customerId(BackendServer.Request r) {
        JsonElement id = r.envelope.get("CustomerID");
        return id == null || id.isJsonNull() ? "" : id.getAsString();
    }

    private Object pushSettings(BackendServer.Request r) throws Fail {
        String userId = r.str("UserID") != null ? r.str("UserID") : r.userId();
        if (userId == null || backend.find("users", "UserID", userId) == null) {
            throw new Fail("用户不存在");
        }
        JsonObject row = backend.find("pushSettings", "UserID", userId);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("UserID", userId);
            backend.table("pushSettings").add(row);
        }
        for (String key : new String[]{"BaiDuAppID", "BaiDuChannelID", "BaiDuUserID", "XmRegId", "HwToken"}) {
            row.addProperty(key, r.str(key));
        }
        return null;
    }

    /** Whether pushes to the user's other accounts reach this one too: IsMultiPush "1" or "0". */
    private Object setMultiAccountPush(BackendServer.Request r) throws Fail {
        JsonObject user = backend.find("users", "UserID", String.valueOf(r.str("UserID")));
        if (user == null) {
            throw new Fail("用户不存在");
        }
        String flag = r.str("IsMultiPush");
        if (!"0".equals(flag) && !"1".equals(flag)) {
            throw new Fail("参数错误");
        }
        user.addProperty("MultiAccountPush", Integer.parseInt(flag));
        JsonObject data = new JsonObject();
        data.addProperty("Success", true);
        return data;
    }

    /**
     * The system administrator sets any key; a personnel or administrative manager the other
     * (commissioner and rule) keys. Role values must name users of the company.
     */
    private Object setConfig(BackendServer.Request r) throws Fail {
        String customerId = customerId(r);
        String userId = String.valueOf(r.userId());
        String key = r.str("ConfigKey");
        String value = r.str("ConfigValue");
        if (key == null || key.isEmpty()) {
            throw new Fail("配置项不能为空");
        }
        boolean admin = holds(backend, customerId, "SystemAdministrator", userId);
        boolean manager = holds(backend, customerId, "PersonnelManager", userId)
                || holds(backend, customerId, "AdministrativeManager", userId);
        if (!admin && (!manager || Arrays.asList(ADMIN_KEYS).contains(key))) {
            throw new Fail("没有权限修改该配置");
        }
        if (key.endsWith("Admin") || key.endsWith("Administrator") || key.endsWith("Manager") || key.endsWith("Commissioner")) {
            for (String id : String.valueOf(value).split(",")) {
                JsonObject user = backend.find("users", "UserID", id);
                if (user == null) {
                    throw new Fail("所选人员不存在");
                }
            }
        }
        JsonObject row = configRow(backend, customerId, key);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("CustomerID", customerId);
            row.addProperty("Name", key);
            row.addProperty("Description", "");
            backend.table("customerConfigs").add(row);
        }
        row.addProperty("Value", value == null ? "" : value);
        return null;
    }

    private Object queryCustomerConfig(BackendServer.Request r) {
        JsonObject row = configRow(backend, customerId(r), r.str("Name"));
        JsonObject item = new JsonObject();
        item.addProperty("Name", r.str("Name"));
        item.addProperty("Value", row == null ? "" : row.get("Value").getAsString());
        item.addProperty("Description", row == null ? "" : row.get("Description").getAsString());
        JsonObject data = new JsonObject();
        data.add("QueryCustomerConfig", item);
        return data;
    }

    private Object submitFeedback(BackendServer.Request r) throws Fail {
        String content = r.str("Content");
        if (content == null || content.trim().isEmpty()) {
            throw new Fail("请输入您宝贵的建议");
        }
        JsonObject row = new JsonObject();
        row.addProperty("FeedbackID", backend.newId());
        row.addProperty("CustomerID", customerId(r));
        row.addProperty("UserID", r.userId());
        row.addProperty("Content", content);
        row.addProperty("AppVersion", r.str("AppVersion"));
        row.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        backend.table("feedback").add(row);
        return null;
    }

    /** The newest version of this app with a higher build than the caller's, if any. */
    private Object updateVersion(BackendServer.Request r) {
        int build = r.num("Build", 0);
        JsonObject newest = null;
        for (JsonElement e : backend.table("appVersions")) {
            JsonObject v = e.getAsJsonObject();
            boolean sameApp = r.str("AppName") == null || !v.has("AppName")
                    || v.get("AppName").getAsString().equals(r.str("AppName"));
            if (sameApp && v.get("Build").getAsInt() > build
                    && (newest == null || v.get("Build").getAsInt() > newest.get("Build").getAsInt())) {
                newest = v;
            }
        }
        JsonObject data = new JsonObject();
        if (newest == null) {
            data.addProperty("UpdateURL", "");
            data.addProperty("UpdateContent", "");
            data.addProperty("MandatoryUpdate", 0);
            return new BackendServer.Reply(data, "已是最新版本");
        }
        data.addProperty("UpdateURL", newest.get("UpdateURL").getAsString());
        data.addProperty("UpdateContent", newest.get("UpdateContent").getAsString());
        data.addProperty("MandatoryUpdate", newest.get("MandatoryUpdate").getAsInt());
        return data;
    }

    private Object uploadAppLog(BackendServer.Request r) throws Fail {
        if (r.file == null) {
            throw new Fail("没有日志文件");
        }
        JsonObject row = new JsonObject();
        row.addProperty("UserID", r.userId());
        row.addProperty("CustomerID", customerId(r));
        row.addProperty("Url", r.file);
        backend.table("appLogs").add(row);
        return null;
    }
}
