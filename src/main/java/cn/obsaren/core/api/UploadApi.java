/*
 * Lazily creates one shared Api bound to FILE_URL for multipart uploads and builds download URLs
 * from returned IDs. uploadImage turns the file and each extra parameter into request bodies
 * before calling the multipart service. The URL helpers format FILE_URL together with a resource
 * path and an ID.
 */
package cn.obsaren.core.api;

import cn.obsaren.core.bean.UploadResponse;

import rx.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * 图片上传等
 */

public class UploadApi extends Api<UploadApi.Service> {

    /** The file server's address, ending in a slash. */
    public static String FILE_URL = "https://file.backend.example/";

    private static UploadApi sInstance;

    private UploadApi() {
        super(FILE_URL);
    }

    public static UploadApi getInstance() {
        if (sInstance == null) {
            synchronized (UploadApi.class) {
                if (sInstance == null) {
                    sInstance = new UploadApi();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void reset() {
        // Clearing the instance makes the next getInstance build a client from the current
        // FILE_URL. The URL helpers read FILE_URL directly on each call and don't depend on this.
        sInstance = null;
    }

    interface Service {
        /**
         * 上传图片（multipart/form-data上传）
         */
        @Multipart
        @POST("v1/image")
        Observable<UploadResponse> uploadImage(@PartMap Map<String, RequestBody> paramsMap, @Part("FileUp\"; filename=\"image.jpg") RequestBody file);

        /**
         * 上传语音文件（multipart/form-data上传）
         */
        @Multipart
        @POST("v1/audio")
        Observable<UploadResponse> uploadAudio(@PartMap Map<String, RequestBody> paramsMap, @Part("FileUp\"; filename=\"audio") RequestBody file);

        /**
         * 上传文件（multipart/form-data上传）
         */
        @Multipart
        @POST("v1/file")
        Observable<UploadResponse> uploadFile(@PartMap Map<String, RequestBody> paramsMap, @Part("FileUp\"; filename=\"file") RequestBody file);

    }

    /**
     * 图片上传接口
     *
     * @param file   图片文件
     * @param params 随文件一起提交的参数
     */
    public Observable<UploadResponse> uploadImage(File file, Map<String, Object> params) {
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        Map<String, RequestBody> paramsMap = new HashMap<>();
        // Every value is sent as text through String.valueOf, so a null value becomes the string
        // null. A null or empty map sends no extra parts.
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                paramsMap.put(key, RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(params.get(key))));
            }
        }
        return getApiService().uploadImage(paramsMap, requestFile);
    }

    /**
     * 根据imageId获取图片url
     *
     * @param imageId   图片id
     * @param imageSize 图片缩放参数
     */
    public String getImageUrl(String imageId, int imageSize) {
        // Example: imageId abc with imageSize 200 gives FILE_URL followed by
        // v1/image/abc?ImageScale=200, because %s formats the int as its decimal text.
        return String.format(FILE_URL + "v1/image/%s?ImageScale=%s", imageId, imageSize);
    }

    /**
     * 根据audioId获取语音url
     *
     * @param audioId 语音id
     */
    public String getAudioUrl(String audioId) {
        return String.format(FILE_URL + "v1/audio/%s", audioId);
    }

    /**
     * 根据fileId获取file文件url
     *
     * @param fileId 文件id
     */
    public String getFileUrl(String fileId) {
        return String.format(FILE_URL + "v1/file/%s", fileId);
    }
}
