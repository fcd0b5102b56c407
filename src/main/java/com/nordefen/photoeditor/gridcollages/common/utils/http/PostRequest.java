/*
 * Performs one asynchronous form POST and delivers the outcome to a ResultCallback on the main
 * thread. The constructor builds a dedicated client from the given builder. execute registers the
 * call in CallManager under the tag and enqueues it. OkHttp then invokes onFailure or onResponse
 * on a background thread, and each first removes the tag. Failures reach the callback as code 999
 * for network errors or non-2xx responses and 998 for unparsable bodies.
 */
package com.nordefen.photoeditor.gridcollages.common.utils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PostRequest implements Callback {
    private String url;
    private Map<String, String> params;
    private ResultCallback<JSONObject> callback;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread constructed
     * this request.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private String tag;

    public PostRequest(String url, Map<String, String> params, String tag, OkHttpClient.Builder builder, ResultCallback<JSONObject> callback) {
        this.url = url;
        this.params = params;
        this.tag = tag;
        this.callback = callback;
        this.client = builder.build();
    }

    public void execute() {
        RequestBody requestBody = intiRequestBody();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        CallManager.getInstance().addCall(tag, call);
        call.enqueue(this);
    }

    public RequestBody intiRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
        }
        return builder.build();
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        CallManager.getInstance().removeCall(tag);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(999, "net work error");
                }
            });
        }
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {

        // The body is read here on the OkHttp thread, not inside the posted runnable. string()
        // consumes and closes the body, so it can be read only once.
        final String body = response.body().string();
        final boolean successful = response.isSuccessful();
        CallManager.getInstance().removeCall(tag);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // onSuccess runs inside this try, so an exception thrown by the callback
                    // itself is also reported as onFailure(998).
                    try {
                        if (successful) {
                            JSONObject jsonObject = new JSONObject(body);
                            callback.onSuccess(jsonObject);
                        }else {
                            callback.onFailure(999, "net work error");
                        }
                    }catch (Exception e){
                            e.printStackTrace();
                            callback.onFailure(998, "data error");
                    }
                }
            });
        }
    }
}
