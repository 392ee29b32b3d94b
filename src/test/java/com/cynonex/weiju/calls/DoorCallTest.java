/*
 * Robolectric tests of incoming door station calls. setUp starts the StubServer and signs in
 * through CallSteps.signedInMain, which waits until SIP registration succeeds. Each test has
 * DoorStation.callIn ring the app and takes the ringing screen and the core's current call. It
 * then taps buttons or moves the main looper's clock forward, and checks the call's state and log
 * status, the toasts and the server's unlock records. tearDown destroys any call screens still
 * open and releases CallManager before it stops the server, because those screens keep static
 * instances that would outlive the test.
 */
package com.cynonex.weiju.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.cynonex.voip.core.CynonexVoipAddress;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCallLog;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.DoorStation;
import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.voip.ui.InCallActivity;
import com.cynonex.weiju.voip.ui.IncomingCallActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

/** A door station calls the resident: the ringing screen and its answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoorCallTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        CallSteps.signedInMain();
    }

    @After
    public void tearDown() {
        CallSteps.closeCallScreens();
        StubServer.stop();
    }

    /**
     * Read again on every call, so tests compare the size before and after an action.
     */
    private List<JsonObject> unlocks() {
        return server.getStore().records("unlocks");
    }

    @Test
    public void answersWithVideoOpensTheDoorAndHangsUp() throws Exception {
        IncomingCallActivity ringing = CallSteps.ring("T9001", "Building 1 entrance", true);
        // The call is kept so its state and log can still be checked after its screens close.
        CynonexVoipCall call = CallSteps.core().getCurrentCall();
        assertTrue(AppRunner.texts(ringing).contains("Building 1 entrance"));
        // the station's picture of the visitor, stored for the call record
        ImageView picture = (ImageView) ringing.findViewById(R.id.incoming_picture);
        // The visitor's picture arrives after the screen opens, so the test waits for a bitmap.
        assertTrue(AppRunner.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 5000));
        AppRunner.render(ringing, "call_ringing");

        // The view tagged 3 answers with video. It finishes the ringing screen at once and opens
        // InCallActivity.
        AppRunner.withTag(ringing, 3).performClick();
        assertTrue(ringing.isFinishing());
        Activity inCall = AppRunner.follow(InCallActivity.class, 5000);
        // StreamsRunning means the answered call's media is flowing.
        assertEquals(CynonexVoipCall.State.StreamsRunning, call.getState());
        assertTrue(call.getCurrentParamsCopy().getVideoEnabled());
        assertTrue(AppRunner.texts(inCall).contains("Video call"));
        AppRunner.render(inCall, "call_in_call");

        // The new unlock record is expected at index before.
        int before = unlocks().size();
        inCall.findViewById(R.id.incall_unlock).performClick();
        assertTrue(CallSteps.toasted("The door is open."));
        JsonObject unlock = unlocks().get(before);
        assertEquals("door", unlock.get("kind").getAsString());
        // The record names the calling station's SIP number, not the apartment.
        assertEquals("T9001", unlock.get("sipNumber").getAsString());

        inCall.findViewById(R.id.incall_hangup).performClick();
        AppRunner.idle();
        assertTrue(inCall.isFinishing());
        // No call is left in the core after hanging up.
        assertEquals(0, CallSteps.core().getCallsNb());
        assertEquals(CynonexVoipCallLog.CallStatus.Success, call.getCallLog().getStatus());
        // the closed ringing screen has the call records reloaded
        new Instrumentation().callActivityOnDestroy(ringing);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "Weiju.PUSH.ACTION_UPDATE_CALL".equals(i.getAction())));
    }

    @Test
    public void ringingScreenOpensTheDoorCallsTheElevatorAndSnapshots() throws Exception {
        IncomingCallActivity ringing = CallSteps.ring("T9001", "Building 1 entrance", true);
        int before = unlocks().size();
        // The view tagged 4 opens the door, and the view tagged 6 below calls the elevator. Each
        // adds one unlock record, in that order.
        AppRunner.withTag(ringing, 4).performClick();
        assertTrue(CallSteps.toasted("The door is open."));
        AppRunner.withTag(ringing, 6).performClick();
        assertTrue(CallSteps.toasted("The elevator is on its way."));
        assertEquals(before + 2, unlocks().size());
        assertEquals("door", unlocks().get(before).get("kind").getAsString());
        assertEquals("elevator", unlocks().get(before + 1).get("kind").getAsString());
        assertEquals("T9001", unlocks().get(before + 1).get("sipNumber").getAsString());

        // the station's video shows while the call rings
        AppRunner.withTag(ringing, 5).performClick();
        // The toast text ends with the path of the saved snapshot.
        assertTrue(AppRunner.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Snapshot saved to "), 5000));
        // Strips the fixed prefix to get the path and checks that a file was written there.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring("Snapshot saved to ".length())).isFile());

        // a chat text or INFO body that is not a JSON object is passed over
        CynonexVoipCall call = CallSteps.core().getCurrentCall();
        // Both receivers are private, so reflection is used to deliver messages as if the station
        // sent them.
        Method chat = CynonexVoipCore.class.getDeclaredMethod("receiveChat", CynonexVoipAddress.class, String.class);
        Method info = CynonexVoipCore.class.getDeclaredMethod("receiveInfo", CynonexVoipCall.class, String.class);
        chat.setAccessible(true);
        info.setAccessible(true);
        // "hello" is not JSON at all, and "42" below is valid JSON but not an object.
        chat.invoke(CallSteps.core(), call.getRemoteAddress(), "hello");
        info.invoke(CallSteps.core(), call, "42");
        AppRunner.idle();
        // The ringing screen is still open, so neither message ended or changed the call.
        assertFalse(ringing.isFinishing());
    }

    @Test
    public void rejectEndsTheCall() {
        IncomingCallActivity ringing = CallSteps.ring("T9001", "Building 1 entrance", false);
        CynonexVoipCall call = CallSteps.core().getCurrentCall();
        // a voice-only station is answered with sound
        assertTrue(ringing.findViewById(R.id.button_audio_answer).isShown());
        // A voice-only call offers only the audio answer button.
        assertFalse(ringing.findViewById(R.id.button_video_answer).isShown());

        // The view tagged 1 rejects the call.
        AppRunner.withTag(ringing, 1).performClick();
        AppRunner.idle();
        assertTrue(ringing.isFinishing());
        assertEquals(0, CallSteps.core().getCallsNb());
        // A rejected call is logged as Declined, not as missed.
        assertEquals(CynonexVoipCallLog.CallStatus.Declined, call.getCallLog().getStatus());
    }

    @Test
    public void answersByItselfAfterTheSetSeconds() {
        // Auto-answer is set to 5 seconds before the call rings.
        AccountSettings.put(RuntimeEnvironment.getApplication(), "key.ui.setting.call.autoAnswer", 5);
        CallSteps.ring("T9001", "Building 1 entrance", true);
        CynonexVoipCall call = CallSteps.core().getCurrentCall();
        // idleFor moves the looper clock forward and runs any task that falls due. At 4 s the call
        // still rings; at 5 s it has been answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(CynonexVoipCall.State.IncomingReceived, call.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CynonexVoipCall.State.StreamsRunning, call.getState());
        // Auto-answering opens the in-call screen just as a tap does.
        AppRunner.follow(InCallActivity.class, 5000);
    }

    @Test
    public void unansweredCallIsHungUpAfterSixtySeconds() {
        IncomingCallActivity ringing = CallSteps.ring("T9001", "Building 1 entrance", true);
        CynonexVoipCall call = CallSteps.core().getCurrentCall();
        // At 59 s the call still rings; one more second ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(ringing.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ringing.isFinishing());
        AppRunner.idle();
        assertEquals(CynonexVoipCall.State.CallReleased, call.getState());
        assertEquals(0, CallSteps.core().getCallsNb());
        // A timed-out call opens no other screen.
        assertEquals(null, AppRunner.nextStarted());
    }

    @Test
    public void secondCallWhileOneRingsIsRefused() {
        IncomingCallActivity ringing = CallSteps.ring("T9001", "Building 1 entrance", true);
        // A second station calls while the first one is still ringing.
        CynonexVoipCall second = DoorStation.callIn("W9000", "Sunny Garden gate", true);
        AppRunner.idle();
        // The second call is released and logged as Declined.
        assertEquals(CynonexVoipCall.State.CallReleased, second.getState());
        assertEquals(CynonexVoipCallLog.CallStatus.Declined, second.getCallLog().getStatus());
        // Only the first call is left in the core.
        assertEquals(1, CallSteps.core().getCallsNb());
        assertFalse(ringing.isFinishing());
        assertTrue(AppRunner.texts(ringing).contains("Building 1 entrance"));
        Intent next = AppRunner.nextStarted();
        // If anything was started, it is not a call screen.
        assertTrue(next == null || !next.getComponent().getClassName().contains("Call"));
    }
}
