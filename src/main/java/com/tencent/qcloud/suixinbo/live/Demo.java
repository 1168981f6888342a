/*
 * Declares an empty class with no fields or methods.
 */
package com.tencent.qcloud.suixinbo.live;

public class Demo {
}
