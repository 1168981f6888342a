/*
 * RxSubscriber passes its message straight to _onError when the device is online.
 */
package cn.obsaren.core.rx;

/**
 * description: 表示服务器返回的错误信息
 */

public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
