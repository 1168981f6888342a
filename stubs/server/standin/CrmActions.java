/*
 * Part of the backend stand-in (see BackendServer): the MobileCrmHandler actions (customers, contacts, opportunities, solutions, options).
 * Customers, contacts (Vip) and opportunities (Chance) are kept flat, with the CompanyID of the company
 * they belong to, and are joined to their names (options, phases, owners, customer, solution) when
 * answered. A delete marks IsDelete, so that LoadCrmData hands it on to the app's local store.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import standin.BackendServer.Fail;
import standin.BackendServer.Request;

class CrmActions {

    private static final String HANDLER = "MobileCrmHandler";

    private final BackendServer backend;

    CrmActions(BackendServer backend) {
        this.backend = backend;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                CrmActions.class.getResourceAsStream("crm.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String name : seed.keySet()) {
            backend.table(name).addAll(seed.getAsJsonArray(name));
        }
        on("GetCrmAchievement", this::achievement);
        on("GetOptions", this::options);
        on("GetCustomerPhaseList", this::phases);
        on("GetCustomerList", this::customerList);
        on("GetCustomerDetail", this::customerDetail);
        on("AddCrmCustomer", r -> saveCustomer(r, false));
        on("UpdateCrmCustomer", r -> saveCustomer(r, true));
        on("UpdateCrmCustomerPhase", this::updatePhase);
        on("UpdateCrmCustomerIcon", this::updateIcon);
        on("DelCrmCustomer", r -> delete(r, "crmCustomers", "CrmCustomerId"));
        on("GetCrmVipDetail", this::vipDetail);
        on("AddCrmVip", r -> saveVip(r, false));
        on("UpdateCrmVip", r -> saveVip(r, true));
        on("DelCrmVip", r -> delete(r, "crmVips", "VipId"));
        on("GetCrmChanceDetail", this::chanceDetail);
        on("AddCrmChance", r -> saveChance(r, false));
        on("UpdateCrmChance", r -> saveChance(r, true));
        on("DelCrmChance", r -> delete(r, "crmChances", "ChanceId"));
        on("GetSolutionList", this::solutionPage);
        on("GetCrmSolutionList", this::solutions);
        on("GetSolutionDetail", this::solutionDetail);
        on("LoadCrmData", this::loadCrmData);
        on("UploadPic", this::uploadPic);
        on("DelPic", this::deletePic);
    }

    /** The server answers on several threads; the CRM tables are read and changed one call at a time. */
    private void on(String action, BackendServer.Action a) {
        backend.on(HANDLER, action, r -> {
            synchronized (this) {
                return a.run(r);
            }
        });
    }

    // ----- options, phases, achievement

    private Object options(Request r) throws Fail {
        String names = r.str("OptionName");
        if (names == null || names.trim().isEmpty()) {
            throw new Fail("缺少选项名称");
        }
        Set<String> wanted = new HashSet<>();
        for (String name : names.split(",")) {
            wanted.add(name.trim().toLowerCase());
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.table("crmOptions")) {
            if (wanted.contains(e.getAsJsonObject().get("OptionName").getAsString().toLowerCase())) {
                list.add(e);
            }
        }
        // The course categories are the learning library's (learning.json).
        if (wanted.contains("mlcoursecategory")) {
            for (JsonElement e : backend.table("courseCategories")) {
                JsonObject category = e.getAsJsonObject();
                JsonObject option = new JsonObject();
                option.addProperty("OptionName", "MLCourseCategory");
                option.addProperty("Name", str(category, "CategoryName"));
                option.addProperty("IndexValue", category.get("CategoryID").getAsInt());
                option.addProperty("TextValue", str(category, "CategoryID"));
                list.add(option);
            }
        }
        JsonObject data = new JsonObject();
        data.add("OptionList", list);
        return data;
    }

    private Object phases(Request r) {
        JsonObject data = new JsonObject();
        data.add("CustomerPhaseList", backend.table("crmPhases"));
        return data;
    }

    /** The user's won opportunities (rate 100) this year and month, the rise over last month, and how many they own. */
    private Object achievement(Request r) {
        Calendar now = Calendar.getInstance();
        String year = String.format(Locale.ROOT, "%tY", now);
        String month = String.format(Locale.ROOT, "%tY-%<tm", now);
        now.add(Calendar.MONTH, -1);
        String lastMonth = String.format(Locale.ROOT, "%tY-%<tm", now);
        BigDecimal yearSum = BigDecimal.ZERO;
        BigDecimal monthSum = BigDecimal.ZERO;
        BigDecimal lastMonthSum = BigDecimal.ZERO;
        int total = 0;
        for (JsonObject chance : live("crmChances", r)) {
            if (!String.valueOf(r.userId()).equals(str(chance, "ChanceOwner"))) {
                continue;
            }
            total++;
            if (chance.get("ChanceRate").getAsInt() == 100) {
                BigDecimal value = new BigDecimal(str(chance, "SalesValue"));
                String time = str(chance, "LastUpdateTime");
                yearSum = time.startsWith(year) ? yearSum.add(value) : yearSum;
                monthSum = time.startsWith(month) ? monthSum.add(value) : monthSum;
                lastMonthSum = time.startsWith(lastMonth) ? lastMonthSum.add(value) : lastMonthSum;
            }
        }
        String increase = lastMonthSum.signum() == 0 ? "0"
                : monthSum.subtract(lastMonthSum).multiply(BigDecimal.valueOf(100))
                        .divide(lastMonthSum, 1, BigDecimal.ROUND_HALF_UP).toPlainString();
        JsonObject achievement = new JsonObject();
        achievement.addProperty("YearAchievement", yearSum.toPlainString());
        achievement.addProperty("MonthAchievement", monthSum.toPlainString());
        achievement.addProperty("Increase", increase);
        achievement.addProperty("ChanceTotal", total);
        JsonObject data = new JsonObject();
        data.add("CRMAchievement", achievement);
        return data;
    }

    // ----- customers

    private Object customerList(Request r) {
        int size = r.num("PageSize", 20);
        int page = r.num("PageIndex", 0);
        List<JsonObject> customers = live("crmCustomers", r);
        JsonArray list = new JsonArray();
        for (int i = page * size; i < customers.size() && i < (page + 1) * size; i++) {
            list.add(customerView(customers.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("CustomerViewList", list);
        return data;
    }

    private Object customerDetail(Request r) throws Fail {
        JsonObject customer = existing("crmCustomers", "CrmCustomerId", r.str("CrmCustomerId"), r, "客户不存在");
        JsonObject detail = customerView(customer);
        detail.remove("ImageList");
        detail.add("ImageList", images(str(customer, "CrmCustomerId")));
        JsonArray chances = new JsonArray();
        for (JsonObject chance : live("crmChances", r)) {
            if (str(customer, "CrmCustomerId").equals(str(chance, "CrmCustomerId"))) {
                chances.add(chanceView(chance));
            }
        }
        JsonArray vips = new JsonArray();
        for (JsonObject vip : live("crmVips", r)) {
            if (str(customer, "CrmCustomerId").equals(str(vip, "CrmCustomerId"))) {
                vips.add(vipView(vip));
            }
        }
        JsonObject total = new JsonObject();
        total.add("CustomerDetailModel", detail);
        total.add("ChanceViewList", chances);
        total.add("CrmVipViewList", vips);
        JsonObject data = new JsonObject();
        data.add("CustomerTotalModel", total);
        return data;
    }

    private Object saveCustomer(Request r, boolean update) throws Fail {
        JsonObject model = model(r, "CustomerDetailModel");
        JsonObject customer;
        if (update) {
            customer = existing("crmCustomers", "CrmCustomerId", str(model, "CrmCustomerId"), r, "客户不存在");
        } else {
            customer = created("crmCustomers", "CrmCustomerId", r);
        }
        String name = str(model, "CustomerName");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail("客户名称不能为空");
        }
        String owner = str(model, "CustomerOwnerId");
        if (backend.find("users", "UserID", owner) == null) {
            throw new Fail("负责人不存在");
        }
        customer.addProperty("CustomerName", name.trim());
        for (String key : new String[] {"IndustryIndex", "CustomerClassIndex", "CustomerPhaseIndex", "ScaleIndex", "CustomerTypeIndex"}) {
            customer.addProperty(key, index(model, key));
        }
        customer.addProperty("CustomerOwnerId", owner);
        for (String key : new String[] {"City", "Address", "Location", "Longitude", "Latitude", "Description"}) {
            if (model.has(key) && !model.get(key).isJsonNull()) {
                customer.addProperty(key, str(model, key));
            }
        }
        stored("crmCustomers", customer, update);
        JsonObject data = new JsonObject();
        data.addProperty("CrmCustomerId", str(customer, "CrmCustomerId"));
        return data;
    }

    private Object updatePhase(Request r) throws Fail {
        JsonObject customer = existing("crmCustomers", "CrmCustomerId", r.str("CrmCustomerId"), r, "客户不存在");
        int phase = r.num("PhaseIndex", -1);
        if (phaseName(phase) == null) {
            throw new Fail("客户阶段不存在");
        }
        customer.addProperty("CustomerPhaseIndex", phase);
        customer.addProperty("LastUpdateTime", now());
        JsonObject data = new JsonObject();
        data.addProperty("CrmCustomerId", str(customer, "CrmCustomerId"));
        data.addProperty("CustomerPhaseName", phaseName(phase));
        return data;
    }

    private Object updateIcon(Request r) throws Fail {
        JsonObject customer = existing("crmCustomers", "CrmCustomerId", r.str("CrmCustomerId"), r, "客户不存在");
        JsonElement files = r.envelope.get("Files");
        if (files == null) {
            throw new Fail("没有上传图片");
        }
        String url = fileUrl(files.getAsJsonArray().get(0).getAsString());
        customer.addProperty("Icon", url);
        customer.addProperty("LastUpdateTime", now());
        JsonObject data = new JsonObject();
        data.addProperty("FileUrl", url);
        return data;
    }

    /** A customer as the list, the sync and (with ImageList as a list) the detail read it. */
    private JsonObject customerView(JsonObject c) {
        JsonObject view = c.deepCopy();
        view.remove("CompanyID");
        view.addProperty("IndustryName", optionName("CrmCustomerIndustry", index(c, "IndustryIndex")));
        view.addProperty("CustomerClassName", optionName("CrmCustomerClass", index(c, "CustomerClassIndex")));
        view.addProperty("ScaleName", optionName("CrmCustomerScale", index(c, "ScaleIndex")));
        view.addProperty("CustomerTypeName", optionName("CrmCustomerType", index(c, "CustomerTypeIndex")));
        view.addProperty("CustomerPhaseName", phaseName(index(c, "CustomerPhaseIndex")));
        view.addProperty("CustomerOwnerName", userName(str(c, "CustomerOwnerId")));
        view.addProperty("ImageList", imageUrls(str(c, "CrmCustomerId")));
        return view;
    }

    // ----- contacts (Vip)

    private Object vipDetail(Request r) throws Fail {
        JsonObject vip = existing("crmVips", "VipId", r.str("VipId"), r, "联系人不存在");
        JsonObject detail = vipView(vip);
        detail.remove("ImageList");
        detail.add("ImageList", images(str(vip, "VipId")));
        JsonArray chances = new JsonArray();
        for (JsonObject chance : live("crmChances", r)) {
            if (str(vip, "CrmCustomerId").equals(str(chance, "CrmCustomerId"))) {
                chances.add(chanceView(chance));
            }
        }
        JsonObject total = new JsonObject();
        total.add("CrmVipDetailModel", detail);
        total.add("ChanceViewList", chances);
        JsonObject data = new JsonObject();
        data.add("CrmVipTotalModel", total);
        return data;
    }

    private Object saveVip(Request r, boolean update) throws Fail {
        JsonObject model = model(r, "CrmVipDetailModel");
        JsonObject vip;
        if (update) {
            vip = existing("crmVips", "VipId", str(model, "VipId"), r, "联系人不存在");
        } else {
            vip = created("crmVips", "VipId", r);
        }
        String name = str(model, "VipName");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail("联系人姓名不能为空");
        }
        existing("crmCustomers", "CrmCustomerId", str(model, "CrmCustomerId"), r, "所属客户不存在");
        vip.addProperty("VipName", name.trim());
        for (String key : new String[] {"Email", "Phone", "Position", "CrmCustomerId", "Birthday", "Qq", "Memo"}) {
            vip.addProperty(key, str(model, key));
        }
        for (String key : new String[] {"DecisionRoleIndex", "TendencyIndex", "Gender", "Age"}) {
            vip.addProperty(key, index(model, key));
        }
        stored("crmVips", vip, update);
        JsonObject data = new JsonObject();
        data.addProperty("VipId", str(vip, "VipId"));
        return data;
    }

    private JsonObject vipView(JsonObject v) {
        JsonObject view = v.deepCopy();
        view.remove("CompanyID");
        view.addProperty("CustomerName", customerName(str(v, "CrmCustomerId")));
        view.addProperty("DecisionRoleName", optionName("CrmVipDecisionRole", index(v, "DecisionRoleIndex")));
        view.addProperty("TendencyName", optionName("CrmVipTendency", index(v, "TendencyIndex")));
        view.addProperty("ImageList", imageUrls(str(v, "VipId")));
        return view;
    }

    // ----- opportunities (Chance)

    private Object chanceDetail(Request r) throws Fail {
        JsonObject chance = existing("crmChances", "ChanceId", r.str("ChanceId"), r, "机会不存在");
        JsonObject detail = chanceView(chance);
        detail.remove("ImageList");
        detail.add("ImageList", images(str(chance, "ChanceId")));
        JsonArray vips = new JsonArray();
        for (JsonObject vip : live("crmVips", r)) {
            if (str(chance, "CrmCustomerId").equals(str(vip, "CrmCustomerId"))) {
                vips.add(vipView(vip));
            }
        }
        JsonObject total = new JsonObject();
        total.add("ChanceDetailModel", detail);
        total.add("CrmVipViewList", vips);
        JsonObject data = new JsonObject();
        data.add("ChanceTotalModel", total);
        return data;
    }

    private Object saveChance(Request r, boolean update) throws Fail {
        JsonObject model = model(r, "ChanceDetailModel");
        JsonObject chance;
        if (update) {
            chance = existing("crmChances", "ChanceId", str(model, "ChanceId"), r, "机会不存在");
        } else {
            chance = created("crmChances", "ChanceId", r);
        }
        String name = str(model, "ChanceName");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail("机会名称不能为空");
        }
        existing("crmCustomers", "CrmCustomerId", str(model, "CrmCustomerId"), r, "所属客户不存在");
        if (backend.find("crmSolutions", "SolutionId", str(model, "CrmSolutionId")) == null) {
            throw new Fail("产品不存在");
        }
        if (backend.find("users", "UserID", str(model, "ChanceOwner")) == null) {
            throw new Fail("负责人不存在");
        }
        String sales = str(model, "SalesValue");
        try {
            sales = new BigDecimal(sales == null || sales.isEmpty() ? "0" : sales).toPlainString();
        } catch (NumberFormatException e) {
            throw new Fail("预计成交金额不是数字");
        }
        int rate = index(model, "ChanceRate");
        if (rate < 0 || rate > 100) {
            throw new Fail("赢率应在0到100之间");
        }
        chance.addProperty("ChanceName", name.trim());
        chance.addProperty("SalesValue", sales);
        chance.addProperty("ChanceRate", rate);
        chance.addProperty("ChanceType", index(model, "ChanceType"));
        for (String key : new String[] {"CrmCustomerId", "CrmSolutionId", "ExpectTradingDay", "ChanceOwner", "Memo", "ChatGroupId"}) {
            chance.addProperty(key, str(model, key));
        }
        stored("crmChances", chance, update);
        JsonObject data = new JsonObject();
        data.addProperty("ChanceId", str(chance, "ChanceId"));
        return data;
    }

    private JsonObject chanceView(JsonObject c) {
        JsonObject view = c.deepCopy();
        view.remove("CompanyID");
        view.addProperty("CustomerName", customerName(str(c, "CrmCustomerId")));
        JsonObject solution = backend.find("crmSolutions", "SolutionId", str(c, "CrmSolutionId"));
        view.addProperty("CrmSolutionName", solution == null ? null : str(solution, "SolutionName"));
        view.addProperty("ChanceOwnerName", userName(str(c, "ChanceOwner")));
        view.addProperty("ImageList", imageUrls(str(c, "ChanceId")));
        return view;
    }

    // ----- solutions

    private Object solutionPage(Request r) {
        int size = r.num("PageSize", 15);
        int page = r.num("PageIndex", 0);
        JsonArray all = backend.table("crmSolutions");
        JsonArray list = new JsonArray();
        for (int i = page * size; i < all.size() && i < (page + 1) * size; i++) {
            list.add(solutionView(all.get(i).getAsJsonObject(), r));
        }
        JsonObject data = new JsonObject();
        data.add("SolutionList", list);
        return data;
    }

    private Object solutions(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.table("crmSolutions")) {
            list.add(solutionView(e.getAsJsonObject(), r));
        }
        JsonObject data = new JsonObject();
        data.add("SolutionList", list);
        return data;
    }

    private Object solutionDetail(Request r) throws Fail {
        JsonObject solution = backend.find("crmSolutions", "SolutionId", r.str("SolutionId"));
        if (solution == null) {
            throw new Fail("产品不存在");
        }
        JsonObject data = new JsonObject();
        data.add("SolutionDetail", solutionView(solution, r));
        return data;
    }

    /** A solution with the number of the company's customers that have an opportunity on it. */
    private JsonObject solutionView(JsonObject s, Request r) {
        Set<String> customers = new HashSet<>();
        for (JsonObject chance : live("crmChances", r)) {
            if (str(s, "SolutionId").equals(str(chance, "CrmSolutionId"))) {
                customers.add(str(chance, "CrmCustomerId"));
            }
        }
        JsonObject view = s.deepCopy();
        view.addProperty("CustomerCount", customers.size());
        return view;
    }

    // ----- sync, pictures, deletes

    /** What changed since TimeStamp (deletes included, marked IsDelete), for the app's local store. */
    private Object loadCrmData(Request r) {
        String since = r.str("TimeStamp") == null ? "" : r.str("TimeStamp");
        JsonArray customers = new JsonArray();
        JsonArray chances = new JsonArray();
        JsonArray vips = new JsonArray();
        for (JsonObject c : changed("crmCustomers", since, r)) {
            customers.add(customerView(c));
        }
        for (JsonObject c : changed("crmChances", since, r)) {
            chances.add(chanceView(c));
        }
        for (JsonObject v : changed("crmVips", since, r)) {
            vips.add(vipView(v));
        }
        JsonObject data = new JsonObject();
        data.add("CrmCustomerViewList", customers);
        data.add("CrmChanceViewList", chances);
        data.add("CrmVipViewList", vips);
        return data;
    }

    /** Attaches the uploaded files to a customer, contact or opportunity of the caller's company. */
    private Object uploadPic(Request r) throws Fail {
        String objectId = r.str("ObjectId");
        JsonObject owner = null;
        for (String[] table : new String[][] {{"crmCustomers", "CrmCustomerId"}, {"crmVips", "VipId"}, {"crmChances", "ChanceId"}}) {
            JsonObject found = backend.find(table[0], table[1], objectId);
            if (found != null && company(r).equals(str(found, "CompanyID"))) {
                owner = found;
            }
        }
        if (owner == null) {
            throw new Fail("上传对象不存在");
        }
        JsonElement files = r.envelope.get("Files");
        if (files == null) {
            throw new Fail("没有上传图片");
        }
        JsonArray added = new JsonArray();
        for (JsonElement file : files.getAsJsonArray()) {
            JsonObject image = new JsonObject();
            image.addProperty("ImageId", backend.newId());
            image.addProperty("ObjectId", objectId);
            image.addProperty("ImageURL", fileUrl(file.getAsString()));
            backend.table("crmImages").add(image);
            added.add(image);
        }
        owner.addProperty("LastUpdateTime", now());
        JsonObject data = new JsonObject();
        data.add("ImageList", added);
        return data;
    }

    /** Removes a picture, named by its id or its address. */
    private Object deletePic(Request r) throws Fail {
        String id = r.str("ImageId");
        JsonArray images = backend.table("crmImages");
        for (int i = 0; i < images.size(); i++) {
            JsonObject image = images.get(i).getAsJsonObject();
            if (str(image, "ImageId").equals(id) || str(image, "ImageURL").equals(id)) {
                images.remove(i);
                return null;
            }
        }
        throw new Fail("图片不存在");
    }

    private Object delete(Request r, String table, String key) throws Fail {
        JsonObject row = existing(table, key, r.str(key), r, "记录不存在");
        row.addProperty("IsDelete", 1);
        row.addProperty("LastUpdateTime", now());
        return null;
    }

    // ----- helpers

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** An index sent as a number or a string; -1 (none chosen) when missing or not a number. */
    private static int index(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null || s.isEmpty() ? -1 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String company(Request r) {
        JsonElement e = r.envelope.get("CustomerID");
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject model(Request r, String key) throws Fail {
        JsonElement e = r.params.get(key);
        if (e != null && e.isJsonPrimitive()) {
            e = JsonParser.parseString(e.getAsString());
        }
        if (e == null || !e.isJsonObject()) {
            throw new Fail("缺少" + key);
        }
        return e.getAsJsonObject();
    }

    /** The caller's company's rows of a table that are not deleted. */
    private List<JsonObject> live(String table, Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : backend.table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (company(r).equals(str(row, "CompanyID")) && index(row, "IsDelete") != 1) {
                rows.add(row);
            }
        }
        return rows;
    }

    private List<JsonObject> changed(String table, String since, Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : backend.table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (company(r).equals(str(row, "CompanyID")) && str(row, "LastUpdateTime").compareTo(since) >= 0) {
                rows.add(row);
            }
        }
        return rows;
    }

    private JsonObject existing(String table, String key, String id, Request r, String message) throws Fail {
        JsonObject row = id == null ? null : backend.find(table, key, id);
        if (row == null || !company(r).equals(str(row, "CompanyID")) || index(row, "IsDelete") == 1) {
            throw new Fail(message);
        }
        return row;
    }

    /** A new row of the caller's company, stored by stored() once it has been filled in. */
    private JsonObject created(String table, String key, Request r) {
        JsonObject row = new JsonObject();
        row.addProperty(key, backend.newId());
        row.addProperty("CompanyID", company(r));
        row.addProperty("CreateBy", r.userId());
        row.addProperty("IsDelete", 0);
        row.addProperty("CreateTime", now());
        return row;
    }

    private void stored(String table, JsonObject row, boolean update) {
        row.addProperty("LastUpdateTime", now());
        if (!update) {
            backend.table(table).add(row);
        }
    }

    private String optionName(String optionName, int index) {
        for (JsonElement e : backend.table("crmOptions")) {
            JsonObject option = e.getAsJsonObject();
            if (optionName.equals(str(option, "OptionName")) && option.get("IndexValue").getAsInt() == index) {
                return str(option, "Name");
            }
        }
        return null;
    }

    private String phaseName(int index) {
        for (JsonElement e : backend.table("crmPhases")) {
            if (e.getAsJsonObject().get("Index").getAsInt() == index) {
                return str(e.getAsJsonObject(), "Name");
            }
        }
        return null;
    }

    private String userName(String userId) {
        JsonObject user = userId == null ? null : backend.find("users", "UserID", userId);
        return user == null ? null : str(user, "UserName");
    }

    private String customerName(String customerId) {
        JsonObject customer = customerId == null ? null : backend.find("crmCustomers", "CrmCustomerId", customerId);
        return customer == null ? null : str(customer, "CustomerName");
    }

    private JsonArray images(String objectId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.table("crmImages")) {
            if (objectId.equals(str(e.getAsJsonObject(), "ObjectId"))) {
                JsonObject image = new JsonObject();
                image.addProperty("ImageId", str(e.getAsJsonObject(), "ImageId"));
                image.addProperty("ImageURL", str(e.getAsJsonObject(), "ImageURL"));
                list.add(image);
            }
        }
        return list;
    }

    /** The pictures' addresses, comma separated, as the local store keeps them. */
    private String imageUrls(String objectId) {
        List<String> urls = new ArrayList<>();
        for (JsonElement e : images(objectId)) {
            urls.add(str(e.getAsJsonObject(), "ImageURL"));
        }
        return String.join(",", urls);
    }

    private String fileUrl(String fileId) {
        return backend.url() + "/v1/image/" + fileId;
    }
}
