/*
 * Wraps the startup-project endpoints: a filtered, paged project list, project detail, and lookups
 * for the option lists used as filters. Most calls go by GET to ApiConfig.startupUrl, but
 * bpFollowUp posts to ApiConfig.projectUrl. Callers share one instance from getInstance.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.model.DocumentInfo;

import com.talvevo.lib.util.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * <p>创业项目库相关接口</p>
 *
 */
public class StartupApi extends BaseApiRequests {

    private StartupApi() {
    }

    private static StartupApi instance;

    public static StartupApi getInstance() {
        if (instance == null) {
            instance = new StartupApi();
        }
        return instance;
    }

    /**
     * 查询创业项目列表
     */
    public String loadStartupList(int pageIndex, int pageSize, String name, String industryCode, String roundCode, String amounts, String sortFile) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pageSize);
        // Each filter is added only when non-blank, so the server receives just the filters the
        // user actually set. For example, only a name gives PageIndex, PageSize and Name.
        if (!StringUtils.isBlank(name)) {
            params.put("Name", name);
        }
        if (!StringUtils.isBlank(industryCode)) {
            params.put("IndustryCode", industryCode);
        }
        if (!StringUtils.isBlank(roundCode)) {
            params.put("RoundCode", roundCode);
        }
        if (!StringUtils.isBlank(amounts)) {
            params.put("Amouents", amounts);
        }
        if (!StringUtils.isBlank(sortFile)) {
            params.put("SortFile", sortFile);
        }
        return getRequest(ApiConfig.startupUrl, "LoadStartupList", params);
    }
    
    /**
     * 获取创业项目详情
     */
    public String getStartupDetail(String StartupID) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("StartupID", StartupID);

        return getRequest(ApiConfig.startupUrl, "GetStartupDetail", params);
    }

    /**
     * Posts to projectUrl, not startupUrl. The member and document lists are placed in the body as
     * given.
     */
    public String bpFollowUp(String groupName, List<String> memberList, List<DocumentInfo> documentList) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("GroupName", groupName);
        params.put("MemberList", memberList);
        params.put("DocumentList", documentList);

        return postRequest(ApiConfig.projectUrl, "BPFollowUp", params);
    }

    public String getIndustryCodes() {
        HashMap<String, Object> params = new HashMap<>();
        // The option name sent matches the code list that the function name requests, and the same
        // holds in getRoundCodes.
        params.put("OptionName", "IndustryCode");

        return getRequest(ApiConfig.startupUrl, "GetIndustryCode", params);
    }

    public String getRoundCodes() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("OptionName", "RoundCode");
        
        return getRequest(ApiConfig.startupUrl, "GetRoundCode", params);
    }

    public String getAmountStages() {
        // Sends an empty map, so this request carries no parameters of its own.
        HashMap<String, Object> params = new HashMap<>();

        return getRequest(ApiConfig.startupUrl, "GetAmountStage", params);
    }
}
