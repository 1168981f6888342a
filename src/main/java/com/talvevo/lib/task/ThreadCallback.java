package com.talvevo.lib.task;

/**
 * A NetTask under another name, for screens whose work is not a network request; startThread
 * takes it the same way.
 */
public interface ThreadCallback extends NetTask {
}
