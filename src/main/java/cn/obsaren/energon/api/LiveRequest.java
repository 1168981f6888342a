/*
 * Requests for live sessions and video summary records on ApiConfig.videoBcUrl, each sent through
 * the base class's getRequest with a map of parameters.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;

import java.util.HashMap;

public class LiveRequest extends BaseApiRequests {
    private static LiveRequest instance;

    private LiveRequest() {
    }

    /**
     * Double-checked creation under a lock on the class object, so concurrent first calls
     * construct only one instance.
     */
    public static LiveRequest getInstance() {
        if (instance == null) {
            synchronized (LiveRequest.class) {
                if (instance == null) {
                    instance = new LiveRequest();
                }
            }
        }

        return instance;
    }

    /**
     * 获取在线列表
     * @param page     页码
     */
    public String getLiveList(int page) {
        HashMap<String, Object> parameters = new HashMap<>();
        // LiveType is fixed at 1 and each page holds 5 items; only the page index comes from the
        // caller.
        parameters.put("LiveType", 1);
        parameters.put("PageSize", 5);
        parameters.put("PageIndex", page);
        return getRequest(ApiConfig.videoBcUrl, "GetLive", parameters);
    }

    /**
     * 获取视频小结列表
     */
    public String getVideoRecords(int page) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("LiveType", 1);
        parameters.put("PageSize", 5);
        parameters.put("PageIndex", page);
        return getRequest(ApiConfig.videoBcUrl, "GetVideoRecord", parameters);
    }


    /**
     * 删除视频小结
     */
    public String deleteVideoRecord(String videoRecordId) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("WTxVideoRecordId", videoRecordId);
        return getRequest(ApiConfig.videoBcUrl, "DelVideoRecord", parameters);
    }
}
