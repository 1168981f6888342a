// Stands in for the EaseMob chat SDK (no registry serves it): its file transfer. An http(s) URL is
// fetched with a GET (with the given headers); anything else is taken as a local path and copied.
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

public class HttpFileManager {

    // The storage server's URL goes unused: callers hand in whole URLs or local paths.
    public HttpFileManager(Context context, String storageUrl) {
    }

    public void downloadFile(String remoteUrl, String localFilePath, Map<String, String> headers,
                             CloudOperationCallback callback) {
        try {
            InputStream in;
            long total;
            if (remoteUrl.startsWith("http://") || remoteUrl.startsWith("https://")) {
                // as on a device, a path's non-ASCII characters go out percent-encoded (the JDK sends them raw)
                HttpURLConnection connection = (HttpURLConnection) new URL(URI.create(remoteUrl).toASCIIString()).openConnection();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    callback.onError("HTTP " + code + " for " + remoteUrl);
                    return;
                }
                in = connection.getInputStream();
                total = connection.getContentLength();
            } else {
                File source = new File(remoteUrl);
                in = new FileInputStream(source);
                total = source.length();
            }
            OutputStream out = new FileOutputStream(localFilePath);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        callback.onProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            callback.onSuccess(localFilePath);
        } catch (IOException e) {
            callback.onError(e.toString());
        }
    }
}
