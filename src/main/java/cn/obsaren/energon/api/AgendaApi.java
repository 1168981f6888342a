/*
 * Builds request parameter maps for agenda operations and hands each one to the inherited
 * postRequest or getRequest against ApiConfig.agendaUrl, returning the string those calls produce.
 * Callers share one instance obtained through getInstance. Each method builds a fresh map, so no
 * state carries over between calls. Creating, removing and replying use POST, while the detail and
 * paged queries use GET.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.agenda.AgendaInfo;
import cn.obsaren.energon.model.agenda.Review;
import cn.obsaren.energon.model.agenda.ReviewInfo;

import com.talvevo.lib.util.DateUtil;
import com.talvevo.lib.util.StringUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * <p>日程表相关接口</p>
 *
 */
public class AgendaApi extends BaseApiRequests {

    private AgendaApi() {
    }

    private static AgendaApi instance;

    /**
     * Creates the single instance lazily on the first call. There is no synchronization, so two
     * threads making the first call at the same moment could each construct one.
     */
    public static AgendaApi getInstance() {
        if (instance == null) {
            instance = new AgendaApi();
        }
        return instance;
    }

    /**
     * 创建日程
     */
    public String createAgenda(AgendaInfo agendaInfo) {
        HashMap<String, Object> params = new HashMap<>();
        // The whole AgendaInfo object goes in as the value, so its own fields form the nested body
        // under the "AgendaInfo" key.
        params.put("AgendaInfo", agendaInfo);
        return postRequest(ApiConfig.agendaUrl, "CreateAgenda", params);
    }

    /**
     * 删除日程
     */
    public String removeAgenda(String schedule_id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("AgendaId", schedule_id);
        return postRequest(ApiConfig.agendaUrl, "RemoveAgenda", params);
    }

    /**
     * 查询日程详情
     */
    public String queryAgendaDetail(String schedule_id) {
        HashMap<String, Object> params = new HashMap<>();
        // Keys are plain strings sent exactly as written, so their exact casing must be kept.
        params.put("AgendaID", schedule_id);

        return getRequest(ApiConfig.agendaUrl, "queryAgendaDetail", params);
    }

    /**
     * 回复日程
     */
    public String createAgendaReview(String agendaId, String reviewContent) {

        HashMap<String, Object> params = new HashMap<>();
        // The body nests a Review inside a ReviewInfo, and the agenda id is set at both levels.
        // The reviewer and post time do not come from the arguments: they are the cached user id
        // and the current time formatted by DateUtil.
        ReviewInfo review = new ReviewInfo();
        review.setAgendaId(agendaId);
        Review reviewInfo = new Review();
        reviewInfo.setContent(reviewContent);
        reviewInfo.setAgendaId(agendaId);
        reviewInfo.setReviewer(MyApplication.getInstance().getCachedUserId());
        reviewInfo.setPostTime(DateUtil.format(new Date()));
        review.setReview(reviewInfo);
        params.put("ReviewInfo", review);
        return postRequest(ApiConfig.agendaUrl, "CreateAgendaReview", params);
    }
    /**
     * 分页查询日程
     *
     * @param timeStamp   最新日程的时间戳,首次传""
     */
    public String queryAgendaByPage(String timeStamp, String userid, int pageIndex, int pageSize) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserID", userid);
        // A null or blank timestamp, as on the first page request, is replaced by "1970-01-01
        // 00:00:00", so the server always receives a time. For example, queryAgendaByPage("", uid,
        // 1, 20) sends that fixed string, while a non-blank value is passed through unchanged.
        params.put("TimeStamp", StringUtils.isBlank(timeStamp) ? "1970-01-01 00:00:00" : timeStamp);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pageSize);

        return getRequest(ApiConfig.agendaUrl, "QueryAgendaByPage", params);

    }
}
