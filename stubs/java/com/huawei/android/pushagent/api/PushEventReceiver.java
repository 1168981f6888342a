package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

/**
 * Stand-in for the Huawei push SDK's PushEventReceiver, the base of the app's push receiver.
 */
public class PushEventReceiver extends PushReceiver {
}
