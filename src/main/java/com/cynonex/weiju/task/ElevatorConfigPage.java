/*
 * Loader that fetches the elevator configuration when its id is 306 and does nothing for other
 * ids. loadConfig starts an ElevatorConfigRequest, and its ElevatorConfigCallback writes the
 * elevatorConfig field together with the inherited result and loading fields.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;

import com.cynonex.weiju.api.request.ElevatorConfigRequest;
import com.cynonex.weiju.api.response.ElevatorConfig;

import java.util.Objects;

public class ElevatorConfigPage extends BaseLoader {

    private static final String TAG = ElevatorConfigPage.class.getCanonicalName();

    /**
     * Filled in by ElevatorConfigCallback on success; this class never assigns it.
     */
    public ElevatorConfig elevatorConfig;

    public boolean enabled;

    public ElevatorConfigPage(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onLoad(int id) {
        switch (id) {
            case 306:
                loadConfig();
                break;
            default:
                break;
        }
    }

    public void loadConfig() {
        ElevatorConfigRequest request = new ElevatorConfigRequest();
        // The request doubles as the enclosing instance that the inner callback type requires.
        request.setCallback(new ElevatorConfigCallback(this, Objects.requireNonNull(request)));
        start(request);
    }

}
