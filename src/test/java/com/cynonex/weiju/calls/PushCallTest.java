/*
 * Drives a door call from a push with Robolectric. Each test starts the stub server and a
 * signed-in main screen, then writes a grey image where the push's picture url points. It builds a
 * push message by hand and hands it to the push receiver, then checks what follows. A push after
 * the app was left opens the ringing screen, which registers and then takes the door station's SIP
 * call. A push while the app runs starts nothing until the call rings. A push with no call closes
 * after a wait, and a stale push is dropped.
 */
package com.cynonex.weiju.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.DoorStation;
import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.push.DdpushReceiver;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.voip.CallManager;
import com.cynonex.weiju.voip.ui.IncomingCallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** A door-call push (evtt 11) brings up the ringing screen before the SIP call arrives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushCallTest {

    /**
     * Relative to the stub server's files directory: setUp writes the image at this path and push
     * sends the same string as url, so the picture the ringing screen loads is the one this test
     * made.
     */
    private static final String PICTURE = "calllog_snap/T9001/visitor.jpg";

    /** Push event ids: a repeated one is dropped as a duplicate. */
    private static int eventId;

    /**
     * Kept so leaveTheApp can drive this same main screen through pause, stop and destroy.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        main = CallSteps.signedInMain();
        // Placed under the stub server's files directory so the relative url in the push resolves
        // to this file.
        File picture = new File(StubServer.getFilesDir(), PICTURE);
        picture.getParentFile().mkdirs();
        // A 32x24 bitmap filled with one colour, so pixel (1,1), the one showsPushedPicture reads,
        // is GRAY like every other pixel.
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the decoded pixels stay exactly Color.GRAY and the equality
            // check can match; the quality argument of 100 is ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        // Call screens a test left open are closed before the server stops, so the next test
        // starts without them.
        CallSteps.closeCallScreens();
        StubServer.stop();
    }

    /** The resident has left the app: the main screen is gone and with it the VoIP core. */
    private void leaveTheApp() {
        // Runs the activity's whole teardown; the assertion then requires that this also left no
        // VoIP core, so the push below meets an app with no running core.
        main.pause().stop().destroy();
        assertNull(CallSteps.core());
    }

    /** Waits until the ringing screen shows the pushed (grey) picture. */
    private static boolean showsPushedPicture(IncomingCallActivity ringing) {
        // Polls for up to 5000 ms until the view holds a bitmap whose pixel (1,1) is GRAY; any
        // other drawable or colour keeps it waiting, and false comes back on timeout.
        ImageView picture = (ImageView) ringing.findViewById(R.id.incoming_picture);
        return AppRunner.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(1, 1) == Color.GRAY, 5000);
    }

    /** The push service's message: an 8-byte header, a head and the body. */
    private static void push(long ageSeconds) {
        // The body's t is the send time in epoch seconds moved back by ageSeconds, e.g. 30 puts it
        // 30 s in the past; eid takes the next counter value so every push in a run differs.
        String body = "{\"evtt\":11,\"ak\":\"a13800000001\",\"eid\":" + (++eventId) + ",\"tle\":\"Visitor at the door\",\"t\":"
                + (System.currentTimeMillis() / 1000 - ageSeconds) + ",\"url\":\"" + PICTURE + "\"}";
        byte[] head = "{}".getBytes(StandardCharsets.UTF_8);
        byte[] json = body.getBytes(StandardCharsets.UTF_8);
        // Eight header bytes, then head, then body: with head "{}" (2 bytes) and a body of n bytes
        // the array holds 10 + n.
        byte[] data = new byte[8 + head.length + json.length];
        data[0] = 'x';
        data[1] = 'V';
        data[2] = '4';
        data[3] = 18;
        // Holds 8 + head length, here 10, the index where the body is copied below.
        data[4] = (byte) (8 + head.length);
        System.arraycopy(head, 0, data, 8, head.length);
        System.arraycopy(json, 0, data, 8 + head.length, json.length);
        // the receiver the manifest declares for the push service's broadcast, as the system runs it
        new DdpushReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.cynonex.push.android.intent.MESSAGE").putExtra("extra.message", data));
        // Runs queued main-looper work so what the receiver posted has run before the caller
        // checks.
        AppRunner.idle();
    }

    @Test
    public void pushOpensTheRingingScreenWhichThenTakesTheCall() {
        leaveTheApp();
        // One second old, well inside the ten-second limit the last test checks.
        push(1);
        IncomingCallActivity ringing = (IncomingCallActivity) AppRunner.follow(IncomingCallActivity.class, 5000);
        assertTrue(AppRunner.texts(ringing).contains("Visitor at the door"));
        assertTrue(showsPushedPicture(ringing));
        // the core starts again and registers, while the screen waits for the call
        assertTrue(AppRunner.texts(ringing).contains("Connecting…"));
        assertFalse(ringing.findViewById(R.id.button_video_answer).isShown());
        // The manager already reports RegistrationOk while the screen still shows Connecting… and
        // hides video answer, so registration comes before the call.
        assertEquals(CynonexVoipCore.RegistrationState.RegistrationOk, CallManager.getInstance().getRegistrationState());

        // The call comes from T9001, the station in the picture path, with video; the screen
        // opened by the push, not a new one, must show the caller and the answer button.
        DoorStation.callIn("T9001", "Building 1 entrance", true);
        AppRunner.idle();
        assertTrue(AppRunner.texts(ringing).contains("Building 1 entrance"));
        assertTrue(ringing.findViewById(R.id.button_video_answer).isShown());
        assertFalse(ringing.isFinishing());
    }

    @Test
    public void runningAppShowsThePushedPictureWhenTheCallComes() throws Exception {
        // the push's time is the call's session id (seconds): both within one second
        long now = System.currentTimeMillis();
        // If fewer than 400 ms remain in the current second, sleep into the next one: at …750 ms
        // it sleeps 260 ms and lands near …010, leaving almost a whole second for push and ring.
        if (now % 1000 > 600) {
            Thread.sleep(1010 - now % 1000);
        }
        push(0);
        // With the app running, the push starts no activity; the picture shows only once the call
        // rings.
        assertNull(AppRunner.nextStarted());
        IncomingCallActivity ringing = CallSteps.ring("T9001", "Building 1 entrance", true);
        assertTrue(AppRunner.texts(ringing).contains("Building 1 entrance"));
        assertTrue(showsPushedPicture(ringing));
    }

    @Test
    public void screenClosesWhenNoCallFollowsThePush() {
        leaveTheApp();
        push(1);
        IncomingCallActivity ringing = (IncomingCallActivity) AppRunner.follow(IncomingCallActivity.class, 5000);
        // Advances the main looper's clock six seconds without real waiting, running delayed tasks
        // due in that span; the screen must have given up and toasted by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(ringing.isFinishing());
        assertTrue(CallSteps.toasted("The call was not answered in time."));
    }

    @Test
    public void pushOlderThanTenSecondsIsDropped() {
        leaveTheApp();
        // Thirty seconds old, beyond the ten-second limit.
        push(30);
        AppRunner.settle(300);
        Intent next;
        // Drains every recorded activity start and fails if any is the ringing screen; an empty
        // queue passes.
        while ((next = AppRunner.nextStarted()) != null) {
            assertFalse(next.getComponent().getClassName().equals(IncomingCallActivity.class.getName()));
        }
        // No ringing screen instance exists either.
        assertNull(IncomingCallActivity.getInstance());
    }
}
