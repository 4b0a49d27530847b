package com.norvatra.utils;

import android.content.Context;

import com.norvatra.net.BaseInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain OkHttp requests (GET, form POST, multipart upload). Each request passes through
 * BaseInterceptor built with the caller's Context; the callback is delivered on the main thread.
 */
public class OkhttpUtil {
    private static final int DEFAULT_TIMEOUT = 10;
    /**
     * Shared by every request, so connections and threads are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .build();

    public static void okHttpGet(String url, CallBackUtil callBack, Context context) {
        okHttpGet(url, null, callBack, context);
    }

    /**
     * The params go into the query string.
     */
    public static void okHttpGet(String url, Map<String, String> paramsMap, CallBackUtil callBack, Context context) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        request(new Request.Builder().url(urlBuilder.build()).get().build(), callBack, context);
    }

    /**
     * The params are sent as a url-encoded form.
     */
    public static void okHttpPost(String url, Map<String, String> paramsMap, CallBackUtil callBack, Context context) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        request(new Request.Builder().url(url).post(formBuilder.build()).build(), callBack, context);
    }

    /**
     * Multipart POST: the params as text parts, then the file in the part named fileKey.
     * fileType is the file's media type; a value that is not one leaves the part untyped.
     */
    public static void okHttpUploadFile(String url, File file, String fileKey, String fileType, Map<String, String> paramsMap, CallBackUtil callBack, Context context) {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        bodyBuilder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse(fileType), file));
        request(new Request.Builder().url(url).post(bodyBuilder.build()).build(), callBack, context);
    }

    private static void request(Request request, final CallBackUtil callBack, Context context) {
        OkHttpClient client = CLIENT.newBuilder().addInterceptor(new BaseInterceptor(context)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        callBack.onSuccess(call, response);
                    } else {
                        callBack.onError(call, new IOException("HTTP " + response.code() + " " + response.message()));
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
