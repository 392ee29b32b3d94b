/*
 * Drives the app's background work under Robolectric against a stub server that is started and
 * signed in before each test. The main-screen tests take ConnectStatusService out of the
 * started-service queue, build it from that intent, then move the main looper forward in 30-second
 * steps so that each step lets one poll run. Results are read from the account flags
 * key.dvp.status and key.server.connectable and from the drawable behind the online dot. Network
 * changes are faked by replacing the shadow ConnectivityManager's Wi-Fi and mobile info and then
 * broadcasting CONNECTIVITY_ACTION. The unread fetch is observed only through the lifecycle log
 * lines.
 */
package com.cynonex.weiju.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.cynonex.weiju.AppFlags;
import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.ConnectStatusService;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.utils.ActivityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Background work: the connection poll and the main screen's online dot, the network toast, and
 * the unread fetch that runs while the app is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    private StubServer server;
    /**
     * Set only when runStatusService builds the service, and null in tests that never build it;
     * tearDown destroys it before it stops the server.
     */
    private ServiceController<ConnectStatusService> service;

    @Before
    public void setUp() {
        server = StubServer.start();
        AppRunner.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        StubServer.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The stored value is unboxed, so a key with no Boolean behind it fails with a
     * NullPointerException or ClassCastException instead of reading as false.
     */
    private static boolean flag(String key) {
        return (Boolean) AccountSettings.get(app(), key);
    }

    /**
     * Tells the dot's state from the drawable resource its background was created from, as the
     * shadow records it, so no pixel check is needed.
     */
    private static int dot(Activity main) {
        View dot = main.findViewById(R.id.actionbarStatusView);
        return shadowOf(dot.getBackground()).getCreatedFromResId();
    }

    /** Runs the connection service the main screen starts. */
    private void runStatusService() {
        // Drains the started-service queue until the ConnectStatusService intent turns up,
        // discarding any intents before it; if the queue runs out first, started is null and the
        // assertion fails.
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null
                && !ConnectStatusService.class.getName().equals(started.getComponent().getClassName())) {
            // other services the main screen starts
        }
        assertTrue("ConnectStatusService not started", started != null);
        // Built from the intent that was actually started, so the service receives what
        // MainActivity passed in; only create() is driven.
        service = Robolectric.buildService(ConnectStatusService.class, started).create();
    }

    /** Lets the service's next 30-second poll run. */
    private static void nextPoll() {
        // Moves the paused main looper's clock forward 30 seconds and runs every task that falls
        // due in that span, which the tests treat as one poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void onlineDotFollowsTheDoorStation() {
        Activity main = AppRunner.start(MainActivity.class);
        runStatusService();
        // Waits up to 5000 ms for the first poll to mark both the door station and the server as
        // reachable before the dot is checked.
        assertTrue(AppRunner.waitUntil(() -> flag("key.dvp.status") && flag("key.server.connectable"), 5000));
        assertEquals(R.drawable.widget_dot_online, dot(main));

        // Marks device D1001 offline in the stub store, so the next poll sees the door station
        // down while the server still answers; that is why connectable must stay true.
        server.getStore().find("devices", "deviceId", "D1001").addProperty("online", false);
        nextPoll();
        assertTrue(AppRunner.waitUntil(() -> !flag("key.dvp.status"), 5000));
        assertEquals(R.drawable.widget_dot_offline, dot(main));
        assertTrue(flag("key.server.connectable"));
    }

    @Test
    public void serverCountsAsLostAfterThreeFailedPolls() {
        Activity main = AppRunner.start(MainActivity.class);
        runStatusService();
        assertTrue(AppRunner.waitUntil(() -> flag("key.dvp.status") && flag("key.server.connectable"), 5000));
        // Two polls against a stopped server: each step advances 30 s and then settles for 300 ms
        // so the failed request can come back.
        StubServer.stop();
        for (int i = 0; i < 2; i++) {
            nextPoll();
            AppRunner.settle(300);
        }
        // After two failures both the flag and the dot still read online, which shows that fewer
        // than three misses are tolerated.
        assertTrue(flag("key.server.connectable"));
        assertEquals(R.drawable.widget_dot_online, dot(main));
        nextPoll();
        // The third failure clears the server flag and the door-station flag together, and a
        // lost-connection toast follows.
        assertTrue(AppRunner.waitUntil(() -> !flag("key.server.connectable") && !flag("key.dvp.status"), 5000));
        assertEquals(R.drawable.widget_dot_offline, dot(main));
        assertTrue(AppRunner.waitUntil(() -> "The connection to the server was lost."
                .equals(ShadowToast.getTextOfLatestToast()), 2000));
    }

    /**
     * Each argument is 1 for connected and any other value for disconnected. Both NetworkInfo
     * objects report DetailedState CONNECTED and available, so only the State argument differs.
     * The broadcast is sent and the looper idled so that the receivers run before the caller reads
     * the toast.
     */
    private static void network(int wifi, int mobile) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                wifi == 1 ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                mobile == 1 ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle();
    }

    @Test
    public void networkChangeShowsToastWhileInFront() {
        // Runs before any activity is started; the toasts below are expected only once
        // SettingActivity is in front.
        network(0, 0);
        assertNull(ShadowToast.getTextOfLatestToast()); // nothing in front

        AppRunner.start(SettingActivity.class);
        network(1, 0);
        assertEquals("Connected through Wi-Fi.", ShadowToast.getTextOfLatestToast());
        network(0, 1);
        assertEquals("Connected through the mobile network.", ShadowToast.getTextOfLatestToast());
        network(0, 0);
        assertEquals("The network is not available.", ShadowToast.getTextOfLatestToast());
        network(1, 1); // both connected: Wi-Fi is in use
        assertEquals("Connected through Wi-Fi.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Looks for an exact match among every entry logged under the AppActivityLifecycleCallbacks
     * tag; entries logged earlier in the same test still count.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("AppActivityLifecycleCallbacks").stream()
                .anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void unreadFetchRunsWhileAppInFront() {
        AppFlags.setEnabled(true); // the fetch tells only through the log
        // Before any activity is set up, the app counts as in the background; setup() drives
        // create, start and resume, which brings it to the front.
        assertTrue(ActivityHelper.isInBackground(app()));
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        assertFalse(ActivityHelper.isInBackground(app()));
        assertTrue(AppRunner.waitUntil(() -> logged("Schedule fetch unread message")
                && logged("Start fetch unread message service"), 3000));
        // The stop line must be absent while the app is in front, or the later wait for it would
        // pass trivially.
        assertFalse(logged("Stop schedule fetch unread message"));

        // Pausing and stopping the only activity sends the app to the background, and the stop
        // line is then expected within 3000 ms.
        settings.pause().stop();
        assertTrue(ActivityHelper.isInBackground(app()));
        assertTrue(AppRunner.waitUntil(() -> logged("Stop schedule fetch unread message"), 3000));
    }
}
