/*
 * Part of the backend stand-in (see BackendServer): the web pages the app opens in its WebViews, plain
 * HTML made from the stand-in's data: the market activities (list.html, mobile.html; seeded in
 * crm.json's marketActivities), the invitation page (prize.html), a user's page (active.html) and the
 * registration form (reg.html), whose post is a registration request like user.json's. Their links
 * are those the WebView handlers act on: "?type=2" shares, "reg.html" gets the inviter, "AppUserID="
 * opens a colleague, "closeHelp" closes. A user's page wants the login's session (CommonWebViewActivity
 * hands its cookie over); the others are public.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.BackendServer.Fail;
import standin.BackendServer.Request;

class PageActions {

    private final BackendServer backend;

    PageActions(BackendServer backend) {
        this.backend = backend;
        backend.onPage("list.html", r -> activities(null));
        backend.onPage("mobile.html", this::mobile);
        backend.onPage("prize.html", this::prize);
        backend.onPage("active.html", this::active);
        backend.onPage("reg.html", this::register);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private JsonObject sessionUser(Request r) throws Fail {
        JsonObject user = r.sessionUser == null ? null : backend.find("users", "UserID", r.sessionUser);
        if (user == null) {
            throw new Fail("请先登录");
        }
        return user;
    }

    private JsonObject company(JsonObject user) {
        return backend.find("companies", "Code", text(user, "Code"));
    }

    /** The company's activities (all, for null), each linked to its page (type=1: the page may be shared). */
    private String activities(String customerId) {
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonElement e : backend.table("marketActivities")) {
            JsonObject a = e.getAsJsonObject();
            if (customerId == null || text(a, "CustomerID").equals(customerId)) {
                list.append("<li><a href=\"mobile.html?type=1&amp;ActivityId=").append(esc(text(a, "ActivityId"))).append("\">")
                        .append(esc(text(a, "Title"))).append("</a> ").append(esc(text(a, "StartTime"))).append("</li>");
            }
        }
        return page("市场活动", list.append("</ul>").toString());
    }

    /** One activity, with the link that shares it; without an ActivityId, the activities of the shared CustomerID. */
    private Object mobile(Request r) {
        JsonObject a = backend.find("marketActivities", "ActivityId", r.str("ActivityId"));
        if (a == null) {
            return activities(r.str("CustomerID"));
        }
        return page(text(a, "Title"), "<p>" + esc(text(a, "StartTime")) + " " + esc(text(a, "Place")) + "</p><p>"
                + esc(text(a, "Summary")) + "</p><a href=\"mobile.html?type=2&amp;ActivityId=" + esc(text(a, "ActivityId")) + "\">分享</a>");
    }

    /** Inviting colleagues: the registration form's link (the app adds the inviter) and the share link. */
    private Object prize(Request r) {
        return page("邀请同事", "<p>邀请同事注册加入公司。</p><a href=\"/ApplicationInterface/Product/UserRegister/reg.html\">注册</a> "
                + "<a href=\"prize.html?type=2\">分享</a>");
    }

    /** A user's page: the details, the superior linked as a colleague, and the link that closes it. */
    private Object active(Request r) throws Fail {
        sessionUser(r);
        JsonObject user = backend.find("users", "UserID", r.str("UserId"));
        if (user == null) {
            throw new Fail("用户不存在");
        }
        StringBuilder body = new StringBuilder("<p>" + esc(text(user, "Dept")) + " " + esc(text(user, "JobFunc")) + "</p><p>"
                + esc(text(user, "UserEmail")) + " " + esc(text(user, "UserCellphone")) + "</p>");
        if (!text(user, "SuperiorID").isEmpty()) {
            body.append("<p>上级：<a href=\"active.html?AppUserID=").append(esc(text(user, "SuperiorID"))).append("\">")
                    .append(esc(text(user, "SuperiorName"))).append("</a></p>");
        }
        return page(text(user, "UserName"), body.append("<a href=\"closeHelp\">关闭</a>").toString());
    }

    /** The registration form of the inviter's company; its post is kept as a registration request. */
    private Object register(Request r) throws Fail {
        JsonObject inviter = backend.find("users", "UserID", r.str("UserID"));
        if (inviter == null) {
            throw new Fail("邀请无效");
        }
        JsonObject company = company(inviter);
        if (r.str("Name") == null) {
            StringBuilder form = new StringBuilder("<form method=\"post\" action=\"reg.html\"><input type=\"hidden\" name=\"UserID\" value=\""
                    + esc(text(inviter, "UserID")) + "\">");
            for (String[] field : new String[][]{{"Name", "姓名"}, {"Mobile", "手机"}, {"Email", "邮箱"}, {"Password", "密码"}}) {
                form.append("<p>").append(field[1]).append(" <input name=\"").append(field[0]).append("\"></p>");
            }
            form.append("<p><label><input type=\"radio\" name=\"Gender\" value=\"1\" checked>男</label>")
                    .append("<label><input type=\"radio\" name=\"Gender\" value=\"2\">女</label></p><input type=\"submit\" value=\"提交\"></form>");
            return page("加入" + text(company, "CustomerName"), "<p>" + esc(text(inviter, "UserName")) + "邀请您加入</p>" + form);
        }
        JsonObject a = new JsonObject();
        a.addProperty("ApplicationId", backend.newId());
        a.addProperty("CustomerID", text(company, "CustomerID"));
        for (String key : new String[]{"Name", "Gender", "Mobile", "Email", "Password"}) {
            a.addProperty(key, r.str(key));
        }
        a.addProperty("Superior", text(inviter, "UserID"));
        a.addProperty("SuperiorName", text(inviter, "UserName"));
        a.addProperty("UnitID", text(inviter, "DepartmentID"));
        a.addProperty("UnitName", text(inviter, "Dept"));
        a.addProperty("JobFunctionID", "");
        a.addProperty("JobFunctionName", "");
        a.addProperty("CreateBy", text(inviter, "UserID"));
        a.addProperty("InviteName", text(inviter, "UserName"));
        a.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        backend.table("registerApplications").add(a);
        return page("已提交", "<p>注册申请已提交，请等待审核。</p>");
    }
}
