/*
 * Keeps a process-wide, lazily created stack of live activities in creation order, fed by
 * WeijuActivityBase's onCreate and onDestroy. The newest entry counts as the top. It is used for
 * lookups, as the task to bring forward, and as the starting point when finishing everything. The
 * stack is only created on the first addActivity, so every reader checks it for null first.
 */
package com.cynonex.weiju.ui.activity;

import android.app.Activity;
import android.content.Context;

import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.utils.Logger2;

import java.util.Iterator;
import java.util.Stack;

public class ActivityManager {
    private static final String TAG = ActivityManager.class.getSimpleName();

    private static ActivityManager mActivityManager = null;

    private Stack<Activity> mActivityStack = null;

    public static ActivityManager instance() {
        if (mActivityManager == null) {
            mActivityManager = new ActivityManager();
        }
        return mActivityManager;
    }

    public void addActivity(Activity activity) {
        if (mActivityStack == null) {
            mActivityStack = new Stack<Activity>();
        }
        mActivityStack.add(activity);
        Logger2.debug(TAG, "Stack size = " + mActivityStack.size());
    }

    public Activity getTopActivity() {
        if (mActivityStack != null && mActivityStack.size() > 0) {
            return mActivityStack.lastElement();
        }
        return null;
    }

    public void removeActivity(Activity activity) {
        if (mActivityStack == null || mActivityStack.size() <= 0 || activity == null) {
            return;
        }
        // Stack.remove drops only the first equal entry and does nothing when the activity is
        // absent.
        mActivityStack.remove(activity);
        Logger2.debug(TAG, "Stack size = " + mActivityStack.size());
    }

    public boolean hasMainActivity() {
        if (mActivityStack != null && mActivityStack.size() > 0) {
            for (Activity activity : mActivityStack) {
                // Uses instanceof, so subclasses of MainActivity also count.
                if (activity instanceof MainActivity) {
                    return true;
                }
            }
        }
        return false;
    }

    public void finishAllActivity() {
        if (mActivityStack == null) {
            return;
        }
        while (mActivityStack.size() > 0) {
            Activity activity = getTopActivity();
            if (activity == null) {
                break;
            }
            activity.finish();
            // finish() only schedules destruction, so this explicit removal is what shrinks the
            // stack and ends the loop; the later removal from onDestroy then finds nothing.
            removeActivity(activity);
        }
    }

    public void moveTaskToFront() {
        Activity activity = getTopActivity();
        if (activity != null) {
            android.app.ActivityManager am =
                    (android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // With flags 0 the task of the newest tracked activity is simply raised; an empty
            // stack does nothing.
            am.moveTaskToFront(activity.getTaskId(), 0);
        }
    }
}
