package com.talvevo.lib.util;

import com.bumptech.glide.i;
import com.bumptech.glide.load.a.c_2;
import com.bumptech.glide.load.c.d_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements c_2 {
	private final OkHttpClient client;
	private final d_2 url;
	private InputStream stream;
	private ResponseBody responseBody;

	public OkHttpStreamFetcher(OkHttpClient client, d_2 url) {
		this.client = client;
		this.url = url;
	}

	@Override
	public Object a(i priority) throws Exception {
		return fetchStream(priority);
	}

	public InputStream fetchStream(i priority) throws Exception {
		Request.Builder requestBuilder = new Request.Builder().url(url.b());

		for (Map.Entry<String, String> headerEntry : url.c().entrySet()) {
			String key = headerEntry.getKey();
			requestBuilder.addHeader(key, headerEntry.getValue());
		}

		Request request = requestBuilder.build();
		Response response = client.newCall(request).execute();
		responseBody = response.body();
		if (!response.isSuccessful()) {
			throw new IOException("Request failed with code: " + response.code());
		}

		long contentLength = responseBody.contentLength();
		stream = com.bumptech.glide.h.b_2.a(responseBody.byteStream(), contentLength);
		return stream;
	}

	@Override
	public void a() {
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
	public String b() {
		return url.d();
	}

	@Override
	public void cancel() {}

}
