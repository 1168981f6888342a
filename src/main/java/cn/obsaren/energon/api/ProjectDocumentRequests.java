/*
 * Sends project document and subtask calls, plus a course-to-group share, to ApiConfig.projectUrl,
 * returning the string from getRequest or postRequest. Only adding a document uses POST, with
 * fields copied from a DocumentInfo model; the other calls each send a single ID or an ID pair by
 * GET. One lazily created instance is shared through getInstance.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.model.DocumentInfo;

import java.util.HashMap;

public class ProjectDocumentRequests extends BaseApiRequests {

    /**
     * Shared instance, null until first requested.
     */
    private static ProjectDocumentRequests instance;

    private ProjectDocumentRequests(){}

    /**
     * Creates the object on the first call and returns it on every later one.
     */
    public static ProjectDocumentRequests getInstance(){
        if (instance == null){
            instance = new ProjectDocumentRequests();
        }
        return instance;
    }

    /**
     * 项目添加文档(Post)
     * @param documentInfo
     * @return
     */
    public String addProjectDocument(DocumentInfo documentInfo){
        // Builds a flat map from the DocumentInfo model; Size alone is turned into text with
        // String.valueOf, e.g. 2048 becomes "2048".
        HashMap<String, Object> tempMap = new HashMap<>();
        // Values are read directly from DocumentInfo's public fields, and DocumentId, BindingId
        // and FileId are sent without blank checks.
        tempMap.put("DocumentId", documentInfo.DocumentId);
        tempMap.put("BindingId", documentInfo.BindingId);
        tempMap.put("FileId", documentInfo.FileId);
        // 文档名字
        tempMap.put("Name", documentInfo.Name);
        // 文档类型
        tempMap.put("DocumentType", documentInfo.DocumentType);
        // 文档大小
        tempMap.put("Size", String.valueOf(documentInfo.Size));
        // 作者名字
        tempMap.put("AuthorName", documentInfo.AuthorName);
        return postRequest(ApiConfig.projectUrl, "AddProjectDoctument", tempMap);
    }

    /**
     * 删除项目文档(Get)
     * @param documentId
     * @return
     */
    public String deleteProjectDocument(String documentId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("DocumentId", documentId);
        return getRequest(ApiConfig.projectUrl, "DeleteProjectDoctument", tempMap);
    }

    /**
     * 查询项目文档(Get)
     * @param bindingId
     * @return
     */
    public String queryProjectDocument(String bindingId){
        HashMap<String, Object> tempMap = new HashMap<>();
        // Lists documents by BindingId, the same value addProjectDocument sends under BindingId.
        tempMap.put("BindingId", bindingId);
        return getRequest(ApiConfig.projectUrl, "QueryProjectDoctument", tempMap);
    }

    /**
     * 删除子任务(Get)
     * @param subtaskId
     * @return
     */
    public String deleteSubtask(String subtaskId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("SubtaskId", subtaskId);
        return getRequest(ApiConfig.projectUrl, "DeleteSubtask", tempMap);
    }

    /**
     * 群组分享(Get)
     * @param onlineCourseId
     * @param groupId
     * @return
     */
    public String bindCourseForGroup(String onlineCourseId, String groupId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("OnlineCourseId", onlineCourseId);
        tempMap.put("GroupId", groupId);
        // Sends the course ID and group ID by GET to bindCourseForGroup on projectUrl, not on the
        // library URL that OnlineCourseRequests uses.
        return getRequest(ApiConfig.projectUrl, "bindCourseForGroup", tempMap);
    }


}
