package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the Xiaomi push SDK's MiPushMessage: a message from the push server.
 */
public class MiPushMessage implements Serializable {

    /**
     * Unlike the SDK's MiPushMessage, this stub has no getContent() getter.
     */
    String content;
    String topic;
    String alias;
    boolean notified;

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isNotified() {
        return notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", topic=" + topic + ", alias=" + alias
                + ", notified=" + notified + "}";
    }
}
