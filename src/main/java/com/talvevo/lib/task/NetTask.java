/*
 * The contract between a screen and its background work, split by thread so that only handleAction
 * touches views.
 */
package com.talvevo.lib.task;

import android.os.Message;

/**
 * A background request started by the base activity or fragment with startThread(task, what).
 * run(what) is called on a worker thread and returns the response text. The base then posts a
 * Message with what = the same code and obj = that text to the main thread, where handleAction
 * gets it.
 */
public interface NetTask {

    /**
     * what is the code given to startThread, so one task can serve several requests.
     */
    String run(int what);

    void handleAction(Message msg);
}
