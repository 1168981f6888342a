/*
 * Part of the backend stand-in (see BackendServer): the MobileLibraryHandler, MobileSurveyTestHandler and VideoBcHandler actions and the notices.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.BackendServer.Fail;
import standin.BackendServer.Request;

class LearningActions {

    private static final String LIBRARY = "MobileLibraryHandler";
    private static final String SURVEY = "MobileSurveyTestHandler";
    private static final String VIDEO = "VideoBcHandler";

    private final BackendServer backend;

    LearningActions(BackendServer backend) {
        this.backend = backend;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                LearningActions.class.getResourceAsStream("learning.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String name : seed.keySet()) {
            backend.table(name).addAll(seed.getAsJsonArray(name));
        }
        backend.on("QixinHandler", "GetNotices", this::notices);

        backend.on(LIBRARY, "GetOnlineCourseCategory", r -> list("CategoryList", backend.table("courseCategories")));
        backend.on(LIBRARY, "GetOnlineCourseList", this::courseList);
        backend.on(LIBRARY, "GetOnlineCourseByIDList", this::coursesById);
        backend.on(LIBRARY, "GetOnlineCourseDetail", this::courseDetail);
        backend.on(LIBRARY, "SetFavorite", this::setFavorite);
        backend.on(LIBRARY, "GetFavorite", this::favorites);
        backend.on(LIBRARY, "GetOnlineCourseCommentList", this::comments);
        backend.on(LIBRARY, "GetComment", this::myComment);
        backend.on(LIBRARY, "SetComment", this::setComment);
        backend.on(LIBRARY, "GetOnlineCourseTestInfo", this::courseTestInfo);
        backend.on(LIBRARY, "AddCourse", this::addCourse);
        backend.on(LIBRARY, "AddCourseware", this::addCourseware);
        backend.on("LibraryManageHandler", "UploadFile", this::uploadFile);

        backend.on(SURVEY, "GetSurveyTestList", this::testList);
        backend.on(SURVEY, "GetSurveyTestDetail", this::testDetail);
        backend.on(SURVEY, "GetTestPaper", this::testPaper);
        backend.on(SURVEY, "GetLastAnswerSheet", this::lastAnswerSheet);
        backend.on(SURVEY, "SubmitSurveyTest", this::submitTest);

        backend.on(VIDEO, "GetLive", this::lives);
        backend.on(VIDEO, "GetVideoRecord", this::videoRecords);
        backend.on(VIDEO, "DelVideoRecord", this::deleteVideoRecord);
        backend.on(VIDEO, "GetUserSig", this::userSig);
        backend.on(VIDEO, "GetMyRoomId", this::myRoomId);
        backend.on(VIDEO, "GetRoomInfo", this::roomInfo);
    }

    private static JsonObject list(String key, JsonArray items) {
        JsonObject data = new JsonObject();
        data.add(key, items);
        return data;
    }

    /** The items from index*size on, at most size of them. */
    private static JsonArray page(List<JsonObject> items, int index, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(index, 0) * size; i < items.size() && out.size() < size; i++) {
            out.add(items.get(i));
        }
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String userName(String userId) {
        JsonObject user = backend.find("users", "UserID", userId);
        return user == null ? userId : user.get("UserName").getAsString();
    }

    private Object notices(Request r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : backend.table("notices")) {
            items.add(e.getAsJsonObject());
        }
        items.sort(Comparator.comparing((JsonObject n) -> text(n, "Time")).reversed());
        return list("ListNotices", page(items, 0, items.size()));
    }

    // ---- courses ----

    private JsonObject course(String id) throws Fail {
        JsonObject course = id == null ? null : backend.find("courses", "OnlineCourseId", id);
        if (course == null) {
            throw new Fail("课程不存在");
        }
        return course;
    }

    private boolean isFavorite(String courseId, String userId) {
        for (JsonElement e : backend.table("courseFavorites")) {
            JsonObject f = e.getAsJsonObject();
            if (text(f, "OnlineCourseId").equals(courseId) && text(f, "UserID").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** The course as the user sees it: counts from the favourites and comments, KeepType his own. */
    private JsonObject courseView(JsonObject course, String userId) {
        String id = text(course, "OnlineCourseId");
        JsonObject view = course.deepCopy();
        view.remove("CourseWareList");
        int favorites = 0;
        for (JsonElement e : backend.table("courseFavorites")) {
            if (text(e.getAsJsonObject(), "OnlineCourseId").equals(id)) {
                favorites++;
            }
        }
        int comments = 0;
        double stars = 0;
        for (JsonElement e : backend.table("courseComments")) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "OnlineCourseId").equals(id)) {
                comments++;
                stars += c.get("Star").getAsDouble();
            }
        }
        view.addProperty("FavoriteCount", favorites);
        view.addProperty("CommentCount", comments);
        if (comments > 0) {
            view.addProperty("AverageStar", Math.round(stars / comments * 10) / 10.0);
        }
        view.addProperty("KeepType", isFavorite(id, userId) ? "1" : "0");
        return view;
    }

    private Object courseList(Request r) {
        int type = r.num("CourseType", 0);
        Set<String> types = new HashSet<>();
        String multi = r.str("MultiCourseType");
        if (multi != null && !multi.trim().isEmpty()) {
            types.addAll(Arrays.asList(multi.split(",")));
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : backend.table("courses")) {
            JsonObject view = courseView(e.getAsJsonObject(), r.userId());
            String courseType = text(view, "CourseType");
            if ((type == 0 || String.valueOf(type).equals(courseType)) && (types.isEmpty() || types.contains(courseType))) {
                items.add(view);
            }
        }
        String key = r.str("SortKey") == null ? "ReleaseTime" : r.str("SortKey");
        Comparator<JsonObject> order = "ReleaseTime".equals(key)
                ? Comparator.comparing((JsonObject c) -> text(c, key))
                : Comparator.comparingDouble((JsonObject c) -> c.has(key) ? c.get(key).getAsDouble() : 0);
        items.sort("ASC".equalsIgnoreCase(r.str("SortOrientation")) ? order : order.reversed());
        return list("CourseList", page(items, r.num("PageIndex", 0), r.num("PageSize", 15)));
    }

    private Object coursesById(Request r) {
        JsonArray out = new JsonArray();
        JsonElement ids = r.params.get("OnlineCourseIDList");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject course = backend.find("courses", "OnlineCourseId", id.getAsString());
                if (course != null) {
                    out.add(courseView(course, r.userId()));
                }
            }
        }
        return list("CourseList", out);
    }

    private Object courseDetail(Request r) throws Fail {
        JsonObject course = course(r.str("OnlineCourseID"));
        course.addProperty("AccessCount", course.get("AccessCount").getAsInt() + 1);
        for (JsonElement w : course.getAsJsonArray("CourseWareList")) {
            JsonObject ware = w.getAsJsonObject();
            if (text(ware, "CourseWareFile").isEmpty()) {
                // a seeded courseware: its file is made and kept by the server the first time it is asked for
                byte[] body = ("%PDF-1.4\n% " + text(ware, "OriginalName") + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8);
                ware.addProperty("CourseWareFile", backend.storeFile(body, text(ware, "OriginalName")));
                ware.addProperty("Size", String.valueOf(body.length));
            }
        }
        JsonArray rooms = new JsonArray();
        for (JsonElement e : backend.table("liveRooms")) {
            if (text(e.getAsJsonObject(), "RelationId").equals(text(course, "OnlineCourseId"))) {
                rooms.add(e);
            }
        }
        JsonObject detail = new JsonObject();
        detail.add("OnlineCourse", courseView(course, r.userId()));
        detail.add("CourseWareList", course.getAsJsonArray("CourseWareList"));
        detail.add("RoomList", rooms);
        JsonObject data = new JsonObject();
        data.add("CourseDetail", detail);
        return data;
    }

    private Object setFavorite(Request r) throws Fail {
        String id = text(course(r.str("OnlineCourseID")), "OnlineCourseId");
        JsonArray favorites = backend.table("courseFavorites");
        for (int i = favorites.size() - 1; i >= 0; i--) {
            JsonObject f = favorites.get(i).getAsJsonObject();
            if (text(f, "OnlineCourseId").equals(id) && text(f, "UserID").equals(r.userId())) {
                favorites.remove(i);
            }
        }
        if (r.num("IsFavorite", 0) == 1) {
            JsonObject f = new JsonObject();
            f.addProperty("OnlineCourseId", id);
            f.addProperty("UserID", r.userId());
            favorites.add(f);
        }
        JsonObject data = new JsonObject();
        data.addProperty("Result", 1);
        return data;
    }

    private Object favorites(Request r) throws Fail {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : backend.table("courseFavorites")) {
            JsonObject f = e.getAsJsonObject();
            if (text(f, "UserID").equals(r.userId())) {
                items.add(courseView(course(text(f, "OnlineCourseId")), r.userId()));
            }
        }
        return list("FavoriteList", page(items, r.num("PageIndex", 0), r.num("PageSize", 15)));
    }

    private Object comments(Request r) throws Fail {
        String id = text(course(r.str("OnlineCourseID")), "OnlineCourseId");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : backend.table("courseComments")) {
            if (text(e.getAsJsonObject(), "OnlineCourseId").equals(id)) {
                items.add(e.getAsJsonObject());
            }
        }
        items.sort(Comparator.comparing((JsonObject c) -> text(c, "Date")).reversed());
        return list("CommentList", page(items, r.num("PageIndex", 0), r.num("PageSize", 15)));
    }

    private JsonObject findComment(String courseId, String userId) {
        for (JsonElement e : backend.table("courseComments")) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "OnlineCourseId").equals(courseId) && text(c, "UserID").equals(userId)) {
                return c;
            }
        }
        return null;
    }

    private Object myComment(Request r) throws Fail {
        String id = text(course(r.str("OnlineCourseID")), "OnlineCourseId");
        JsonObject comment = findComment(id, r.userId());
        JsonObject data = new JsonObject();
        data.add("CurrentCourseComment", comment == null ? new JsonObject() : comment);
        return data;
    }

    private Object setComment(Request r) throws Fail {
        String id = text(course(r.str("OnlineCourseID")), "OnlineCourseId");
        if (r.str("Topic") == null || r.str("Topic").trim().isEmpty()) {
            throw new Fail("评论标题不能为空");
        }
        int star = r.num("Star", 0);
        if (star < 1 || star > 5) {
            throw new Fail("请对本课程进行评分");
        }
        JsonObject comment = r.str("ItemCommentId") == null ? null : backend.find("courseComments", "CommentId", r.str("ItemCommentId"));
        if (comment != null && !text(comment, "UserID").equals(r.userId())) {
            throw new Fail("只能修改自己的评论");
        }
        if (comment == null) {
            comment = new JsonObject();
            comment.addProperty("CommentId", backend.newId());
            comment.addProperty("OnlineCourseId", id);
            comment.addProperty("UserID", r.userId());
            comment.addProperty("Reviewer", userName(r.userId()));
            backend.table("courseComments").add(comment);
        }
        comment.addProperty("Title", r.str("Topic"));
        comment.addProperty("Content", r.str("CommentContent") == null ? "" : r.str("CommentContent"));
        comment.addProperty("Star", star);
        comment.addProperty("Date", now());
        JsonObject data = new JsonObject();
        data.addProperty("CommentId", text(comment, "CommentId"));
        return data;
    }

    private Object courseTestInfo(Request r) throws Fail {
        JsonObject info = backend.find("courseTests", "OnlineCourseId", text(course(r.str("OnlineCourseID")), "OnlineCourseId"));
        return info == null ? new JsonObject() : info;
    }

    private Object addCourse(Request r) throws Fail {
        JsonElement info = r.params.get("CourseInfo");
        if (info == null || !info.isJsonObject() || text(info.getAsJsonObject(), "Topic").trim().isEmpty()) {
            throw new Fail("课程名称不可为空");
        }
        JsonObject course = info.getAsJsonObject().deepCopy();
        if (text(course, "Author").trim().isEmpty()) {
            throw new Fail("课程作者不可为空");
        }
        String id = backend.newId();
        course.addProperty("OnlineCourseId", id);
        course.addProperty("ReleaseTime", now());
        course.addProperty("AccessCount", 0);
        course.addProperty("AverageStar", 0);
        course.add("CourseWareList", new JsonArray());
        backend.table("courses").add(course);
        JsonObject data = new JsonObject();
        data.addProperty("OnlineCourseID", id);
        return data;
    }

    private Object addCourseware(Request r) throws Fail {
        JsonObject course = course(r.str("OnlineCourseId"));
        JsonElement ware = r.params.get("CourseWare");
        if (ware == null || !ware.isJsonObject() || text(ware.getAsJsonObject(), "CourseWareFile").isEmpty()) {
            throw new Fail("课件文件不能为空");
        }
        JsonObject stored = ware.getAsJsonObject().deepCopy();
        String id = backend.newId();
        stored.addProperty("CourseWareId", id);
        if (!stored.has("Icon")) {
            stored.addProperty("Icon", "");
        }
        course.getAsJsonArray("CourseWareList").add(stored);
        JsonObject data = new JsonObject();
        data.addProperty("CoursewareId", id);
        return data;
    }

    /** A courseware file for the library: the address it is now served at and its MD5. */
    private Object uploadFile(Request r) throws Fail {
        if (r.file == null) {
            throw new Fail("没有上传文件");
        }
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(r.fileBody)) {
                md5.append(String.format("%02x", b & 0xff));
            }
            JsonObject data = new JsonObject();
            data.addProperty("FileUrl", r.file);
            data.addProperty("Checksum", md5.toString());
            return data;
        } catch (NoSuchAlgorithmException e) {
            throw new Fail("文件保存失败");
        }
    }

    // ---- tests and surveys ----

    private JsonObject test(String id) throws Fail {
        JsonObject test = id == null ? null : backend.find("surveyTests", "TestId", id);
        if (test == null) {
            throw new Fail("试卷不存在");
        }
        return test;
    }

    private JsonObject sheet(String testId, String userId) {
        for (JsonElement e : backend.table("answerSheets")) {
            JsonObject s = e.getAsJsonObject();
            if (text(s, "TestId").equals(testId) && text(s, "UserID").equals(userId)) {
                return s;
            }
        }
        return null;
    }

    /** The test as the list and detail show it: Status -1 until the user has answered it, then 1 passed or 0 not. */
    private JsonObject testView(JsonObject test, String userId) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"TestId", "Name", "Type", "Redoable", "EndTime"}) {
            view.add(key, test.get(key));
        }
        int joined = 0;
        for (JsonElement e : backend.table("answerSheets")) {
            if (text(e.getAsJsonObject(), "TestId").equals(text(test, "TestId"))) {
                joined++;
            }
        }
        view.addProperty("JoinNum", test.get("JoinNum").getAsInt() + joined);
        JsonObject sheet = sheet(text(test, "TestId"), userId);
        view.addProperty("Status", sheet == null ? -1 : sheet.get("IsPassed").getAsInt());
        return view;
    }

    private Object testList(Request r) {
        String type = r.str("Type") == null ? "0" : r.str("Type");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : backend.table("surveyTests")) {
            if (text(e.getAsJsonObject(), "Type").equals(type)) {
                items.add(testView(e.getAsJsonObject(), r.userId()));
            }
        }
        return list("SurveyTestList", page(items, r.num("PageIndex", 0), r.num("PageSize", 15)));
    }

    private Object testDetail(Request r) throws Fail {
        JsonObject data = new JsonObject();
        data.add("SurveyTestInfo", testView(test(r.str("SurveyTestId")), r.userId()));
        return data;
    }

    private Object testPaper(Request r) throws Fail {
        JsonArray questions = new JsonArray();
        for (JsonElement q : test(r.str("SurveyTestId")).getAsJsonArray("Questions")) {
            JsonObject question = q.getAsJsonObject().deepCopy();
            question.remove("Answer");
            questions.add(question);
        }
        return list("QuesQuestionList", questions);
    }

    private Object lastAnswerSheet(Request r) throws Fail {
        JsonObject sheet = sheet(text(test(r.str("SurveyTestId")), "TestId"), r.userId());
        return list("AnswerList", sheet == null ? new JsonArray() : sheet.getAsJsonArray("AnswerList"));
    }

    private Object submitTest(Request r) throws Fail {
        JsonObject test = test(r.str("SurveyTestId"));
        String testId = text(test, "TestId");
        JsonObject old = sheet(testId, r.userId());
        if (old != null && test.get("Redoable").getAsInt() != 0) {
            throw new Fail("本次不能重复参加，您已经参加过了。");
        }
        JsonArray given = r.str("AnswerList") == null ? new JsonArray() : JsonParser.parseString(r.str("AnswerList")).getAsJsonArray();
        JsonArray results = new JsonArray();
        int graded = 0;
        int correct = 0;
        int index = 0;
        for (JsonElement q : test.getAsJsonArray("Questions")) {
            JsonObject question = q.getAsJsonObject();
            index++;
            String answer = null;
            for (JsonElement a : given) {
                if (text(a.getAsJsonObject(), "QuestionId").equals(text(question, "Id"))) {
                    answer = text(a.getAsJsonObject(), "Answer");
                }
            }
            if (answer == null) {
                throw new Fail("第" + index + "题未作答");
            }
            JsonObject result = new JsonObject();
            result.addProperty("QuestionId", text(question, "Id"));
            result.addProperty("DisplayIndexNo", index);
            result.add("QuestionType", question.get("Type"));
            result.addProperty("Answer", answer);
            int isCorrect = 0;
            if (question.has("Answer")) {
                graded++;
                if (question.get("Answer").getAsString().equals(answer)) {
                    correct++;
                    isCorrect = 1;
                }
            }
            result.addProperty("IsCorrect", isCorrect);
            results.add(result);
        }
        double score = graded == 0 ? 100 : correct * 100.0 / graded;
        JsonObject sheet = old != null ? old : new JsonObject();
        if (old == null) {
            sheet.addProperty("TestId", testId);
            sheet.addProperty("UserID", r.userId());
            backend.table("answerSheets").add(sheet);
        }
        sheet.add("AnswerList", results);
        sheet.addProperty("Score", score);
        sheet.addProperty("IsPassed", score >= test.get("PassScore").getAsDouble() ? 1 : 0);
        JsonObject data = new JsonObject();
        data.addProperty("Score", score);
        data.add("IsPassed", sheet.get("IsPassed"));
        return data;
    }

    // ---- live rooms and recorded videos ----

    private Object lives(Request r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : backend.table("liveRooms")) {
            if (text(e.getAsJsonObject(), "LiveType").equals(String.valueOf(r.num("LiveType", 1)))) {
                items.add(e.getAsJsonObject());
            }
        }
        items.sort(Comparator.comparingInt((JsonObject o) -> o.get("WTxRoomId").getAsInt()).reversed());
        return list("LiveList", page(items, r.num("PageIndex", 0), r.num("PageSize", 5)));
    }

    private Object videoRecords(Request r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : backend.table("videoRecords")) {
            if (text(e.getAsJsonObject(), "LiveType").equals(String.valueOf(r.num("LiveType", 1)))) {
                items.add(e.getAsJsonObject());
            }
        }
        return list("VideoList", page(items, r.num("PageIndex", 0), r.num("PageSize", 5)));
    }

    private Object deleteVideoRecord(Request r) {
        JsonArray videos = backend.table("videoRecords");
        int result = 0;
        for (int i = videos.size() - 1; i >= 0; i--) {
            JsonObject v = videos.get(i).getAsJsonObject();
            if (text(v, "WTxVideoRecordId").equals(r.str("WTxVideoRecordId")) && text(v, "VipId").equals(r.userId())) {
                videos.remove(i);
                result = 1;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("Result", result);
        return data;
    }

    private Object userSig(Request r) throws Fail {
        if (r.userId() == null || backend.find("users", "UserID", r.userId()) == null) {
            throw new Fail("用户不存在");
        }
        JsonObject sig = backend.find("userSigs", "UserID", r.userId());
        if (sig == null) {
            sig = new JsonObject();
            sig.addProperty("UserID", r.userId());
            sig.addProperty("UserSig", "sig-" + r.userId() + "-" + backend.newId());
            backend.table("userSigs").add(sig);
        }
        JsonObject data = new JsonObject();
        data.addProperty("UserSig", text(sig, "UserSig"));
        return data;
    }

    /** Opens (or reopens) the user's room for the course or show and answers its number. */
    private Object myRoomId(Request r) throws Fail {
        if (r.str("RelationId") == null || r.str("RelationId").isEmpty()) {
            throw new Fail("缺少直播对象");
        }
        JsonObject room = null;
        for (JsonElement e : backend.table("liveRooms")) {
            JsonObject o = e.getAsJsonObject();
            if (text(o, "VipId").equals(r.userId()) && text(o, "RelationId").equals(r.str("RelationId"))) {
                room = o;
            }
        }
        if (room == null) {
            int number = 7000 + backend.table("liveRooms").size() + Integer.parseInt(backend.newId()) % 1000;
            room = new JsonObject();
            room.addProperty("WTxRoomId", number);
            room.addProperty("TxGroupId", String.valueOf(number));
            room.addProperty("VipId", r.userId());
            room.addProperty("RoomName", userName(r.userId()) + "的直播");
            room.addProperty("RelationId", r.str("RelationId"));
            room.addProperty("ChatGroupID", r.str("RelationId"));
            room.addProperty("LikeNum", 0);
            room.addProperty("LookNum", 0);
            backend.table("liveRooms").add(room);
        }
        room.addProperty("LiveType", r.num("LiveType", 0));
        room.addProperty("LiveIcon", r.str("CoverUrl") == null ? "" : r.str("CoverUrl"));
        JsonObject data = new JsonObject();
        data.addProperty("RoomId", room.get("WTxRoomId").getAsInt());
        return data;
    }

    private Object roomInfo(Request r) throws Fail {
        for (JsonElement e : backend.table("liveRooms")) {
            JsonObject o = e.getAsJsonObject();
            if (text(o, "RelationId").equals(r.str("RelationId"))) {
                return o;
            }
        }
        throw new Fail("房间不存在");
    }
}
