/*
 * Loads the project list with keyword, time-range and state filters plus paging, and fetches one
 * project's detail, both on ApiConfig.projectUrl.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;

import java.util.HashMap;

public class ProjectRequest extends BaseApiRequests {
    private static ProjectRequest instance;

    private ProjectRequest() {}

    public static ProjectRequest getInstance() {
        if (instance == null) {
            // The lock is taken on LiveRequest.class, so this creation shares one monitor with
            // LiveRequest's getInstance.
            synchronized (LiveRequest.class) {
                if (instance == null) {
                    instance = new ProjectRequest();
                }
            }
        }
        return instance;
    }

    public String loadProjects(String keywords, int timeIntervalType, int taskState, int pageIndex, int pageSize) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("Keywords", keywords);
        // The key is spelled TimeIntevalType exactly as shown; changing the spelling changes what
        // is sent.
        parameters.put("TimeIntevalType", timeIntervalType);
        parameters.put("TaskState", taskState);
        parameters.put("PageIndex", pageIndex);
        parameters.put("PageSize", pageSize);
        return getRequest(ApiConfig.projectUrl, "loadProjects", parameters);
    }

    public String queryProjectDetail(String businessId) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("BusinessProcessID", businessId);
        return getRequest(ApiConfig.projectUrl, "queryProjectDetail", parameters);
    }
}
