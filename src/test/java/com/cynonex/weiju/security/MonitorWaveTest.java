/*
 * Exercises the camera list screen and the wave key button against the stub server. Views are
 * reached through AppRunner.withTag, and asynchronous results are awaited with
 * AppRunner.waitUntil. The camera test edits seeded door records in the store before MainActivity
 * starts, then checks the online flags in MonitorDeviceHelper and the guide started on the first
 * visit. It also picks a camera from its detail dialog and checks the main screen label after a
 * pause and resume. The first wave test mounts external storage and gives every media source a
 * duration before the tap. It then checks the playing state, the saved file and the help dialog.
 * The second sets up neither and expects the failure toast.
 */
package com.cynonex.weiju.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.db.data.MonitorDeviceHelper;
import com.cynonex.weiju.guide.MonitorGuideActivity;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.dialog.MonitorDetailDialog;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.ui.security.monitor.AccessMonitorActivity;
import com.cynonex.weiju.utils.StorageUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * The door cameras of the security tab (the list from the server, online or offline by their
 * snapshots, the one the tab shows, the guide on the first visit) and the wave key that plays the
 * apartment's sound key.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorWaveTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        AppRunner.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Taps the entry on the main screen, follows the started AccessMonitorActivity and waits until
     * the grid holds both seeded cameras, so callers can rely on its children.
     */
    private static Activity openMonitors(Activity main) {
        AppRunner.withTag(main, 593).performClick();
        Activity monitors = AppRunner.follow(AccessMonitorActivity.class, 3000);
        GridView grid = (GridView) monitors.findViewById(R.id.monitorGridView);
        assertTrue(AppRunner.waitUntil(() -> grid.getCount() == 2, 5000));
        return monitors;
    }

    @Test
    public void camerasFromTheServerOnlineByTheirSnapshotsOneChosenForTheTab() {
        // The local flags end up the reverse of these store edits: door 1, given a snapshot path
        // that does not exist, turns offline, and door 3, marked offline in the store, stays
        // online.
        JsonObject building = server.getStore().find("doors", 1);
        building.addProperty("snapUrl", "monitors/missing.png");
        server.getStore().find("doors", 3).addProperty("online", false);
        Activity main = AppRunner.start(MainActivity.class);
        AppRunner.settle(500);
        Activity monitors = openMonitors(main);
        assertTrue(AppRunner.texts(monitors).containsAll(List.of("Building 1 entrance",
                "Sunny Garden gate")));
        MonitorDeviceHelper devices = MonitorDeviceHelper.getInstance(app);
        assertTrue(AppRunner.waitUntil(() -> !devices.findById(1).isOnline()
                && devices.findById(3).isOnline(), 8000));
        // The first visit starts the guide. It is started by hand here and dismissed by tapping
        // its root view.
        Intent guide = AppRunner.nextStarted();
        assertEquals(MonitorGuideActivity.class.getName(), guide.getComponent().getClassName());
        AppRunner.start(guide).findViewById(R.id.rootView).performClick();

        GridView grid = (GridView) monitors.findViewById(R.id.monitorGridView);
        // Position 1 is the second camera, which the stored key.monitor.device.id later shows to
        // be id 3.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppRunner.idle();
        DialogFragment detail = (DialogFragment) ((FragmentActivity) monitors)
                .getSupportFragmentManager().findFragmentByTag(MonitorDetailDialog.TAG);
        detail.getDialog().getWindow().getDecorView().findViewWithTag(84).performClick();
        assertEquals("The home page now shows this camera.", ShadowToast.getTextOfLatestToast());
        assertEquals(3L, AccountSettings.get(app, "key.monitor.device.id"));
        monitors.finish(); // back to the main screen
        // main is paused and resumed by hand after the list finishes, and its camera panel label
        // must then show the chosen camera.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        TextView camera = (TextView) main.findViewById(R.id.accessMonitorContainer2)
                .findViewById(R.id.localTextView);
        assertTrue(AppRunner.waitUntil(() -> "Sunny Garden gate".equals(camera.getText().toString())
                && camera.isShown(), 5000));
        openMonitors(main);
        AppRunner.settle(500);
        // A second visit must start no activity at all, so the guide does not return.
        assertNull(AppRunner.nextStarted()); // the guide shows once
    }

    private static String wavePath() {
        // The wave file of the signed-in account and apartment, under the storage root; the test
        // reads its first four bytes.
        return StorageUtils.getRootPath() + "wave/a13800000001_D1001_akey.mp3";
    }

    @Test
    public void waveKeyPlaysTheApartmentsSoundWhileTheRingSpreadsAndHelpExplains()
            throws IOException {
        // Mounted external storage lets the file be written. Each media source reports a 20000 ms
        // duration with no preparation delay.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        Activity main = AppRunner.start(MainActivity.class);
        AppRunner.withTag(main, 602).performClick();
        String playing = main.getString(R.string.widget_wave_playing);
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(main).contains(playing), 5000));
        // The button stays disabled while the playing text shows.
        assertFalse(AppRunner.withTag(main, 602).isEnabled());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(new File(wavePath()))) {
            // The saved file must begin with the four ASCII bytes RIFF, read in a single call.
            assertEquals(4, in.read(head));
        }
        assertEquals("RIFF", new String(head, "US-ASCII"));
        // Allowed 30000 ms because the label returns only after the 20000 ms playback the shadow
        // reports.
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(main).contains("Wave key"), 30000));
        assertTrue(AppRunner.withTag(main, 602).isEnabled());
        // No toast means no failure was reported during playback.
        assertNull(ShadowToast.getTextOfLatestToast());

        AppRunner.withTag(main, 603).performClick();
        AppRunner.idle();
        DialogFragment help = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("tag.immediately");
        assertNotNull(help);
        assertTrue(AppRunner.texts(help.getDialog().getWindow().getDecorView())
                .contains("How the sound key works"));
    }

    @Test
    public void soundThePlayerCannotOpenIsToldAndTheRingRests() {
        Activity main = AppRunner.start(MainActivity.class);
        AppRunner.withTag(main, 602).performClick();
        // Without the mounted storage and media info the previous test set up, playback fails. The
        // toast is awaited, and the button must then be back, enabled and visible.
        assertTrue(AppRunner.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("The sound key could not be played.", ShadowToast.getTextOfLatestToast());
        AppRunner.idle();
        assertTrue(AppRunner.texts(main).contains("Wave key"));
        assertTrue(AppRunner.withTag(main, 602).isEnabled());
        assertEquals(View.VISIBLE, AppRunner.withTag(main, 602).getVisibility());
    }
}
