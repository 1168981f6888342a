package com.huawei.android.pushagent.api;

/**
 * Stand-in for the Huawei push SDK's PushException.
 */
public class PushException extends Exception {

    public PushException(String message) {
        super(message);
    }
}
