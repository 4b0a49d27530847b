package com.beltatro.adas.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Plain HTTP to the connected device (its port 8080). Device URLs are used as they are, not
 * pointed at the backend.
 */
public class HttpManager {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * GETs url in the background; the result arrives in callback on OkHttp's thread.
     */
    public static void downloadFile(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }
}
