/*
 * Part of the backend stand-in (see BackendServer): the KPIHandler actions.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.BackendServer.Fail;

class KpiActions {

    private final BackendServer backend;

    KpiActions(BackendServer backend) {
        this.backend = backend;
        backend.on("KPIHandler", "SynchronizeKpi", this::synchronize);
        backend.on("KPIHandler", "LoadKpi", this::load);
        backend.on("KPIHandler", "AddKPIRecord", this::addRecord);
        backend.on("KPIHandler", "AddKPIItem", this::addItem);
        backend.on("KPIHandler", "AddComment", this::addComment);
        backend.on("KPIHandler", "UpdatePlanNumber", r -> updateNumber(r, "Planned"));
        backend.on("KPIHandler", "UpdateAccomplishNumber", r -> updateNumber(r, "Accomplished"));
        backend.on("KPIHandler", "LockKpi", r -> lock(r, 1));
        backend.on("KPIHandler", "UnlockKpi", r -> lock(r, 0));
        backend.on("KPIHandler", "DeleteKpi", this::delete);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private boolean isSuperiorOf(String userId, String ownerId) {
        JsonObject owner = backend.find("users", "UserID", ownerId);
        return owner != null && userId != null && text(owner, "SuperiorID").equalsIgnoreCase(userId);
    }

    private JsonObject kpi(String kpiId) throws Fail {
        JsonObject kpi = backend.find("kpis", "KpiId", kpiId);
        if (kpi == null) {
            throw new Fail("KPI不存在");
        }
        return kpi;
    }

    private static void touch(JsonObject kpi) {
        kpi.addProperty("LastUpdateTime", ApplicationActions.now());
    }

    /** The caller's own KPI records changed since lastUpdateTime (deleted items stay in, flagged). */
    private Object synchronize(BackendServer.Request r) {
        String since = ApplicationActions.plain(r.str("lastUpdateTime"));
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.table("kpis")) {
            JsonObject kpi = e.getAsJsonObject();
            if (text(kpi, "Owner").equalsIgnoreCase(r.str("UserID"))
                    && ApplicationActions.plain(text(kpi, "LastUpdateTime")).compareTo(since) >= 0) {
                list.add(kpi);
            }
        }
        JsonObject data = new JsonObject();
        data.add("KPIList", list);
        return data;
    }

    /** A user's KPI records of one type (0 month, 1 quarter), for the user or the user's superior. */
    private Object load(BackendServer.Request r) throws Fail {
        String owner = r.str("UserID");
        String caller = r.userId() == null ? owner : r.userId();
        if (!caller.equalsIgnoreCase(owner) && !isSuperiorOf(caller, owner)) {
            throw new Fail("您没有权限查看该同事的绩效");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.table("kpis")) {
            JsonObject kpi = e.getAsJsonObject();
            if (text(kpi, "Owner").equalsIgnoreCase(owner) && kpi.get("KpiType").getAsInt() == r.num("Type", 0)) {
                JsonObject copy = kpi.deepCopy();
                JsonArray items = new JsonArray();
                for (JsonElement item : kpi.getAsJsonArray("KpiItemList")) {
                    if (item.getAsJsonObject().get("IsDelete").getAsInt() == 0) {
                        items.add(item);
                    }
                }
                copy.add("KpiItemList", items);
                copy.addProperty("CanPlan", caller.equalsIgnoreCase(owner));
                copy.addProperty("CanUpdate", caller.equalsIgnoreCase(owner));
                list.add(copy);
            }
        }
        JsonObject data = new JsonObject();
        data.add("KPIList", list);
        return data;
    }

    /** One record per owner and TimeTag (e.g. 2026M12, 2026Q4): asking again gives the same one. */
    private Object addRecord(BackendServer.Request r) throws Fail {
        String owner = r.str("Owner");
        String timeTag = r.str("TimeTag");
        if (owner == null || timeTag == null || !timeTag.matches("\\d{4}(M\\d{2}|Q[1-4])")) {
            throw new Fail("KPI时间无效");
        }
        JsonObject kpi = null;
        for (JsonElement e : backend.table("kpis")) {
            JsonObject k = e.getAsJsonObject();
            if (text(k, "Owner").equalsIgnoreCase(owner) && text(k, "TimeTag").equals(timeTag)) {
                kpi = k;
            }
        }
        if (kpi == null) {
            kpi = new JsonObject();
            kpi.addProperty("KpiId", backend.newId());
            kpi.addProperty("KpiType", r.num("KpiType", 0));
            kpi.addProperty("TimeTag", timeTag);
            kpi.addProperty("Owner", owner);
            kpi.addProperty("Locked", 0);
            kpi.addProperty("SelfReview", "");
            kpi.addProperty("SupervisorReview", "");
            kpi.addProperty("CanPlan", true);
            kpi.addProperty("CanUpdate", true);
            kpi.add("KpiItemList", new JsonArray());
            kpi.add("KpiCommentList", new JsonArray());
            touch(kpi);
            backend.table("kpis").add(kpi);
        }
        JsonObject data = new JsonObject();
        data.addProperty("KpiID", text(kpi, "KpiId"));
        return data;
    }

    private static void checkUnlocked(JsonObject kpi) throws Fail {
        if (kpi.get("Locked").getAsInt() == 1) {
            throw new Fail("本条KPI已被上级锁定，无法更改");
        }
    }

    private Object addItem(BackendServer.Request r) throws Fail {
        JsonObject kpi = kpi(r.str("KpiId"));
        checkUnlocked(kpi);
        if (r.str("Name") == null || r.str("Name").trim().isEmpty()) {
            throw new Fail("KPI名称不能为空");
        }
        JsonObject item = new JsonObject();
        item.addProperty("KpiItemId", backend.newId());
        item.addProperty("KpiId", text(kpi, "KpiId"));
        item.addProperty("Name", r.str("Name"));
        item.addProperty("Unit", r.str("Unit"));
        item.addProperty("Planned", r.num("Planned", 0));
        item.addProperty("Accomplished", r.num("Accomplished", 0));
        item.addProperty("Index", r.num("Index", 0));
        item.addProperty("IsDelete", 0);
        kpi.getAsJsonArray("KpiItemList").add(item);
        touch(kpi);
        JsonObject data = new JsonObject();
        data.addProperty("KpiItemID", item.get("KpiItemId").getAsString());
        return data;
    }

    /** The KPI record holding the item, and the item, as {kpi, item}; null when there is none. */
    private JsonObject[] item(String itemId) {
        for (JsonElement e : backend.table("kpis")) {
            for (JsonElement i : e.getAsJsonObject().getAsJsonArray("KpiItemList")) {
                JsonObject item = i.getAsJsonObject();
                if (text(item, "KpiItemId").equals(itemId) && item.get("IsDelete").getAsInt() == 0) {
                    return new JsonObject[]{e.getAsJsonObject(), item};
                }
            }
        }
        return null;
    }

    private Object updateNumber(BackendServer.Request r, String field) throws Fail {
        JsonObject[] found = item(r.str("KpiItemId"));
        if (found == null) {
            throw new Fail("KPI项目不存在");
        }
        checkUnlocked(found[0]);
        if (r.num("Value", -1) < 0) {
            throw new Fail("数值无效");
        }
        found[1].addProperty(field, r.num("Value", 0));
        touch(found[0]);
        return null;
    }

    /** Comments by the owner (self review) or by the owner's superior. */
    private Object addComment(BackendServer.Request r) throws Fail {
        JsonObject kpi = kpi(r.str("KpiId"));
        String reviewer = r.str("Reviewer");
        if (!text(kpi, "Owner").equalsIgnoreCase(reviewer) && !isSuperiorOf(reviewer, text(kpi, "Owner"))) {
            throw new Fail("您没有权限点评该KPI");
        }
        if (r.str("Content") == null || r.str("Content").isEmpty()) {
            throw new Fail("请填写内容");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("CommentId", backend.newId());
        comment.addProperty("CreateBy", reviewer);
        comment.addProperty("CreateTime", ApplicationActions.now());
        comment.addProperty("Content", r.str("Content"));
        kpi.getAsJsonArray("KpiCommentList").add(comment);
        kpi.addProperty(text(kpi, "Owner").equalsIgnoreCase(reviewer) ? "SelfReview" : "SupervisorReview", r.str("Content"));
        touch(kpi);
        JsonObject data = new JsonObject();
        data.addProperty("KpiCommentID", comment.get("CommentId").getAsString());
        return data;
    }

    /** Only the owner's superior locks or unlocks. */
    private Object lock(BackendServer.Request r, int locked) throws Fail {
        JsonObject kpi = kpi(r.str("KpiId"));
        if (!isSuperiorOf(r.userId(), text(kpi, "Owner"))) {
            throw new Fail("只有上级可以锁定KPI");
        }
        kpi.addProperty("Locked", locked);
        touch(kpi);
        JsonObject data = new JsonObject();
        data.addProperty("IsSuccess", true);
        return data;
    }

    /** The app sends the id of the KPI item it deletes under KpiId. */
    private Object delete(BackendServer.Request r) throws Fail {
        JsonObject[] found = item(r.str("KpiId"));
        if (found == null) {
            throw new Fail("KPI项目不存在");
        }
        checkUnlocked(found[0]);
        found[1].addProperty("IsDelete", 1);
        touch(found[0]);
        JsonObject data = new JsonObject();
        data.addProperty("IsSuccess", true);
        return data;
    }
}
