/*
 * Wraps the user, group and data-form endpoints of the IM service: each method fills a fresh
 * HashMap and passes it with a remote method name to getRequest or postRequest on
 * ApiConfig.userUrl, groupUrl or dataFormUrl, returning the resulting string. Unlike CrmRequests,
 * many values go in as their own types, such as Integer page fields or a List of user IDs, rather
 * than as strings. Group calls identify a group by ChatGroupID, and some also take a BindGroupID.
 * A single lazily created instance is shared through getInstance, and the class keeps no other
 * state.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;

import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * IM 群
 */
public class ImGroupRequests extends BaseApiRequests {

    /**
     * Shared instance, null until getInstance first runs.
     */
    private static ImGroupRequests instance;

    private ImGroupRequests(){}

    /**
     * Creates the object on the first call and hands back that same object on every later call.
     */
    public static ImGroupRequests getInstance(){
        if (instance == null){
            instance = new ImGroupRequests();
        }
        return instance;
    }

    /**
     * 获取用户列表
     * @param pageIndex
     * @param pageSize
     * @param lastTimeStamp
     * @return
     */
    public String getUserList(int pageIndex, int pageSize, String lastTimeStamp){
        HashMap<String, Object> tempMap = new HashMap<>();
        // Page fields are put as Integers, not strings; LastTimeStamp is left out entirely when
        // blank, so a call without a timestamp carries no such key.
        tempMap.put("PageIndex", pageIndex);
        tempMap.put("PageSize", pageSize);
        if (!StringUtils.isBlank(lastTimeStamp)){
            tempMap.put("LastTimeStamp", lastTimeStamp);
        }
        return getRequest(ApiConfig.userUrl, "GetUsers", tempMap);
    }


    /**
     * 获取用户列表
     * @param pageIndex
     * @param pageSize
     * @param lastTimeStamp
     * @param type 不随请求发送
     * @return
     */
    public String getUserList(int pageIndex, int pageSize, String lastTimeStamp, int type){
        // Builds exactly the same map as the three-argument overload, so the two overloads produce
        // identical requests for the same first three arguments.
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("PageIndex", pageIndex);
        tempMap.put("PageSize", pageSize);
        if (!StringUtils.isBlank(lastTimeStamp)){
            tempMap.put("LastTimeStamp", lastTimeStamp);
        }
        return getRequest(ApiConfig.userUrl, "GetUsers", tempMap);
    }

    /**
     * 获取用户详情
     * @param userId
     * @return
     */
    public String getUserInfo(String userId){
        HashMap<String, Object> tempMap = new HashMap<>();
        // The user ID goes under the key SingleUserID.
        tempMap.put("SingleUserID", userId);
        return getRequest(ApiConfig.userUrl, "GetUserInfo", tempMap);
    }

    /**
     * 创建群
     * @param groupName
     * @param userIds
     * @return
     */
    public String createGroup(String groupName, List<String> userIds){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("GroupName", groupName);
        // A fixed Chinese default description is sent with every new group; callers cannot set it
        // through this method.
        tempMap.put("Description", "该群主暂时没有群组简介");
        // The user IDs are put as a List object; GroupType below is the string "0", while
        // createAndBindGroup sends the Integer 1.
        tempMap.put("UserIDList", userIds);
        // 0.创建讨论组 1.创建群
        tempMap.put("GroupType", "0");
        return postRequest(ApiConfig.groupUrl, "CreateGroup", tempMap);
    }

    /**
     * Creates a group for a CRM customer in one call: the customer ID goes under CrmCustomerID,
     * GroupType 1 and ProjectEnabled 1 are sent as Integers, and the map is posted to
     * CreateAndBindGroup.
     */
    public String createAndBindGroup(String groupName, List<String> userIds, String customerId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("CrmCustomerID", customerId);
        tempMap.put("GroupName", groupName);
        tempMap.put("Description", "该群主暂时没有群组简介");
        tempMap.put("UserIDList", userIds);
        // 0.创建讨论组 1.创建群
        tempMap.put("GroupType", 1);
        tempMap.put("ProjectEnabled", 1);
        return postRequest(ApiConfig.groupUrl, "CreateAndBindGroup", tempMap);
    }

