/*
 * Plugs OkHttp into Glide as the loader for GlideUrl models: the Factory hands one client to each
 * loader it builds, and each loader makes a new OkHttpStreamFetcher per request with that client.
 */
package com.talvevo.lib.util;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;


import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;


    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Width and height are ignored; the full image is fetched.
        return new OkHttpStreamFetcher(client, model);
    }


    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Created once on demand and shared by every factory built without its own client;
         * volatile plus the second check inside the class lock keeps two threads from creating two
         * clients.
         */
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

        /**
         * Lets callers supply a configured client instead of the shared default.
         */
        public Factory(OkHttpClient client) {
            this.client = client;
        }
        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
