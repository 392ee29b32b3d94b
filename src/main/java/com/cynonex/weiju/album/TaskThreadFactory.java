/*
 * Creates each executor thread with the name "AsyncTask #n", where n counts up from 1 for each
 * thread this factory makes.
 */
package com.cynonex.weiju.album;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger counter = new AtomicInteger(1);

    public Thread newThread(Runnable r) {
        return new Thread(r, ("AsyncTask #" + counter.getAndIncrement()));
    }
}
