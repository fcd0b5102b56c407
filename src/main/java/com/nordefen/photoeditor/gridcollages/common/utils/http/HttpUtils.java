/*
 * Sends signed form posts and downloads files through the client held by OkHttpManager, which must
 * be initialized first. A parameter map is turned into JSON with URL-encoded keys and values,
 * signed, and posted as the form fields "data" and "sig". doPost waits for the reply, while
 * doSyncPost hands the post to PostRequest as an asynchronous call. The two download methods
 * stream a response body to filePath + fileName and report to a Handler with what 100 for
 * progress, 101 for completion and 102 for failure.
 */
package com.nordefen.photoeditor.gridcollages.common.utils.http;

import android.os.Handler;
import android.os.Message;

import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Okhttp请求包装工具类
 */
public class HttpUtils {
    private final static String SECRET_KEY = "YOUR_SIGNATURE_SECRET";


    /**
     * Hashes SECRET_KEY followed by sl, in that order, through CommonUtils.MD5Encode.
     */
    public static String signature(String sl){
        StringBuffer sb = new StringBuffer();
        sb.append(SECRET_KEY);
        sb.append(sl);
        return  CommonUtils.MD5Encode(sb.toString());
    }

    /**
     * Null params give null. The signature is computed over the exact JSON string placed in
     * "data", so the two fields agree only if that string is not altered after signing.
     */
    public static Map<String, String> getPostData(Map params) {
        if (params == null) {
            return null;
        }

        Map<String, String> data = new HashMap<>();
        String json = changeToJsonString(params);

        data.put("data", json);
        data.put("sig", signature(json));

        return data;
    }

