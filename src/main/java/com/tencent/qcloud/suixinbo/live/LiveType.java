/*
 * Enumerates two constants, TYPE_LEARN and TYPE_STAFF_SHOW, that carry no data.
 */
package com.tencent.qcloud.suixinbo.live;

public enum LiveType {
    TYPE_LEARN,
    TYPE_STAFF_SHOW
}
