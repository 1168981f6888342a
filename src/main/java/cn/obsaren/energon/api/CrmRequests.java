/*
 * Builds request parameters for the CRM endpoints at ApiConfig.mobileCrmUrl and passes them to the
 * inherited getRequest or postRequest, returning whatever string that call returns. Each public
 * method fills a fresh HashMap keyed by the server's field names and names the remote method as a
 * string. Numbers are turned into strings before they go into the map. The save methods flatten a
 * model object into a map, wrap it under a single model key, and pick the Add or Update method
 * from the isUpdate flag. One lazily created instance is shared through getInstance, and the class
 * holds no other state.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.DetailCrmContact;
import cn.obsaren.energon.model.DetailCustomer;
import cn.obsaren.energon.model.DetailOpportinuty;

import com.talvevo.lib.util.StringUtils;

import java.util.HashMap;

/**
 * CRM
 */
public class CrmRequests extends BaseApiRequests {

    /**
     * Holds the single shared instance; it stays null until the first getInstance call.
     */
    private static CrmRequests instance;

    private CrmRequests(){}

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * private constructor makes this the only way to obtain one.
     */
    public static CrmRequests getInstance(){
        if (instance == null){
            instance = new CrmRequests();
        }
        return instance;
    }

    /**
     * 获取所有销售业绩
     * @return
     */
    public String getCrmAchievement(){
        return getRequest(ApiConfig.mobileCrmUrl, "GetCrmAchievement", null);
    }

    /**
     * 获取客户列表(Get)
     * @param pageIndex
     * @return
     */
    public String getCustomerList(int pageIndex){
        HashMap<String, Object> tempMap = new HashMap<>();
        // PageSize is the fixed string "3000", so each call asks for up to 3000 customers;
        // pageIndex is also sent as text, e.g. 2 becomes "2".
        tempMap.put("PageSize", "3000");
        tempMap.put("PageIndex", String.valueOf(pageIndex));
        return getRequest(ApiConfig.mobileCrmUrl, "GetCustomerList", tempMap);
    }

    /**
     * 获取客户详情(Get)
     * @param customerId
     * @return
     */
    public String getCustomerDetail(String customerId){
        HashMap<String, Object> tempMap = new HashMap<>();
        // 客户id
        tempMap.put("CrmCustomerId", customerId);
        return getRequest(ApiConfig.mobileCrmUrl, "GetCustomerDetail", tempMap);
    }

    /**
     * 获得客户阶段列表(Get)
     * @return
     */
    public String getCustomerPhaseList(){
        return getRequest(ApiConfig.mobileCrmUrl, "GetCustomerPhaseList", null);
    }

    /**
     * 新增或更新客户(Post)
     * @param customer
     * @param isUpdate true为更新，false为新增
     * @return
     */
    public String saveCustomer(DetailCustomer customer, boolean isUpdate){
        HashMap<String, Object> tempMap = new HashMap<>();
        // The ID is sent only when non-blank, so a customer without an ID leaves CrmCustomerId
        // out; whether this is an add or an update is decided by isUpdate, not by whether the ID
        // is present.
        if (!StringUtils.isBlank(customer.getCustomerId())){
            tempMap.put("CrmCustomerId", customer.getCustomerId());
        }
        tempMap.put("CustomerName", customer.getCustomerName());
        // Index getters are appended to an empty string so they are sent as text, e.g. an index of
        // 3 goes out as "3".
        tempMap.put("IndustryIndex", customer.getIndustryIndex() + "");
        tempMap.put("CustomerClassIndex", customer.getClassIndex() + "");
        tempMap.put("CustomerPhaseIndex", customer.getPhaseIndex() + "");
        // When the customer has no owner, the logged-in user's ID from MyApplication is used, so a
        // blank owner defaults to the current user.
        tempMap.put("CustomerOwnerId", StringUtils.isBlank(customer.getOwnerId()) ? MyApplication.getInstance().getUserInfo().getUserID() : customer.getOwnerId());
        tempMap.put("ScaleIndex", customer.getScaleIndex() + "");
        tempMap.put("CustomerTypeIndex", customer.getTypeIndex() + "");
        tempMap.put("Address", customer.getAddress());
        tempMap.put("City", customer.getCity());
        tempMap.put("Location", customer.getLocation());
        // Longitude and Latitude are each added only when non-blank, so a customer saved without
        // coordinates sends neither key.
        if (!StringUtils.isBlank(customer.getLongitude())){
            tempMap.put("Longitude", customer.getLongitude());
        }
        if (!StringUtils.isBlank(customer.getLatitude())){
            tempMap.put("Latitude", customer.getLatitude());
        }
        tempMap.put("Description", customer.getDescription());

        // The flat field map is nested under the single key CustomerDetailModel, giving a body of
        // the form {CustomerDetailModel: {...}}.
        HashMap<String, Object> param = new HashMap<>();
        param.put("CustomerDetailModel", tempMap);
        // isUpdate true calls UpdateCrmCustomer and false calls AddCrmCustomer; unlike saveContact
        // and saveOpportunity, this method sends through postRequest.
        String method = isUpdate ? "UpdateCrmCustomer" : "AddCrmCustomer";
        return postRequest(ApiConfig.mobileCrmUrl, method, param);
    }

