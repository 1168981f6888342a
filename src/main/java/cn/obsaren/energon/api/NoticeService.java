/*
 * Fetches the notice list with a parameterless GET to the same base URL that feedback uses, and
 * returns the reply as a string for the caller to parse.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;

/**
 * Company notices shown on the learning tab. The reply lists them under Data.ListNotices.
 */
public class NoticeService extends BaseApiRequests {
    private static NoticeService instance;

    private NoticeService() {
    }

    public static NoticeService getInstance() {
        if (instance == null) {
            instance = new NoticeService();
        }
        return instance;
    }

    public String getNotices() {
        return getRequest(ApiConfig.qixinUrl, "GetNotices", null);
    }
}
