package com.talvevo.lib.util;

import android.content.Context;

import com.bumptech.glide.load.c.c_2;
import com.bumptech.glide.load.c.d_2;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;


import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements l<d_2, InputStream> {

    private final OkHttpClient client;


    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public com.bumptech.glide.load.a.c_2<InputStream> a(d_2 model, int width, int height) {
        return new OkHttpStreamFetcher(client, model);
    }


    public static class Factory implements m<d_2, InputStream> {
        private static volatile OkHttpClient sharedClient;
        private OkHttpClient client;

        private static OkHttpClient getSharedClient() {
            if (sharedClient == null) {
                synchronized (Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }

            return sharedClient;
        }

        public Factory() {
            this(getSharedClient());
        }

        public Factory(OkHttpClient client) {
            this.client = client;
        }
        @Override
        public l<d_2, InputStream> a(Context context, c_2 factories) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }
}
