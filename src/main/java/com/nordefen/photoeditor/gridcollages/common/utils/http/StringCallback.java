/*
 * Reports a code with a message on both success and failure.
 */
package com.nordefen.photoeditor.gridcollages.common.utils.http;

/**
 * Okhttp 请求回调
 */
public interface StringCallback {
    void onSuccess(int code, String msg);

    void onFail(int code, String msg);
}
