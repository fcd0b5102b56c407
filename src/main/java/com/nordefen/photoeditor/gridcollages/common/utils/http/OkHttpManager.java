/*
 * Owns the app's shared OkHttpClient and builds the common parameter maps sent to the server.
 * init() must be called before getOkHttpClient or getOkHttpClientBuilder. Until then the client is
 * null and getOkHttpClientBuilder throws NullPointerException. Builders from
 * getOkHttpClientBuilder start from the shared client's settings, including SERVER_REWRITE, so
 * every request HttpUtils sends passes through the host rewrite.
 */
package com.nordefen.photoeditor.gridcollages.common.utils.http;

import android.content.Context;

import com.nordefen.photoeditor.gridcollages.common.utils.DeviceInfo;
import com.nordefen.photoeditor.gridcollages.common.utils.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpManager {
    /**
     * System property holding a base address such as http://127.0.0.1:8080. When set, a request
     * for http(s)://HOST/PATH goes to BASE/HOST/PATH instead; unset, the hosts are used as written.
     */
    public static final String SERVER_PROPERTY = "gridcollages.server";

    public static final Interceptor SERVER_REWRITE = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The property is read on each request, so setting or clearing it takes effect without
            // rebuilding the client. A value that HttpUrl.parse rejects leaves requests untouched.
            String base = System.getProperty(SERVER_PROPERTY);
            HttpUrl server = base == null ? null : HttpUrl.parse(base);
            HttpUrl url = request.url();
            // Requests already aimed at the base host and port pass unchanged. Otherwise only
            // host, path and query carry over: the original scheme and port are dropped.
            // substring(1) removes the path's leading slash before its segments follow the host
            // segment, and a missing query stays missing.
            if (server != null && !(url.host().equals(server.host()) && url.port() == server.port())) {
                url = server.newBuilder().addPathSegment(url.host()).addEncodedPathSegments(url.encodedPath().substring(1))
                        .encodedQuery(url.encodedQuery()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    };

    private static OkHttpManager instance;
    private OkHttpClient client;

    private OkHttpManager() {
    }

    public static OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }

        return instance;
    }

    /**
     * Locale strings containing "zh", such as "zh_CN" or "zh_TW", are sent as plain "zh". Others,
     * like "en_US", pass unchanged.
     */
    public Map getBaseParam(Context context) {
        Map map = new HashMap();
        map.put("os_ver", NetworkUtils.getAndroidOsVersion());
        map.put("client_ver", String.valueOf(NetworkUtils.getApkVersion(context)));
        map.put("android_id", NetworkUtils.getAndroidID(context));
		String lang = NetworkUtils.getLocale(context).toString();
		if(lang.contains("zh")){
			lang = "zh";
		}
        map.put("language", lang);
        map.put("timezone", NetworkUtils.getDefaultTimeZone());
        map.put("client_id", "61");
        return map;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public OkHttpClient.Builder getOkHttpClientBuilder() {
        return client.newBuilder();
    }

    /**
     * 获取请求配置参数服务-封装后参数
     * @param context
     * @return
     */
    public Map getServerConfigBaseParam(Context context) {
        Map map = new HashMap();
        map.put("os_ver", NetworkUtils.getAndroidOsVersion());
        map.put("ver", String.valueOf(NetworkUtils.getApkVersion(context)));

        map.put("pkg_name", context.getPackageName());
        map.put("aid", NetworkUtils.getAndroidID(context));

        map.put("timezone", NetworkUtils.getDefaultTimeZone());
        map.put("cid", "61");
        map.put("model_code", DeviceInfo.getDeviceModel());
        return map;
    }

    public synchronized void init() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(SERVER_REWRITE)
                .build();
    }
}
