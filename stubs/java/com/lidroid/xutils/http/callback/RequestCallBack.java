// Stands in for xUtils' RequestCallBack (com.lidroid.xutils, not served): a request's callbacks, on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;

/**
 * Has no onCancelled, rate or user tag here, unlike xUtils' RequestCallBack.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** total is -1 when the server sends no length. */
    public void onLoading(long total, long current) {
    }

    public abstract void onSuccess(T result);

    public void onFailure(HttpException error, String msg) {
    }
}
