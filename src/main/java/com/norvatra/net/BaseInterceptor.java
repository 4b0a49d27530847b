package com.norvatra.net;

import android.content.Context;
import android.text.TextUtils;

import com.norvatra.utils.SpUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor of every app request (OkhttpUtil and the Retrofit clients). It adds the signed-in
 * user's accessToken header and is the one place that reads the server setting: the system
 * property adas.server (e.g. http://127.0.0.1:8090), when set, replaces scheme, host and port of
 * each request. Without it the URLs go out as written.
 */
public class BaseInterceptor implements Interceptor {
    public static final String SERVER_PROPERTY = "adas.server";
    private Context context;

    public BaseInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder().url(serverUrl(request.url()));
        String token = SpUtil.getString(context, "accessToken", "");
        if (!TextUtils.isEmpty(token)) {
            builder.header("accessToken", token);
        }
        return chain.proceed(builder.build());
    }

    private static HttpUrl serverUrl(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        HttpUrl target = HttpUrl.get(server);
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}
