/*
 * Runs on its own named thread and asks f.a for an e_2 using the owner's d and b(), falling back
 * to a new e_2 built from d. The e_2 goes to the owner only when V() is true; otherwise the
 * owner's a() is logged.
 */
package com.huawei.android.pushagent.b.b;

import com.huawei.android.pushagent.a.e_2;
import com.huawei.android.pushagent.c.c.f;

class b_2 extends Thread {
    final a_2 a;

    b_2(a_2 owner, String threadName) {
        super(threadName);
        this.a = owner;
    }

    @Override
    public void run() {
        try {
            e_2 boundedPushTrsMsg = f.a(this.a.d, this.a.b());
            if (boundedPushTrsMsg == null) {
                boundedPushTrsMsg = new e_2(this.a.d);
            }
            if (boundedPushTrsMsg.V()) {
                a_2.access$4500(this.a, boundedPushTrsMsg);
            } else {
                com.huawei.android.pushagent.c.a.e_2.b("PushLogSC2705", "query trs error:" + this.a.a());
            }
        } catch (Exception e) {
            // Any failure is logged and the thread just ends.
            com.huawei.android.pushagent.c.a.e_2.c("PushLogSC2705", e.toString(), e);
        }
    }
}
