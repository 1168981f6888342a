/*
 * Posts a feedback text and the app version through the shared request helper, using a lazily made
 * singleton that keeps no state.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;

import java.util.HashMap;

/**
 * Sends the user's suggestions to the app's own handler (QixinHandler), the one that also answers
 * the version check.
 */
public class FeedbackService extends BaseApiRequests {
    private static FeedbackService instance;

    private FeedbackService() {
    }

    public static FeedbackService getInstance() {
        if (instance == null) {
            instance = new FeedbackService();
        }
        return instance;
    }

    /**
     * The version is the app's version name, so a report can be matched to the build it came from.
     */
    public String submitFeedback(String content, String version) {
        // The map keys are sent as the parameter names of the SubmitFeedback request, together
        // with the text and version as given.
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("Content", content);
        parameters.put("AppVersion", version);
        return postRequest(ApiConfig.qixinUrl, "SubmitFeedback", parameters);
    }
}
