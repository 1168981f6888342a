/*
 * Builds one Retrofit service proxy per subclass. The constructor sets up an OkHttp client with
 * read and connect timeouts, optional full-body logging, Gson conversion and RxJava call
 * adaptation for the given base URL. It then creates the interface named by the subclass's type
 * argument, and getApiService returns that proxy.
 */
package cn.obsaren.core.api;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class Api<T> {

    public static String BASE_URL = "https://api.backend.example/";
    /**
     * Read only inside the constructor, so changing it affects only clients built afterwards.
     */
    public static boolean IS_DEBUG_PRINT_HTTP_LOG = true;

    /**
     * In milliseconds: 10 * 1000 = 10000, which is 10 seconds.
     */
    public static final int READ_TIME_OUT = 10 * 1000;
    public static final int CONNECT_TIME_OUT = 10 * 1000;
    private T mApiService;

    public Api(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);

        if (IS_DEBUG_PRINT_HTTP_LOG) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(httpLoggingInterceptor);
        }

        OkHttpClient okHttpClient = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();

        // 由子类声明的泛型参数得到接口类型
        Type genType = getClass().getGenericSuperclass();
        // Needs the runtime class to extend Api directly with a concrete type. For example, AppApi
        // gives params[0] = AppApi.Service; in any other case mApiService stays null.
        if (genType instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) genType)
                    .getActualTypeArguments();
            mApiService = retrofit.create((Class<T>) params[0]);
        }
    }

    public T getApiService() {
        return mApiService;
    }

    public abstract void reset();

}
