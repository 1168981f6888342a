/*
 * Wraps four calls to the balance handler behind one shared instance: fetching a group's balances,
 * replacing a balance's category list, adding a record and deleting a record. Each public method
 * puts its arguments into a map under the server's key names, passes it through
 * ParameterUtil.packageParameters and hands the result to the matching BalanceService method from
 * getApiService, and callers subscribe to the returned Observable.
 */
package cn.obsaren.energon.module.balance;

import cn.obsaren.core.api.Api;
import cn.obsaren.core.api.ParameterUtil;
import cn.obsaren.core.api.ResponseData;
import cn.obsaren.energon.module.bean.BalanceEntity;
import cn.obsaren.energon.module.bean.CategoryInfoBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public class BalanceApi extends Api<BalanceApi.BalanceService> {

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from building two instances.
     */
    public static BalanceApi getInstance() {
        if (instance == null) {
            synchronized (BalanceApi.class) {
                if (instance == null) {
                    instance = new BalanceApi();
                }
            }
        }

        return instance;
    }

    @Override
    public void reset() {
        instance = null;
    }

    private static BalanceApi instance;

    private BalanceApi() {
        super(BASE_URL);
    }


    /**
     * Sends GroupId as query parameters; FeeActivity casts each emitted item to ResponseData of
     * BalanceEntity.
     */
    public Observable getBalance(String groupId) {
        Map<String, Object> params = new HashMap<>();
        params.put("GroupId", groupId);


        return getApiService().getBalance(ParameterUtil.packageParameters(params));
    }

    /**
     * Posts the whole category list of one balance, not a single change; FeeCategoryActivity sends
     * every existing entry plus the new one.
     */
    public Observable updateBalance(String balanceId, List<CategoryInfoBean> categoryInfoBeanList) {
        Map<String, Object> params = new HashMap<>();
        params.put("BalanceId", balanceId);
        params.put("CategoryList", categoryInfoBeanList);


        return getApiService().updateBalance(ParameterUtil.packageParameters(params));
    }

    /**
     * The keys match the fields of BalanceEntity.BalanceListBean.RecordListBean, except RecordId
     * and CreateTime, which this call does not send.
     */
    public Observable addRecord(String balanceId, int category, String createBy, float money, String name, String memo, List<String> imageUrlList, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("BalanceId", balanceId);
        params.put("Category", category);
        params.put("CreateBy", createBy);
        params.put("Money", money);
        params.put("Name", name);
        params.put("Memo", memo);
        params.put("ImageList", imageUrlList);
        params.put("Type", type);


        return getApiService().addRecord(ParameterUtil.packageParameters(params));
    }

    public Observable deleteRecord(String recordId) {
        Map<String, Object> params = new HashMap<>();
        params.put("RecordId", recordId);

        return getApiService().deleteRecord(ParameterUtil.packageParameters(params));
    }

    /**
     * Retrofit endpoints; the action query parameter in each path picks the operation, and the
     * three writes send form fields while getBalance sends query parameters.
     */
    interface BalanceService {
        @GET("ambapi/v1/BalanceHandler.ashx?type=Product&action=GetBalance")
        Observable<ResponseData<BalanceEntity>> getBalance(@QueryMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("ambapi/v1/BalanceHandler.ashx?type=Product&action=UpdBalance")
        Observable<ResponseData> updateBalance(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("ambapi/v1/BalanceHandler.ashx?type=Product&action=AddRecord")
        Observable<ResponseData> addRecord(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("ambapi/v1/BalanceHandler.ashx?type=Product&action=DelRecord")
        Observable<ResponseData> deleteRecord(@FieldMap Map<String, Object> params);
    }
}
