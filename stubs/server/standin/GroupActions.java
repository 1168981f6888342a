/*
 * Part of the backend stand-in (see BackendServer): the GroupHandler actions of chat groups.
 * A group is kept with its members' ids (MemberIDs); its chat id (BindGroupID) is its id with the
 * "g" that marks group conversations. groups.json beside it holds the seed groups.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import standin.BackendServer.Fail;

class GroupActions {

    private final BackendServer backend;

    GroupActions(BackendServer backend) {
        this.backend = backend;
        JsonArray seed = JsonParser.parseReader(new InputStreamReader(
                GroupActions.class.getResourceAsStream("groups.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        backend.table("groups").addAll(seed);
        backend.on("GroupHandler", "CreateGroup", r -> created(create(r)));
        backend.on("GroupHandler", "CreateAndBindGroup", r -> {
            JsonObject group = create(r);
            group.addProperty("CrmCustomerID", r.str("CrmCustomerID"));
            return created(group);
        });
        backend.on("GroupHandler", "GetGroupList", this::list);
        backend.on("GroupHandler", "GetGroupDetailInfo", r -> detail(group(r, true)));
        backend.on("GroupHandler", "GetGroupUsers", this::users);
        backend.on("GroupHandler", "AddUserGroup", this::addUsers);
        backend.on("GroupHandler", "DelUserGroup", this::deleteUsers);
        backend.on("GroupHandler", "DeleteGroup", this::delete);
        backend.on("GroupHandler", "UserQuitGroup", this::quit);
        backend.on("GroupHandler", "UpdateIMGroupInfo", this::update);
        backend.on("GroupHandler", "TransferGroupOwner", this::transfer);
        backend.on("GroupHandler", "UserApplyJoinGroup", this::apply);
        backend.on("GroupHandler", "BindGroupToCrmCustomer", this::bindCustomer);
    }

    private JsonObject create(BackendServer.Request r) throws Fail {
        String name = r.str("GroupName");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail("群名称不能为空");
        }
        JsonArray members = new JsonArray();
        addMembers(members, r.params.get("UserIDList"));
        if (members.size() < 2) {
            throw new Fail("请至少选择两位群成员");
        }
        String id = backend.newId();
        JsonObject group = new JsonObject();
        group.addProperty("ChatGroupID", id);
        group.addProperty("BindGroupID", "g" + id);
        group.addProperty("GroupName", name);
        group.addProperty("Description", r.str("Description"));
        group.addProperty("GroupType", r.num("GroupType", 0));
        group.addProperty("GroupOwner", r.userId());
        group.addProperty("CreateBy", r.userId());
        JsonElement customer = r.envelope.get("CustomerID");
        group.addProperty("CustomerID", customer == null || customer.isJsonNull() ? "" : customer.getAsString());
        group.addProperty("LogoUrl", "");
        group.addProperty("ProjectEnabled", String.valueOf(r.num("ProjectEnabled", 0)));
        group.add("MemberIDs", members);
        touch(group);
        backend.table("groups").add(group);
        return group;
    }

    private Object created(JsonObject group) {
        JsonObject data = new JsonObject();
        data.addProperty("GroupID", group.get("ChatGroupID").getAsString());
        data.add("IMGroupInfo", info(group));
        return data;
    }

    /** The caller's groups changed after TimeStamp (all without it). */
    private Object list(BackendServer.Request r) {
        String since = r.str("TimeStamp");
        JsonArray groups = new JsonArray();
        for (JsonElement e : backend.table("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (isMember(g, r.userId()) && (since == null || since.isEmpty()
                    || g.get("LastUpdateTime").getAsLong() > Long.parseLong(since))) {
                groups.add(info(g));
            }
        }
        JsonObject data = new JsonObject();
        data.add("IMGroupsInfo", groups);
        data.addProperty("ServiceTime", String.valueOf(System.currentTimeMillis()));
        return data;
    }

    private Object detail(JsonObject group) {
        JsonObject data = new JsonObject();
        data.add("IMGroupInfo", info(group));
        String customerId = ContactActions.text(group, "CrmCustomerID");
        if (!customerId.isEmpty()) {
            JsonObject customer = new JsonObject();
            customer.addProperty("CrmCustomerId", customerId);
            customer.addProperty("CustomerName", ContactActions.text(group, "CrmCustomerName"));
            data.add("CustomerInfo", customer);
        }
        // The solutions bound to the group (bindingProductForGroup), as SolutionInfo reads them.
        JsonArray solutions = new JsonArray();
        for (JsonElement id : list(group.get("SolutionIdList"))) {
            JsonObject solution = backend.find("crmSolutions", "SolutionId", id.getAsString());
            if (solution != null) {
                JsonObject info = new JsonObject();
                info.addProperty("SolutionId", id.getAsString());
                info.addProperty("SolutionName", solution.get("SolutionName").getAsString());
                solutions.add(info);
            }
        }
        data.add("SolutionInfos", solutions);
        return data;
    }

    private Object users(BackendServer.Request r) throws Fail {
        JsonObject info = info(group(r, true));
        JsonObject data = new JsonObject();
        data.add("IMGroupInfo", info);
        data.add("IMGroupUsers", info.get("IMGroupMembers"));
        return data;
    }

    /** Members add members; the caller's own id in the list is no new member. */
    private Object addUsers(BackendServer.Request r) throws Fail {
        JsonObject group = group(r, true);
        JsonArray members = group.getAsJsonArray("MemberIDs");
        addMembers(members, r.params.get("UserIDList"));
        touch(group);
        return detail(group);
    }

    private Object deleteUsers(BackendServer.Request r) throws Fail {
        JsonObject group = ownGroup(r, "只有群主可以删除群成员");
        JsonArray members = group.getAsJsonArray("MemberIDs");
        for (JsonElement id : list(r.params.get("UserIDList"))) {
            if (id.getAsString().equalsIgnoreCase(group.get("GroupOwner").getAsString())) {
                throw new Fail("不能删除群主");
            }
            remove(members, id.getAsString());
        }
        touch(group);
        return detail(group);
    }

    private Object delete(BackendServer.Request r) throws Fail {
        JsonObject group = ownGroup(r, "只有群主可以解散群");
        backend.table("groups").remove(group);
        return done(group);
    }

    /** The group that a dismissal or quit was about (the app reads only that Data is there). */
    private static JsonObject done(JsonObject group) {
        JsonObject data = new JsonObject();
        data.addProperty("ChatGroupID", group.get("ChatGroupID").getAsString());
        data.addProperty("BindGroupID", group.get("BindGroupID").getAsString());
        return data;
    }

    private Object quit(BackendServer.Request r) throws Fail {
        JsonObject group = group(r, true);
        if (group.get("GroupOwner").getAsString().equalsIgnoreCase(r.userId())) {
            throw new Fail("群主不能退出群，请先转让群主或解散群");
        }
        remove(group.getAsJsonArray("MemberIDs"), r.userId());
        touch(group);
        return done(group);
    }

    private Object update(BackendServer.Request r) throws Fail {
        JsonObject group = group(r, true);
        String name = r.str("GroupName");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail("群名称不能为空");
        }
        group.addProperty("GroupName", name);
        if (r.str("Description") != null) {
            group.addProperty("Description", r.str("Description"));
        }
        touch(group);
        return detail(group);
    }

    private Object transfer(BackendServer.Request r) throws Fail {
        JsonObject group = ownGroup(r, "只有群主可以转让群");
        String owner = r.str("NewOwer");
        if (owner == null || !isMember(group, owner)) {
            throw new Fail("新群主必须是群成员");
        }
        group.addProperty("GroupOwner", owner);
        touch(group);
        return detail(group);
    }

    /** Kept for the owner to see; the applicant is not a member until added. */
    private Object apply(BackendServer.Request r) throws Fail {
        JsonObject group = group(r, true);
        for (JsonElement id : list(r.params.get("UserIDList"))) {
            if (backend.find("users", "UserID", id.getAsString()) == null) {
                throw new Fail("用户不存在");
            }
            JsonObject application = new JsonObject();
            application.addProperty("ChatGroupID", group.get("ChatGroupID").getAsString());
            application.addProperty("UserID", id.getAsString());
            application.addProperty("ApplyBy", r.userId());
            backend.table("groupApplications").add(application);
        }
        return null;
    }

    private Object bindCustomer(BackendServer.Request r) throws Fail {
        JsonObject group = find(r.str("GroupID"));
        if (group == null) {
            throw new Fail("群不存在");
        }
        group.addProperty("CrmCustomerID", r.str("CrmCustomerID"));
        touch(group);
        return detail(group);
    }

    /** The group named by ChatGroupID or BindGroupID; with memberOnly, the caller must be in it. */
    private JsonObject group(BackendServer.Request r, boolean memberOnly) throws Fail {
        String id = r.str("ChatGroupID");
        JsonObject group = find(id == null || id.isEmpty() ? r.str("BindGroupID") : id);
        if (group == null) {
            throw new Fail("群不存在或已解散");
        }
        if (memberOnly && !isMember(group, r.userId())) {
            throw new Fail("您不是该群成员");
        }
        return group;
    }

    private JsonObject ownGroup(BackendServer.Request r, String refusal) throws Fail {
        JsonObject group = group(r, true);
        if (!group.get("GroupOwner").getAsString().equalsIgnoreCase(r.userId())) {
            throw new Fail(refusal);
        }
        return group;
    }

    private JsonObject find(String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : backend.table("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (id.equals(g.get("ChatGroupID").getAsString()) || id.equalsIgnoreCase(g.get("BindGroupID").getAsString())) {
                return g;
            }
        }
        return null;
    }

    /** The group as ChatGroup reads it, with its members as GroupMember, Contact and GroupUser read them. */
    private JsonObject info(JsonObject group) {
        JsonObject info = group.deepCopy();
        info.remove("MemberIDs");
        info.remove("CrmCustomerID");
        info.remove("CrmCustomerName");
        JsonArray members = new JsonArray();
        JsonArray users = new JsonArray();
        JsonArray groupUsers = new JsonArray();
        for (JsonElement id : group.getAsJsonArray("MemberIDs")) {
            JsonObject u = backend.find("users", "UserID", id.getAsString());
            if (u == null) {
                continue;
            }
            JsonObject contact = ContactActions.contact(u, 0);
            users.add(contact);
            JsonObject member = new JsonObject();
            member.addProperty("user_id", u.get("UserID").getAsString());
            member.addProperty("HighImageUrl", ContactActions.text(u, "HighImageUrl"));
            member.addProperty("user_gender", ContactActions.text(u, "UserGender"));
            member.addProperty("user_name", u.get("UserName").getAsString());
            member.addProperty("user_name_en", contact.get("user_name_en").getAsString());
            members.add(member);
            JsonObject groupUser = new JsonObject();
            groupUser.addProperty("UserID", u.get("UserID").getAsString());
            groupUser.addProperty("IMGroupID", group.get("BindGroupID").getAsString());
            groupUser.addProperty("highImageUrl", ContactActions.text(u, "HighImageUrl"));
            groupUser.addProperty("user_code", u.get("UserID").getAsString());
            groupUser.addProperty("user_name", u.get("UserName").getAsString());
            groupUser.addProperty("user_email", ContactActions.text(u, "UserEmail"));
            groupUser.addProperty("VoipAccount", ContactActions.text(u, "VoipAccount"));
            groupUsers.add(groupUser);
        }
        info.addProperty("UserCount", String.valueOf(members.size()));
        info.add("Members", members);
        info.add("Users", users);
        info.add("IMGroupMembers", groupUsers);
        return info;
    }

    private void addMembers(JsonArray members, JsonElement ids) throws Fail {
        for (JsonElement id : list(ids)) {
            JsonObject u = backend.find("users", "UserID", id.getAsString());
            if (u == null) {
                throw new Fail("用户不存在：" + id.getAsString());
            }
            if (!contains(members, id.getAsString())) {
                members.add(u.get("UserID").getAsString());
            }
        }
    }

    private static JsonArray list(JsonElement ids) {
        if (ids == null || ids.isJsonNull()) {
            return new JsonArray();
        }
        if (ids.isJsonPrimitive()) {
            return JsonParser.parseString(ids.getAsString()).getAsJsonArray();
        }
        return ids.getAsJsonArray();
    }

    private static boolean isMember(JsonObject group, String userId) {
        return userId != null && contains(group.getAsJsonArray("MemberIDs"), userId);
    }

    private static boolean contains(JsonArray ids, String id) {
        for (JsonElement e : ids) {
            if (e.getAsString().equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonArray ids, String id) {
        for (int i = ids.size() - 1; i >= 0; i--) {
            if (ids.get(i).getAsString().equalsIgnoreCase(id)) {
                ids.remove(i);
            }
        }
    }

    private static void touch(JsonObject group) {
        group.addProperty("LastUpdateTime", String.valueOf(System.currentTimeMillis()));
    }
}