    /**
     * 获取用户CRM数据(Get)
     * @param optionName
     * @return
     */
    public String getOptions(String optionName){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("OptionName", optionName);
        return getRequest(ApiConfig.mobileCrmUrl, "GetOptions", tempMap);
    }

    /**
     * 更新客户阶段(Get)
     * @param phaseIndex
     * @param customerId
     * @return
     */
    public String updateCustomerPhase(int phaseIndex, String customerId){
        HashMap<String, Object> tempMap = new HashMap<>();
        // The phase index is sent as text alongside the customer ID, e.g. phase 4 goes out as "4".
        tempMap.put("PhaseIndex", phaseIndex + "");
        tempMap.put("CrmCustomerId", customerId);
        return getRequest(ApiConfig.mobileCrmUrl, "UpdateCrmCustomerPhase", tempMap);
    }

    /**
     * 新增或更新联系人(Get)
     * @param contact
     * @param isUpdate true 为更新，false为新增
     * @return
     */
    public String saveContact(DetailCrmContact contact, boolean isUpdate){
        HashMap<String, Object> tempMap = new HashMap<>();
        // VipId is the contact's ID and is included only when non-blank, in the same way as
        // CrmCustomerId in saveCustomer.
        if (!StringUtils.isBlank(contact.getId())){
            tempMap.put("VipId", contact.getId());
        }
        tempMap.put("VipName", contact.getName());
        tempMap.put("Email", contact.getEmail());
        tempMap.put("Phone", contact.getPhone());
        tempMap.put("Position", contact.getPosition());
        tempMap.put("CrmCustomerId", contact.getCustomerId());
        // Role, tendency, gender and age are appended to an empty string and sent as text;
        // Birthday and Qq go out exactly as the getters return them.
        tempMap.put("DecisionRoleIndex", contact.getDecisionRoleIndex() + "");
        tempMap.put("TendencyIndex", contact.getTendencyIndex() + "");
        tempMap.put("Gender", contact.getGender() + "");
        tempMap.put("Age", contact.getAge() + "");
        tempMap.put("Birthday", contact.getBirthday());
        tempMap.put("Qq", contact.getQq());
        tempMap.put("Memo", contact.getMemo());

        // Fields are wrapped under CrmVipDetailModel, and this nested map is passed to getRequest
        // rather than postRequest.
        HashMap<String, Object> param = new HashMap<>();
        param.put("CrmVipDetailModel", tempMap);
        String method = isUpdate ? "UpdateCrmVip" : "AddCrmVip";
        return getRequest(ApiConfig.mobileCrmUrl, method, param);
    }

