/*
 * Part of the backend stand-in (see BackendServer): the AttendanceHandler actions. Each company's
 * attendance rule (seeded from attendance.json) is kept under the ConfigHandler keys the app's
 * rule screen sets: Worktime and TimeFromWork ("HH:mm"), CompanyCoordinates ("lng,lat"),
 * CompanyAddress and CoordinateErrorRange ("1" 200 m, "2" 500 m, "3" 1000 m). A sign-in or
 * sign-out away from the company's place is refused; one after Worktime is judged late, a
 * sign-out before TimeFromWork early.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.BackendServer.Fail;

class AttendanceActions {

    private final BackendServer backend;

    AttendanceActions(BackendServer backend) {
        this.backend = backend;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                AttendanceActions.class.getResourceAsStream("attendance.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        backend.table("attendanceRules").addAll(seed.getAsJsonArray("attendanceRules"));
        backend.on("AttendanceHandler", "CreateAttendance", this::create);
        backend.on("AttendanceHandler", "CreateOutAttendance", this::createOut);
        backend.on("AttendanceHandler", "QueryAttendance", this::query);
        backend.on("AttendanceHandler", "QueryOutAttendanceByMonth", this::outByMonth);
        backend.on("AttendanceHandler", "QueryOutAttendanceByPage", this::outByPage);
    }

    /** The attendance rule of a company (made empty on first use); its keys are the config keys. */
    static JsonObject rule(BackendServer backend, String customerId) {
        JsonObject rule = backend.find("attendanceRules", "CustomerID", customerId);
        if (rule == null) {
            rule = new JsonObject();
            rule.addProperty("CustomerID", customerId);
            backend.table("attendanceRules").add(rule);
        }
        return rule;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    private static JsonObject object(BackendServer.Request r, String key) throws Fail {
        JsonElement e = r.params.get(key);
        if (e != null && e.isJsonPrimitive()) {
            e = JsonParser.parseString(e.getAsString());
        }
        if (e == null || !e.isJsonObject()) {
            throw new Fail("缺少参数" + key);
        }
        return e.getAsJsonObject().deepCopy();
    }

    /** Metres between two points on the earth. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** RecordType 0 signs in, 1 signs out; a later sign-out of the day replaces the earlier. */
    private Object create(BackendServer.Request r) throws Fail {
        JsonObject info = object(r, "AttendanceBaseInfo");
        String customerId = str(info, "CustomerId") != null ? str(info, "CustomerId") : str(r.envelope, "CustomerID");
        String userId = str(info, "UserId") != null ? str(info, "UserId") : r.userId();
        int type = (int) num(info, "RecordType");
        if (type != 0 && type != 1) {
            throw new Fail("无效的考勤类型");
        }
        JsonObject rule = rule(backend, customerId);
        String place = str(rule, "CompanyCoordinates");
        if (place != null && place.contains(",")) {
            double lat = num(info, "Latitude");
            double lng = num(info, "Longitude");
            if (lat == 0 && lng == 0) {
                throw new Fail("未能获取位置");
            }
            String[] lngLat = place.split(",");
            String range = String.valueOf(str(rule, "CoordinateErrorRange"));
            int allowed = range.equals("2") ? 500 : range.equals("3") ? 1000 : 200;
            double away = distance(lat, lng, Double.parseDouble(lngLat[1].trim()), Double.parseDouble(lngLat[0].trim()));
            if (away > allowed) {
                throw new Fail(String.format("不在考勤范围内(距考勤地点%d米,允许%d米)", Math.round(away), allowed));
            }
        }
        String time = AgendaActions.now();
        String clock = time.substring(11, 16);
        String bound = str(rule, type == 0 ? "Worktime" : "TimeFromWork");
        int audit = 0;
        String auditMessage = "正常";
        if (bound != null && type == 0 && clock.compareTo(bound) > 0) {
            audit = 1;
            auditMessage = "迟到";
        } else if (bound != null && type == 1 && clock.compareTo(bound) < 0) {
            audit = 2;
            auditMessage = "早退";
        }
        if (type == 1) {
            for (JsonElement e : backend.table("attendance")) {
                JsonObject old = e.getAsJsonObject();
                if (userId.equals(str(old, "UserId")) && num(old, "RecordType") == 1
                        && str(old, "RecordTime").startsWith(time.substring(0, 10))) {
                    old.addProperty("IsValid", 1);
                }
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("RecordId", backend.newId());
        record.addProperty("RecordTime", time);
        record.addProperty("RecordType", type);
        record.addProperty("Latitude", num(info, "Latitude"));
        record.addProperty("Longitude", num(info, "Longitude"));
        record.addProperty("Address", str(info, "Address"));
        record.addProperty("CustomerId", customerId);
        record.addProperty("UserId", userId);
        record.addProperty("IsValid", 0);
        record.addProperty("AuditResult", audit);
        record.addProperty("AuditResultMessage", auditMessage);
        backend.table("attendance").add(record);
        return backInfo(record, "RecordId");
    }

    private static JsonObject backInfo(JsonObject record, String idKey) {
        JsonObject back = new JsonObject();
        back.addProperty("RecordId", str(record, idKey));
        back.addProperty("RecordTime", str(record, "RecordTime"));
        JsonObject data = new JsonObject();
        data.add("CreateAttendanceBackInfo", back);
        return data;
    }

    private Object createOut(BackendServer.Request r) throws Fail {
        JsonObject info = object(r, "OutAttendanceBaseInfo");
        if (str(info, "Address") == null || str(info, "Address").trim().isEmpty()) {
            throw new Fail("请选择地点");
        }
        if (str(info, "Reason") == null || str(info, "Reason").trim().isEmpty()) {
            throw new Fail("请输入备注信息");
        }
        if (str(info, "BeginTime") == null || str(info, "EndTime") == null
                || str(info, "EndTime").compareTo(str(info, "BeginTime")) < 0) {
            throw new Fail("结束时间不可早于开始时间");
        }
        if (str(info, "CustomerId") == null) {
            info.addProperty("CustomerId", str(r.envelope, "CustomerID"));
        }
        if (str(info, "UserId") == null) {
            info.addProperty("UserId", r.userId());
        }
        String id = backend.newId();
        info.addProperty("RecordID", id);
        info.addProperty("RecordTime", AgendaActions.now());
        JsonElement images = info.get("ImageList");
        if (images != null && images.isJsonArray()) {
            for (JsonElement image : images.getAsJsonArray()) {
                image.getAsJsonObject().addProperty("OutRecord", id);
            }
        }
        info.remove("ImageJSON");
        backend.table("outAttendance").add(info);
        return backInfo(info, "RecordID");
    }

    /** The user's sign-ins and sign-outs of one month. */
    private Object query(BackendServer.Request r) {
        String userId = r.str("UserId") != null ? r.str("UserId") : r.userId();
        String month = String.format("%04d-%02d", r.num("Year", 0), r.num("Month", 0));
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.table("attendance")) {
            JsonObject record = e.getAsJsonObject();
            if (userId.equals(str(record, "UserId")) && str(record, "RecordTime").startsWith(month)) {
                list.add(record);
            }
        }
        JsonObject data = new JsonObject();
        data.add("AttendanceRecordList", list);
        return data;
    }

    private List<JsonObject> outRecords(String userId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : backend.table("outAttendance")) {
            if (userId.equals(str(e.getAsJsonObject(), "UserId"))) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** The user's out-of-office records that begin in the month. */
    private Object outByMonth(BackendServer.Request r) {
        String userId = r.str("UserId") != null ? r.str("UserId") : r.userId();
        String month = String.format("%04d-%02d", r.num("Year", 0), r.num("Month", 0));
        JsonArray list = new JsonArray();
        for (JsonObject record : outRecords(userId)) {
            if (str(record, "BeginTime").replace('T', ' ').startsWith(month)) {
                list.add(record);
            }
        }
        JsonObject data = new JsonObject();
        data.add("OutAttendanceRecordList", list);
        return data;
    }

    /** One page of the user's out-of-office records made at or after TimeStamp, oldest first. */
    private Object outByPage(BackendServer.Request r) {
        String userId = r.str("UserId") != null ? r.str("UserId") : r.userId();
        String since = r.str("TimeStamp") == null ? "" : r.str("TimeStamp").replace('T', ' ');
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : outRecords(userId)) {
            if (str(record, "RecordTime").replace('T', ' ').compareTo(since) >= 0) {
                found.add(record);
            }
        }
        int size = r.num("PageSize", 30);
        int from = Math.min(found.size(), r.num("PageIndex", 0) * size);
        JsonArray list = new JsonArray();
        for (JsonObject record : found.subList(from, Math.min(found.size(), from + size))) {
            list.add(record);
        }
        JsonObject page = new JsonObject();
        page.addProperty("TotalRecord", found.size());
        page.add("OutRecordList", list);
        page.addProperty("ServerTime", AgendaActions.now());
        JsonObject data = new JsonObject();
        data.add("OutAttendanceRecordList", page);
        return data;
    }
}
