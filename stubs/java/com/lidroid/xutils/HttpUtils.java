// Stands in for xUtils' HttpUtils (com.lidroid.xutils, not served): file downloads over HttpURLConnection.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

    /** Downloads url into target on a background thread; with autoResume a partial target is continued. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<>(url, new File(target), autoResume, callback);
        // Each download gets its own new thread here, whereas xUtils runs its handlers on a shared
        // thread pool.
        new Thread(handler).start();
        return handler;
    }
}
