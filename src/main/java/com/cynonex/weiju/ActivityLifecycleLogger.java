/*
 * Logs each activity lifecycle event at verbose level under the application's tag. Once registered
 * with the application, it receives every activity's lifecycle callbacks. Each callback writes the
 * activity's simple class name followed by a word naming the event. No callback changes any state.
 */
package com.cynonex.weiju;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds the application passed to the constructor; none of the callbacks here depend on it.
     */
    final WeijuApplication app;

    ActivityLifecycleLogger(WeijuApplication application) {
        this.app = application;
    }

    public void onActivityStopped(Activity activity) {
        // getSimpleName drops the package, so a stopped activity class com.x.MainActivity logs as
        // "MainActivity stop".
        com.cynonex.weiju.utils.Logger2.verbose(WeijuApplication.TAG, activity.getClass().getSimpleName() + " stop");
    }

    public void onActivityStarted(Activity activity) {
        com.cynonex.weiju.utils.Logger2.verbose(WeijuApplication.TAG, activity.getClass().getSimpleName() + " start");
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        com.cynonex.weiju.utils.Logger2.verbose(WeijuApplication.TAG, activity.getClass().getSimpleName() + " SaveInstanceState");
    }

    public void onActivityResumed(Activity activity) {
        com.cynonex.weiju.utils.Logger2.verbose(WeijuApplication.TAG, activity.getClass().getSimpleName() + " Resume");
    }

    public void onActivityPaused(Activity activity) {
        com.cynonex.weiju.utils.Logger2.verbose(WeijuApplication.TAG, activity.getClass().getSimpleName() + " Pause");
    }

    public void onActivityDestroyed(Activity activity) {
        com.cynonex.weiju.utils.Logger2.verbose(WeijuApplication.TAG, activity.getClass().getSimpleName() + " Destroy");
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        com.cynonex.weiju.utils.Logger2.verbose(WeijuApplication.TAG, activity.getClass().getSimpleName() + " Create");
    }
}
