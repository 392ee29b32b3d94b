/*
 * Robolectric tests of watching a door station's camera from the security tab. chooseCamera opens
 * the monitor list and makes its first camera the tab's camera through the detail dialog. It then
 * resumes the main screen until the camera's name shows. watch taps the tab's camera view and
 * waits for MonitorFullScreenActivity, which places a call to the station. The tests cover opening
 * the door over that call, the end of monitoring time, a busy station, a door call that ends the
 * monitoring, and registering again when SIP isn't registered. tearDown closes any call screens
 * and stops the server.
 */
package com.cynonex.weiju.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.DoorStation;
import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.dialog.MonitorDetailDialog;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.ui.security.monitor.AccessMonitorActivity;
import com.cynonex.weiju.voip.CallManager;
import com.cynonex.weiju.voip.ui.IncomingCallActivity;
import com.cynonex.weiju.voip.ui.MonitorFullScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Watching a door station's camera from the security tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonitorTest {

    /**
     * Kept so tests can read the server's unlock records.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        CallSteps.closeCallScreens();
        StubServer.stop();
    }

    /** Makes Building 1's entrance the security tab's camera (list, "set common", back). */
    private static Activity chooseCamera(ActivityController<MainActivity> main) {
        // The view tagged 593 opens the monitor list.
        AppRunner.withTag(main.get(), 593).performClick();
        FragmentActivity list = (FragmentActivity) AppRunner.follow(AccessMonitorActivity.class, 5000);
        GridView grid = (GridView) list.findViewById(R.id.monitorGridView);
        // Waits for both cameras to load before picking one.
        assertTrue(AppRunner.waitUntil(() -> grid.getCount() == 2, 5000));
        // Position 0 is the camera whose name, Building 1 entrance, is checked below.
        grid.performItemClick(null, 0, 0);
        AppRunner.idle();
        // The detail dialog is a fragment, found by its TAG.
        MonitorDetailDialog detail = (MonitorDetailDialog) list.getSupportFragmentManager()
                .findFragmentByTag(MonitorDetailDialog.TAG);
        // The view tagged 84 in the dialog makes this camera the common one.
        detail.getDialog().getWindow().getDecorView().findViewWithTag(84).performClick();
        list.finish();
        // Pausing and resuming the main screen makes it load the newly chosen camera.
        main.pause().resume();
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(main.get()).contains("Building 1 entrance"), 5000));
        return main.get();
    }

    private static MonitorFullScreenActivity watch(Activity main) {
        // The view tagged 82 on the security tab starts watching.
        AppRunner.withTag(main, 82).performClick();
        return (MonitorFullScreenActivity) AppRunner.follow(MonitorFullScreenActivity.class, 5000);
    }

    @Test
    public void watchesTheDoorAndOpensIt() throws Exception {
        Activity main = chooseCamera(CallSteps.signedInMain());
        MonitorFullScreenActivity monitor = watch(main);
        CynonexVoipCall call = CallSteps.core().getCurrentCall();
        // Watching is a call placed to the station's SIP number.
        assertEquals("T9001", call.getRemoteAddress().getUserName());
        AppRunner.idle();
        assertTrue(AppRunner.texts(monitor).contains("Building 1 entrance"));
        assertTrue(AppRunner.texts(monitor).contains("Live"));
        AppRunner.render(monitor, "call_monitor");

        // through the call itself (INFO), not the server
        int unlocks = server.getStore().records("unlocks").size();
        monitor.findViewById(R.id.monitor_unlock).performClick();
        assertTrue(CallSteps.toasted("The door is open."));
        // The count is unchanged because the door was opened over the call, not through the
        // server.
        assertEquals(unlocks, server.getStore().records("unlocks").size());

        monitor.findViewById(R.id.monitor_hangup).performClick();
        AppRunner.idle();
        assertTrue(monitor.isFinishing());
        // Hanging up leaves no call in the core.
        assertEquals(0, CallSteps.core().getCallsNb());
    }

    @Test
    public void endsWhenTheMonitoringTimeIsUp() {
        MonitorFullScreenActivity monitor = watch(chooseCamera(CallSteps.signedInMain()));
        // 61 s of looper time lets the monitoring limit pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppRunner.idle();
        assertTrue(monitor.isFinishing());
        // showedToast checks every toast shown in this test, not just the latest one.
        assertTrue(ShadowToast.showedToast("Monitoring time is up; the view was closed."));
    }

    @Test
    public void busyDoorStationIsReported() {
        Activity main = chooseCamera(CallSteps.signedInMain());
        DoorStation.callIn("T9001", "Building 1 entrance", true); // it rings the resident
        AppRunner.idle();
        AppRunner.withTag(main, 82).performClick();
        // The station is busy with the resident's call, so no watch call is placed.
        assertTrue(CallSteps.toasted("The device is busy."));
        assertEquals(1, CallSteps.core().getCallsNb());
        // No monitor screen was opened.
        assertFalse(MonitorFullScreenActivity.hasInstance());
    }

    @Test
    public void doorCallEndsTheMonitoring() {
        MonitorFullScreenActivity monitor = watch(chooseCamera(CallSteps.signedInMain()));
        CynonexVoipCall watched = CallSteps.core().getCurrentCall();
        // Another station calls while the camera is being watched.
        DoorStation.callIn("W9000", "Sunny Garden gate", true);
        IncomingCallActivity ringing = (IncomingCallActivity) AppRunner.follow(IncomingCallActivity.class, 5000);
        // The watched call is released so the door call can ring.
        assertEquals(CynonexVoipCall.State.CallReleased, watched.getState());
        assertTrue(monitor.isFinishing());
        assertTrue(AppRunner.texts(ringing).contains("Sunny Garden gate"));
    }

    @Test
    public void tapWhileNotRegisteredRegistersFirst() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after registration has failed.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, registration at sign-in fails.
        shadowOf(network).setActiveNetworkInfo(null);
        AppRunner.signIn("13800000001", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppRunner.waitUntil(() -> CallManager.getInstance().getRegistrationState()
                == CynonexVoipCore.RegistrationState.RegistrationFailed, 5000));
        Activity main = chooseCamera(controller);
        // The network is back before the tap, so registering again can succeed.
        shadowOf(network).setActiveNetworkInfo(online);

        AppRunner.withTag(main, 82).performClick();
        // The tap only starts registering. It doesn't place a call yet.
        assertTrue(CallSteps.toasted("Not connected to the call server yet; connecting now."));
        assertTrue(AppRunner.waitUntil(() -> CallManager.getInstance().getRegistrationState()
                == CynonexVoipCore.RegistrationState.RegistrationOk, 5000));
        // Confirms that the first tap placed no call.
        assertEquals(null, CallSteps.core().getCurrentCall());
        // Once registered, a second tap opens the monitor as usual.
        watch(main);
    }
}
