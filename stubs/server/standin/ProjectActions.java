/*
 * Part of the backend stand-in (see BackendServer): the ProjectHandler actions and the project parts of GroupHandler.
 * A group's project is a business process made from a template (project.json holds the templates and the seed
 * projects); its milestones carry the subtasks. Chat groups themselves, the seed project groups among them, are
 * GroupActions' "groups" table: a group's name and owner are read from there where it has them, else from
 * "projectGroups" (the BP follow-up groups made here).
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

class ProjectActions {

    private final BackendServer backend;

    ProjectActions(BackendServer backend) {
        this.backend = backend;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                ProjectActions.class.getResourceAsStream("project.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String table : seed.keySet()) {
            backend.table(table).addAll(seed.getAsJsonArray(table));
        }
        backend.on("GroupHandler", "QueryProjectTemplates", this::queryProjectTemplates);
        backend.on("ProjectHandler", "queryProjectTemplateById", this::queryProjectTemplateById);
        backend.on("GroupHandler", "bindingProjectTemplateForGroup", this::bindTemplate);
        backend.on("GroupHandler", "queryProjectDetailForGroup", this::queryProjectDetailForGroup);
        backend.on("GroupHandler", "ModifyGroupProjectEnabled", this::modifyProjectEnabled);
        backend.on("GroupHandler", "bindingProductForGroup", this::bindProducts);
        backend.on("GroupHandler", "querySubtaskDetail", this::querySubtaskDetail);
        backend.on("ProjectHandler", "addNewSubtask", this::addSubtask);
        backend.on("ProjectHandler", "updateSubtaskState", this::updateSubtaskState);
        backend.on("ProjectHandler", "DeleteSubtask", this::deleteSubtask);
        backend.on("ProjectHandler", "postBulletin", this::postBulletin);
        backend.on("ProjectHandler", "queryBulletins", this::queryBulletins);
        backend.on("ProjectHandler", "deleteBulletin", this::deleteBulletin);
        backend.on("ProjectHandler", "loadProjects", this::loadProjects);
        backend.on("ProjectHandler", "queryProjectDetail", this::queryProjectDetail);
        backend.on("ProjectHandler", "AddProjectDoctument", this::addDocument);
        backend.on("ProjectHandler", "QueryProjectDoctument", this::queryDocuments);
        backend.on("ProjectHandler", "DeleteProjectDoctument", this::deleteDocument);
        backend.on("ProjectHandler", "bindCourseForGroup", this::bindCourse);
        backend.on("ProjectHandler", "BPFollowUp", this::bpFollowUp);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject group(String groupId) {
        JsonObject group = backend.find("groups", "ChatGroupID", groupId);
        return group != null ? group : backend.find("projectGroups", "ChatGroupID", groupId);
    }

    private JsonObject projectOfGroup(String groupId) {
        return groupId == null ? null : backend.find("projects", "GroupID", groupId);
    }

    // ---- templates

    private Object queryProjectTemplates(Request r) {
        JsonArray classes = new JsonArray();
        for (JsonElement c : backend.table("templateClasses")) {
            JsonObject cls = c.getAsJsonObject().deepCopy();
            JsonArray types = new JsonArray();
            for (JsonElement t : backend.table("projectTemplates")) {
                JsonObject template = t.getAsJsonObject();
                if (!text(template, "TemplateClass").equals(text(cls, "TemplateClassID"))) {
                    continue;
                }
                JsonObject type = null;
                for (JsonElement e : types) {
                    if (text(e.getAsJsonObject(), "TypeName").equals(text(template, "TypeName"))) {
                        type = e.getAsJsonObject();
                    }
                }
                if (type == null) {
                    type = new JsonObject();
                    type.addProperty("TypeName", text(template, "TypeName"));
                    type.add("ProcessTemplateInfo", new JsonArray());
                    types.add(type);
                }
                JsonObject item = new JsonObject();
                item.addProperty("TemplateId", text(template, "TemplateId"));
                item.addProperty("TemplateName", text(template, "TemplateName"));
                item.addProperty("Description", text(template, "Description"));
                type.getAsJsonArray("ProcessTemplateInfo").add(item);
            }
            cls.add("projectTemplatesInfo", types);
            classes.add(cls);
        }
        JsonObject data = new JsonObject();
        data.add("pTemplateClassInfo", classes);
        return data;
    }

    private JsonObject template(String templateId) throws Fail {
        JsonObject template = backend.find("projectTemplates", "TemplateId", String.valueOf(templateId));
        if (template == null) {
            throw new Fail("模板不存在");
        }
        return template;
    }

    private Object queryProjectTemplateById(Request r) throws Fail {
        JsonObject template = template(r.str("TemplateId"));
        JsonObject info = new JsonObject();
        info.addProperty("TemplateId", text(template, "TemplateId"));
        info.addProperty("TemplateName", text(template, "TemplateName"));
        info.addProperty("Description", text(template, "Description"));
        JsonObject json = new JsonObject();
        json.add("MilestoneList", template.get("MilestoneList"));
        info.addProperty("TemplateJson", json.toString());
        info.addProperty("TemplateClass", template.get("TemplateClass").getAsInt());
        info.addProperty("IsActive", 1);
        JsonObject data = new JsonObject();
        data.add("pCrmBusinessProcessTemplateInfo", info);
        return data;
    }

    /** Makes the group's business process from the template: its milestones and their subtasks, replacing any earlier one. */
    private Object bindTemplate(Request r) throws Fail {
        String groupId = r.str("GroupID");
        if (blank(groupId)) {
            throw new Fail("群组不存在");
        }
        JsonObject template = template(r.str("TemplateID"));
        JsonObject project = projectOfGroup(groupId);
        if (project == null) {
            project = new JsonObject();
            project.addProperty("BusinessProcessId", backend.newId());
            project.addProperty("GroupID", groupId);
            JsonObject group = group(groupId);
            project.addProperty("GroupName", group == null ? "" : text(group, "GroupName"));
            project.addProperty("GroupOwner", group == null ? r.userId() : text(group, "GroupOwner"));
            project.addProperty("CreateTime", now());
            backend.table("projects").add(project);
        }
        String processId = text(project, "BusinessProcessId");
        project.addProperty("TemplateId", text(template, "TemplateId"));
        project.addProperty("ProcessName", text(template, "TemplateName"));
        project.addProperty("Description", text(template, "Description"));
        JsonArray milestones = new JsonArray();
        for (JsonElement e : template.getAsJsonArray("MilestoneList")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject entity = new JsonObject();
            String milestoneId = backend.newId();
            entity.addProperty("BusinessProcessId", processId);
            entity.addProperty("BusinessMilestoneId", milestoneId);
            entity.addProperty("MilestoneName", text(m, "MilestoneName"));
            entity.addProperty("Description", text(m, "Description"));
            entity.addProperty("MilestoneIndex", m.get("MilestoneIndex").getAsInt());
            entity.addProperty("Deadline", text(m, "Deadline"));
            JsonArray subtasks = new JsonArray();
            if (m.has("SubtaskList")) {
                for (JsonElement s : m.getAsJsonArray("SubtaskList")) {
                    JsonObject subtask = s.getAsJsonObject().deepCopy();
                    subtask.addProperty("BusinessSubtaskId", backend.newId());
                    subtask.addProperty("BusinessProcessId", processId);
                    subtask.addProperty("BusinessMilestoneId", milestoneId);
                    subtask.addProperty("SubtaskState", 0);
                    subtask.addProperty("SubtaskSponsor", r.userId());
                    subtask.addProperty("LastUpdateTime", now());
                    subtasks.add(subtask);
                }
            }
            JsonObject milestone = new JsonObject();
            milestone.add("MileStoneEntity", entity);
            milestone.add("SubtaskList", subtasks);
            milestones.add(milestone);
        }
        project.add("MilestoneList", milestones);
        return null;
    }

    // ---- a group's project

    private static JsonObject processInfo(JsonObject project) {
        JsonObject entity = new JsonObject();
        JsonObject info = new JsonObject();
        JsonArray milestones = new JsonArray();
        if (project != null) {
            entity.addProperty("BusinessProcessId", text(project, "BusinessProcessId"));
            entity.addProperty("TemplateId", text(project, "TemplateId"));
            entity.addProperty("ProcessName", text(project, "ProcessName"));
            entity.addProperty("Description", text(project, "Description"));
            if (project.has("MilestoneList")) {
                milestones = project.getAsJsonArray("MilestoneList");
            }
        }
        info.add("ProcessEntity", entity);
        info.add("MilestoneList", milestones);
        return info;
    }

    /** The first milestone (by index) with an unfinished subtask, else the last one. */
    private static JsonObject currentMilestone(JsonObject info) {
        JsonObject current = new JsonObject();
        List<JsonObject> milestones = new ArrayList<>();
        for (JsonElement e : info.getAsJsonArray("MilestoneList")) {
            milestones.add(e.getAsJsonObject());
        }
        milestones.sort((a, b) -> a.getAsJsonObject("MileStoneEntity").get("MilestoneIndex").getAsInt()
                - b.getAsJsonObject("MileStoneEntity").get("MilestoneIndex").getAsInt());
        for (JsonObject m : milestones) {
            JsonObject entity = m.getAsJsonObject("MileStoneEntity");
            current.addProperty("BusinessMilestoneId", text(entity, "BusinessMilestoneId"));
            current.addProperty("MilestoneName", text(entity, "MilestoneName"));
            current.addProperty("MilestoneIndex", entity.get("MilestoneIndex").getAsInt());
            for (JsonElement s : m.getAsJsonArray("SubtaskList")) {
                if (s.getAsJsonObject().get("SubtaskState").getAsInt() != 1) {
                    return current;
                }
            }
        }
        return current;
    }

    private Object queryProjectDetailForGroup(Request r) throws Fail {
        String groupId = r.str("GroupID");
        if (blank(groupId)) {
            throw new Fail("群组不存在");
        }
        JsonObject project = projectOfGroup(groupId);
        JsonObject group = group(groupId);
        JsonArray groupInfos = new JsonArray();
        if (group != null && !blank(text(group, "ProjectID"))) {
            JsonObject info = new JsonObject();
            for (String key : new String[]{"ProjectID", "ProjectName", "ProjectLogo", "ProjectOwner", "ProjectAddress"}) {
                info.addProperty(key, text(group, key));
            }
            info.addProperty("ProjectLogitude", blank(text(group, "ProjectLogitude")) ? "0" : text(group, "ProjectLogitude"));
            info.addProperty("ProjectLatitude", blank(text(group, "ProjectLatitude")) ? "0" : text(group, "ProjectLatitude"));
            groupInfos.add(info);
        }
        JsonObject info = processInfo(project);
        JsonObject data = new JsonObject();
        data.add("pGroupInfos", groupInfos);
        data.add("pCurrentMilestoneInfo", currentMilestone(info));
        data.add("BusinessProcessInfo", info);
        data.addProperty("BindingDataFormTemplateId", project == null ? "" : text(project, "TemplateId"));
        JsonArray courses = new JsonArray();
        for (JsonElement e : backend.table("groupCourses")) {
            if (text(e.getAsJsonObject(), "GroupId").equals(groupId)) {
                JsonObject course = backend.find("courses", "OnlineCourseId", text(e.getAsJsonObject(), "OnlineCourseId"));
                courses.add(course != null ? course : e);
            }
        }
        data.add("pMLOnlineCourseShowInfos", courses);
        return data;
    }

    private Object modifyProjectEnabled(Request r) throws Fail {
        String groupId = r.str("ChatGroupID");
        JsonObject group = group(groupId);
        if (group == null) {
            throw new Fail("群组不存在");
        }
        group.addProperty("ProjectEnabled", r.str("ProjectEnabled"));
        group.addProperty("LastUpdateTime", String.valueOf(System.currentTimeMillis()));
        JsonObject data = new JsonObject();
        data.addProperty("Success", true);
        return data;
    }

    private Object bindProducts(Request r) throws Fail {
        JsonObject group = group(r.str("GroupID"));
        if (group == null) {
            throw new Fail("群组不存在");
        }
        JsonElement ids = r.params.get("SolutionIdList");
        group.add("SolutionIdList", ids == null ? new JsonArray() : ids);
        return new JsonObject();
    }

    // ---- subtasks

    /** The milestone holding the subtask, with the subtask: [milestone, subtask], or null. */
    private JsonObject[] findSubtask(String subtaskId) {
        for (JsonElement p : backend.table("projects")) {
            JsonArray milestones = p.getAsJsonObject().getAsJsonArray("MilestoneList");
            if (milestones == null) {
                continue;
            }
            for (JsonElement m : milestones) {
                for (JsonElement s : m.getAsJsonObject().getAsJsonArray("SubtaskList")) {
                    if (text(s.getAsJsonObject(), "BusinessSubtaskId").equals(subtaskId)) {
                        return new JsonObject[]{m.getAsJsonObject(), s.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    private Object querySubtaskDetail(Request r) throws Fail {
        JsonObject[] found = findSubtask(r.str("SubtaskID"));
        if (found == null) {
            throw new Fail("任务不存在");
        }
        JsonObject data = new JsonObject();
        data.add("MileStoneEntity", found[0].get("MileStoneEntity"));
        data.add("Entity", found[1]);
        return data;
    }

    private Object addSubtask(Request r) throws Fail {
        if (blank(r.str("SubtaskName"))) {
            throw new Fail("任务名称不能为空");
        }
        String milestoneId = r.str("BusinessMilestoneId");
        for (JsonElement p : backend.table("projects")) {
            JsonArray milestones = p.getAsJsonObject().getAsJsonArray("MilestoneList");
            if (milestones == null) {
                continue;
            }
            for (JsonElement m : milestones) {
                JsonObject milestone = m.getAsJsonObject();
                if (text(milestone.getAsJsonObject("MileStoneEntity"), "BusinessMilestoneId").equals(milestoneId)) {
                    JsonObject subtask = r.params.deepCopy();
                    // A subtask that has an id is one being changed: it takes its new form and place.
                    JsonObject[] old = blank(r.str("BusinessSubtaskId")) ? null : findSubtask(r.str("BusinessSubtaskId"));
                    if (old != null) {
                        old[0].getAsJsonArray("SubtaskList").remove(old[1]);
                    }
                    String id = old != null ? r.str("BusinessSubtaskId") : backend.newId();
                    subtask.addProperty("BusinessSubtaskId", id);
                    subtask.addProperty("BusinessProcessId", text(p.getAsJsonObject(), "BusinessProcessId"));
                    if (blank(r.str("SubtaskSponsor"))) {
                        subtask.addProperty("SubtaskSponsor", r.userId());
                    }
                    // One given no owner is kept unassigned (""), as the templates' subtasks are.
                    subtask.addProperty("SubtaskOwner", text(subtask, "SubtaskOwner"));
                    subtask.addProperty("LastUpdateTime", now());
                    milestone.getAsJsonArray("SubtaskList").add(subtask);
                    JsonObject data = new JsonObject();
                    data.addProperty("SubtaskId", id);
                    return data;
                }
            }
        }
        throw new Fail("里程碑不存在");
    }

    private Object updateSubtaskState(Request r) throws Fail {
        JsonObject[] found = findSubtask(r.str("subtaskId"));
        if (found == null) {
            throw new Fail("任务不存在");
        }
        found[1].addProperty("SubtaskState", r.num("subtaskState", 0));
        found[1].addProperty("LastUpdateTime", now());
        return null;
    }

    private Object deleteSubtask(Request r) throws Fail {
        JsonObject[] found = findSubtask(r.str("SubtaskId"));
        if (found == null) {
            throw new Fail("任务不存在");
        }
        found[0].getAsJsonArray("SubtaskList").remove(found[1]);
        return null;
    }

    // ---- dynamics (bulletins)

    private Object postBulletin(Request r) throws Fail {
        String groupId = r.str("GroupID");
        JsonElement b = r.params.get("pBulletin");
        if (blank(groupId) || b == null || !b.isJsonObject()) {
            throw new Fail("参数错误");
        }
        JsonObject bulletin = b.getAsJsonObject().deepCopy();
        if (blank(text(bulletin, "Text"))) {
            throw new Fail("请输入分享内容");
        }
        String id = backend.newId();
        bulletin.addProperty("Id", id);
        bulletin.addProperty("GroupID", groupId);
        if (blank(text(bulletin, "Poster"))) {
            bulletin.addProperty("Poster", r.userId());
        }
        if (blank(text(bulletin, "PostTime"))) {
            bulletin.addProperty("PostTime", now());
        }
        if (blank(text(bulletin, "VoiceLength"))) {
            bulletin.addProperty("VoiceLength", "0");
        }
        if (!bulletin.has("ImageList")) {
            bulletin.add("ImageList", new JsonArray());
        }
        backend.table("bulletins").add(bulletin);
        JsonObject data = new JsonObject();
        data.addProperty("BulletinId", id);
        return data;
    }

    /** Newest first, a page at a time. */
    private Object queryBulletins(Request r) {
        String groupId = r.str("GroupID");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : backend.table("bulletins")) {
            if (text(e.getAsJsonObject(), "GroupID").equals(groupId)) {
                matches.add(e.getAsJsonObject());
            }
        }
        matches.sort((a, b) -> text(b, "PostTime").compareTo(text(a, "PostTime")) != 0
                ? text(b, "PostTime").compareTo(text(a, "PostTime"))
                : Integer.compare(Integer.parseInt(text(b, "Id")), Integer.parseInt(text(a, "Id"))));
        int size = r.num("PageSize", 15);
        int from = r.num("PageIndex", 0) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + size, matches.size()); i++) {
            page.add(matches.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("BulletinList", page);
        return data;
    }

    private Object deleteBulletin(Request r) throws Fail {
        JsonObject bulletin = backend.find("bulletins", "Id", String.valueOf(r.str("BulletinId")));
        if (bulletin == null || !text(bulletin, "GroupID").equals(r.str("GroupID"))) {
            throw new Fail("动态不存在");
        }
        backend.table("bulletins").remove(bulletin);
        return null;
    }

    // ---- project schedule

    private static int[] taskCounts(JsonObject project) {
        int total = 0;
        int done = 0;
        JsonArray milestones = project.getAsJsonArray("MilestoneList");
        if (milestones != null) {
            for (JsonElement m : milestones) {
                for (JsonElement s : m.getAsJsonObject().getAsJsonArray("SubtaskList")) {
                    total++;
                    if (s.getAsJsonObject().get("SubtaskState").getAsInt() == 1) {
                        done++;
                    }
                }
            }
        }
        return new int[]{total, done};
    }

    /**
     * TimeIntevalType: 0 all, 1 the last month, 2 three months, 3 a year (by creation); TaskState: 0 all,
     * 1 with unfinished tasks, 2 all tasks finished; Keywords: part of the group's name.
     */
    private Object loadProjects(Request r) throws Fail {
        String keywords = r.str("Keywords");
        int interval = r.num("TimeIntevalType", 0);
        int state = r.num("TaskState", 0);
        long day = 24L * 3600 * 1000;
        long since = interval == 1 ? 30 * day : interval == 2 ? 91 * day : interval == 3 ? 365 * day : -1;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : backend.table("projects")) {
            JsonObject project = e.getAsJsonObject();
            int[] counts = taskCounts(project);
            boolean finished = counts[0] > 0 && counts[0] == counts[1];
            try {
                if (since > 0 && format.parse(text(project, "CreateTime")).getTime() < System.currentTimeMillis() - since) {
                    continue;
                }
            } catch (java.text.ParseException ex) {
                throw new Fail("数据异常");
            }
            if ((blank(keywords) || text(project, "GroupName").contains(keywords))
                    && (state == 0 || (state == 1) != finished)) {
                JsonObject item = new JsonObject();
                item.addProperty("ChatGroupID", text(project, "GroupID"));
                item.addProperty("GroupName", text(project, "GroupName"));
                item.addProperty("GroupOwner", text(project, "GroupOwner"));
                item.addProperty("CreateTime", text(project, "CreateTime"));
                item.addProperty("BindingBusinessProcessID", text(project, "BusinessProcessId"));
                item.addProperty("TotalTasks", counts[0]);
                item.addProperty("AccomplishedTasks", counts[1]);
                matches.add(item);
            }
        }
        matches.sort((a, b) -> text(b, "CreateTime").compareTo(text(a, "CreateTime")));
        int size = r.num("PageSize", 20);
        int from = r.num("PageIndex", 0) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + size, matches.size()); i++) {
            JsonObject item = matches.get(i);
            item.addProperty("rownum", i + 1);
            page.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("TotalCount", matches.size());
        data.add("ProjectList", page);
        return data;
    }

    private Object queryProjectDetail(Request r) throws Fail {
        JsonObject project = backend.find("projects", "BusinessProcessId", String.valueOf(r.str("BusinessProcessID")));
        if (project == null) {
            throw new Fail("项目不存在");
        }
        JsonObject data = new JsonObject();
        data.add("BusinessProcessInfo", processInfo(project));
        return data;
    }

    // ---- documents, courses and follow-up groups

    private Object addDocument(Request r) throws Fail {
        if (blank(r.str("BindingId")) || blank(r.str("Name"))) {
            throw new Fail("参数错误");
        }
        JsonObject document = r.params.deepCopy();
        if (blank(r.str("DocumentId"))) {
            document.addProperty("DocumentId", backend.newId());
        }
        document.addProperty("CreateTime", now());
        document.addProperty("CreateBy", r.userId());
        backend.table("projectDocuments").add(document);
        JsonObject data = new JsonObject();
        data.addProperty("DocumentId", text(document, "DocumentId"));
        return data;
    }

    private Object queryDocuments(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.table("projectDocuments")) {
            if (text(e.getAsJsonObject(), "BindingId").equals(r.str("BindingId"))) {
                list.add(e);
            }
        }
        JsonObject data = new JsonObject();
        data.add("ProjectDocumentList", list);
        return data;
    }

    private Object deleteDocument(Request r) throws Fail {
        JsonObject document = backend.find("projectDocuments", "DocumentId", String.valueOf(r.str("DocumentId")));
        if (document == null) {
            throw new Fail("文档不存在");
        }
        backend.table("projectDocuments").remove(document);
        return null;
    }

    private Object bindCourse(Request r) throws Fail {
        if (blank(r.str("OnlineCourseId")) || blank(r.str("GroupId"))) {
            throw new Fail("参数错误");
        }
        for (JsonElement e : backend.table("groupCourses")) {
            JsonObject b = e.getAsJsonObject();
            if (text(b, "GroupId").equals(r.str("GroupId")) && text(b, "OnlineCourseId").equals(r.str("OnlineCourseId"))) {
                return null;
            }
        }
        JsonObject binding = new JsonObject();
        binding.addProperty("GroupId", r.str("GroupId"));
        binding.addProperty("OnlineCourseId", r.str("OnlineCourseId"));
        backend.table("groupCourses").add(binding);
        return null;
    }

    /** A follow-up group of the given members, the project's documents bound to it. */
    private Object bpFollowUp(Request r) throws Fail {
        String name = r.str("GroupName");
        if (blank(name)) {
            throw new Fail("群名称不能为空");
        }
        String groupId = backend.newId();
        JsonObject group = new JsonObject();
        group.addProperty("ChatGroupID", groupId);
        group.addProperty("BindGroupID", "g" + groupId);
        group.addProperty("GroupName", name);
        group.addProperty("Description", name);
        group.addProperty("GroupType", 6);
        group.addProperty("GroupOwner", r.userId());
        group.addProperty("CreateBy", r.userId());
        group.addProperty("ProjectEnabled", "0");
        JsonElement members = r.params.get("MemberList");
        group.add("MemberList", members == null ? new JsonArray() : members);
        group.addProperty("LastUpdateTime", now());
        backend.table("projectGroups").add(group);
        JsonElement documents = r.params.get("DocumentList");
        if (documents != null && documents.isJsonArray()) {
            for (JsonElement d : documents.getAsJsonArray()) {
                JsonObject document = d.getAsJsonObject().deepCopy();
                document.addProperty("BindingId", groupId);
                if (blank(text(document, "DocumentId"))) {
                    document.addProperty("DocumentId", backend.newId());
                }
                backend.table("projectDocuments").add(document);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("GroupID", groupId);
        data.addProperty("BindGroupID", "g" + groupId);
        return data;
    }
}
