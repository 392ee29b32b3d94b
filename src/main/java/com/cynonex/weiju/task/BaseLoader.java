package com.cynonex.weiju.task;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.net.AsyncCallback;
import com.cynonex.weiju.net.NetworkError.ErrorKind;
import com.cynonex.weiju.result.ServiceException;

/**
 * Basic loader to load async and sync data from database and network.
 * 
 */
public class BaseLoader extends AsyncTaskLoader implements AsyncCallback.ErrorListener,
        IntentConstants {

    private static final String TAG = BaseLoader.class.getCanonicalName();
    
    /**
     * The loading flag. when start loading, set this as true. when loading is 
     * finished, set this as false.
     */
    public volatile boolean loading = true;

    /**
     * The result of background loading.
     */
    public ServiceException result = new ServiceException(ServiceException.ResultCode.FAILED);
    
    /**
     * Loading request parameters.
     */
    protected Bundle arguments;

    /**
     * The loading arguments under the name some subclasses read them by.
     */
    protected Bundle mArguments;

    /**
     * Application context.
     */
    protected Context context;

    /**
     * Currently running request.
     */
    private AsyncCallback task;

    /**
     * Runs on the loader's worker thread, so subclasses can block in onLoad until their request
     * completes.
     */
    @Override
    public Object loadInBackground() {
        return buildResult();
    }

    /**
     * Construct BaseLoader.
     * @param context Application context
     * @param arguments Loading arguments
     */
    public BaseLoader(Context context, Bundle arguments) {
        // The application context and the arguments are kept for subclasses, which read both
        // inside onLoad.
        super(context);
        this.context = context;
        this.arguments = arguments;
        this.mArguments = arguments;
    }

    /**
     * Is ready to load.
     * @return
     * <ul>
     * <li>true : ready to load</li>
     * <li>false : not ready to load</li>
     * </ul>
     */
    public static boolean isReady() {
        return true;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Always forces a fresh load on start; a previously delivered result is never reused.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    /**
     * Process the loading request.
     * @return
     * The result with {@link ServiceException}.
     */
    public ServiceException buildResult() {
        onLoad(getId());
        // If onLoad sets result to null, it is replaced with code 514, so callers always get a
        // non-null ServiceException.
        if (result == null) {
            result = new ServiceException(ServiceException.ResultCode.FAILED);
        }

        return result;
    }

    /**
     * Called to load the data of the given loader id.
     * @param id
     */
    public void onLoad(int id) {
    }

    /**
     * Start sending request.
     * @param task The request.
     */
    public void start(AsyncCallback task) {
        loading = true;
        this.task = task;
        // The error listener is attached before execute() so an error raised during execution
        // still reaches onError.
        task.setErrorListener(this);
        task.execute();
    }

    @Override
    public void onError(ErrorKind error, Object obj) {
        /**
         * Call when receiving error.
         */

        String name = "Unkonwn";
        if (task != null) {
            name = task.getClass().getSimpleName();
        }

        // A system error carries a server payload, so the code is read from obj; every other error
        // maps from the NetworkError alone. The message is the request class name joined directly
        // to "failed", e.g. "BillListRequestfailed".
        if (error == ErrorKind.SYSERROR_ERROR) {
            result = new ServiceException(ServiceException.codeForResponse(obj),
                    obj, name + "failed");
        } else {
            result = new ServiceException(ServiceException.codeForError(error),
                    name + "failed");
        }
        // Cleared only after result is set, so anyone polling loading sees the error result once
        // it turns false.
        loading = false;
    }
}