    /**
     * 添加群成员
     * @param groupId
     * @param userIds
     * @return
     */
    public String addGroupUsers(String groupId, List<String> userIds){
        HashMap<String, Object> tempMap = new HashMap<>();
        // 群id
        tempMap.put("ChatGroupID", groupId);
        // Adds members by POST, whereas deleteGroupUsers and applyJoinGroup send the same
        // ChatGroupID and UserIDList pair by GET.
        tempMap.put("UserIDList", userIds);
        return postRequest(ApiConfig.groupUrl, "AddUserGroup", tempMap);
    }

    /**
     * 获得群列表
     * @param timeStamp
     * @return
     */
    public String getGroupList(String timeStamp){
        HashMap<String, Object> tempMap = new HashMap<>();
        // Every call requests page 0 with a PageSize of 1000; there is no page argument.
        tempMap.put("PageIndex", 0);
        tempMap.put("PageSize", 1000);
        // A blank timeStamp becomes null, but the TimeStamp key is still put, unlike getUserList,
        // which drops the key when blank.
        tempMap.put("TimeStamp", StringUtils.isBlank(timeStamp) ? null : timeStamp);
        return getRequest(ApiConfig.groupUrl, "GetGroupList", tempMap);
    }

    /**
     * 删除群成员
     * @param groupId
     * @param userIds
     * @return
     */
    public String deleteGroupUsers(String groupId, List<String> userIds){
        HashMap<String, Object> tempMap = new HashMap<>();
        // 群id
        tempMap.put("ChatGroupID", groupId);
        tempMap.put("UserIDList", userIds);
        return getRequest(ApiConfig.groupUrl, "DelUserGroup", tempMap);
    }

    /**
     * 删除群
     * @param groupId
     * @return
     */
    public String deleteGroup(String groupId){
        HashMap<String, Object> tempMap = new HashMap<>();
        // 群id
        tempMap.put("ChatGroupID", groupId);
        return getRequest(ApiConfig.groupUrl, "DeleteGroup", tempMap);
    }

    /**
     * 获得群用户列表
     * @param groupId
     * @param bindGroupId
     * @return
     */
    public String getGroupUsers(String groupId, String bindGroupId){
        HashMap<String, Object> tempMap = new HashMap<>();
        // 群id
        tempMap.put("ChatGroupID", groupId);
        // Page 0 with size 1000 is hard-coded, as in getGroupList; groupId and bindGroupId are
        // sent without blank checks.
        tempMap.put("BindGroupID", bindGroupId);
        tempMap.put("PageIndex", 0);
        tempMap.put("PageSize", 1000);
        return getRequest(ApiConfig.groupUrl, "GetGroupUsers", tempMap);
    }

    /**
     * 获取群详情
     * @param groupId
     * @param bindGroupId
     * @return
     */
    public String getGroupDetail(String groupId, String bindGroupId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("ChatGroupID", groupId);
        tempMap.put("BindGroupID", bindGroupId);
        return getRequest(ApiConfig.groupUrl, "GetGroupDetailInfo", tempMap);
    }

    /**
     * 更新群信息
     * @param groupId
     * @param groupName
     * @param description
     * @param approveNeededLevel
     * @param confirm
     * @return
     */
    public String updateGroupInfo(String groupId, String groupName, String description, String approveNeededLevel, String confirm){
        // All five values are put as the given strings with no blank checks, so a null argument is
        // stored in the map as a null value.
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("ChatGroupID", groupId);
        // 群名称
        tempMap.put("GroupName", groupName);
        // 群描述
        tempMap.put("Description", description);
        // 添加群成员的验证级别
        tempMap.put("ApproveNeededLevel", approveNeededLevel);
        // 是否在群消息前显示群成员身份
        tempMap.put("Confirm", confirm);
        return getRequest(ApiConfig.groupUrl, "UpdateIMGroupInfo", tempMap);
    }

    /**
     * Sends only the group ID to UserQuitGroup; no user ID is passed.
     */
    public String quitGroup(String groupId){
        HashMap<String, Object> tempMap = new HashMap<>();
        // 群id
        tempMap.put("ChatGroupID", groupId);
        return getRequest(ApiConfig.groupUrl, "UserQuitGroup", tempMap);
    }

