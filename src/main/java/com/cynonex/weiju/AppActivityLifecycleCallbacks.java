package com.cynonex.weiju;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;

/**
 * Tells when the app comes to the front and goes to the back (counts its started activities), and
 * while it is in front runs the unread-message fetch every 30 seconds on a background thread
 * (ScheduleUnreadFetch starts it, StopUnreadFetch stops it).
 */
public class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /** The callbacks the running application registered (one per process). */
    private static AppActivityLifecycleCallbacks current;

    private int startedActivities;

    final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "unread-fetch");
            thread.setDaemon(true);
            return thread;
        }
    });

    final Runnable fetchUnreadTask = new StartUnreadFetchService(this);

    ScheduledFuture<?> scheduledFuture;

    public AppActivityLifecycleCallbacks() {
        current = this;
    }

    /** Whether one of the app's activities is started. */
    public static boolean isInForeground() {
        AppActivityLifecycleCallbacks callbacks = current;
        return callbacks != null && callbacks.startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            executor.execute(new ScheduleUnreadFetch(this));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            executor.execute(new StopUnreadFetch(this));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
