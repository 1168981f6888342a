/*
 * Part of the backend stand-in (see BackendServer): the AgendaHandler actions. Agendas are kept
 * whole, as the app sends its AgendaInfo; a removal marks IsDelete so that the next sync of the
 * app's local copy drops it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.BackendServer.Fail;

class AgendaActions {

    /** How the app writes a time: "yyyy-MM-dd HH:mm:ss" (or with a T). */
    private static final String TIME = "\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}:\\d{2}.*";

    private final BackendServer backend;

    AgendaActions(BackendServer backend) {
        this.backend = backend;
        backend.on("AgendaHandler", "CreateAgenda", this::create);
        backend.on("AgendaHandler", "CreateAgendaReview", this::review);
        backend.on("AgendaHandler", "QueryAgendaByPage", this::page);
        backend.on("AgendaHandler", "RemoveAgenda", this::remove);
        backend.on("AgendaHandler", "queryAgendaDetail", this::detail);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private JsonObject agenda(String id) throws Fail {
        JsonObject agenda = id == null ? null : backend.find("agendas", "AgendaId", id);
        if (agenda == null || "1".equals(str(agenda, "IsDelete"))) {
            throw new Fail("日程不存在或已删除");
        }
        return agenda;
    }

    /** A new agenda, or (with a known AgendaId) the edited one; its reviews stay the server's. */
    private Object create(BackendServer.Request r) throws Fail {
        JsonElement p = r.params.get("AgendaInfo");
        if (p == null || !p.isJsonObject()) {
            throw new Fail("缺少日程信息");
        }
        JsonObject info = p.getAsJsonObject().deepCopy();
        String title = str(info, "AgendaTitle");
        if (title == null || title.trim().isEmpty()) {
            throw new Fail("日程主题不能为空");
        }
        String start = str(info, "StartTime");
        String end = str(info, "EndTime");
        if (start == null || !start.matches(TIME)) {
            throw new Fail("开始时间无效");
        }
        if (end != null && (!end.matches(TIME) || end.replace('T', ' ').compareTo(start.replace('T', ' ')) < 0)) {
            throw new Fail("结束时间不可小于开始时间");
        }
        String id = str(info, "AgendaId");
        JsonObject old = id == null || id.isEmpty() ? null : backend.find("agendas", "AgendaId", id);
        if (old == null) {
            id = backend.newId();
            if (str(info, "CreateBy") == null) {
                info.addProperty("CreateBy", r.userId());
            }
            info.add("ReivewList", new JsonArray());
            backend.table("agendas").add(info);
        } else {
            JsonArray reviews = old.getAsJsonArray("ReivewList");
            String createBy = str(old, "CreateBy");
            for (String key : new ArrayList<>(old.keySet())) {
                old.remove(key);
            }
            for (String key : info.keySet()) {
                old.add(key, info.get(key));
            }
            old.addProperty("CreateBy", createBy);
            old.add("ReivewList", reviews);
            info = old;
        }
        if (str(info, "Owner") == null) {
            info.addProperty("Owner", str(info, "CreateBy"));
        }
        info.remove("ReviewJson");
        info.addProperty("AgendaId", id);
        info.addProperty("IsDelete", 0);
        info.addProperty("LastUpdateTime", now());
        JsonObject back = new JsonObject();
        back.addProperty("AgendaId", id);
        JsonObject data = new JsonObject();
        data.add("CreateAgendaBackInfo", back);
        return data;
    }

    private Object review(BackendServer.Request r) throws Fail {
        JsonElement p = r.params.get("ReviewInfo");
        JsonObject info = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
        JsonObject agenda = agenda(str(info, "AgendaId"));
        JsonObject review = info.has("Review") && info.get("Review").isJsonObject()
                ? info.getAsJsonObject("Review").deepCopy() : new JsonObject();
        String content = str(review, "Content");
        if (content == null || content.trim().isEmpty()) {
            throw new Fail("点评内容不能为空");
        }
        String id = backend.newId();
        review.addProperty("AgendaReviewId", id);
        review.addProperty("AgendaId", str(agenda, "AgendaId"));
        if (str(review, "Reviewer") == null) {
            review.addProperty("Reviewer", r.userId());
        }
        review.addProperty("CreateTime", now());
        agenda.getAsJsonArray("ReivewList").add(review);
        agenda.addProperty("LastUpdateTime", now());
        JsonObject back = new JsonObject();
        back.addProperty("ReviewId", id);
        JsonObject data = new JsonObject();
        data.add("CreateReviewBackInfo", back);
        return data;
    }

    /** The creator's removal: kept as IsDelete 1 so that syncing apps drop their copy. */
    private Object remove(BackendServer.Request r) throws Fail {
        JsonObject agenda = agenda(r.str("AgendaId"));
        if (!String.valueOf(r.userId()).equals(str(agenda, "CreateBy"))) {
            throw new Fail("只有创建者可以删除日程");
        }
        agenda.addProperty("IsDelete", 1);
        agenda.addProperty("LastUpdateTime", now());
        JsonObject data = new JsonObject();
        data.addProperty("Result", "Success");
        return data;
    }

    private Object detail(BackendServer.Request r) throws Fail {
        JsonObject data = new JsonObject();
        data.add("AgendaInfo", agenda(r.str("AgendaID")));
        return data;
    }

    /**
     * The agendas the user created, owns or takes part in, changed at or after TimeStamp (removed
     * ones too), oldest change first, one page of them.
     */
    private Object page(BackendServer.Request r) {
        String user = r.str("UserID") != null ? r.str("UserID") : r.userId();
        String since = String.valueOf(r.str("TimeStamp")).replace('T', ' ');
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : backend.table("agendas")) {
            JsonObject a = e.getAsJsonObject();
            boolean mine = user.equals(str(a, "CreateBy")) || user.equals(str(a, "Owner"));
            JsonElement partners = a.get("PartnerList");
            if (partners != null && partners.isJsonArray()) {
                for (JsonElement id : partners.getAsJsonArray()) {
                    mine |= user.equals(id.getAsString());
                }
            }
            if (mine && str(a, "LastUpdateTime").replace('T', ' ').compareTo(since) >= 0) {
                found.add(a);
            }
        }
        found.sort((a, b) -> str(a, "LastUpdateTime").compareTo(str(b, "LastUpdateTime")));
        int size = r.num("PageSize", 20);
        int from = Math.min(found.size(), r.num("PageIndex", 0) * size);
        JsonArray list = new JsonArray();
        for (JsonObject a : found.subList(from, Math.min(found.size(), from + size))) {
            list.add(a);
        }
        JsonObject page = new JsonObject();
        page.add("AgendaList", list);
        page.addProperty("TotalAgenda", found.size());
        JsonObject data = new JsonObject();
        data.add("AgendaList", page);
        return data;
    }
}