    /**
     * 新增或更新机会(Get)
     * @param opportinuty
     * @param isUpdate true为更新，false为新增
     * @return
     */
    public String saveOpportunity(DetailOpportinuty opportinuty, boolean isUpdate){
        HashMap<String, Object> tempMap = new HashMap<>();
        // ChanceId and ChatGroupId are each added only when non-blank, so a new opportunity can
        // omit both keys.
        if (!StringUtils.isBlank(opportinuty.getChanceId())){
            // 机会id
            tempMap.put("ChanceId", opportinuty.getChanceId());
        }
        if (!StringUtils.isBlank(opportinuty.getChatGroupId())){
            // 群聊id
            tempMap.put("ChatGroupId", opportinuty.getChatGroupId());
        }
        // 机会名称
        tempMap.put("ChanceName", opportinuty.getChanceName());
        // 预计销售额
        tempMap.put("SalesValue", opportinuty.getSalesValue()+"");
        // 客户id
        tempMap.put("CrmCustomerId", opportinuty.getCustomerId());
        // 机会阶段百分比
        tempMap.put("ChanceRate", opportinuty.getChanceRate()+"");
        // 解决方案id
        tempMap.put("CrmSolutionId", opportinuty.getSolutionId());
        // 预计交易时间
        tempMap.put("ExpectTradingDay", opportinuty.getExpectTradingDay());
        // 机会类型
        tempMap.put("ChanceType", "0");
        // 负责人
        tempMap.put("ChanceOwner", opportinuty.getChanceOwner());
        // 备注
        tempMap.put("Memo", opportinuty.getMemo());

        HashMap<String, Object> param = new HashMap<>();
        param.put("ChanceDetailModel", tempMap);
        // Picks UpdateCrmChance or AddCrmChance from isUpdate; ChanceType is the literal "0"
        // whichever method is chosen.
        String method = isUpdate ? "UpdateCrmChance" : "AddCrmChance";
        return getRequest(ApiConfig.mobileCrmUrl, method, param);
    }

    /**
     * 获得机会详情
     * @param chanceId
     * @return
     */
    public String getChanceDetail(String chanceId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("ChanceId", chanceId);
        return getRequest(ApiConfig.mobileCrmUrl, "GetCrmChanceDetail", tempMap);
    }

    /**
     * 获得联系人详情
     * @return
     */
    public String getVipDetail(String vipId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("VipId", vipId);
        return getRequest(ApiConfig.mobileCrmUrl, "GetCrmVipDetail", tempMap);
    }

    /**
     * 解决方案列表
     * @return
     */
    public String getSolutionTypeList(){
        return getRequest(ApiConfig.mobileCrmUrl, "GetCrmSolutionList", null);
    }

    /**
     * 获得解决方案列表（每页固定3000条）
     * @param pageIndex
     * @param pageSize 不随请求发送
     * @return
     */
    public String getSolutionPage(int pageIndex, int pageSize){
        // Only pageIndex varies between calls; PageSize is the literal "3000", the same fixed size
        // getCustomerList uses.
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("PageIndex", pageIndex + "");
        tempMap.put("PageSize", "3000");
        return getRequest(ApiConfig.mobileCrmUrl, "GetSolutionList", tempMap);
    }

    /**
     * 获取案例详情
     * @return
     */
    public String getSolutionDetail(String solutionId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("SolutionId", solutionId);
        return getRequest(ApiConfig.mobileCrmUrl, "GetSolutionDetail", tempMap);
    }

    /**
     * 删除联系人(Get)
     * @param vipId
     * @return
     */
    public String deleteVip(String vipId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("VipId", vipId);
        return getRequest(ApiConfig.mobileCrmUrl, "DelCrmVip", tempMap);
    }

    /**
     * 删除商机(Get)
     * @param chanceId
     * @return
     */
    public String deleteChance(String chanceId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("ChanceId", chanceId);
        return getRequest(ApiConfig.mobileCrmUrl, "DelCrmChance", tempMap);
    }

    /**
     * 删除客户(Get)
     * @return
     */
    public String deleteCustomer(String customerId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("CrmCustomerId", customerId);
        return getRequest(ApiConfig.mobileCrmUrl, "DelCrmCustomer", tempMap);
    }

    /**
     * 删除图片(Get)
     * @return
     */
    public String deletePic(String imageId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("ImageId", imageId);
        return getRequest(ApiConfig.mobileCrmUrl, "DelPic", tempMap);
    }

    /**
     * 同步所有本地有关的CRM数据(Get)
     * @param userId
     * @param timeStamp
     * @return
     */
    public String loadCrmData(String userId, String timeStamp){
        // userId and timeStamp are put as given with no blank check, unlike the optional keys in
        // the save methods.
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("UserID", userId);
        tempMap.put("TimeStamp", timeStamp);
        return getRequest(ApiConfig.mobileCrmUrl, "LoadCrmData", tempMap);
    }
}
