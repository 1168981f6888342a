/*
 * Requests for survey tests on ApiConfig.surveyTestUrl: listing tests, fetching a paper,
 * submitting answers, and reading back the last answer sheet or the test detail. Every value is
 * stored as a string and sent through the base class's getSimpleRequest.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.model.AnswerItem;

import cn.obsaren.energon.global.ApiConfig;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

/**
 * 调研相关的API
 */
public class SurveyRequest extends BaseApiRequests {
    private static SurveyRequest instance;

    private SurveyRequest() {
    }

    /**
     * A single instance, created on the first call.
     */
    public static SurveyRequest getInstance() {
        if (instance == null) {
            instance = new SurveyRequest();
        }
        return instance;
    }

    /**
     * 获取调研试卷列表
     * @param isInProgress 是否为进行中
     * @param pageIndex 页码，每页15个记录
     */
    public String getSurveyTestList(boolean isInProgress, int pageIndex) {
        HashMap<String, String> parameters = new HashMap<>();
        // Type is "1" for tests in progress and "0" for the rest.
        if (isInProgress) {
            parameters.put("Type", "1");
        } else {
            parameters.put("Type", "0");
        }
        // Rather than asking for one page, this always sends index 0 with a size of pageIndex
        // times 15. So pageIndex 3 requests the first 45 records, and pageIndex 0 requests a size
        // of 0.
        parameters.put("PageIndex", "0");
        parameters.put("PageSize", String.valueOf(pageIndex * 15));
        return getSimpleRequest(ApiConfig.surveyTestUrl, "GetSurveyTestList", parameters);
    }

    /**
     * 获取试卷
     */
    public String getTestPaper(String surveyTestId) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("SurveyTestId", surveyTestId);
        return getSimpleRequest(ApiConfig.surveyTestUrl, "GetTestPaper", parameters);
    }

    /**
     * 提交答卷
     */
    public String submitSurveyTest(String surveyTestId, List<AnswerItem> answerList) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("SurveyTestId", surveyTestId);
        // Gson serialises the answer list to a JSON string, which is sent as a single parameter
        // value.
        parameters.put("AnswerList", new Gson().toJson(answerList));
        return getSimpleRequest(ApiConfig.surveyTestUrl, "SubmitSurveyTest", parameters);
    }

    /**
     * 获取用户提交过的答卷
     */
    public String getLastAnswerSheet(String surveyTestId) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("SurveyTestId", surveyTestId);
        return getSimpleRequest(ApiConfig.surveyTestUrl, "GetLastAnswerSheet", parameters);
    }

    /**
     * 获取调研试卷的详细信息
     */
    public String getSurveyTestDetail(String surveyTestId) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("SurveyTestId", surveyTestId);
        return getSimpleRequest(ApiConfig.surveyTestUrl, "GetSurveyTestDetail", parameters);
    }
}
