/*
 * Requests for work logs on ApiConfig.worklogUrl: adding a log or a review, loading a page of
 * logs, and fetching or deleting one log. Adding a log or a review packs the object's fields into
 * a nested map under pWorklogBase or pReviewBase and sends it with postRequest. The reads and the
 * delete use getRequest with flat parameters.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.model.worklog.ReviewBase;
import cn.obsaren.energon.model.worklog.WorklogBase;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import cn.obsaren.energon.global.ApiConfig;

public class WorklogRequest extends BaseApiRequests {
    private static WorklogRequest instance;

    private WorklogRequest() {}

    /**
     * A single instance, created on the first call.
     */
    public static WorklogRequest getInstance() {
        if (instance == null) {
            instance = new WorklogRequest();
        }
        return instance;
    }

    /**
     * 添加一条新的工作日志。
     */
    public String addWorklog(WorklogBase worklog) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Author", worklog.getAuthor());
        map.put("Content", worklog.getContent());
        map.put("Reviewer", worklog.getReviewer());
        map.put("WorklogType", worklog.getWorklogType());
        // The image, voice and cc lists are included only when non-empty; otherwise the key is
        // left out entirely. The cc getter is getCclist, while the key sent is CcList.
        if (!CollectionUtil.isEmpty(worklog.getImageList())) {
            map.put("ImageList", worklog.getImageList());
        }
        if (!CollectionUtil.isEmpty(worklog.getVoiceList())) {
            map.put("VoiceList", worklog.getVoiceList());
        }
        if (!CollectionUtil.isEmpty(worklog.getCclist())) {
            map.put("CcList", worklog.getCclist());
        }

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("pWorklogBase", map);
        return postRequest(ApiConfig.worklogUrl, "AddWorklog", parameters);
    }

    /**
     * 添加新的工作日志评论
     */
    public String addWorklogReview(ReviewBase reviewBase) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Reviewer", reviewBase.getReviewer());
        try {
            // Only the review text is URL-encoded, as UTF-8. If that call throws, ReviewContent is
            // left out of the map and the request is still sent.
            map.put("ReviewContent", URLEncoder.encode(reviewBase.getReviewContent(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("WorklogId", reviewBase.getWorklogId());
        map.put("WorklogAuthor", reviewBase.getWorklogAuthor());
        map.put("ReviewVoice", reviewBase.getReviewVoice());
        map.put("VoiceLength", reviewBase.getVoiceLength());
        map.put("Index", reviewBase.getIndex());

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("pReviewBase", map);
        return postRequest(ApiConfig.worklogUrl, "AddWorklogReview", parameters);
    }


    /**
     * 载入工作日志
     * @param userId 用户id
     */
    public String loadWorklogs(String lastUpdateTime, String userId, int pageIndex, int pageSize) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("UserID", userId);
        // A blank lastUpdateTime is replaced by the fixed string "1970-01-01 00:00:00", so a
        // timestamp in that format is always sent.
        parameters.put("LastUpdateTime", StringUtils.isBlank(lastUpdateTime) ? "1970-01-01 00:00:00" : lastUpdateTime);
        parameters.put("PageIndex", pageIndex);
        parameters.put("PageSize", pageSize);
        return getRequest(ApiConfig.worklogUrl, "LoadWorklog", parameters);
    }

    /**
     * 根据工作日志id查询工作日志
     */
    public String queryWorklogById(String worklogId) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("WorklogId", worklogId);
        return getRequest(ApiConfig.worklogUrl, "QueryWorkLogByID", parameters);
    }

    /**
     * 删除工作日志
     */
    public String deleteWorklog(String worklogId) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("WorklogId", worklogId);
        return getRequest(ApiConfig.worklogUrl, "DeleteWorklog", parameters);
    }
}
