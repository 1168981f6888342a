/*
 * Generic envelope for server replies: a result code, message and success flag around a typed Data
 * payload, filled through the public fields.
 */
package cn.obsaren.core.api;

/**
 * description: 服务器返回的数据格式
 */

public class ResponseData<T> {
    public int ResultCode;
    public String Message;
    public boolean IsSuccess;
    public T Data;

    @Override
    public String toString() {
        return "ResponseData{" +
                "ResultCode=" + ResultCode +
                ", Message='" + Message + '\'' +
                ", IsSuccess=" + IsSuccess +
                ", Data=" + Data +
                '}';
    }
}
