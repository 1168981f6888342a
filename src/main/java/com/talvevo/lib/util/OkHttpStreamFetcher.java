/*
 * Serves Glide image requests through OkHttp: it copies the GlideUrl and its headers into a
 * blocking call, fails on a non-2xx status, and returns the body as a stream limited to the
 * reported content length. The stream and body are kept in fields so cleanup can close them after
 * Glide has read the data.
 */
package com.talvevo.lib.util;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements DataFetcher {
	private final OkHttpClient client;
	private final GlideUrl url;
	private InputStream stream;
	private ResponseBody responseBody;

	public OkHttpStreamFetcher(OkHttpClient client, GlideUrl url) {
		this.client = client;
		this.url = url;
	}

	@Override
	public Object loadData(Priority priority) throws Exception {
		return fetchStream(priority);
	}

	public InputStream fetchStream(Priority priority) throws Exception {
		Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());

		for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
			String key = headerEntry.getKey();
			requestBuilder.addHeader(key, headerEntry.getValue());
		}

		Request request = requestBuilder.build();
		Response response = client.newCall(request).execute();
		// Stored before the status check so cleanup still closes the body when the request fails.
		responseBody = response.body();
		if (!response.isSuccessful()) {
			throw new IOException("Request failed with code: " + response.code());
		}

		long contentLength = responseBody.contentLength();
		stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
		return stream;
	}

	@Override
	public void cleanup() {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {}
		if (responseBody != null) {
			responseBody.close();
		}
	}

	@Override
	public String getId() {
		// Glide uses this as the cache key, so equal URLs share cached results.
		return url.getCacheKey();
	}

	@Override
	public void cancel() {}

}
