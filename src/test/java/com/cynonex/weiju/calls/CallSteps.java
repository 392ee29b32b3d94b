package com.cynonex.weiju.calls;

import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.DoorStation;
import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.voip.CallManager;
import com.cynonex.weiju.voip.ui.InCallActivity;
import com.cynonex.weiju.voip.ui.IncomingCallActivity;
import com.cynonex.weiju.voip.ui.MonitorFullScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Steps the call tests share: a signed-in main screen, a door station ringing, clean-up. */
final class CallSteps {

    private CallSteps() {
    }

    /** Signs in as the owner of apartment 1001 and opens the main screen; SIP is registered. */
    static ActivityController<MainActivity> signedInMain() {
        AppRunner.signIn("13800000001", "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue("not registered", AppRunner.waitUntil(() -> CallManager.getInstance().getRegistrationState()
                == CynonexVoipCore.RegistrationState.RegistrationOk, 8000));
        return main;
    }

    static CynonexVoipCore core() {
        return CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
    }

    /** The building's door station calls in; returns the ringing screen the app opens. */
    static IncomingCallActivity ring(String station, String name, boolean video) {
        assertTrue(DoorStation.callIn(station, name, video) != null);
        return (IncomingCallActivity) AppRunner.follow(IncomingCallActivity.class, 5000);
    }

    /** Waits for a toast with the text (shown during this test). */
    static boolean toasted(String text) {
        return AppRunner.waitUntil(() -> ShadowToast.showedToast(text), 5000);
    }

    /** Destroys the call screens a test left open (their statics outlive the test) and the core. */
    static void closeCallScreens() {
        Instrumentation instrumentation = new Instrumentation();
        if (IncomingCallActivity.hasInstance()) {
            instrumentation.callActivityOnDestroy(IncomingCallActivity.getInstance());
        }
        if (InCallActivity.hasInstance()) {
            instrumentation.callActivityOnDestroy(InCallActivity.getInstance());
        }
        if (MonitorFullScreenActivity.hasInstance()) {
            instrumentation.callActivityOnDestroy(MonitorFullScreenActivity.getInstance());
        }
        CallManager.getInstance().release(null);
    }
}
