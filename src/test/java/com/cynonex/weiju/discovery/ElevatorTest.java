/*
 * Exercises the elevator dialog and status screen from the discovery tab against the stub server.
 * setUp records each data source the shadow media player is given, so a test can count the sounds
 * played. The tests cover the dialog's elevators with their floors, a call that brings elevator 2
 * to floor 1, and an empty store that shows an error text. They also cover a refused call that
 * leaves the button ready, and a status screen that picks up a stored call.
 */
package com.cynonex.weiju.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.Answer;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.task.ElevatorTipPage;
import com.cynonex.weiju.ui.discovery.jinboelevator.JinboElevatorActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Calling the elevator from the discovery tab: the dialog shows where each elevator is, a call
 * brings the nearest one to the account's floor and the app tells of its arrival.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElevatorTest {

    private StubServer server;
    /**
     * A new list for each test, since JUnit makes a new instance per test; filled by the provider
     * set in setUp.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        server = StubServer.start();
        // Every source the shadow player prepares passes here; MediaInfo(1000, 0) gives it a 1000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void callBringsTheElevatorToTheFloor() throws Exception {
        Activity main = Discovery.openTab("13800000001", "123456");
        Discovery.tapRow(Discovery.list(main), "Elevator");
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.stateGridView);
        // Waits until both elevator cells are laid out before reading the texts.
        assertTrue(AppRunner.waitUntil(() -> grid.getChildCount() == 2, 5000));
        // subList(1, 6) skips the dialog's first text and takes each name with its floor, then the
        // call button.
        assertEquals(Arrays.asList("Elevator A", "9", "Elevator B", "4", "Call the elevator"),
                AppRunner.texts(dialog.getWindow().getDecorView()).subList(1, 6));

        dialog.findViewById(R.id.biddingTextView).performClick();
        assertEquals("Calling the elevator…", ShadowToast.getTextOfLatestToast());
        String arrived = main.getString(R.string.discovery_elevator_arrived);
        // Waits up to ten seconds for the arrival toast.
        assertTrue(AppRunner.waitUntil(() -> arrived.equals(ShadowToast.getTextOfLatestToast()),
                10000));
        assertFalse(dialog.isShowing());
        assertEquals(1, played.size());
        // In the stub store, elevator 2 is now at floor 1.
        assertEquals("1", server.getStore().find("elevators", 2).get("floor").getAsString());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // After settling for 3200 ms, a broadcast with the tip page's stop action must have been
        // sent.
        AppRunner.settle(3200);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> ElevatorTipPage.STOP_ACTION.equals(intent.getAction())));
    }

    @Test
    public void anElevatorErrorShowsItsText() {
        // With no elevator records, the dialog must show the error text and hide the grid.
        server.getStore().records("elevators").clear();
        Activity main = Discovery.openTab("13800000001", "123456");
        Discovery.tapRow(Discovery.list(main), "Elevator");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView error = (TextView) dialog.findViewById(R.id.elevatorErrorTextView);
        assertTrue(AppRunner.waitUntil(() -> error.getVisibility() == View.VISIBLE, 5000));
        assertEquals("This elevator cannot be called from the app.", error.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.stateGridView).getVisibility());
    }

    @Test
    public void aRefusedCallToastsAndLetsTheUserCallAgain() {
        // Every ElevatorDetailRequest now fails with code 80003, for which the test expects the
        // out-of-order toast.
        server.handle("ElevatorDetailRequest", true, (body, session) -> {
            throw Answer.error("80003", "fault");
        });
        Activity main = Discovery.openTab("13800000001", "123456");
        Discovery.tapRow(Discovery.list(main), "Elevator");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView call = (TextView) dialog.findViewById(R.id.biddingTextView);
        AppRunner.waitUntil(() -> ((GridView) dialog.findViewById(R.id.stateGridView))
                .getChildCount() == 2, 5000);
        call.performClick();
        assertTrue(AppRunner.waitUntil(() -> "The elevator is out of order.".equals(
                ShadowToast.getTextOfLatestToast()), 5000));
        // After the refusal the button is clickable with its first label again and the dialog
        // stays open.
        assertTrue(call.isClickable());
        assertEquals("Call the elevator", call.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void elevatorStatusShowsTheCallAndTheDoorStation() {
        // A menu entry with id 7 and an empty name; the test then finds a row titled Elevator
        // status.
        JsonObject entry = new JsonObject();
        entry.addProperty("id", 7);
        entry.addProperty("name", "");
        server.getStore().records("discoveryMenus").add(entry);
        Activity main = Discovery.openTab("13800000001", "123456");
        Discovery.tapRow(Discovery.list(main), "Elevator status");
        Activity status = AppRunner.follow(JinboElevatorActivity.class, 2000);
        assertTrue(AppRunner.waitUntil(() -> "Not called".equals(
                Discovery.text(status, R.id.stateTextView)), 5000));
        assertEquals("Online", Discovery.text(status, R.id.statusTextView));

        JsonObject call = new JsonObject();
        call.addProperty("apartmentId", "1001");
        call.addProperty("elevatorId", 2);
        call.addProperty("floor", 1);
        // A call for apartment 1001 to elevator 2 at floor 1 is stored; clicking the view tagged
        // 305 must refresh the state text to show it.
        server.getStore().addRecord("elevatorCalls", call);
        AppRunner.withTag(status, 305).performClick();
        assertTrue(AppRunner.waitUntil(() -> "Called, on its way".equals(
                Discovery.text(status, R.id.stateTextView)), 5000));
    }
}
