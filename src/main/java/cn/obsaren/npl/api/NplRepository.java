/*
 * Builds the requests of the NPL module on one Retrofit service, reached through a lazily created
 * singleton. Each public method collects its parameters into a new HashMap, leaves out blank
 * values, passes the map through ParameterUtil.packageParameters and returns the service call's rx
 * Observable as a raw type. Callers supply the element type themselves, as NplDetailActivity does
 * with ResponseData<NplDetailEntity>. Only the list request is a form-encoded POST; the other
 * three send the map as query parameters.
 */
package cn.obsaren.npl.api;

import cn.obsaren.core.api.Api;
import cn.obsaren.core.api.ParameterUtil;
import cn.obsaren.core.api.ResponseData;
import cn.obsaren.npl.bean.NplDetailEntity;
import cn.obsaren.npl.bean.NplEntity;
import cn.obsaren.npl.bean.NplFilter;
import cn.obsaren.npl.bean.RegionEntity;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public class NplRepository extends Api<NplRepository.NplService> {

    private NplRepository() {
        super(BASE_URL);
    }


    private static NplRepository instance;

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each building a repository.
     */
    public static NplRepository getInstance() {
        if (instance == null) {
            synchronized (NplRepository.class) {
                if (instance == null)
                    instance = new NplRepository();
            }
        }
        return instance;
    }

    /**
     * Clearing the field makes the next getInstance call build a fresh repository and service.
     */
    @Override
    public void reset() {
        instance = null;
    }

    /**
     * All four endpoints hit the same handler path, and the fixed action query value picks the
     * operation; the params map is merged on top of it.
     */
    interface NplService {
        @GET("ambextd/npl/v1/NplHandler.ashx?type=Product&action=Provinces")
        Observable<ResponseData<RegionEntity>> fetchProvinces(@QueryMap Map<String, Object> params);

        @GET("ambextd/npl/v1/NplHandler.ashx?type=Product&action=Cities")
        Observable<ResponseData<RegionEntity>> fetchCities(@QueryMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("ambextd/npl/v1/NplHandler.ashx?type=Product&action=NplListFilter")
        Observable<ResponseData<NplEntity>> fetchNplList(@FieldMap Map<String, Object> params);

        @GET("ambextd/npl/v1/NplHandler.ashx?type=Product&action=NplDetail")
        Observable<ResponseData<NplDetailEntity>> fetchNplDetail(@QueryMap Map<String, Object> params);
    }

    public Observable getProvinces() {
        Map<String, Object> params = new HashMap<>();
        return getApiService().fetchProvinces(ParameterUtil.packageParameters(params));
    }

    public Observable getCities(String provinceName) {
        Map<String, Object> params = new HashMap<>();
        // A blank province leaves out the Province key entirely rather than sending an empty
        // value.
        if(!StringUtils.isBlank(provinceName))
         params.put("Province", provinceName);
        return getApiService().fetchCities(ParameterUtil.packageParameters(params));
    }

    public Observable getNplList(int pageIndex, int pageSize, NplFilter filter) {
        Map<String, Object> params = new HashMap<>();
        // Page numbers go out as strings, e.g. pageSize 20 becomes "20".
        params.put("PageSize", "" + pageSize);
        params.put("PageIndex", "" + pageIndex);
        if (filter != null) {
            // LegalState is sent whenever a filter is given, including its default of -1 from
            // NplFilter.
            params.put("LegalState", filter.LegalState);

            // A blank RegionId is dropped, so the city picker's "all" choice, stored as an empty
            // string, requests every region.
            if (!StringUtils.isBlank(filter.RegionId)) {
                params.put("RegionId", filter.RegionId);
            }

            // Non-empty type lists are put into the map as List objects, not joined into a string.
            if (filter.LoanTypeList != null && !CollectionUtil.isEmpty(filter.LoanTypeList)) {
                params.put("LoanTypeList", filter.LoanTypeList);
            }

            if (filter.PawnTypeList != null && !CollectionUtil.isEmpty(filter.PawnTypeList)) {
                params.put("PawnTypeList", filter.PawnTypeList);
            }
        }

        return getApiService().fetchNplList(ParameterUtil.packageParameters(params));
    }

    public Observable getNplDetail(String nplId) {
        Map<String, Object> params = new HashMap<>();
        // A blank id sends the request with no NplId key.
        if (!StringUtils.isBlank(nplId))
            params.put("NplId", nplId);

        return getApiService().fetchNplDetail(ParameterUtil.packageParameters(params));
    }


}
