/*
 * Tracks in-flight OkHttp calls by tag: PostRequest adds a call when it enqueues it and removes it
 * in either callback. A tag maps to one call, so reusing a tag replaces the earlier entry. Null or
 * empty tags and null calls are not stored.
 */
package com.nordefen.photoeditor.gridcollages.common.utils.http;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

public class CallManager {
    private static CallManager instance;
    private ConcurrentHashMap<String,Call>  calls;

    private CallManager() {
        calls = new ConcurrentHashMap<>();
    }

    public static CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    public void addCall(String tag, Call call) {
        if (call != null && !TextUtils.isEmpty(tag)) {
            calls.put(tag, call);
        }
    }

    public void removeCall(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            calls.remove(tag);
        }
    }
}
