// Stands in for xUtils' HttpHandler (com.lidroid.xutils, not served): one running download, which
// posts its callbacks to the main Looper and can be cancelled.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
    private static final int RATE = 1000; // ms between onLoading calls

    private final String url;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public HttpHandler(String url, File target, boolean autoResume, RequestCallBack<T> callback) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.callback = callback;
    }

    /** Stops the download; no callback follows. */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        post(callback::onStart);
        HttpURLConnection conn = null;
        try {
            long existing = autoResume && target.exists() ? target.length() : 0;
            // as on a device, a path's non-ASCII characters go out percent-encoded (the JDK sends them raw)
            conn = (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
            conn.setConnectTimeout(15000);
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            // Only one attempt is made: an error goes straight to onFailure, without the retries
            // xUtils makes.
            int code = conn.getResponseCode();
            if (code == 416 && existing > 0) {
                // the file is already complete
                succeed();
                return;
            }
            if (code >= 300) {
                throw new HttpException(code + " " + conn.getResponseMessage());
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? existing : 0;
            long length = conn.getContentLength();
            long total = length < 0 ? -1 : current + length;
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long lastPost = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastPost >= RATE) {
                        lastPost = now;
                        postLoading(total, current);
                    }
                }
            }
            if (!cancelled) {
                postLoading(total, current);
                succeed();
            }
        } catch (HttpException e) {
            post(() -> callback.onFailure(e, e.getMessage()));
        } catch (IOException e) {
            post(() -> callback.onFailure(new HttpException(e), e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void succeed() {
        post(() -> callback.onSuccess((T) target));
    }

    private void postLoading(final long total, final long current) {
        post(() -> callback.onLoading(total, current));
    }

    private void post(final Runnable action) {
        mainHandler.post(() -> {
            if (!cancelled) {
                action.run();
            }
        });
    }
}