    /**
     * Sends the group ID and the list of applying user IDs to UserApplyJoinGroup by GET.
     */
    public String applyJoinGroup(String groupId, List<String> userIds){
        HashMap<String, Object> tempMap = new HashMap<>();
        // 群id
        tempMap.put("ChatGroupID", groupId);
        tempMap.put("UserIDList", userIds);
        return getRequest(ApiConfig.groupUrl, "UserApplyJoinGroup", tempMap);
    }

    /**
     * pm功能允许使用
     * @param groupId
     * @param projectEnabled
     * @return
     */
    public String modifyGroupProjectEnabled(String groupId, int projectEnabled){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("ChatGroupID", groupId);
        // projectEnabled is converted to text, e.g. 1 becomes "1", whereas createAndBindGroup
        // sends ProjectEnabled as the Integer 1.
        tempMap.put("ProjectEnabled", projectEnabled + "");
        return getRequest(ApiConfig.groupUrl, "ModifyGroupProjectEnabled", tempMap);
    }

    /**
     * Posts the customer and group IDs to BindGroupToCrmCustomer; here the group ID goes under
     * GroupID rather than ChatGroupID.
     */
    public String bindGroupToCrmCustomer(String customerId, String groupId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("CrmCustomerID", customerId);
        tempMap.put("GroupID", groupId);
        return postRequest(ApiConfig.groupUrl, "BindGroupToCrmCustomer", tempMap);
    }

    /**
     * Queries templates by customer ID; this method and the data-form calls after it use
     * ApiConfig.dataFormUrl instead of groupUrl.
     */
    public String getTemplateByCustomerId(String customerId){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("CustomerId", customerId);
        return getRequest(ApiConfig.dataFormUrl, "QueryTemplateByCustomerId", params);
    }

    /**
     * The three IDs are nested under BindTemplateInfo and posted to BindDataForm.
     */
    public String bindDataForm(String bindObject, String customerId, String templateId){
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String, Object> bindTemplateInfo = new HashMap<String, Object>();
        bindTemplateInfo.put("BindObject", bindObject);
        bindTemplateInfo.put("CustomerId", customerId);
        bindTemplateInfo.put("TemplateId", templateId);
        params.put("BindTemplateInfo", bindTemplateInfo);
        return  postRequest(ApiConfig.dataFormUrl, "BindDataForm", params);
    }

    /**
     * Posts a single BindObjectId to UnbindDataForm; no customer or template ID is sent.
     */
    public String unbindDataForm(String bindObjectId){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("BindObjectId", bindObjectId);
        return postRequest(ApiConfig.dataFormUrl, "UnbindDataForm", params);
    }

    /**
     * 管理员/群主转让 (Get)
     * @param groupId
     * @param newOwner
     * @return
     */
    public String transferGroupOwner(String groupId, String newOwner){
        // Sends the group ID and the new owner's ID by GET; the new owner's ID goes under the key
        // NewOwer.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ChatGroupID", groupId);
        params.put("NewOwer", newOwner);
        return getRequest(ApiConfig.groupUrl, "TransferGroupOwner", params);
    }

    /**
     * Builds attachment metadata from the file and the given IDs, nests it under AttachmentData,
     * and sends it with getRequest.
     */
    public String createAttachment(File file, String attachmentType, String createBy, String customerId, String dataFormId, String fileId){
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put("AttachmentName", file.getName());
        // File.length() gives the size in bytes as a long, and 0 when the file does not exist.
        tempMap.put("FileSize", file.length());
        // The type is the text after the last dot, e.g. report.pdf gives pdf; a name with no dot
        // gives lastIndexOf -1, so substring(0) returns the whole name.
        tempMap.put("FileType", file.getName().substring(file.getName().lastIndexOf(".")+1));
        // The current time, formatted with the pattern yyyy-MM-dd HH:mm:ss, is stamped at the
        // moment the request is built.
        tempMap.put("DateStr", DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        tempMap.put("AttachmentType", attachmentType);
        tempMap.put("CreateBy", createBy);
        tempMap.put("CustomerId", customerId);
        tempMap.put("DataFormId", dataFormId);
        tempMap.put("FileId", fileId);
        params.put("AttachmentData", tempMap);
        return getRequest(ApiConfig.dataFormUrl, "CreateAttachment", params);
    }

}
