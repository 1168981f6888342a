/*
 * Part of the backend stand-in (see BackendServer): the UserHandler actions of the address book and contacts (GetUsers, GetDepartmentList, GetUserInfo).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import standin.BackendServer.Fail;

class ContactActions {

    private final BackendServer backend;
    /** When the seed users count as last changed. */
    private final long seedTime = System.currentTimeMillis();

    ContactActions(BackendServer backend) {
        this.backend = backend;
        backend.on("UserHandler", "GetUsers", this::users);
        backend.on("UserHandler", "GetDepartmentList", this::departments);
        backend.on("UserHandler", "GetUserInfo", this::userInfo);
    }

    /** The company's users (the caller's Code), as the contacts table of the app. */
    static JsonArray colleagues(BackendServer backend, String userId) {
        JsonObject me = userId == null ? null : backend.find("users", "UserID", userId);
        JsonArray result = new JsonArray();
        for (JsonElement e : backend.table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (me == null || u.get("Code").getAsString().equals(me.get("Code").getAsString())) {
                result.add(u);
            }
        }
        return result;
    }

    /** A user in the keys ContactDao.parseContacts reads, every one present. */
    static JsonObject contact(JsonObject u, long modifyTime) {
        String name = u.get("UserName").getAsString();
        String pinyin = pinyin(name);
        JsonObject c = new JsonObject();
        c.addProperty("user_id", u.get("UserID").getAsString());
        c.addProperty("user_code", u.get("UserID").getAsString());
        c.addProperty("user_name", name);
        c.addProperty("user_name_en", pinyin);
        c.addProperty("user_email", text(u, "UserEmail"));
        c.addProperty("user_gender", text(u, "UserGender"));
        c.addProperty("user_cellphone", text(u, "UserCellphone"));
        c.addProperty("user_telephone", text(u, "UserTelephone"));
        c.addProperty("user_status", u.has("UserStatus") ? text(u, "UserStatus") : "1");
        c.addProperty("modify_time", String.valueOf(modifyTime));
        c.addProperty("HighImageUrl", text(u, "HighImageUrl"));
        c.addProperty("VoipAccount", text(u, "VoipAccount"));
        c.addProperty("RoleName", text(u, "RoleName"));
        c.addProperty("Dept", text(u, "Dept"));
        c.addProperty("JobFunc", text(u, "JobFunc"));
        c.addProperty("SuperiorID", text(u, "SuperiorID"));
        c.addProperty("SuperiorName", text(u, "SuperiorName"));
        c.addProperty("FirstLetter", pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase());
        c.addProperty("UnitID", text(u, "DepartmentID"));
        c.addProperty("UserLevel", u.has("UserLevel") ? text(u, "UserLevel") : "1");
        return c;
    }

    /** Users changed after LastTimeStamp (all without it), and the time to ask from next. */
    private Object users(BackendServer.Request r) {
        long now = System.currentTimeMillis();
        String last = r.str("LastTimeStamp");
        long since = last == null || last.isEmpty() ? Long.MIN_VALUE : Long.parseLong(last);
        JsonArray users = colleagues(backend, r.userId());
        int from = r.num("PageIndex", 0) * r.num("PageSize", 5000);
        JsonArray list = new JsonArray();
        for (int i = from; i < users.size() && list.size() < r.num("PageSize", 5000); i++) {
            JsonObject u = users.get(i).getAsJsonObject();
            long modified = u.has("ModifyTime") ? u.get("ModifyTime").getAsLong() : seedTime;
            if (modified > since) {
                list.add(contact(u, modified));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("TimeStamp", now);
        data.add("UserInfo", list);
        return data;
    }

    /** The department tree, from the departments' ParentID. */
    private Object departments(BackendServer.Request r) {
        JsonObject data = new JsonObject();
        data.add("DepartmentList", subUnits(""));
        return data;
    }

    private JsonArray subUnits(String parentId) {
        JsonArray units = new JsonArray();
        for (JsonElement e : backend.table("departments")) {
            JsonObject d = e.getAsJsonObject();
            if (parentId.equals(text(d, "ParentID"))) {
                JsonObject unit = new JsonObject();
                unit.addProperty("UnitID", d.get("DepartmentID").getAsString());
                unit.addProperty("UnitName", d.get("DepartmentName").getAsString());
                unit.add("SubList", subUnits(d.get("DepartmentID").getAsString()));
                units.add(unit);
            }
        }
        return units;
    }

    private Object userInfo(BackendServer.Request r) throws Fail {
        JsonObject user = r.str("SingleUserID") == null ? null : findUser(r.str("SingleUserID"));
        if (user == null) {
            throw new Fail("用户不存在");
        }
        JsonObject info = user.deepCopy();
        info.remove("Password");
        JsonObject data = new JsonObject();
        data.add("GetUserInfo", info);
        return data;
    }

    private JsonObject findUser(String userId) {
        for (JsonElement e : backend.table("users")) {
            if (e.getAsJsonObject().get("UserID").getAsString().equalsIgnoreCase(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The name in pinyin without tones, letters and digits kept as they are. */
    static String pinyin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder out = new StringBuilder();
        for (char ch : name.toCharArray()) {
            try {
                String[] p = PinyinHelper.toHanyuPinyinStringArray(ch, format);
                out.append(p == null || p.length == 0 ? String.valueOf(ch) : p[0]);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                out.append(ch);
            }
        }
        return out.toString().replace("u:", "v");
    }
}
