package com.cynonex.weiju.ui.image;

import android.os.AsyncTask;

/**
 * An AsyncTask that can tell whether an earlier task is done, so a new one is started only then.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /** Whether task is absent, finished or cancelled. */
    public static boolean isTaskStopped(MyAsyncTask<?, ?, ?> task) {
        return task == null || task.isCancelled() || task.getStatus() == Status.FINISHED;
    }
}