    /**
     * Each key and value is URL-encoded as UTF-8 before going into the JSON, and values pass
     * through String.valueOf first. So a null value becomes "null" and "a b" becomes "a+b". Any
     * exception, including one from a non-String key, ends the loop, and the object built so far
     * is returned.
     */
    public static String changeToJsonString(Map params) {
        JSONObject tmp=new JSONObject();
        try {
            for (String s : (Set<String>) params.keySet()) {
                String key = s;
                String value = String.valueOf(params.get(key));
                tmp.put(URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(value, "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp.toString();
    }

    /**
     * This is a blocking call, so it must run off the main thread. It returns the parsed body for
     * a 2xx response. It returns null for any other status, a network error, or a body that is not
     * a JSON object. The response is closed in every case. With null params the form is empty but
     * the request is still sent.
     */
    public static  JSONObject doPost(String url, Map params){
        Map<String, String> data = getPostData(params);
        JSONObject jsonObject;
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (params != null && data.size() > 0) {
            for (String key : data.keySet()) {
                formBodyBuilder.add(key, data.get(key));
            }
        }
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Response response = null;
        try {
            response = OkHttpManager.getInstance().getOkHttpClient().newCall(request).execute();

            if (response.isSuccessful()) {
                jsonObject=new JSONObject(response.body().string());
                return jsonObject;
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

    /**
     * 异步post
     * @param url url
     * @param params params
     * @param tag tag
     * @param callback callback
     */

    public static void doSyncPost(String url, Map<String, String> params, String tag, ResultCallback<JSONObject> callback){
        // Derives a builder from the shared client, which keeps its interceptors, and sets the
        // timeouts; PostRequest then builds the client and enqueues the call. The method returns
        // at once, and the callback runs later on the main thread.
        Map<String, String> data = getPostData(params);
        OkHttpClient.Builder builder= OkHttpManager.getInstance().getOkHttpClientBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);
        PostRequest postRequest=new PostRequest(url,data,tag,builder,callback);
        postRequest.execute();
    }

    /**
     * 下载网络文件
     * @param url 网络文件Url
     * @param fileName 文件名
     * @param filePath 本地路径
     * @param downHandler handler
     */
    public static void downloadFile(final  String url, final String fileName, final String filePath, final Handler downHandler){
        // This is a blocking download. Each read of up to 1024 bytes sends a what=100 message
        // whose arg1 and obj both hold the percentage, sum / totalLen * 100 truncated: 512 of 2048
        // bytes gives 25. Without a length from the server, contentLength is -1 and every report
        // is 0. An invalid url, a non-2xx status or an I/O error sends what=102.
        Response response = null;
        FileOutputStream fos = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            OkHttpClient.Builder builder= OkHttpManager.getInstance().getOkHttpClientBuilder();
            builder.connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS);
            OkHttpClient client=builder.build();
            response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                long totalLen = response.body().contentLength();
                InputStream inputStream = response.body().byteStream();
                int len;
                // Plain concatenation, so filePath must end with its separator.
                String  localPath = filePath + fileName;
                File localFile = new File(localPath);
                fos = new FileOutputStream(localFile);
                int sum=0;
                byte[] buf = new byte[1024];
                while (true) {
                    len = inputStream.read(buf);
                    // The final read returns -1, which adds nothing to sum but still sends one
                    // more progress message before the loop ends.
                    sum+=Math.max(len, 0);
                    float sumF=sum;
                    int percent=totalLen > 0 ? (int)(((sumF/totalLen)*100f)) : 0;

                    if (downHandler!=null){
                        Message message =new Message();
                        message.what=100;
                        message.arg1=percent;
                        message.obj=percent;
                        downHandler.sendMessage(message);
                    }
                    if (len > 0) {
                        fos.write(buf, 0, len);
                    } else {
                        break;
                    }

                }
                if (downHandler!=null){
                    downHandler.sendEmptyMessage(101);
                }
                fos.close();
                inputStream.close();
            } else if (downHandler != null) {
                downHandler.sendEmptyMessage(102);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (downHandler != null) {
                downHandler.sendEmptyMessage(102);
            }
        } finally {
            closeQuietly(fos);
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Works like downloadFile, but every message carries sceneIndex in arg2 and fileName in obj,
     * so one Handler can tell parallel downloads apart. The what=101 message also carries the last
     * percentage in arg1. The request is built before the try, so an invalid url throws to the
     * caller instead of sending what=102.
     */
    public static void downloadSceneFile(final String url, final String fileName, final String filePath,final int sceneIndex,  final Handler downHandler){
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        FileOutputStream fos = null;
        try {
            OkHttpClient.Builder builder= OkHttpManager.getInstance().getOkHttpClientBuilder();
            builder.connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS);
            OkHttpClient client=builder.build();
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                long totalLen = response.body().contentLength();
                InputStream inputStream = response.body().byteStream();
                int len;
                int percent;
                String localPath = filePath + fileName;
                File localFile = new File(localPath);

                fos = new FileOutputStream(localFile);
                int sum = 0;
                byte[] buf = new byte[1024];
                while (true) {
                    len = inputStream.read(buf);
                    sum += Math.max(len, 0);
                    float sumF = sum;
                    percent = totalLen > 0 ? (int) (((sumF / totalLen) * 100f)) : 0;

                    if (downHandler != null) {
                        Message message = new Message();
                        message.what = 100;
                        message.arg1 = percent;
                        message.arg2 = sceneIndex;
                        message.obj = fileName;
                        downHandler.sendMessage(message);
                    }
                    if (len > 0) {
                        fos.write(buf, 0, len);
                    } else {
                        break;
                    }

                }
                if (downHandler != null) {
                    Message message = new Message();
                    message.what = 101;
                    message.arg1 = percent;
                    message.arg2 = sceneIndex;
                    message.obj = fileName;
                    downHandler.sendMessage(message);
                }
                fos.close();
                inputStream.close();
            } else {
                // Turns a non-2xx status into an exception so it takes the same catch path and
                // sends what=102.
                throw new IOException("HTTP " + response.code());
            }
        }catch (Exception e){
            e.printStackTrace();
            if (downHandler != null) {
                Message message = new Message();
                message.what = 102;
                message.arg2 = sceneIndex;
                message.obj = fileName;
                downHandler.sendMessage(message);
            }
        } finally {
            closeQuietly(fos);
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Null is ignored and a failing close is only logged. The download methods call it in finally,
     * so the stream is closed even after an exception.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
