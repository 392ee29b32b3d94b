/*
 * Robolectric tests of an answered door call. answer() rings the app from station T9001, stores
 * the core's current call in the call field and answers with video. video() and
 * stationAsksForVideo read that field, so they may only run after a call has been taken.
 * stationAsksForVideo invokes the core's private setCallState with CallUpdatedByRemote to play the
 * station's request to show video. The logging test turns AppFlags on and parses only the line the
 * call appends to the CSV file. tearDown turns the flag off again before closing the call screens.
 */
package com.cynonex.weiju.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.weiju.AppFlags;
import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.R;
import com.cynonex.weiju.server.StubServer;
import com.cynonex.weiju.utils.calllog.CallLogRecorder;
import com.cynonex.weiju.voip.ui.InCallActivity;
import com.cynonex.weiju.voip.ui.IncomingCallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The answered door call: its controls, the station's video request and the call-quality log. */
@RunWith(RobolectricTestRunner.class)
public class InCallTest {

    /**
     * Set by answer() or directly by a test. It must be set before video() or stationAsksForVideo
     * runs.
     */
    private CynonexVoipCall call;

    @Before
    public void setUp() {
        StubServer.start();
        CallSteps.signedInMain();
    }

    @After
    public void tearDown() {
        // Turned off here so a failed logging test doesn't leave logging on.
        AppFlags.setEnabled(false);
        CallSteps.closeCallScreens();
        StubServer.stop();
    }

    private InCallActivity answer() {
        IncomingCallActivity ringing = CallSteps.ring("T9001", "Building 1 entrance", true);
        call = CallSteps.core().getCurrentCall();
        // The view tagged 3 answers with video.
        AppRunner.withTag(ringing, 3).performClick();
        return (InCallActivity) AppRunner.follow(InCallActivity.class, 5000);
    }

    private boolean video() {
        // True while the call's current parameters have video enabled.
        return call.getCurrentParamsCopy().getVideoEnabled();
    }

    /** The station asks to show video again (a re-INVITE; the stand-in has no public member for it). */
    private void stationAsksForVideo() throws Exception {
        // setCallState is private and is reached through reflection.
        Method update = CynonexVoipCore.class.getDeclaredMethod("setCallState", CynonexVoipCall.class,
                CynonexVoipCall.State.class, String.class);
        update.setAccessible(true);
        update.invoke(CallSteps.core(), call, CynonexVoipCall.State.CallUpdatedByRemote, "Call updated by remote");
        // Idling lets the app react and show its question dialog.
        AppRunner.idle();
    }

    @Test
    public void controlsSpeakerMicrophoneAndVideo() {
        InCallActivity inCall = answer();
        CynonexVoipCore core = CallSteps.core();
        // A video call starts with the speaker on. Each tap below toggles one control.
        assertTrue(core.isSpeakerEnabled());
        inCall.findViewById(R.id.incall_speaker).performClick();
        assertFalse(core.isSpeakerEnabled());
        inCall.findViewById(R.id.incall_micro).performClick();
        assertTrue(core.isMicMuted());

        // Turns video off. idle lets the call update finish before video() is read.
        inCall.findViewById(R.id.incall_video_panel).performClick();
        AppRunner.idle();
        assertFalse(video());
        assertTrue(AppRunner.texts(inCall).contains("Voice call"));
        // The audio view is shown while the call is voice only.
        assertTrue(inCall.findViewById(R.id.incall_audio).isShown());
        inCall.findViewById(R.id.incall_video_panel).performClick();
        AppRunner.idle();
        assertTrue(video());
        assertTrue(AppRunner.texts(inCall).contains("Video call"));
    }

    @Test
    public void voiceOnlyStationIsAnsweredWithSound() {
        IncomingCallActivity ringing = CallSteps.ring("T9001", "Building 1 entrance", false);
        call = CallSteps.core().getCurrentCall();
        // The view tagged 2 answers with sound only.
        AppRunner.withTag(ringing, 2).performClick();
        InCallActivity inCall = (InCallActivity) AppRunner.follow(InCallActivity.class, 5000);
        AppRunner.idle();
        assertEquals(CynonexVoipCall.State.StreamsRunning, call.getState());
        assertTrue(AppRunner.texts(inCall).contains("Voice call"));
        // A station that sent no video can't be switched to video.
        assertFalse(inCall.findViewById(R.id.incall_video_panel).isEnabled());
    }

    @Test
    public void asksBeforeTheStationShowsVideo() throws Exception {
        InCallActivity inCall = answer();
        // Video is turned off first, so the station's request asks to turn it back on.
        inCall.findViewById(R.id.incall_video_panel).performClick();
        AppRunner.idle();
        assertFalse(video());

        stationAsksForVideo();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.leftTextView).performClick(); // decline
        AppRunner.idle();
        assertFalse(ask.isShowing());
        assertFalse(video());

        // The station asks a second time, and this time the request is accepted.
        stationAsksForVideo();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightTextView).performClick(); // accept
        AppRunner.idle();
        assertTrue(video());
        assertTrue(AppRunner.texts(inCall).contains("Video call"));

        // nobody answers within 30 s: refused
        inCall.findViewById(R.id.incall_video_panel).performClick();
        // Video is turned off again to set up the timeout case.
        AppRunner.idle();
        stationAsksForVideo();
        ask = ShadowDialog.getLatestDialog();
        // Waits 31 s, past the 30 s window, so the unanswered question is dismissed and the
        // request refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(ask.isShowing());
        assertFalse(video());
    }

    @Test
    public void logsCallQualityWhenLoggingIsOn() throws Exception {
        AppFlags.setEnabled(true);
        // The log directory is a private static field, read through reflection.
        Field dir = CallLogRecorder.class.getDeclaredField("LOCAL_LOG_DIR");
        dir.setAccessible(true);
        File csv = new File((String) dir.get(null), "call-log-android.csv");
        csv.getParentFile().mkdirs();
        // length() is 0 for a missing file. Only the bytes the call adds after this offset are
        // parsed.
        long before = csv.length();

        InCallActivity inCall = answer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        inCall.findViewById(R.id.incall_hangup).performClick();
        AppRunner.idle();

        byte[] all = Files.readAllBytes(csv.toPath());
        // Decodes only the bytes from before to the end of the file.
        String line = new String(all, (int) before, (int) (all.length - before), StandardCharsets.UTF_8);
        // The -1 limit keeps trailing empty columns, so index 26 exists even when the last columns
        // are blank.
        List<String> cols = java.util.Arrays.asList(line.trim().split(",", -1));
        // Column 0 is the apartment and column 1 is the station.
        assertEquals("1001", cols.get(0));
        assertEquals("T9001", cols.get(1));
        assertEquals("success", cols.get(3));
        assertEquals("becall", cols.get(4));
        // The 10 s of looper time between answering and hanging up.
        assertEquals("10", cols.get(11)); // seconds talked
        // The snapshot path is grouped under the station's number.
        assertTrue(line, cols.get(26).startsWith("calllog_snap/T9001/"));
    }
}
