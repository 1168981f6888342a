/*
 * Client for two push-notification endpoints, reached through a lazily created singleton. Each
 * public method puts its arguments into a map under the server's field names and passes the map
 * through ParameterUtil.packageParameters. The result is posted as form fields through the
 * Retrofit PushService, and the method returns an RxJava Observable that makes the request when it
 * is subscribed.
 */
package cn.obsaren.energon.push;

import cn.obsaren.core.api.Api;
import cn.obsaren.core.api.AppApi;
import cn.obsaren.core.api.ParameterUtil;
import cn.obsaren.core.api.ResponseData;
import cn.obsaren.core.bean.SimpleData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public class PushApi extends Api<PushApi.PushService> {

    private static PushApi instance;

    private PushApi() {
        super(BASE_URL);
    }

    public static PushApi getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each building an instance.
        if (instance == null) {
            synchronized (AppApi.class) {
                if (instance == null) {
                    instance = new PushApi();
                }
            }
        }
        return instance;
    }

    @Override
    public void reset() {
        // Drops the cached instance, so the next getInstance call builds a new client.
        instance = null;
    }


    public Observable<ResponseData<SimpleData>> sendPush(int type, String title, String desc, List<String> ids) {
        Map<String, Object> params = new HashMap<>();
        // desc is sent under Message, and the list of recipient ids is sent under EasemobIds.
        params.put("Type", type);
        params.put("Title", title);
        params.put("Message", desc);
        params.put("EasemobIds", ids);
        return getApiService().pushMessage(ParameterUtil.packageParameters(params));
    }

    public Observable<ResponseData<SimpleData>> setMultiAccountPush(String accountId, String flag) {
        Map<String, Object> params = new HashMap<>();
        params.put("UserID", accountId);
        // flag is sent as given, as a string under IsMultiPush.
        params.put("IsMultiPush", flag);
        return getApiService().setMultiAccountPush(ParameterUtil.packageParameters(params));
    }

    interface PushService {

        @POST("/ambapi/v1/PushHandler.ashx?type=Product&action=Push")
        @FormUrlEncoded
        Observable<ResponseData<SimpleData>> pushMessage(@FieldMap Map<String, Object> params);

        @POST("/ambapi/v1/PushHandler.ashx?type=Product&action=SetMultiAccountPush")
        @FormUrlEncoded
        Observable<ResponseData<SimpleData>> setMultiAccountPush(@FieldMap Map<String, Object> params);
    }
}
