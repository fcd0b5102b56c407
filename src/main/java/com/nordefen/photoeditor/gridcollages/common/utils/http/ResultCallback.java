/*
 * Receives a result of type T, or an error code with message.
 */
package com.nordefen.photoeditor.gridcollages.common.utils.http;

/**
 * Okhttp 请求回调
 */
public interface ResultCallback<T> {
    void onSuccess(T t);

    void onFailure(int code, String msg);
}
