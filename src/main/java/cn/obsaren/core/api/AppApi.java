/*
 * Lazily creates one shared Api bound to BASE_URL and offers an update check. The check wraps the
 * package name, version code and platform through ParameterUtil.packageParameters and posts them
 * form-encoded.
 */
package cn.obsaren.core.api;

import cn.obsaren.core.bean.AppVersion;

import rx.Observable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class AppApi extends Api<AppApi.Service> {

    private static AppApi sInstance;

    private AppApi() {
        super(BASE_URL);
    }

    public static AppApi getInstance() {
        if (sInstance == null) {
            synchronized (AppApi.class) {
                if (sInstance == null) {
                    sInstance = new AppApi();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void reset() {
        // Only drops the reference, so the next getInstance builds a new client that reads the
        // BASE_URL current at that time.
        sInstance = null;
    }

    class Path {
        final static String VERSION_PATH = "/ApplicationInterface/AppVersion/AppVersionNewGateway.ashx?type=Product";
    }

    interface Service {
        @FormUrlEncoded
        @POST(Path.VERSION_PATH + "&action=AppUpdate")
        Observable<ResponseData<AppVersion>> AppUpdate(@FieldMap Map<String, Object> paramsMap);
    }

    /**
     * 程序更新检测接口
     */
    public Observable<ResponseData<AppVersion>> appUpdate(String packName, int vcode) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("PackName", packName);
        parameters.put("Vcode", vcode);
        parameters.put("AppType", "android");
        // The server receives one form field, req, holding JSON of the common fields with these
        // three nested under Parameters.
        return getApiService().AppUpdate(ParameterUtil.packageParameters(parameters));
    }
}
