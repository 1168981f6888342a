/*
 * Sends blocking GET, form POST and multipart upload requests through one shared OkHttp client.
 * Every public call builds a Request.Builder and hands it to execute. execute adds the stored
 * session cookie, runs the call, stores any new Set-Cookie value in SessionCookies and turns the
 * response into a string. The cookie is one static field, so all calls share one session and the
 * latest Set-Cookie wins. GET and form POST turn an IOException into null, while the upload
 * methods throw it.
 */
package com.talvevo.lib.util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls, run off the main thread. Each returns the response body on HTTP 200,
 * "statusCode_" + the code on any other status, and null when the request fails (no
 * connection, timeout). The session cookie the server sets is kept in SessionCookies and sent
 * back on later calls.
 */
public class HttpUtils {

    /**
     * RAW: the form values are plain text and get URL-encoded here; ENCODED: the caller already
     * encoded them.
     */
    public enum EncodeMode {
        RAW, ENCODED
    }

    /**
     * One client serves every call, so connections are pooled; the long write timeout leaves room
     * for uploads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * url plus the parameters as a query string, each value URL-encoded in UTF-8.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // A url that already has a query gets '&' instead, e.g. "a?x=1" with y = "2 3" gives
        // "a?x=1&y=2+3".
        sb.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        // Pairs follow the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * GET with the parameters URL-encoded in the query string.
     */
    public static String httpGetEncoded(String url, Map<String, String> params) {
        try {
            return execute(new Request.Builder().url(buildUrl(url, params)).get());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String httpGet(String url, Map<String, String> params) {
        return httpGetEncoded(url, params);
    }

    /**
     * POST as application/x-www-form-urlencoded, one form field per parameter.
     */
    public static String httpPost(String url, Map<String, String> params, EncodeMode mode) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field, not dropped.
                String value = entry.getValue() == null ? "" : entry.getValue();
                // ENCODED sends the value as given, so "%20" arrives as a space; RAW would escape
                // the percent sign and the server would receive the literal text "%20".
                if (mode == EncodeMode.ENCODED) {
                    form.addEncoded(entry.getKey(), value);
                } else {
                    form.add(entry.getKey(), value);
                }
            }
        }
        try {
            return execute(new Request.Builder().url(url).post(form.build()));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String postForm(String url, Map<String, String> params) {
        return httpPost(url, params, EncodeMode.RAW);
    }

    /**
     * POST as multipart/form-data: the parameters as text parts and the file under fileKey.
     */
    public static String uploadFile(String url, Map<String, String> params, File file, String fileKey) throws IOException {
        // Any IOException reaches the caller instead of becoming null, including one from reading
        // the file while sending.
        MultipartBody.Builder body = multipart(params);
        addFile(body, fileKey, file);
        return execute(new Request.Builder().url(url).post(body.build()));
    }

    /**
     * As uploadFile, with every file as its own part under the same fileKey.
     */
    public static String uploadFiles(String url, Map<String, String> params, List<File> files, String fileKey) throws IOException {
        MultipartBody.Builder body = multipart(params);
        for (File file : files) {
            addFile(body, fileKey, file);
        }
        return execute(new Request.Builder().url(url).post(body.build()));
    }

    private static MultipartBody.Builder multipart(Map<String, String> params) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return body;
    }

    private static void addFile(MultipartBody.Builder body, String fileKey, File file) {
        // The type is guessed from the file name's extension alone; an unknown extension falls
        // back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        body.addFormDataPart(fileKey, file.getName(), RequestBody.create(mediaType, file));
    }

    private static String execute(Request.Builder builder) throws IOException {
        // A blank cookie, as before the first Set-Cookie, means the request goes out without a
        // Cookie header.
        if (!StringUtils.isBlank(SessionCookies.sessionCookie)) {
            builder.header("Cookie", SessionCookies.sessionCookie);
        }
        Response response = client.newCall(builder.build()).execute();
        try {
            // Only the last Set-Cookie header is read, and split(";")[0] keeps "NAME=value" while
            // dropping attributes such as Path or Expires.
            String cookie = response.header("Set-Cookie");
            if (cookie != null) {
                SessionCookies.sessionCookie = cookie.split(";")[0];
            }
            // Any other status, even 201 or 204, gives e.g. "statusCode_404", so callers must
            // check for that prefix before using the result as a body.
            if (response.code() != 200) {
                return "statusCode_" + response.code();
            }
            return response.body().string();
        } finally {
            // Runs on every path, so the connection is released even on the status return.
            response.close();
        }
    }

    private static String encode(String value) {
        try {
            // Keys pass through here too, and a null becomes an empty string. UTF-8 is always
            // supported.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
