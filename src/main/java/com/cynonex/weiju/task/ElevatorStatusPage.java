/*
 * Loader that fetches elevator status. loadStatus starts an ElevatorStatusRequest whose callback
 * fills status and called on this page and updates the inherited result and loading fields.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.api.request.ElevatorStatusRequest;
import com.cynonex.weiju.api.response.ElevatorStatus;

import java.util.Objects;

public class ElevatorStatusPage extends BaseLoader {

    private static final String TAG = ElevatorStatusPage.class.getCanonicalName();

    public ElevatorStatus status;

    /**
     * True only when the last successful status response had state 1; it is set by
     * ElevatorStatusCallback.
     */
    public boolean called;

    public ElevatorStatusPage(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onLoad(int id) {
        // The switch uses the loader's own getId(), not the id argument. Id 305 triggers
        // loadStatus, and any other id does nothing.
        switch (getId()) {
            case 305:
                loadStatus();
                break;
            default:
                break;
        }
    }

    public void loadStatus() {
        ElevatorStatusRequest request = new ElevatorStatusRequest();
        request.setCallback(new ElevatorStatusCallback(this, Objects.requireNonNull(request)));
        start(request);
    }

}
