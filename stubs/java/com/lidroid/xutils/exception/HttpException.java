// Stands in for xUtils' HttpException (com.lidroid.xutils, not served).
package com.lidroid.xutils.exception;

/**
 * Carries no exception code here, unlike xUtils' HttpException, which has getExceptionCode.
 */
public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
