package com.cynonex.weiju.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread: at once when the caller is already on it, else posted to the
 * main looper.
 */
public class TaskExecutor {

    private static Handler mainHandler;

    public static void execute(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        synchronized (TaskExecutor.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(task);
    }
}
