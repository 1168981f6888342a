/*
 * Builds upload calls and download URLs for images, generic files and audio on fileHost, plus a
 * product-library upload on ApiConfig.newHostUrl and an older multi-image share upload. The three
 * fileHost uploads send the current user's id as a form field and the file under the part name
 * "FileUp". They return the raw response text, or null when any exception is thrown. The build*Url
 * methods only join fileHost with a path and make no request.
 */
package cn.obsaren.energon.api;

import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.StorageDirs;
import cn.obsaren.energon.model.ShareImage;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.FileUtils;
import com.talvevo.lib.util.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件相关的API
 */
public class FileRequest extends BaseApiRequests {
    /** The file server's address, with no slash at the end. */
    public static String fileHost = "https://file.app.example";

    /**
     * A single shared instance, created on the first call to getInstance.
     */
    private static FileRequest instance;

    private FileRequest() {
    }

    public static FileRequest getInstance() {
        if (instance == null) {
            instance = new FileRequest();
        }
        return instance;
    }


    /**
     * 上传图片。
     * @param thumbnailScale 缩略图尺寸，为0时使用120
     */
    public String uploadImage(File file, int thumbnailScale) {
        // Only 0 is replaced, and it becomes 120; any other value, including a negative one,
        // passes through unchanged. For example, 0 gives "ThumbnailScale=120" and 200 gives
        // "ThumbnailScale=200".
        int paramScale = thumbnailScale;
        if (paramScale == 0) {
            paramScale = 120;
        }

        String url = fileHost + "/v1/image?ThumbnailScale=" + paramScale;
        String result = null;
        try {
            Map<String, String> parameters = new HashMap<>();
            // The user info is read inside the try, so if getUserInfo() returns null the resulting
            // exception is caught and the method returns null instead of throwing.
            parameters.put("UserId", MyApplication.getInstance().getUserInfo().getUserID());
            result = HttpUtils.uploadFile(url, parameters, file, "FileUp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 上传文件
     */
    public String uploadFile(File file) {
        String url = fileHost + "/v1/file";
        String result = null;
        try {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("UserId", MyApplication.getInstance().getUserInfo().getUserID());
            result = HttpUtils.uploadFile(url, parameters, file, "FileUp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 上传语音
     * @param audioLength 语音时长
     */
    public String uploadAudio(File file, int audioLength) {
        String url = fileHost + "/v1/audio?AudioLength=" + audioLength;
        String result = null;
        try {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("UserId", MyApplication.getInstance().getUserInfo().getUserID());
            result = HttpUtils.uploadFile(url, parameters, file, "FileUp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取文件下载地址
     */
    public String buildFileUrl(String fileId) {
        // fileHost has no trailing slash, so each path here starts with one. For example, fileId
        // "abc" yields fileHost + "/v1/file/abc".
        return fileHost + "/v1/file/" + fileId;
    }

    /**
     * 拼接按后台请求标准生成的图片url
     * @param imageId 原始图片id
     * @param imageScale 图片大小
     * @return 拼接连接
     */
    public String buildImageUrl(String imageId, int imageScale) {
        // For example, imageId "abc" with imageScale 200 gives fileHost +
        // "/v1/image/abc?ImageScale=200"; the id is appended as given, with no encoding.
        return fileHost + "/v1/image/" + imageId + "?ImageScale=" + imageScale;
    }

    /**
     * 获取语音的后台链接
     */
    public String buildAudioUrl(String voiceId) {
        return fileHost + "/v1/audio/" + voiceId;
    }

    /**
     * 产品库中上传附件
     */
    public String uploadProductFile(File file) {
        Map<String, String> parameters = new HashMap<>();
        // This endpoint takes an empty JSON object in req and, unlike the fileHost uploads, gets
        // no UserId field.
        parameters.put("req", "{}");
        String url = ApiConfig.newHostUrl + "Product/LibraryManage/LibraryManageHandler.ashx?type=Product&action=UploadFile";
        String result = null;
        try {
            result = HttpUtils.uploadFile(url, parameters, file, "FileUp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 分享文件上传
     */
    @Deprecated
    public String uploadShareImages(String objectId, List<ShareImage> shareImages) {
        String url;
        try {
            HashMap<String, String> parameterMap = new HashMap<>();
            parameterMap.put("ObjectId", objectId);
            // The base class packs ObjectId into query parameters for the UploadPic action on
            // mobileCrmUrl, and all collected files are then sent to that one URL.
            HashMap<String, String> parameters = simplePackageParameters("UploadPic", parameterMap);
            url = HttpUtils.buildUrl(ApiConfig.mobileCrmUrl, parameters);
            ArrayList<File> imageFiles = new ArrayList<>();
            for (int i = 0; i < shareImages.size(); i++) {
                ShareImage shareImage = shareImages.get(i);
                // Placeholder add-icon entries and images already uploaded or in flight are
                // skipped, so calling this again does not resend them.
                if (shareImage.isAddIcon || shareImage.isUploaded || shareImage.uploading) {
                    continue;
                }

                try {
                    File imgFile = new File(shareImages.get(i).sdcardPath);
                    if (imgFile.exists()) {
                        String fileName = System.currentTimeMillis() + "";
                        if (fileName.contains("-") || fileName.contains(":")) {
                            String tempPath = StorageDirs.getSubDir("cache_image") + File.separator + fileName;
                            imgFile = new File(tempPath);
                            // 判断文件是否存在, 不存在则复制一份原图
                            if (!imgFile.exists()) {
                                FileUtils.copyFile(shareImages.get(i).sdcardPath, tempPath);
                                imgFile = new File(tempPath);
                            }
                        }
                        imageFiles.add(imgFile);
                        // The entry is flagged as uploading before the request is sent, and
                        // nothing in this method clears the flag afterwards.
                        shareImages.get(i).uploading = true;
                    }
                } catch (Exception e) {
                    // A failure on one image only drops that image; the loop carries on with the
                    // rest.
                    e.printStackTrace();
                }

            }

            // 要上传的文件非空，则发起上传。
            if (!CollectionUtil.isEmpty(imageFiles)) {
                return HttpUtils.uploadFiles(url, null, imageFiles, "FileUp");
            }

            // "{}" is returned when no image qualified for upload, and also below when building
            // the URL or uploading throws.
            return "{}";
        } catch (Exception e) {
            e.printStackTrace();
        }


        return "{}";
    }
}
