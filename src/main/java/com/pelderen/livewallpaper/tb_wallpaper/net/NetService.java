/*
 * Builds Retrofit Api clients lazily and keeps one per endpoint for the life of the process.
 * getRestApi picks the static slot for the requested ApiType and creates it on first use through
 * createApiCachePair. That method gets the disk cache first, then builds an OkHttp client and a
 * Retrofit instance around it. Every client created here shares one static Cache under the app
 * cache directory and decodes bodies with Gson.
 */
package com.pelderen.livewallpaper.tb_wallpaper.net;

import android.content.Context;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class NetService {

    public enum ApiType {
        DIRECT,
        TRANSLATE,
        API,
        HARVESTER
    }

    private static final String DIRECT_URL = "http://api.wallpaper.example";
    private static final String CDN_URL = "http://cdn.wallpaper.example";
    private static final String HARVESTER_URL = "http://harvester.wallpaper.example";

    private static final String RETROFIT_CACHE_DIR = "retrofit-cache";
    /**
     * Cache limit in bytes: 5 * 1024 * 1024 = 5,242,880, or 5 MiB. The one shared Cache holds this
     * budget for both endpoints.
     */
    private static final int RETROFIT_CACHE_SIZE = 5 * 1024 * 1024;

    /**
     * These apply per client: a connect or a read that stalls for more than 30 seconds fails the
     * call.
     */
    private static final int CONNECT_TIMEOUT_SECONDS = 30;
    private static final int READ_TIMEOUT_SECONDS = 30;

    private static ApiCachePair direct;
    private static ApiCachePair cdn;
    private static ApiCachePair harvester;
    private static Cache cache;

    /**
     * Groups a built Api with the Cache that its OkHttp client writes to.
     */
    private static class ApiCachePair {
        public Cache cache;
        public Api api;
    }

    /**
     * Returns the same Api instance on every call for a type once it exists. The Context is only
     * used on the first call for that type, to find the cache directory, so later calls ignore it.
     */
    public static Api getRestApi(ApiType type, Context context) {
        switch (type) {
            case DIRECT:
                if (direct == null) {
                    direct = createApiCachePair(DIRECT_URL, context);
                }
                return direct.api;
            case HARVESTER:
                if (harvester == null) {
                    harvester = createApiCachePair(HARVESTER_URL, context);
                }
                return harvester.api;
            // Any type without a slot, including TRANSLATE and API, is rejected here.
            default:
                throw new IllegalArgumentException();
        }
    }

    private static ApiCachePair createApiCachePair(String baseUrl, Context context) {
        ApiCachePair ret = new ApiCachePair();
        // The Cache has to exist before createApi, which hands it to the OkHttp builder.
        ret.cache = createCache(context);
        ret.api = createApi(baseUrl, ret.cache);
        return ret;
    }

    private static Cache createCache(Context context) {
        File retrofitCacheDir = new File(context.getCacheDir(), RETROFIT_CACHE_DIR);
        // The directory check runs on every call, even when the shared Cache already exists, and
        // the result of mkdirs is not checked.
        if (!retrofitCacheDir.exists()) {
            retrofitCacheDir.mkdirs();
        }
        // Only the first call constructs the Cache, so both endpoints write into the same
        // directory under one size budget.
        if (cache == null) {
            cache = new Cache(retrofitCacheDir, RETROFIT_CACHE_SIZE);
        }
        return cache;
    }

    private static Api createApi(String baseUrl, Cache cache) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .cache(cache);

        // create(Api.class) returns a Retrofit proxy whose calls resolve relative paths against
        // baseUrl and decode responses with Gson.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build()
                .create(Api.class);
    }
}
