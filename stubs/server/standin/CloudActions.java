/*
 * Part of the backend stand-in (see BackendServer): the StartupHandler actions and the Retrofit paths (balance, NPL).
 * The Retrofit interfaces reach BalanceHandler.ashx and NplHandler.ashx with the same `req` envelope,
 * so their actions are registered by handler and action like the others. Seed listings: cloud.json.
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

import standin.BackendServer.Fail;
import standin.BackendServer.Request;

class CloudActions {

    private final BackendServer backend;

    CloudActions(BackendServer backend) {
        this.backend = backend;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                CloudActions.class.getResourceAsStream("cloud.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String table : seed.keySet()) {
            backend.table(table).addAll(seed.getAsJsonArray(table));
        }
        backend.on("StartupHandler", "GetIndustryCode", r -> options("Industrydt", "startupIndustries"));
        backend.on("StartupHandler", "GetRoundCode", r -> options("Rounddt", "startupRounds"));
        backend.on("StartupHandler", "GetAmountStage", r -> options("Amouents", "startupAmounts"));
        backend.on("StartupHandler", "LoadStartupList", this::loadStartupList);
        backend.on("StartupHandler", "GetStartupDetail", this::getStartupDetail);
        backend.on("BalanceHandler", "GetBalance", this::getBalance);
        backend.on("BalanceHandler", "UpdBalance", this::updateBalance);
        backend.on("BalanceHandler", "AddRecord", this::addRecord);
        backend.on("BalanceHandler", "DelRecord", this::deleteRecord);
        backend.on("NplHandler", "Provinces", this::provinces);
        backend.on("NplHandler", "Cities", this::cities);
        backend.on("NplHandler", "NplListFilter", this::nplList);
        backend.on("NplHandler", "NplDetail", this::nplDetail);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- startups (cloud BP)

    private Object options(String key, String table) {
        JsonObject data = new JsonObject();
        data.add(key, backend.table(table));
        return data;
    }

    private static boolean inCodes(String codes, JsonElement value) {
        if (blank(codes)) {
            return true;
        }
        for (String code : codes.split(",")) {
            if (code.trim().equals(value.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** An amount stage "min-max" (either end may be empty) overlapping the project's financing range. */
    private static boolean inStage(String stage, JsonObject startup) {
        if (blank(stage)) {
            return true;
        }
        String[] ends = stage.split("-", -1);
        double min = blank(ends[0]) ? 0 : Double.parseDouble(ends[0]);
        double max = ends.length < 2 || blank(ends[1]) ? Double.MAX_VALUE : Double.parseDouble(ends[1]);
        return startup.get("FinancingAmountMax").getAsDouble() >= min && startup.get("FinancingAmountMin").getAsDouble() <= max;
    }

    private Object loadStartupList(Request r) {
        String name = r.str("Name");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : backend.table("startups")) {
            JsonObject s = e.getAsJsonObject();
            if ((blank(name) || s.get("Title").getAsString().contains(name))
                    && inCodes(r.str("IndustryCode"), s.get("IndustryCode"))
                    && inCodes(r.str("RoundCode"), s.get("RoundCode"))
                    && inStage(r.str("Amouents"), s)) {
                matches.add(s);
            }
        }
        if ("Score".equals(r.str("SortFile"))) {
            matches.sort((a, b) -> b.get("Score").getAsInt() - a.get("Score").getAsInt());
        } else {
            matches.sort((a, b) -> b.get("CreateTime").getAsString().compareTo(a.get("CreateTime").getAsString()));
        }
        int size = r.num("PageSize", 20);
        int from = r.num("PageIndex", 0) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + size, matches.size()); i++) {
            JsonObject item = matches.get(i).deepCopy();
            item.remove("TeamList");
            item.remove("TradList");
            page.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("StartupList", page);
        return data;
    }

    private Object getStartupDetail(Request r) throws Fail {
        JsonObject startup = backend.find("startups", "StartupID", String.valueOf(r.str("StartupID")));
        if (startup == null) {
            throw new Fail("项目不存在");
        }
        JsonObject info = startup.deepCopy();
        info.remove("TeamList");
        info.remove("TradList");
        JsonObject data = new JsonObject();
        data.add("StartupDetailInfo", info);
        data.add("TeamList", startup.get("TeamList"));
        data.add("TradList", startup.get("TradList"));
        return data;
    }

    // ---- balance: one income, one pay and one reward balance per group, made on first look

    private Object getBalance(Request r) throws Fail {
        String groupId = r.str("GroupId");
        if (blank(groupId)) {
            throw new Fail("群组不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.table("balances")) {
            if (groupId.equals(e.getAsJsonObject().get("BindId").getAsString())) {
                list.add(e);
            }
        }
        if (list.size() == 0) {
            for (int type = 0; type <= 2; type++) {
                JsonObject balance = new JsonObject();
                balance.addProperty("BindId", groupId);
                balance.addProperty("BalanceId", backend.newId());
                balance.addProperty("Type", type);
                balance.addProperty("CategoryInfo", "[]");
                balance.addProperty("CustomerId", r.envelope.has("CustomerID") ? r.envelope.get("CustomerID").getAsString() : "");
                balance.addProperty("CreateBy", r.userId());
                balance.add("RecordList", new JsonArray());
                backend.table("balances").add(balance);
                list.add(balance);
            }
        }
        JsonObject data = new JsonObject();
        data.add("BalanceList", list);
        return data;
    }

    private JsonObject balance(String balanceId) throws Fail {
        JsonObject balance = backend.find("balances", "BalanceId", balanceId);
        if (balance == null) {
            throw new Fail("账目不存在");
        }
        return balance;
    }

    private Object updateBalance(Request r) throws Fail {
        JsonObject balance = balance(r.str("BalanceId"));
        JsonElement categories = r.params.get("CategoryList");
        if (categories == null || !categories.isJsonArray()) {
            throw new Fail("类别不能为空");
        }
        for (JsonElement c : categories.getAsJsonArray()) {
            if (!c.getAsJsonObject().has("Name") || blank(c.getAsJsonObject().get("Name").getAsString())) {
                throw new Fail("类别名称不能为空");
            }
        }
        balance.addProperty("CategoryInfo", categories.toString());
        return null;
    }

    private Object addRecord(Request r) throws Fail {
        JsonObject balance = balance(r.str("BalanceId"));
        if (blank(r.str("Name"))) {
            throw new Fail("名称不能为空");
        }
        String money = r.str("Money");
        if (blank(money) || Double.parseDouble(money) <= 0) {
            throw new Fail("金额必须大于0");
        }
        JsonObject record = new JsonObject();
        String id = backend.newId();
        record.addProperty("RecordId", id);
        record.addProperty("Category", r.num("Category", 0));
        record.addProperty("CreateBy", blank(r.str("CreateBy")) ? r.userId() : r.str("CreateBy"));
        record.addProperty("Money", Double.parseDouble(money));
        record.addProperty("Name", r.str("Name"));
        record.addProperty("Type", r.num("Type", balance.get("Type").getAsInt()));
        record.addProperty("Memo", r.str("Memo") == null ? "" : r.str("Memo"));
        record.addProperty("CreateTime", now());
        JsonElement images = r.params.get("ImageList");
        record.add("ImageList", images != null && images.isJsonArray() ? images : new JsonArray());
        balance.getAsJsonArray("RecordList").add(record);
        return id;
    }

    private Object deleteRecord(Request r) throws Fail {
        String recordId = r.str("RecordId");
        for (JsonElement b : backend.table("balances")) {
            JsonArray records = b.getAsJsonObject().getAsJsonArray("RecordList");
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).getAsJsonObject().get("RecordId").getAsString().equals(recordId)) {
                    records.remove(i);
                    return null;
                }
            }
        }
        throw new Fail("明细不存在");
    }

    // ---- NPL listings

    private Object provinces(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.table("nplRegions")) {
            if (!e.getAsJsonObject().has("Province")) {
                list.add(e);
            }
        }
        JsonObject data = new JsonObject();
        data.add("CityList", list);
        return data;
    }

    private Object cities(Request r) {
        String province = r.str("Province");
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.table("nplRegions")) {
            JsonElement p = e.getAsJsonObject().get("Province");
            if (p != null && (province == null || p.getAsString().equals(province))) {
                list.add(e);
            }
        }
        JsonObject data = new JsonObject();
        data.add("CityList", list);
        return data;
    }

    private static boolean inList(JsonElement list, JsonElement value) {
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return true;
        }
        for (JsonElement e : list.getAsJsonArray()) {
            if (value != null && e.getAsInt() == value.getAsInt()) {
                return true;
            }
        }
        return false;
    }

    private Object nplList(Request r) {
        int legalState = r.num("LegalState", -1);
        String regionId = r.str("RegionId");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : backend.table("npls")) {
            JsonObject npl = e.getAsJsonObject();
            if ((legalState < 0 || npl.get("LegalState").getAsInt() == legalState)
                    && (blank(regionId) || regionId.equals(npl.get("RegionId").getAsString()))
                    && inList(r.params.get("LoanTypeList"), npl.get("LoanType"))
                    && inList(r.params.get("PawnTypeList"), npl.get("PawnType"))) {
                matches.add(npl);
            }
        }
        matches.sort((a, b) -> b.get("ReleaseTime").getAsString().compareTo(a.get("ReleaseTime").getAsString()));
        int size = r.num("PageSize", 20);
        int from = r.num("PageIndex", 0) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + size, matches.size()); i++) {
            JsonObject item = matches.get(i).deepCopy();
            item.remove("Guarantor");
            item.remove("Debtor");
            page.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("NplList", page);
        return data;
    }

    private Object nplDetail(Request r) throws Fail {
        JsonObject npl = backend.find("npls", "NplId", String.valueOf(r.str("NplId")));
        if (npl == null) {
            throw new Fail("资产不存在");
        }
        JsonObject data = new JsonObject();
        data.add("NplRecord", npl);
        return data;
    }
}
