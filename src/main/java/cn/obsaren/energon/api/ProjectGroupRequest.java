/*
 * Requests for project groups: binding templates and products to a group, reading the group's
 * project, managing milestone subtasks, and posting, listing and deleting group bulletins. Each
 * method fills a map of named parameters and hands it, with a service URL from ApiConfig and an
 * action name, to the base class's getRequest, or to postRequest for postBulletin.
 * querySubtaskDetail and the binding calls go to groupUrl, while the other subtask and bulletin
 * calls use projectUrl.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.model.Bulletin;
import cn.obsaren.energon.model.MileStoneSubtask;

import cn.obsaren.energon.global.ApiConfig;
import com.talvevo.lib.util.CollectionUtil;

import java.util.HashMap;
import java.util.List;

public class ProjectGroupRequest extends BaseApiRequests {

    private static ProjectGroupRequest instance;

    private ProjectGroupRequest() {}

    /**
     * Created lazily on the first call; later calls reuse it.
     */
    public static ProjectGroupRequest getInstance() {
        if (instance == null) {
            instance = new ProjectGroupRequest();
        }
        return instance;
    }

    public String queryProjectTemplates() {
        // Sends no parameters: the map argument is null.
        return getRequest(ApiConfig.groupUrl, "QueryProjectTemplates", null);
    }

    public String bindProjectTemplate(String groupId, String templateId) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("GroupID", groupId);
        parameters.put("TemplateID", templateId);
        return getRequest(ApiConfig.groupUrl, "bindingProjectTemplateForGroup", parameters);
    }

    public String bindProducts(String groupId, List<String> productIdList) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("GroupID", groupId);
        // The whole id list is stored as one value under SolutionIdList, a key name that differs
        // from the method's productIdList.
        parameters.put("SolutionIdList", productIdList);
        return getRequest(ApiConfig.groupUrl, "bindingProductForGroup", parameters);
    }

    public String queryGroupProjectDetail(String groupId) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("GroupID", groupId);
        return getRequest(ApiConfig.groupUrl, "queryProjectDetailForGroup", parameters);
    }

    public String addSubtask(MileStoneSubtask subtask) {
        // Every field of the subtask is copied under its own key, including the ids, index,
        // deadline, repeat settings and partner list, so a getter that returns null leaves a null
        // entry in the map.
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("BusinessMilestoneId", subtask.getBusinessMilestoneId());
        parameters.put("BusinessProcessId", subtask.getBusinessProcessId());
        parameters.put("BusinessSubtaskId", subtask.getBusinessSubtaskId());
        parameters.put("SubtaskName", subtask.getSubtaskName());
        parameters.put("Description", subtask.getDescription());
        parameters.put("SubtaskIndex", subtask.getSubtaskIndex());
        parameters.put("Deadline", subtask.getDeadline());
        parameters.put("SubtaskOwner", subtask.getSubtaskOwner());
        parameters.put("SubtaskState", subtask.getSubtaskState());
        parameters.put("RepeatType", subtask.getRepeatType());
        parameters.put("RepeatDay", subtask.getRepeatDay());
        parameters.put("SubtaskSponsor", subtask.getSubtaskSponsor());
        parameters.put("PartnerList", subtask.getPartnerList());
        return getRequest(ApiConfig.projectUrl, "addNewSubtask", parameters);
    }

    public String updateSubtaskState(String subtaskId, int state) {
        HashMap<String, Object> parameters = new HashMap<>();
        // The keys here are subtaskId and subtaskState in lower camel case, unlike the capitalised
        // keys used by the other calls.
        parameters.put("subtaskId", subtaskId);
        parameters.put("subtaskState", state);
        return getRequest(ApiConfig.projectUrl, "updateSubtaskState", parameters);
    }

    /**
     * 发布项目留言
     */
    public String postBulletin(String groupId, Bulletin bulletin) {
        // The bulletin is nested as its own map under pBulletin rather than flattened into the
        // top-level parameters.
        HashMap<String, Object> bulletinMap = new HashMap<>();
        bulletinMap.put("Text", bulletin.getText());
        bulletinMap.put("Poster", bulletin.getPoster());
        bulletinMap.put("PostTime", bulletin.getPostTime());
        bulletinMap.put("Location", bulletin.getLocation());
        bulletinMap.put("Latitude", bulletin.getLatitude());
        bulletinMap.put("Longitude", bulletin.getLongitude());
        bulletinMap.put("VoiceLength", bulletin.getVoiceLength());
        bulletinMap.put("VoiceUrl", bulletin.getVoiceUrl());
        bulletinMap.put("Distance", bulletin.getDistance());
        // ImageList is put in only when CollectionUtil reports the list non-empty; otherwise the
        // key is absent.
        if (!CollectionUtil.isEmpty(bulletin.getImageList())) {
            bulletinMap.put("ImageList", bulletin.getImageList());
        }

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("GroupID", groupId);
        parameters.put("pBulletin", bulletinMap);

        // This is the only call in this class sent with postRequest; all the others use
        // getRequest.
        return postRequest(ApiConfig.projectUrl, "postBulletin", parameters);
    }

    /**
     * 查询项目留言列表
     */
    public String queryBulletins(String groupId, int pageIndex, int pageSize) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("GroupID", groupId);
        // Page index and page size are passed through exactly as the caller gives them.
        parameters.put("PageIndex", pageIndex);
        parameters.put("PageSize", pageSize);
        return getRequest(ApiConfig.projectUrl, "queryBulletins", parameters);
    }

    /**
     * 删除项目留言
     */
    public String deleteBulletin(String groupId, String bulletinId) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("GroupID", groupId);
        parameters.put("BulletinId", bulletinId);
        return getRequest(ApiConfig.projectUrl, "deleteBulletin", parameters);
    }

    /**
     * 查询项目模板详情
     */
    public String queryProjectTemplateById(String templateId) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("TemplateId", templateId);
        return getRequest(ApiConfig.projectUrl, "queryProjectTemplateById", parameters);
    }

    /**
     * 查询子任务明细
     */
    public String querySubtaskDetail(String subtaskId) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("SubtaskID", subtaskId);
        return getRequest(ApiConfig.groupUrl, "querySubtaskDetail", parameters);
    }
}
