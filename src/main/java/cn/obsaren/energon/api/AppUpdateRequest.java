/*
 * Wraps two app-level calls: asking the server whether a newer version exists, and uploading a log
 * file. getVersionUpdate sends the current version code and an app name read through PushMetaUtil.
 * uploadAppLog first builds its target with buildAppLogUploadUrl and then posts the file there.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.baidupush.PushMetaUtil;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;

import com.talvevo.lib.util.AppInfo;
import com.talvevo.lib.util.HttpUtils;
import com.talvevo.lib.util.StringUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class AppUpdateRequest extends BaseApiRequests {
    private static AppUpdateRequest instance;

    private AppUpdateRequest() {}

    /**
     * Created lazily on the first call; every later call returns that same object.
     */
    public static AppUpdateRequest getInstance() {
        if (instance == null) {
            instance = new AppUpdateRequest();
        }
        return instance;
    }

    /**
     * 获取版本更新信息
     */
    public String getVersionUpdate() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("Build", "" + AppInfo.getVersionCode(MyApplication.getInstance()));
        parameters.put("AppName", PushMetaUtil.getMetaValue(MyApplication.getInstance(), "upgrade_appname"));
        return getSimpleRequest(ApiConfig.qixinUrl, "UpdateVersion", parameters);
    }

    /**
     * 构造上传App日志的链接
     */
    public String buildAppLogUploadUrl() {
        // The req query value is a hand-built JSON object holding the cached user id and the
        // company id, so the whole URL is escaped before it is returned.
        String url = ApiConfig.liveHost + "/RateLetterInterface/QixinHandler.ashx?type=Product&action=UploadAppLog&req={"
                + "\"UserID\":\""
                + MyApplication.getInstance().getCachedUserId()
                + "\",\"CustomerID\":\""
                + MyApplication.getInstance().getCompanyId()
                + "\"}";
        return StringUtils.escapeUrl(url);
    }

    /**
     * 上传App日志
     */
    public boolean uploadAppLog(File file) {
        String uploadUrl = buildAppLogUploadUrl();
        if (uploadUrl == null || uploadUrl.equals("")) {
            return false;
        }

        try {
            // Any failure in the upload, the JSON parse or a missing ResultCode key goes to the
            // catch, so the method returns false.
            String result = HttpUtils.uploadFile(uploadUrl, null, file, "key");
            JSONObject jsonObject = new JSONObject(result);
            int resultCode = jsonObject.getInt("ResultCode");
            if (resultCode == 0) {      // 0表示成功
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
