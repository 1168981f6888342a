/*
 * Part of the backend stand-in (see BackendServer): the WorklogHandler actions.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import standin.BackendServer.Fail;

class WorklogActions {

    private final BackendServer backend;

    WorklogActions(BackendServer backend) {
        this.backend = backend;
        backend.on("WorklogHandler", "AddWorklog", this::addWorklog);
        backend.on("WorklogHandler", "AddWorklogReview", this::addReview);
        backend.on("WorklogHandler", "LoadWorklog", this::loadWorklog);
        backend.on("WorklogHandler", "QueryWorkLogByID", this::queryById);
        backend.on("WorklogHandler", "DeleteWorklog", this::deleteWorklog);
        backend.on("UserHandler", "queryUserActivity", this::queryUserActivity);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** pWorklogBase {Author, Content, Reviewer, WorklogType, ImageList, VoiceList, CcList}, kept as a Worklog. */
    private Object addWorklog(BackendServer.Request r) throws Fail {
        JsonObject base = r.params.getAsJsonObject("pWorklogBase");
        if (base == null || text(base, "Content").trim().isEmpty()) {
            throw new Fail("请输入工作总结");
        }
        if (text(base, "Reviewer").isEmpty() || backend.find("users", "UserID", text(base, "Reviewer")) == null) {
            throw new Fail("请选择批阅人");
        }
        String id = backend.newId();
        JsonObject worklog = new JsonObject();
        worklog.addProperty("Worklog_id", id);
        worklog.addProperty("Worklog_content", text(base, "Content"));
        worklog.addProperty("Author", text(base, "Author"));
        worklog.addProperty("Reviewer", text(base, "Reviewer"));
        worklog.addProperty("Post_time", ApplicationActions.now());
        worklog.addProperty("Worklog_type", base.get("WorklogType").getAsInt());
        worklog.addProperty("IsDelete", 0);
        worklog.addProperty("LastUpdateTime", ApplicationActions.now());
        worklog.add("ReviewList", new JsonArray());
        JsonArray images = new JsonArray();
        if (base.has("ImageList")) {
            for (JsonElement e : base.getAsJsonArray("ImageList")) {
                JsonObject image = new JsonObject();
                image.addProperty("Id", images.size() + 1);
                image.addProperty("UserWorklog", id);
                image.addProperty("Image_id", text(e.getAsJsonObject(), "ImageId"));
                image.addProperty("Index", images.size());
                images.add(image);
            }
        }
        worklog.add("ImageList", images);
        JsonArray voices = new JsonArray();
        if (base.has("VoiceList")) {
            for (JsonElement e : base.getAsJsonArray("VoiceList")) {
                JsonObject voice = new JsonObject();
                voice.addProperty("Id", voices.size() + 1);
                voice.addProperty("UserWorklog", id);
                voice.addProperty("Voice_id", text(e.getAsJsonObject(), "VoiceId"));
                voice.addProperty("Voice_length", e.getAsJsonObject().get("Length").getAsInt());
                voice.addProperty("Index", voices.size());
                voices.add(voice);
            }
        }
        worklog.add("VoiceList", voices);
        JsonArray ccs = new JsonArray();
        if (base.has("CcList")) {
            for (JsonElement e : base.getAsJsonArray("CcList")) {
                JsonObject cc = new JsonObject();
                cc.addProperty("Id", backend.newId());
                cc.addProperty("UserWorklog", id);
                cc.addProperty("UserId", e.getAsString());
                ccs.add(cc);
            }
        }
        worklog.add("CcList", ccs);
        backend.table("worklogs").add(worklog);
        JsonObject created = new JsonObject();
        created.addProperty("WorklogId", id);
        JsonObject data = new JsonObject();
        data.add("pCreateWorkLog", created);
        return data;
    }

    private JsonObject worklog(String id) throws Fail {
        JsonObject worklog = backend.find("worklogs", "Worklog_id", id);
        if (worklog == null || worklog.get("IsDelete").getAsInt() == 1) {
            throw new Fail("日志不存在");
        }
        return worklog;
    }

    private static boolean isCc(JsonObject worklog, String userId) {
        for (JsonElement e : worklog.getAsJsonArray("CcList")) {
            if (text(e.getAsJsonObject(), "UserId").equalsIgnoreCase(userId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean concerns(JsonObject worklog, String userId) {
        return text(worklog, "Author").equalsIgnoreCase(userId) || text(worklog, "Reviewer").equalsIgnoreCase(userId)
                || isCc(worklog, userId);
    }

    /** pReviewBase {Reviewer, ReviewContent (URL-encoded), WorklogId, WorklogAuthor, ReviewVoice, VoiceLength, Index}. */
    private Object addReview(BackendServer.Request r) throws Fail {
        JsonObject base = r.params.getAsJsonObject("pReviewBase");
        JsonObject worklog = worklog(base == null ? null : text(base, "WorklogId"));
        String content;
        try {
            content = URLDecoder.decode(text(base, "ReviewContent"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (content.trim().isEmpty()) {
            throw new Fail("内容不可为空");
        }
        if (!concerns(worklog, text(base, "Reviewer"))) {
            throw new Fail("没有权限点评该日志");
        }
        JsonObject review = new JsonObject();
        review.addProperty("Review_id", backend.newId());
        review.addProperty("Worklog_id", text(worklog, "Worklog_id"));
        review.addProperty("Reviewer", text(base, "Reviewer"));
        review.addProperty("Worklog_author", text(base, "WorklogAuthor"));
        review.addProperty("Review_content", content);
        review.addProperty("Review_voice", text(base, "ReviewVoice"));
        review.addProperty("Voice_length", base.has("VoiceLength") ? base.get("VoiceLength").getAsInt() : 0);
        review.addProperty("Post_time", ApplicationActions.now());
        worklog.getAsJsonArray("ReviewList").add(review);
        worklog.addProperty("LastUpdateTime", ApplicationActions.now());
        JsonObject created = new JsonObject();
        created.addProperty("ReviewId", review.get("Review_id").getAsString());
        JsonObject data = new JsonObject();
        data.add("pCreateReview", created);
        return data;
    }

    /**
     * The logs changed since LastUpdateTime, newest first, a page at a time: for the caller itself those it wrote,
     * reviews or is copied on (deleted ones too, flagged, so the app drops them); for another user, that user's own
     * logs, which only the user's superior may read.
     */
    private Object loadWorklog(BackendServer.Request r) throws Fail {
        String userId = r.str("UserID");
        String caller = r.userId() == null ? userId : r.userId();
        boolean self = caller.equalsIgnoreCase(userId);
        if (!self) {
            JsonObject user = backend.find("users", "UserID", userId);
            if (user == null || !text(user, "SuperiorID").equalsIgnoreCase(caller)) {
                throw new Fail("您没有权限查看该同事的日志");
            }
        }
        String since = ApplicationActions.plain(r.str("LastUpdateTime"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : backend.table("worklogs")) {
            JsonObject worklog = e.getAsJsonObject();
            boolean wanted = self ? concerns(worklog, userId)
                    : text(worklog, "Author").equalsIgnoreCase(userId) && worklog.get("IsDelete").getAsInt() == 0;
            if (wanted && ApplicationActions.plain(text(worklog, "LastUpdateTime")).compareTo(since) >= 0) {
                found.add(worklog);
            }
        }
        found.sort((a, b) -> text(b, "Post_time").compareTo(text(a, "Post_time")));
        int size = r.num("PageSize", 30);
        int from = Math.min(found.size(), r.num("PageIndex", 0) * size);
        JsonArray page = new JsonArray();
        for (JsonObject worklog : found.subList(from, Math.min(found.size(), from + size))) {
            page.add(worklog);
        }
        JsonObject record = new JsonObject();
        record.addProperty("TotalWorklog", found.size());
        record.addProperty("TimeStamp", ApplicationActions.now());
        record.add("WorklogList", page);
        JsonObject data = new JsonObject();
        data.add("pQueryWorkLogRecord", record);
        return data;
    }

    private Object queryById(BackendServer.Request r) throws Fail {
        JsonObject data = new JsonObject();
        data.add("pWorklog", worklog(r.str("WorklogId")));
        return data;
    }

    /** Only the author deletes, and only a log nobody has reviewed yet. */
    private Object deleteWorklog(BackendServer.Request r) throws Fail {
        JsonObject worklog = worklog(r.str("WorklogId"));
        if (r.userId() != null && !text(worklog, "Author").equalsIgnoreCase(r.userId())) {
            throw new Fail("只能删除自己的日志");
        }
        if (worklog.getAsJsonArray("ReviewList").size() > 0) {
            throw new Fail("已点评的日志不能删除");
        }
        worklog.addProperty("IsDelete", 1);
        worklog.addProperty("LastUpdateTime", ApplicationActions.now());
        JsonObject data = new JsonObject();
        data.addProperty("IsSuccess", true);
        return data;
    }

    /** One list of the user's activity: the rows of one kind made or owned by the user, a page of 20 at a time. */
    private JsonArray activity(String userId, JsonArray kind, String timeKey, int page) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : kind) {
            JsonObject row = e.getAsJsonObject();
            boolean mine = false;
            for (String by : new String[]{"Author", "Proposer", "CreateBy", "CreatedBy", "Owner", "ChanceOwner", "SubtaskOwner", "UserId", "UserID"}) {
                mine |= text(row, by).equalsIgnoreCase(userId);
            }
            if (mine && !"1".equals(text(row, "IsDelete"))) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> text(b, timeKey).compareTo(text(a, timeKey)));
        JsonArray list = new JsonArray();
        for (JsonObject row : rows.subList(Math.min(rows.size(), page * 20), Math.min(rows.size(), page * 20 + 20))) {
            list.add(row);
        }
        return list;
    }

    /**
     * The user's work, list by list as WorkflowActivity reads it; IsLook (the items may be opened) for the user and
     * the user's superior.
     */
    private Object queryUserActivity(BackendServer.Request r) throws Fail {
        String userId = r.str("UserID");
        JsonObject user = backend.find("users", "UserID", userId);
        if (user == null) {
            throw new Fail("用户不存在");
        }
        String caller = r.userId() == null ? userId : r.userId();
        int page = r.num("PageIndex", 0);
        JsonObject data = new JsonObject();
        data.addProperty("IsLook", caller.equalsIgnoreCase(userId) || text(user, "SuperiorID").equalsIgnoreCase(caller));
        data.add("AgendaList", activity(userId, backend.table("agendas"), "CreateTime", page));
        data.add("WorklogList", activity(userId, backend.table("worklogs"), "Post_time", page));
        data.add("AttendanceRecordList", activity(userId, backend.table("attendance"), "RecordTime", page));
        data.add("OutAttendanceList", activity(userId, backend.table("outAttendance"), "BeginTime", page));
        JsonArray applications = new JsonArray();
        for (JsonElement e : activity(userId, backend.table("applications"), "ProposeDate", page)) {
            JsonObject application = e.getAsJsonObject();
            if (!application.has("Type")) {
                continue;
            }
            int type = application.get("Type").getAsInt();
            // The app's list of applications knows the first five types.
            if (type <= 5) {
                JsonObject entity = new JsonObject();
                entity.addProperty("ApplicationType", String.valueOf(type));
                entity.addProperty(ApplicationActions.TYPES[type] + "ApplicationId", text(application, "ApplicationId"));
                entity.addProperty("CreateTime", text(application, "ProposeDate"));
                applications.add(entity);
            }
        }
        data.add("ApplicationEntityList", applications);
        data.add("CustomerViewList", activity(userId, backend.table("crmCustomers"), "CreateTime", page));
        data.add("CrmVipViewList", activity(userId, backend.table("crmVips"), "CreateTime", page));
        data.add("ChanceViewList", activity(userId, backend.table("crmChances"), "CreateTime", page));
        JsonArray subtasks = new JsonArray();
        for (JsonElement p : backend.table("projects")) {
            JsonArray milestones = p.getAsJsonObject().getAsJsonArray("MilestoneList");
            for (JsonElement m : milestones == null ? new JsonArray() : milestones) {
                subtasks.addAll(m.getAsJsonObject().getAsJsonArray("SubtaskList"));
            }
        }
        data.add("CrmSubtaskList", activity(userId, subtasks, "LastUpdateTime", page));
        return data;
    }
}
