/*
 * Sends KPI operations to ApiConfig.kpiUrl: two GET calls load KPI data for a user, and the rest
 * POST small maps that create records, items and comments, change item numbers, or lock, unlock
 * and delete a KPI. Counts, indexes, types and page fields are put as Integers rather than
 * strings. Items and comments are addressed by KpiId, and number updates by KpiItemId. One lazily
 * created instance is shared via getInstance.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;

import java.util.HashMap;

/**
 * KPI
 */
public class KpiRequests extends BaseApiRequests {

    /**
     * Shared instance, null until the first getInstance call.
     */
    private static KpiRequests instance;

    private KpiRequests(){}

    /**
     * Builds the instance once and returns it on every call.
     */
    public static KpiRequests getInstance(){
        if (instance == null){
            instance = new KpiRequests();
        }
        return instance;
    }

    /**
     * 同步KPI(Get)
     * @param userId
     * @param lastUpdateTime
     * @return
     */
    public String synchronizeKpi(String userId, String lastUpdateTime){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("UserID", userId);
        // This key is lowercase lastUpdateTime, unlike the capitalized keys elsewhere, and it is
        // put even when the argument is null.
        tempMap.put("lastUpdateTime", lastUpdateTime);
        // Page 0 with a PageSize of 9999 asks for the whole result in one page instead of paging
        // through it.
        tempMap.put("PageIndex", 0);
        tempMap.put("PageSize", 9999);
        return getRequest(ApiConfig.kpiUrl, "SynchronizeKpi", tempMap);
    }

    /**
     * 加载指定个人部门所有的kpi指标(Get)
     * @param userId
     * @param type
     * @return
     */
    public String loadKpi(String userId, int type){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("UserID", userId);
        // type is sent as an Integer under Type; paging is fixed at page 0 with size 9999, as in
        // synchronizeKpi.
        tempMap.put("Type", type);
        tempMap.put("PageIndex", 0);
        tempMap.put("PageSize", 9999);
        return getRequest(ApiConfig.kpiUrl, "LoadKpi", tempMap);
    }

     /**
     * 新建默认KPI(Post)
     * @param owner
     * @param timeTag
     * @param kpiType
     * @return
     */
    public String addKpiRecord(String owner, String timeTag, int kpiType){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("Owner", owner);
        tempMap.put("TimeTag", timeTag);
        // kpiType goes in as an Integer; owner and timeTag are sent unchanged.
        tempMap.put("KpiType", kpiType);
        return postRequest(ApiConfig.kpiUrl, "AddKPIRecord", tempMap);
    }

     /**
     * 添加一条kpi指标(Post)
     * @param kpiId
     * @param name
     * @param index
     * @return
     */
    public String addKpiItem(String kpiId, String name, int index){
        HashMap<String, Object> tempMap = new HashMap<>();
        // A new item starts with Planned and Accomplished at 0 and Unit fixed to "unit";
        // updatePlanNumber and updateAccomplishNumber change the counts afterwards.
        tempMap.put("KpiId", kpiId);
        // 计划数
        tempMap.put("Planned", 0);
        // 完成数
        tempMap.put("Accomplished", 0);
        // 名字
        tempMap.put("Name", name);
        // 序号
        tempMap.put("Index", index);
        // 单位
        tempMap.put("Unit", "unit");
        return postRequest(ApiConfig.kpiUrl, "AddKPIItem", tempMap);
    }

    /**
     * 新建评论(Post)
     * @param kpiId
     * @param content
     * @param reviewer
     * @return
     */
    public String addKpiComment(String kpiId, String content, String reviewer){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("KpiId", kpiId);
        tempMap.put("Content", content);
        tempMap.put("Reviewer", reviewer);
        return postRequest(ApiConfig.kpiUrl, "AddComment", tempMap);
    }

    /**
     * 更新计划数(Post)
     * @param kpiItemId
     * @param value
     * @return
     */
    public String updatePlanNumber(String kpiItemId, int value){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("KpiItemId", kpiItemId);
        // The count is sent as an Integer under Value; updateAccomplishNumber uses the same Value
        // key for the completed count.
        tempMap.put("Value", value);
        return postRequest(ApiConfig.kpiUrl, "UpdatePlanNumber", tempMap);
    }

    /**
     * 更新完成数(Post)
     * @param kpiItemId
     * @param value
     * @return
     */
    public String updateAccomplishNumber(String kpiItemId, int value){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("KpiItemId", kpiItemId);
        tempMap.put("Value", value);
        return postRequest(ApiConfig.kpiUrl, "UpdateAccomplishNumber", tempMap);
    }

    /**
     * 锁定kpi(Post)
     * @param kpiId
     * @return
     */
    public String lockKpi(String kpiId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("KpiId", kpiId);
        // lockKpi and unlockKpi send the identical KpiId map and differ only in the remote method
        // name.
        return postRequest(ApiConfig.kpiUrl, "LockKpi", tempMap);
    }

    /**
     * 解锁kpi(Post)
     * @param kpiId
     * @return
     */
    public String unlockKpi(String kpiId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("KpiId", kpiId);
        return postRequest(ApiConfig.kpiUrl, "UnlockKpi", tempMap);
    }

    /**
     * 删除kpi记录(Post)
     * @param kpiId
     * @return
     */
    public String deleteKpi(String kpiId){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("KpiId", kpiId);
        // Deletion is sent by POST, like locking and unlocking.
        return postRequest(ApiConfig.kpiUrl, "DeleteKpi", tempMap);
    }
}
