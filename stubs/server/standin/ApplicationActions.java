/*
 * Part of the backend stand-in (see BackendServer): the ApplicationHandler and DataFormHandler actions (applications and their forms).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.BackendServer.Fail;

class ApplicationActions {

    /** The app's type codes 1..7 and the names its actions end with. */
    static final String[] TYPES = {"", "Vacation", "Trip", "Expense", "Loan", "Overtime", "Replace", "Other"};
    /** The keys CommonSync answers each type's list under, and QueryX its one application under. */
    private static final String[] SYNC_KEYS = {"", "VacationList", "TripList", "ExpenseList", "LoanList", "OvertimeList", "ReplaceList", "OtherList"};
    private static final String[] QUERY_KEYS = {"", "vacation", "Trip", "Expense", "Loan", "Overtime", "Replace", "Other"};
    /** The fields each type's Add carries besides Proposer, CustomerId, ReviewerList and BindId. */
    private static final String[][] FIELDS = {{},
            {"BeginTime", "EndTime", "Reason", "TotalHours", "VacationType"},
            {"RecordList"},
            {"ItemList"},
            {"Money", "LoanDay", "RepayDay", "Reason", "Project", "Product"},
            {"RecordList"},
            {"AttendanceTime", "AttendanceType", "Reason"},
            {"Reason"}};

    private final BackendServer backend;

    ApplicationActions(BackendServer backend) {
        this.backend = backend;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                ApplicationActions.class.getResourceAsStream("application.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String table : seed.keySet()) {
            backend.table(table).addAll(seed.getAsJsonArray(table));
        }
        for (int type = 1; type < TYPES.length; type++) {
            final int t = type;
            backend.on("ApplicationHandler", "Add" + TYPES[t], r -> add(r, t));
            backend.on("ApplicationHandler", "AuditFor" + TYPES[t], r -> audit(r, t));
            backend.on("ApplicationHandler", "RevokeFor" + TYPES[t], r -> revoke(r, t));
            backend.on("ApplicationHandler", "AddReviewerFor" + TYPES[t], r -> addReviewer(r, t));
            backend.on("ApplicationHandler", "CommentFor" + TYPES[t], r -> comment(r, t));
            backend.on("ApplicationHandler", "Query" + TYPES[t], r -> query(r, t));
        }
        backend.on("ApplicationHandler", "CommonSync", this::commonSync);
        backend.on("DataFormHandler", "QueryTemplateByCustomerId", this::queryTemplates);
        backend.on("DataFormHandler", "BindDataForm", this::bindDataForm);
        backend.on("DataFormHandler", "UnbindDataForm", this::unbindDataForm);
        backend.on("DataFormHandler", "CreateAttachment", this::createAttachment);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
    }

    /** "yyyy-MM-dd HH:mm:ss" from any of the app's forms of a time, for comparing. */
    static String plain(String time) {
        String t = time == null ? "" : time.replace('T', ' ');
        return t.length() > 19 ? t.substring(0, 19) : t;
    }

    private Object add(BackendServer.Request r, int type) throws Fail {
        if (r.str("Proposer") == null || r.str("Proposer").isEmpty()) {
            throw new Fail("申请人不能为空");
        }
        JsonArray reviewers = r.params.has("ReviewerList") ? r.params.getAsJsonArray("ReviewerList") : new JsonArray();
        boolean hasAuditor = false;
        for (JsonElement e : reviewers) {
            JsonObject reviewer = e.getAsJsonObject();
            reviewer.addProperty("CreateBy", r.str("Proposer"));
            hasAuditor |= reviewer.get("AuditorType").getAsInt() == 1;
        }
        if (!hasAuditor) {
            throw new Fail("请添加审批人");
        }
        for (String list : new String[]{"RecordList", "ItemList"}) {
            if (r.params.has(list) && r.params.getAsJsonArray(list).size() == 0) {
                throw new Fail("请补全审批信息");
            }
        }
        JsonObject application = new JsonObject();
        String id = backend.newId();
        application.addProperty("ApplicationId", id);
        application.addProperty("Type", type);
        application.addProperty("Proposer", r.str("Proposer"));
        application.addProperty("CustomerId", r.str("CustomerId"));
        application.addProperty("ProposeDate", now());
        application.addProperty("Auditor", "");
        application.addProperty("AuditDate", "");
        application.addProperty("AuditResult", 0);
        application.addProperty("IsDelete", 0);
        application.addProperty("LastUpdateTime", now());
        application.add("CommentList", new JsonArray());
        application.add("ReviewerList", reviewers);
        application.addProperty("BindId", r.str("BindId"));
        for (String field : FIELDS[type]) {
            if (r.params.has(field)) {
                application.add(field, r.params.get(field));
            }
        }
        backend.table("applications").add(application);
        JsonObject data = new JsonObject();
        data.addProperty("ApplicationID", id);
        return data;
    }

    private JsonObject application(BackendServer.Request r, int type) throws Fail {
        JsonObject application = backend.find("applications", "ApplicationId", r.str("ApplicationId"));
        if (application == null || application.get("Type").getAsInt() != type
                || application.get("IsDelete").getAsInt() == 1) {
            throw new Fail("审批不存在");
        }
        return application;
    }

    private static boolean isAuditor(JsonObject application, String userId) {
        for (JsonElement e : application.getAsJsonArray("ReviewerList")) {
            JsonObject reviewer = e.getAsJsonObject();
            if (reviewer.get("AuditorType").getAsInt() == 1 && reviewer.get("UserId").getAsString().equalsIgnoreCase(userId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject addComment(JsonObject application, String content, String userId) {
        JsonObject comment = new JsonObject();
        comment.addProperty("CommentId", backend.newId());
        comment.addProperty("Content", content == null ? "" : content);
        comment.addProperty("CreateBy", userId);
        comment.addProperty("CreateTime", now());
        application.getAsJsonArray("CommentList").add(comment);
        application.addProperty("LastUpdateTime", now());
        return comment;
    }

    /** AuditResult 1 approves, 2 rejects; only an auditor of a pending application may. */
    private Object audit(BackendServer.Request r, int type) throws Fail {
        JsonObject application = application(r, type);
        String auditor = r.str("Auditor");
        int result = r.num("AuditResult", 0);
        if (result != 1 && result != 2) {
            throw new Fail("审批结果无效");
        }
        if (!isAuditor(application, auditor)) {
            throw new Fail("您不是该申请的审批人");
        }
        if (application.get("AuditResult").getAsInt() != 0) {
            throw new Fail("该申请已处理");
        }
        application.addProperty("AuditResult", result);
        application.addProperty("Auditor", auditor);
        application.addProperty("AuditDate", now());
        JsonObject comment = addComment(application, r.str("AuditMessage"), auditor);
        JsonObject data = new JsonObject();
        data.addProperty("CommentID", comment.get("CommentId").getAsString());
        return data;
    }

    private Object revoke(BackendServer.Request r, int type) throws Fail {
        JsonObject application = application(r, type);
        if (application.get("AuditResult").getAsInt() != 0) {
            throw new Fail("该申请已处理，不能撤回");
        }
        application.addProperty("AuditResult", 3);
        application.addProperty("LastUpdateTime", now());
        JsonObject data = new JsonObject();
        data.addProperty("ApplicationID", application.get("ApplicationId").getAsString());
        return data;
    }

    private Object addReviewer(BackendServer.Request r, int type) throws Fail {
        JsonObject application = application(r, type);
        String userId = r.str("UserId");
        if (userId == null || userId.isEmpty() || backend.find("users", "UserID", userId) == null) {
            throw new Fail("审批人不存在");
        }
        if (!isAuditor(application, userId)) {
            JsonObject reviewer = new JsonObject();
            reviewer.addProperty("AuditorType", 1);
            reviewer.addProperty("UserId", userId);
            reviewer.addProperty("CreateBy", r.str("CreateBy"));
            application.getAsJsonArray("ReviewerList").add(reviewer);
            application.addProperty("LastUpdateTime", now());
        }
        return null;
    }

    private Object comment(BackendServer.Request r, int type) throws Fail {
        JsonObject application = application(r, type);
        if (r.str("Content") == null || r.str("Content").trim().isEmpty()) {
            throw new Fail("回复内容不能为空");
        }
        JsonObject comment = addComment(application, r.str("Content"), r.str("UserId"));
        JsonObject data = new JsonObject();
        data.addProperty("CommentId", comment.get("CommentId").getAsString());
        return data;
    }

    private Object query(BackendServer.Request r, int type) throws Fail {
        JsonObject data = new JsonObject();
        data.add(QUERY_KEYS[type], application(r, type));
        return data;
    }

    /** The user's applications (proposed, to audit or copied) changed since LastUpdateTime, by type. */
    private Object commonSync(BackendServer.Request r) {
        String userId = r.str("UserId");
        String since = plain(r.str("LastUpdateTime"));
        JsonObject data = new JsonObject();
        for (int type = 1; type < SYNC_KEYS.length; type++) {
            data.add(SYNC_KEYS[type], new JsonArray());
        }
        for (JsonElement e : backend.table("applications")) {
            JsonObject application = e.getAsJsonObject();
            boolean mine = application.get("Proposer").getAsString().equalsIgnoreCase(userId);
            for (JsonElement reviewer : application.getAsJsonArray("ReviewerList")) {
                mine |= reviewer.getAsJsonObject().get("UserId").getAsString().equalsIgnoreCase(userId);
            }
            if (mine && plain(application.get("LastUpdateTime").getAsString()).compareTo(since) >= 0) {
                data.getAsJsonArray(SYNC_KEYS[application.get("Type").getAsInt()]).add(application);
            }
        }
        return data;
    }

    // DataFormHandler: the company's form templates, a template bound to a group, attachments.

    private Object queryTemplates(BackendServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.table("dataFormTemplates")) {
            JsonObject template = e.getAsJsonObject();
            if (template.get("CustomerId").getAsString().equals(r.str("CustomerId"))) {
                list.add(template);
            }
        }
        JsonObject data = new JsonObject();
        data.add("TemplateList", list);
        return data;
    }

    private Object bindDataForm(BackendServer.Request r) throws Fail {
        JsonObject info = r.params.getAsJsonObject("BindTemplateInfo");
        if (info == null || !info.has("BindObject") || !info.has("TemplateId")
                || backend.find("dataFormTemplates", "TemplateId", info.get("TemplateId").getAsString()) == null) {
            throw new Fail("表单模板不存在");
        }
        JsonObject binding = backend.find("dataFormBindings", "BindObject", info.get("BindObject").getAsString());
        if (binding == null) {
            binding = new JsonObject();
            backend.table("dataFormBindings").add(binding);
        }
        for (String key : info.keySet()) {
            binding.add(key, info.get(key));
        }
        return binding;
    }

    private Object unbindDataForm(BackendServer.Request r) throws Fail {
        JsonObject binding = backend.find("dataFormBindings", "BindObject", r.str("BindObjectId"));
        if (binding == null) {
            throw new Fail("表单未绑定");
        }
        backend.table("dataFormBindings").remove(binding);
        return null;
    }

    private Object createAttachment(BackendServer.Request r) throws Fail {
        JsonObject attachment = r.params.getAsJsonObject("AttachmentData");
        if (attachment == null || !attachment.has("FileId")) {
            throw new Fail("附件不能为空");
        }
        attachment.addProperty("AttachmentId", backend.newId());
        backend.table("dataFormAttachments").add(attachment);
        return attachment;
    }
}
