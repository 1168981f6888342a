/*
 * Part of the backend stand-in (see BackendServer): the UserHandler actions that the start and
 * the login screens call.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.BackendServer.Fail;

class UserActions {

    private final BackendServer backend;

    UserActions(BackendServer backend) {
        this.backend = backend;
        backend.on("UserHandler", "Login", this::login);
        backend.on("UserHandler", "Logout", r -> null);
    }

    private JsonObject company(String code) throws Fail {
        JsonObject company = backend.find("companies", "Code", code);
        if (company == null) {
            throw new Fail("企业代码不存在");
        }
        return company;
    }

    /** Data is read both as SysConfig and for UserInfo, CustomerID, PlusModuleList and Services. */
    private Object login(BackendServer.Request r) throws Fail {
        JsonObject company = company(r.str("Code"));
        JsonObject user = null;
        for (JsonElement e : backend.table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("Code").getAsString().equals(r.str("Code"))
                    && u.get("UserEmail").getAsString().equalsIgnoreCase(String.valueOf(r.str("Email")))) {
                user = u;
            }
        }
        if (user == null || !user.get("Password").getAsString().equals(r.str("Password"))) {
            throw new Fail("用户名或密码错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("CustomerID", company.get("CustomerID").getAsString());
        data.addProperty("CustomerName", company.get("CustomerName").getAsString());
        data.add("PlusModuleList", company.get("PlusModuleList"));
        data.add("Services", company.get("Services"));
        JsonObject info = user.deepCopy();
        info.remove("Password");
        data.add("UserInfo", info);
        return data;
    }
}
