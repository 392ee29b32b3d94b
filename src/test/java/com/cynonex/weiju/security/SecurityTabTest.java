/*
 * Drives the security tab of MainActivity against the stub server. It checks panel texts, the
 * selected mode button, toasts, and the mode the server stores for apartment 1001. The static
 * helpers keepSeedInThisMonth and panel are also used by SecurityRecordsTest: the first rescales
 * seeded record ages before any sign-in, and the second reads a panel as count and unread. The
 * tests add records to the store and send the update broadcasts. They also make the mode handler
 * fail and restore it with AlarmHandlers.register, and open AlarmingActivity by starting
 * PushProcessService with an alarm push. In both password flows a wrong password leaves the stored
 * mode unchanged, and only the accepted one turns defence off.
 */
package com.cynonex.weiju.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.push.PushActions;
import com.cynonex.weiju.push.PushMessage;
import com.cynonex.weiju.push.PushProcessService;
import com.cynonex.weiju.server.AlarmHandlers;
import com.cynonex.weiju.server.Answer;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.activity.AlarmingActivity;
import com.cynonex.weiju.ui.dialog.PasswordDialog;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.ui.homepage.security.SecurityFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The security tab of the main screen: the month's counts synced from the server and refreshed by
 * the update broadcasts, the defence mode (set with a confirmation, turned off with the alarm
 * password the server checks) and the alarm alert a push opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTabTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start();
        keepSeedInThisMonth(server);
        app = RuntimeEnvironment.getApplication();
        AppRunner.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Moves the seeded visitors, calls and alarms (days old) into the current month, keeping their
     * order, so that the month the screens show holds them whatever the date.
     */
    static void keepSeedInThisMonth(StubServer server) {
        Calendar monthStart = Calendar.getInstance();
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        monthStart.set(Calendar.HOUR_OF_DAY, 0);
        monthStart.set(Calendar.MINUTE, 0);
        monthStart.set(Calendar.SECOND, 0);
        // room is the seconds since the month began, less a 60 s margin, and at least 1. In the
        // first minute of a month it is 1.
        long room = Math.max(1,
                (System.currentTimeMillis() - monthStart.getTimeInMillis()) / 1000 - 60);
        String[] names = { "visitors", "calls", "alarms" };
        // oldest is the largest timeAgo across all three collections, so every record is scaled by
        // one factor and order holds across collections as well.
        long oldest = 0;
        for (String name : names) {
            for (JsonObject record : server.getStore().records(name)) {
                if (record.has("timeAgo")) {
                    oldest = Math.max(oldest, record.get("timeAgo").getAsLong());
                }
            }
        }
        for (String name : names) {
            for (JsonObject record : server.getStore().records(name)) {
                // Nothing changes when the oldest record already falls within room.
                if (oldest >= room && record.has("timeAgo")) {
                    long ago = record.get("timeAgo").getAsLong();
                    // Dividing by oldest + 1 keeps every result below room. With room 1000 and
                    // oldest 5000, the oldest becomes 5000 * 1000 / 5001 = 999 and one of 2500
                    // becomes 499. The floor of 1 keeps the newest above zero.
                    record.addProperty("timeAgo", Math.max(1, ago * room / (oldest + 1)));
                }
            }
        }
    }

    static SecurityFragment securityTab(Activity main) {
        FragmentActivity activity = (FragmentActivity) main;
        // Searches only the activity's top-level support fragments. It throws instead of returning
        // null, so a missing tab fails the test at once.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SecurityFragment) {
                return (SecurityFragment) fragment;
            }
        }
        throw new AssertionError("no security tab");
    }

    /** "count/unread" of a record panel of the tab; unread is "" while its badge is hidden. */
    static String panel(Activity main, int containerId) {
        View container = main.findViewById(containerId);
        TextView unread = (TextView) container.findViewById(R.id.unreadTextView);
        // A hidden badge gives "3/" where a shown one gives "3/3".
        return ((TextView) container.findViewById(R.id.countTextView)).getText() + "/"
                + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "");
    }

    static int storedMode(StubServer server) {
        // Reads the mode for apartment 1001 straight from the stub store, not through the app.
        return server.getStore().find("alarmModes", "apartmentId", "1001").get("mode").getAsInt();
    }

    private static JsonObject record(String... fields) {
        JsonObject record = new JsonObject();
        // Fields come as name and value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // at the last name, and every record gets timeAgo 30.
        for (int i = 0; i < fields.length; i += 2) {
            record.addProperty(fields[i], fields[i + 1]);
        }
        record.addProperty("timeAgo", 30);
        return record;
    }

    @Test
    public void tabShowsTheMonthsSyncedCountsTheModeAndRefreshesOnUpdates() {
        Activity main = AppRunner.start(MainActivity.class);
        // The three panels load on their own.
        assertTrue(AppRunner.waitUntil(() -> panel(main, R.id.alarmContainer).equals("3/3")
                && panel(main, R.id.arrivedContainer).equals("3/3")
                && panel(main, R.id.callContainer).equals("3/3"), 8000));
        assertTrue(AppRunner.withTag(main, 598).isSelected()); // seeded mode 1, at home
        assertEquals(View.VISIBLE, main.findViewById(R.id.accessMonitorContainer1).getVisibility());

        server.getStore().addRecord("visitors", record("apartmentId", "1001", "title", "Visitor",
                "doorName", "Sunny Garden gate", "visitor", "Guest", "room", "101"));
        // The added visitor shows only after this broadcast, and both count and unread badge go
        // from 3 to 4.
        main.sendBroadcast(new Intent(PushActions.ACTION_UPDATE_ARRIVED));
        assertTrue(AppRunner.waitUntil(() -> panel(main, R.id.arrivedContainer).equals("4/4"),
                5000));

        server.getStore().addRecord("calls", record("apartmentId", "1001", "deviceName",
                "Sunny Garden gate", "caller", "W9000"));
        main.sendBroadcast(new Intent(PushActions.ACTION_UPDATE_CALL));
        assertTrue(AppRunner.waitUntil(() -> panel(main, R.id.callContainer).equals("4/4"), 8000));
    }

    @Test
    public void armingAsksToConfirmAndDisarmingTakesTheAlarmPassword() {
        Activity main = AppRunner.start(MainActivity.class);
        assertTrue(AppRunner.waitUntil(() -> AppRunner.withTag(main, 598).isSelected(), 8000));

        AppRunner.withTag(main, 599).performClick();
        // The confirmation is the latest plain Dialog, not a fragment.
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRunner.texts(confirm).contains("Switch to Away?"));
        confirm.findViewWithTag(265).performClick();
        assertTrue(AppRunner.waitUntil(() -> AppRunner.withTag(main, 599).isSelected(), 5000));
        assertEquals("The defence mode is set.", ShadowToast.getTextOfLatestToast());
        // The stub store holds mode 2 once arming is confirmed.
        assertEquals(2, storedMode(server));

        AppRunner.withTag(main, 599).performClick();
        assertEquals("Defence is already in Away mode.", ShadowToast.getTextOfLatestToast());

        AppRunner.withTag(main, 601).performClick();
        AppRunner.idle();
        // The password dialog is a child fragment of the security tab, so it is found in the tab's
        // child fragment manager, not the activity's.
        DialogFragment passwordDialog = (DialogFragment) securityTab(main).getChildFragmentManager()
                .findFragmentByTag(PasswordDialog.TAG);
        View dialog = passwordDialog.getDialog().getWindow().getDecorView();
        EditText password = (EditText) dialog.findViewById(R.id.pwEditText);
        View ok = dialog.findViewWithTag(304);
        // OK starts disabled while the field is empty.
        assertFalse(ok.isEnabled());
        // Blank spaces and a wrong password must each fail, leave mode 2 stored and keep the
        // dialog added. The toast is reset so the next round waits for a new one.
        for (String wrong : new String[] { "   ", "1111" }) {
            password.setText(wrong);
            ok.performClick();
            AppRunner.settle(300);
            assertTrue(AppRunner.waitUntil(() -> "The defence mode could not be changed."
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
            ShadowToast.reset();
            assertEquals(2, storedMode(server));
            assertTrue(passwordDialog.isAdded());
        }
        password.setText("8888");
        ok.performClick();
        assertTrue(AppRunner.waitUntil(() -> AppRunner.withTag(main, 601).isSelected(), 5000));
        assertEquals("Defence is off.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedMode(server));
        // Only 8888 is accepted: the stored mode becomes 0 and the dialog is removed.
        assertFalse(passwordDialog.isAdded());
    }

    @Test
    public void modeTheServerCannotGiveHidesTheSelectorAndATapTellsWhy() {
        // Replaces the stub's ModeRequest handler so that each call answers an error with code 500
        // and a message.
        server.handle("ModeRequest", true, (body, session) -> {
            throw Answer.error("500", "alarm host offline");
        });
        Activity main = AppRunner.start(MainActivity.class);
        View defence = main.findViewById(R.id.defenceContainer);
        assertTrue(AppRunner.waitUntil(() -> panel(main, R.id.alarmContainer).equals("3/3"), 8000));
        // With no mode the placeholder shows, and the mode list is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, defence.findViewById(R.id.emptyContainer).getVisibility());
        assertEquals(View.INVISIBLE,
                defence.findViewById(R.id.alarmModeListLayout).getVisibility());

        defence.findViewById(R.id.emptyContainer).performClick();
        assertTrue(AppRunner.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        // The toast carries the error code from the server's answer.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("500"));

        AlarmHandlers.register(server); // the server answers the mode again
        // A tap on the placeholder asks again; with the handler restored, the home mode is
        // selected and the list shows.
        defence.findViewById(R.id.emptyContainer).performClick();
        assertTrue(AppRunner.waitUntil(() -> AppRunner.withTag(main, 598).isSelected(), 5000));
        assertEquals(View.VISIBLE, defence.findViewById(R.id.alarmModeListLayout).getVisibility());
    }

    @Test
    public void alarmPushRingsAndCancellingItWithThePasswordDisarms() {
        // Every media source lasts 60000 ms with no preparation delay, so the alert's player can
        // run throughout the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity main = AppRunner.start(MainActivity.class);
        assertTrue(AppRunner.waitUntil(() -> AppRunner.withTag(main, 598).isSelected(), 8000));

        PushMessage push = new PushMessage();
        push.setType(PushActions.TYPE_ALARM);
        // An alarm push for cursor id 3, the alarm the alert then shows as a door contact alarm.
        push.setCursorId(3);
        Intent intent = new Intent(app, PushProcessService.class)
                .putExtra("com.cynonex.weiju.push.message", push);
        // The service is built directly with the message extra and given one start command. It
        // must then start AlarmingActivity.
        Robolectric.buildService(PushProcessService.class, intent).create().startCommand(0, 1);
        Activity alarming = AppRunner.follow(AlarmingActivity.class, 5000);
        Dialog alert = ShadowDialog.getLatestDialog();
        View view = alert.getWindow().getDecorView();
        assertTrue(AppRunner.texts(view).contains("Door contact alarm"));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The alert vibrates until it is cancelled.
        assertTrue(shadowOf(vibrator).isVibrating());

        view.findViewWithTag(96).performClick(); // cancel the alarm: the password face
        AppRunner.settle(1000);
        // Opening the password face stops the vibration.
        assertFalse(shadowOf(vibrator).isVibrating());
        EditText password = (EditText) view.findViewById(R.id.pwEditText);
        assertEquals(View.VISIBLE, view.findViewById(R.id.pwView).getVisibility());
        password.setText("1234");
        view.findViewWithTag(265).performClick();
        assertTrue(AppRunner.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        // A wrong password only toasts: AlarmingActivity stays open and the stored mode stays 1.
        assertFalse(alarming.isFinishing());
        assertEquals(1, storedMode(server));

        password.setText("8888");
        view.findViewWithTag(265).performClick();
        // The accepted password finishes AlarmingActivity and stores mode 0. The main tab then
        // selects its off button.
        assertTrue(AppRunner.waitUntil(alarming::isFinishing, 5000));
        assertEquals("Defence is off.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedMode(server));
        assertTrue(AppRunner.waitUntil(() -> AppRunner.withTag(main, 601).isSelected(), 3000));
    }
}
