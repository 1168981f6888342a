/*
 * Calls the course-library endpoints at ApiConfig.mobileLibraryUrl to list, view, favorite,
 * comment on and add online courses, returning the string from getRequest or postRequest. Reads
 * use GET, as do setFavorite and setComment; only the two add methods use POST, and they put model
 * objects and lists directly into the parameter map instead of flattening fields. List calls that
 * take a page count request page 0 and grow the page size, so each call asks for everything shown
 * so far. One lazily created instance is shared through getInstance.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.model.AttributeItem;
import cn.obsaren.energon.model.CourseAttach;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.model.TagModel;

import com.talvevo.lib.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class OnlineCourseRequests extends BaseApiRequests {

    /**
     * Single shared instance, created lazily.
     */
    private static OnlineCourseRequests instance;

    private OnlineCourseRequests(){}

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static OnlineCourseRequests getInstance(){
        if (instance == null){
            instance = new OnlineCourseRequests();
        }
        return instance;
    }

    /**
     * 学习网课类别(Get)
     * @return
     */
    public String getOnlineCourseCategory(){
        return getRequest(ApiConfig.mobileLibraryUrl, "GetOnlineCourseCategory", null);
    }

    /**
     * 获得网课列表（分页）(Get)
     * @param courseType 课程类型
     * @param multiCourseType 课程类别
     * @param sortKey 排序键
     * @param sortOrientation 排序方向
     * @param pageCount 页数，每页15条
     * @return
     */
    public String getOnlineCourseList(int courseType, String multiCourseType, String sortKey, String sortOrientation, int pageCount){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("CourseType", courseType);
        tempMap.put("MultiCourseType", multiCourseType);
        tempMap.put("SortKey", sortKey);
        tempMap.put("SortOrientation", sortOrientation);
        // Page 0 with size pageCount*15 is requested, e.g. pageCount 3 asks for the first 45
        // courses in a single page, covering all items up to that page.
        tempMap.put("PageIndex", 0);
        tempMap.put("PageSize", pageCount * 15);
        return getRequest(ApiConfig.mobileLibraryUrl, "GetOnlineCourseList", tempMap);
    }

    /**
     * 获取网课详情(Get)
     * @param onlineCourseId
     * @return
     */
    public String getOnlineCourseDetail(String onlineCourseId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("OnlineCourseID", onlineCourseId);
        return getRequest(ApiConfig.mobileLibraryUrl, "GetOnlineCourseDetail", tempMap);
    }

    /**
     * 获取网课列表(Get)
     * @param onlineCourseIdList
     * @return
     */
    public String getOnlineCourseByIdList(List<String> onlineCourseIdList){
        HashMap<String, Object> tempMap = new HashMap<>();
        // The ID list is put as a List object, not joined into a string.
        tempMap.put("OnlineCourseIDList", onlineCourseIdList);
        return getRequest(ApiConfig.mobileLibraryUrl, "GetOnlineCourseByIDList", tempMap);
    }

    /**
     * 添加/删除收藏(Get)
     * @param onlineCourseId
     * @param isFavorite  true为添加收藏，false为取消收藏
     * @return
     */
    public String setFavorite(String onlineCourseId, boolean isFavorite){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("OnlineCourseID", onlineCourseId);
        // The boolean becomes an Integer flag: true sends IsFavorite 1 and false sends 0.
        if (isFavorite){
            tempMap.put("IsFavorite", 1);
        }else {
            tempMap.put("IsFavorite", 0);
        }
        return getRequest(ApiConfig.mobileLibraryUrl, "SetFavorite", tempMap);
    }

    /**
     * 获取收藏(Get)
     * @param pageIndex
     * @return
     */
    public String getFavoriteList(int pageIndex){
        HashMap<String, Object> tempMap = new HashMap<>();
        // Unlike the course and comment lists, favorites use the caller's pageIndex with a fixed
        // PageSize of 15, so each call asks for one 15-item page rather than everything so far.
        tempMap.put("PageIndex", pageIndex);
        tempMap.put("PageSize", 15);
        return getRequest(ApiConfig.mobileLibraryUrl, "GetFavorite", tempMap);
    }

    /**
     * 获取网课评论列表(Get)
     * @param onlineCourseId
     * @param pageCount
     * @return
     */
    public String getCourseCommentList(String onlineCourseId, int pageCount){
        // Same scheme as getOnlineCourseList: page 0 with size pageCount*15, e.g. pageCount 2
        // requests 30 comments.
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("OnlineCourseID", onlineCourseId);
        // 页序号
        tempMap.put("PageIndex", 0);
        // 页长度
        tempMap.put("PageSize", pageCount * 15);
        return getRequest(ApiConfig.mobileLibraryUrl, "GetOnlineCourseCommentList", tempMap);
    }

    /**
     * 学习网课测试信息(Get)
     * @param onlineCourseId
     * @return
     */
    public String getCourseTestInfo(String onlineCourseId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("OnlineCourseID", onlineCourseId);
        return getRequest(ApiConfig.mobileLibraryUrl, "GetOnlineCourseTestInfo", tempMap);
    }

    /**
     * 查看评论(Get)
     * @param onlineCourseId
     * @return
     */
    public String getComment(String onlineCourseId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("OnlineCourseID", onlineCourseId);
        return getRequest(ApiConfig.mobileLibraryUrl, "GetComment", tempMap);
    }

    /**
     * 提交评价(Get)
     * @param onlineCourseId
     * @param itemCommentId
     * @param topic
     * @param commentContent
     * @param star
     * @return
     */
    public String setComment(String onlineCourseId, String itemCommentId, String topic, String commentContent, int star){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("OnlineCourseID", onlineCourseId);
        // ItemCommentId is added only when non-blank, so a call without it sends no such key; star
        // goes in as an Integer.
        if (!StringUtils.isBlank(itemCommentId)){
            tempMap.put("ItemCommentId", itemCommentId);
        }
        tempMap.put("Topic", topic);
        tempMap.put("CommentContent", commentContent);
        tempMap.put("Star", star);
        return getRequest(ApiConfig.mobileLibraryUrl, "SetComment", tempMap);
    }

    /**
     * Puts the course model and the tag and attribute lists into the map as objects and posts them
     * to AddCourse.
     */
    public String addCourse(LibraryCourse courseInfo, List<TagModel> tagList, List<AttributeItem> attributeList){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("CourseInfo", courseInfo);
        params.put("TagList", tagList);
        params.put("AttributeList", attributeList);
        return postRequest(ApiConfig.mobileLibraryUrl, "AddCourse", params);
    }

    /**
     * Sends the courseware under CourseWare and the tags under Tags, keys that differ from the
     * TagList key used by addCourse.
     */
    public String addCourseware(String onlineCourseId, List<TagModel> tagList, CourseAttach courseAttach){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("OnlineCourseId", onlineCourseId);
        params.put("CourseWare", courseAttach);
        params.put("Tags", tagList);
        return postRequest(ApiConfig.mobileLibraryUrl, "AddCourseware", params);
    }

}
